/*
 * Holds the deal list that is shared by every transaction. refresh asks the strategy to reload,
 * keeps deals whose dates overlap a window from now to _daysAhead days ahead, and sorts them with
 * DealComparator. It then swaps in the new list and the refresh time under _lock. Readers get the
 * list reference itself, and later refreshes replace that reference rather than change the list.
 */
package dtv.pricing2;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DealSpaceGlobal {

  protected Object _lock = new Object();
  protected List<PricingDeal> _deals = new ArrayList<>();
  protected DealRefreshStrategy _refreshStrategy;
  protected int _daysAhead;
  protected long _lastRefreshTimeForNewDealSpace;
  protected Date _lastRefreshBusinessDate;

  public List<PricingDeal> getDeals() {
    synchronized (_lock) {
      return _deals;
    }
  }

  public Date getLastRefreshBusinessDate() {
    synchronized (_lock) {
      return _lastRefreshBusinessDate;
    }
  }

  public Date getLastRefreshTimeForNewDealSpace() {
    synchronized (_lock) {
      // Zero means refresh has never finished, so no date is returned.
      return _lastRefreshTimeForNewDealSpace == 0 ? null : new Date(_lastRefreshTimeForNewDealSpace);
    }
  }

  public void refresh() {
    // The strategy runs outside the lock, so readers keep seeing the previous list until the swap
    // below.
    _refreshStrategy.refresh();

    List<PricingDeal> deals = new ArrayList<>();
    for (PricingDeal deal : _refreshStrategy.getDeals()) {
      // now is taken again for each deal, so a long list is checked against slightly later times.
      if (passDeal(deal, LocalDateTime.now())) {
        deals.add(deal);
      }
    }

    Collections.sort(deals, new DealComparator());

    synchronized (_lock) {
      _deals = deals;
      _lastRefreshTimeForNewDealSpace = System.currentTimeMillis();
    }
  }

  public void setDaysAhead(int argDaysAhead) {
    _daysAhead = argDaysAhead;
  }

  public void setLastRefreshBusinessDate(Date argDate) {
    synchronized (_lock) {
      _lastRefreshBusinessDate = argDate;
    }
  }

  public void setRefreshStrategy(DealRefreshStrategy argRefreshStrategy) {
    _refreshStrategy = argRefreshStrategy;
  }

  protected boolean passDeal(PricingDeal argDeal, LocalDateTime now) {
    // A deal passes if it starts by now plus _daysAhead days and ends at or after now. Null dates
    // are open-ended. With _daysAhead 2, a deal starting tomorrow passes and one that ended
    // yesterday fails.
    LocalDateTime maxEffectiveDate = now.plus(_daysAhead, ChronoUnit.DAYS);
    LocalDateTime minExpirationDate = now;

    return (
        (argDeal.getEffectiveDate() == null || argDeal.getEffectiveDate().compareTo(maxEffectiveDate) <= 0)
            && (argDeal.getEndDate() == null || argDeal.getEndDate().compareTo(minExpirationDate) >= 0)
    );
  }

}

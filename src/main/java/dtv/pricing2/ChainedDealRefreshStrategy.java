/*
 * Combines several refresh strategies into one. refresh runs each delegate in list order, and
 * getDeals joins their deals in the same order into a new list.
 */
package dtv.pricing2;

import java.util.ArrayList;
import java.util.List;

public class ChainedDealRefreshStrategy extends DealRefreshStrategy {

  private final List<DealRefreshStrategy> _delegateStrategies;

  public ChainedDealRefreshStrategy(List<DealRefreshStrategy> argStrategies) {
    _delegateStrategies = argStrategies;
  }

  @Override
  public List<PricingDeal> getDeals() {
    // Duplicates across delegates are kept, and the combined list is not re-sorted.
    List<PricingDeal> deals = new ArrayList<>();
    for (DealRefreshStrategy s : _delegateStrategies) {
      deals.addAll(s.getDeals());
    }
    return deals;
  }

  @Override
  public void refresh() {
    for(DealRefreshStrategy s : _delegateStrategies) {
      s.refresh();
    }
  }
}

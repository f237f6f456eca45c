/*
 * Filters deals by the moment the transaction began. test keeps a deal whose date range contains
 * _now and whose time-of-day windows, if it has any, contain _now's time. Results that pass go to
 * the in-progress space, which is the delegate. setNow must be called before any refresh, or test
 * has no time to read.
 */
package dtv.pricing2;

import dtv.util.CompositeObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collection;

public class DealSpaceTransactionBegin extends DealSpace {

  private LocalDateTime _now;

  public DealSpaceTransactionBegin(DealSpaceTransactionInProgress argDealSpaceTrigger) {
    super(argDealSpaceTrigger);
  }

  public LocalDateTime getNow() {
    return _now;
  }

  public void setNow(LocalDateTime argNow) {
    this._now = argNow;
  }

  protected boolean isEffectiveTime(PricingDeal argDeal, LocalTime argNowTime) {
    Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> effectiveTimes = argDeal.getEffectiveTimes();
    // A deal with no time windows is valid at any time of day.
    if (effectiveTimes == null || effectiveTimes.isEmpty()) return true;
    for (CompositeObject.TwoPiece<LocalTime, LocalTime> effectiveRange : argDeal.getEffectiveTimes()) {
      // Get start and end times
      LocalTime startTime = effectiveRange.a();
      LocalTime endTime = effectiveRange.b();
      // The start is inclusive and the end is exclusive, and a null bound is open. For a
      // 09:00–17:00 window, 09:00 passes and 17:00 fails.
      if ((startTime == null || startTime.compareTo(argNowTime) <= 0)
          && (endTime == null || endTime.compareTo(argNowTime) > 0)) return true;
    }
    return false;
  }

  @Override
  protected boolean test(PricingDeal argDeal) {
    LocalTime nowTime = getNow().toLocalTime();
    LocalDateTime start = argDeal.getEffectiveDate();
    LocalDateTime end = argDeal.getEndDate();
    // The end date is exclusive here, unlike the global filter, which keeps deals that end exactly
    // at now.
    return ((start == null || start.compareTo(getNow()) <= 0)
        && (end == null || end.compareTo(getNow()) > 0)
        && isEffectiveTime(argDeal, nowTime)
    );
  }

}

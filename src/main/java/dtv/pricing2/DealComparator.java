/*
 * Orders deals for sorting and binary search. The keys are sort order, then priority nudge, then
 * deferred deals before others, then transaction deals before item deals. Transaction deals then
 * compare by action type and amount and by subtotal bounds. Deals with item matchers then compare
 * by their share of consuming matchers and by total discount. The id breaks any remaining tie.
 */
package dtv.pricing2;

import dtv.pricing2.action.CurrencyOff;
import dtv.pricing2.action.NewPrice;
import dtv.pricing2.action.PercentOff;

import java.util.Comparator;

public class DealComparator implements Comparator<PricingDeal> {

  /**
   * Maps a long difference to -1, 0 or 1, so that it fits compare's int result.
   */
  protected static int sgn(long argValue) {
    return argValue > 0 ? 1 : (argValue < 0 ? -1 : 0);
  }

  @Override
  public int compare(PricingDeal argLeft, PricingDeal argRight) {
    int diff;

    diff = sgn(argLeft.getSortOrder() - argRight.getSortOrder());
    if (diff != 0) {
      return diff;
    }

    diff = sgn(argLeft.getPriorityNudge() - argRight.getPriorityNudge());
    if (diff != 0) {
      return diff;
    }

    // A deferred deal sorts ahead of one that is not deferred.
    if (argLeft.getDeferred() && !argRight.getDeferred()) {
      return -1;
    } else if (!argLeft.getDeferred() && argRight.getDeferred()) {
      return 1;
    }

    // Item deals may carry no transaction action, so both actions are only null-checked further
    // down.
    DealAction leftDealAction = argLeft.getTransactionAction();
    DealAction rightDealAction = argRight.getTransactionAction();

    if (argLeft.isTransactionDeal() && !argRight.isTransactionDeal()) {
      return -1;
    } else if (!argLeft.isTransactionDeal() && argRight.isTransactionDeal()) {
      return 1;
    }

    if (argLeft.isTransactionDeal() && argRight.isTransactionDeal()) {
      // Both actions are dereferenced here, so every transaction deal is expected to carry an
      // action. When the actions are of the same type, the smaller amount sorts first.
      if (leftDealAction.getClass().equals(rightDealAction.getClass())) {
        diff = sgn(leftDealAction.getAmount() - rightDealAction.getAmount());
        if (diff != 0) {
          return diff;
        }
      } else {
        // When the types differ, CurrencyOff comes before PercentOff, which comes before NewPrice.
        // For example, PercentOff against CurrencyOff returns 1. Pairs of any other types fall
        // through to the subtotal checks.
        if (leftDealAction instanceof CurrencyOff) {
          return -1;
        } else if (leftDealAction instanceof PercentOff) {
          if (rightDealAction instanceof CurrencyOff) {
            return 1;
          } else if (rightDealAction instanceof NewPrice) {
            return -1;
          }
        } else if (leftDealAction instanceof NewPrice) {
          return 1;
        }
      }

      diff = sgn(argLeft.getSubtotalMin() - argRight.getSubtotalMin());
      if (diff != 0) {
        return diff;
      }

      // The difference is negated, so a higher subtotal maximum sorts first. For example, a
      // maximum of 500 comes ahead of 100.
      diff = sgn(argLeft.getSubtotalMax() - argRight.getSubtotalMax());
      if (diff != 0) {
        return -diff;
      }
    }

    // A null matcher list counts as zero matchers.
    int leftMatcherCount = argLeft.getItemMatchers() != null ? argLeft.getItemMatchers().size() : 0;
    boolean leftHasItemActions = leftMatcherCount > 0;
    int rightMatcherCount = argRight.getItemMatchers() != null ? argRight.getItemMatchers().size()
        : 0;
    boolean rightHasItemActions = rightMatcherCount > 0;

    // Deals without item matchers sort ahead of deals that have them.
    if (!leftHasItemActions && rightHasItemActions) {
      return -1;
    } else if (leftHasItemActions && !rightHasItemActions) {
      return 1;
    } else if (leftHasItemActions && rightHasItemActions) {

      int leftConsumingMatcherCount = 0;
      int rightConsumingMatcherCount = 0;
      long leftDiscountAmount = 0;
      long rightDiscountAmount = 0;

      for (IItemMatcher leftMatcher : argLeft.getItemMatchers()) {
        if (leftMatcher.getConsumable()) {
          leftConsumingMatcherCount++;
        }
        if (leftMatcher.getAction() != null) {
          leftDiscountAmount += leftMatcher.getAction().getAmount();
        }
      }
      if (leftDealAction != null) {
        leftDiscountAmount += leftDealAction.getAmount();
      }

      for (IItemMatcher rightMatcher : argRight.getItemMatchers()) {
        if (rightMatcher.getConsumable()) {
          rightConsumingMatcherCount++;
        }
        if (rightMatcher.getAction() != null) {
          rightDiscountAmount += rightMatcher.getAction().getAmount();
        }
      }
      if (rightDealAction != null) {
        rightDiscountAmount += rightDealAction.getAmount();
      }

      // Compares the fractions of matchers that consume items by cross-multiplying. For example, 1
      // of 2 on the left against 1 of 4 on the right gives 1*4 - 1*2 = 2, so the lower fraction
      // sorts first.
      diff = sgn((leftConsumingMatcherCount * rightMatcherCount)
          - (rightConsumingMatcherCount * leftMatcherCount));
      if (diff != 0) {
        return diff;
      }

      // The total includes every matcher action plus the transaction action, and the smaller total
      // sorts first.
      diff = sgn(leftDiscountAmount - rightDiscountAmount);
      if (diff != 0) {
        return diff;
      }
    }

    // The final tie-break on id makes the order total, as long as ids are distinct.
    return argLeft.getId().compareTo(argRight.getId());
  }

}

/*
 * Computes per-item discounts that bring matched items down to a target price held in the amount.
 * With quantity distribution each matched item is priced on its own. With cost or all-items
 * distribution the gap between the subtotal and the target goes to a CurrencyOff, which spreads it
 * in proportion to cost. Any other distribution yields all-zero discounts.
 */
package dtv.pricing2.action;

import dtv.pricing2.DealAction;
import dtv.pricing2.StackFrame;

public class NewPrice
  extends AbstractDealAction {

  @Override
  public long[] apply(
    long argQuantity,
    long argSubtotal,
    long[] argMatchedQuantities,
    long[] argMatchedSubtotals,
    StackFrame argStackFrame) {
    long qtyOne = getQtyOne(), distribution = getDistribution(), amount = getAmount();

    long[] discounts;
    // match quantity distribution
    if (distribution == qtyOne) {
      discounts = new long[argStackFrame.itemCount];
      for (int itemIdx = 0; itemIdx < argMatchedQuantities.length; itemIdx++) {
        long price = argMatchedSubtotals[itemIdx];
        long qty = argMatchedQuantities[itemIdx];
        if (qty != 0) {
          // The target scales with the matched quantity: amount 500, qty 2000 and qtyOne 1000 give
          // a target of 1000, so a subtotal of 1200 gives 200, and a subtotal at or below 1000
          // gives none.
          long discount = price - amount * qty / qtyOne;
          if (discount > 0)
            discounts[itemIdx] = discount;
        }
      }
    }
    // match cost distribution or all items
    else if (distribution == -qtyOne || distribution == argQuantity) {
      // if the targeted new price is less than the current subtotal, shortcut to currency off
      if (amount >= argSubtotal) {
        discounts = new long[argStackFrame.itemCount];
      } else {
        DealAction action = new CurrencyOff();
        action.setAmount(argSubtotal - amount);
        // Setting the distribution to the whole quantity sends CurrencyOff into its proportional
        // branch, so the discount follows each item's share of the subtotal.
        action.setDistribution(argQuantity);
        action.setQtyOne(getQtyOne());
        discounts = action.apply(argQuantity, argSubtotal, argMatchedQuantities, argMatchedSubtotals, argStackFrame);
      }
    } else {
      discounts = new long[argStackFrame.itemCount];
    }
    return discounts;
  }

  @Override
  public String toString() {
    return "=" + getAmount();
  }
}

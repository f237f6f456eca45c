package dtv.pricing2.action;

import dtv.pricing2.StackFrame;

public class CurrencyOff
  extends AbstractDealAction {

  @Override
  public long[] apply(
    long argQuantity,
    long argSubtotal,
    long[] argMatchedQuantity,
    long[] argMatchedSubtotal,
    StackFrame argStackFrame) {

    long qtyOne = getQtyOne(), distribution = getDistribution(), amount = getAmount();

    if (argStackFrame.deal.getGenerosityCap() > 0) {
      // The deal's generosity cap applies only when it is positive. It limits the amount to what
      // is left under the cap; for example, cap 500 with generosity 350 leaves at most 150, and
      // generosity past the cap leaves nothing.
      amount = Math.min(amount,
          Math.max(0, argStackFrame.deal.getGenerosityCap() - argStackFrame.generosity));
    }
    long[] discounts = new long[argStackFrame.itemCount];

    // Shortcut the action if there is no currency to distribute or there is no qualifying amount
    if (amount == 0 || argSubtotal == 0)
      return discounts;

    // match quantity distribution
    if (distribution == qtyOne) {
      for (int itemIdx = 0; itemIdx < argMatchedQuantity.length; itemIdx++) {
        long match = argMatchedQuantity[itemIdx];
        if (match > 0) {
          // Each matched item gets amount per qtyOne unit times its matched quantity, but never
          // more than its own matched subtotal.
          discounts[itemIdx] =
            Math.min(
              amount * argMatchedQuantity[itemIdx] / qtyOne,
              argMatchedSubtotal[itemIdx]);
        }
      }
    }
    // match cost distribution or all items
    else if (distribution == -qtyOne || distribution == argQuantity) {
      // Never distribute more than the qualifying subtotal.
      amount =
        Math.min(
          amount,
          argSubtotal);
      long remainder = 0;
      for (int itemIdx = 0; itemIdx < argMatchedQuantity.length; itemIdx++) {
        long match = argMatchedQuantity[itemIdx];
        if (match > 0) {
          // precise distrib math by maintaining the remainder
          long t = argMatchedSubtotal[itemIdx] * amount + remainder;
          discounts[itemIdx] = t / argSubtotal;
          remainder = t % argSubtotal;
        }
      }
    }
    return discounts;
  }

  @Override
  public String toString() {
    return "-" + getAmount();
  }
}

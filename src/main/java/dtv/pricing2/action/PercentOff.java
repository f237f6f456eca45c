/*
 * Turns a percentage held in the amount into a currency discount on the subtotal, then lets
 * CurrencyOff spread it over the matched items in proportion to cost.
 */
package dtv.pricing2.action;

import dtv.pricing2.DealAction;
import dtv.pricing2.StackFrame;

public class PercentOff
  extends AbstractDealAction {

  @Override
  public long[] apply(
    long argQuantity,
    long argSubtotal,
    long[] argMatchedQuantity,
    long[] argMatchedSubtotal,
    StackFrame argStackFrame) {
    // delegate to CurrencyOff since this is just currency off with % instead of value
    DealAction action = new CurrencyOff();
    long amount = (argSubtotal * getAmount()) / (_pricingAdapter.getCurrencyScale());
    // rounded it
    action.setAmount(amount / 100 + (amount % 100 >= 50 ? 1 : 0));
    action.setDistribution(argQuantity);
    action.setQtyOne(getQtyOne());
    return action.apply(argQuantity, argSubtotal, argMatchedQuantity, argMatchedSubtotal, argStackFrame);
  }

  @Override
  public String toString() {
    return getAmount() + "%";
  }
}

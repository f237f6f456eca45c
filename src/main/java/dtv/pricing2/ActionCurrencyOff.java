/*
 * Fixed-amount discount action: the amount is stored negated, so apply yields a negative price
 * adjustment for the line, and the accessors render it with two decimal places.
 */
package dtv.pricing2;

import java.math.BigDecimal;

public class ActionCurrencyOff implements DealAction {

  protected static final int ord =
      DealRefreshStrategy.PricingAction.CURRENCY_OFF.ordinal();

  protected long amountOff = 0L;

  public ActionCurrencyOff(long currencyOff) {
    this.amountOff = - currencyOff;
  }

  @Override
  public long apply(long argUnitPrice, long argUnitQty, long argSingleUnitQty,
      Item<?> argLineItem, long argActionArgQty) {
    
    // Zero is treated as one so the division below cannot fail.
    if (argActionArgQty == 0L) {
      argActionArgQty = 1L;
    }
    
    // Example: amountOff -500, unit qty 3, arg qty 2 gives -1500 / 2 = -750; integer division
    // truncates toward zero.
    return amountOff * argUnitQty / argActionArgQty;
  }

  @Override
  public DealRefreshStrategy.PricingAction getActionEnum() {
    return DealRefreshStrategy.PricingAction.CURRENCY_OFF;
  }

  @Override
  public int getActionOrdinal() {
    return ord;
  }

  public BigDecimal getAmountOff() {
    return new BigDecimal(this.amountOff)
        .movePointLeft(2);
  }

  @Override
  public String toString() {
    return "$" + new BigDecimal(this.amountOff)
        .movePointLeft(2);
  }

}

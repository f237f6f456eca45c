/*
 * Deal action that sets a target price: apply returns the signed difference between that price,
 * spread over the action quantity, and the current unit price, scaled to the line quantity.
 */
package dtv.pricing2;

import java.math.BigDecimal;

public class ActionNewPrice implements DealAction {

  protected long newPrice = 0L;

  public ActionNewPrice(long argNewPrice) {
    this.newPrice = argNewPrice;
  }

  @Override
  public long apply(long argUnitPrice, long argUnitQty, long argSingleUnitQty,
      Item<?> argLineItem, long argActionArgQty) {

    // round half up when the division leaves a remainder of at least half
    long correction = ((((newPrice * argSingleUnitQty) % argActionArgQty) << 1) > argActionArgQty) ? 1 : 0;
    long discount = ((newPrice * argSingleUnitQty) / argActionArgQty) + correction;

    // Example: newPrice 1000, single qty 1, arg qty 1, unit price 1500, unit qty 2 gives (1000 -
    // 1500) * 2 / 1 = -1000.
    return (discount - argUnitPrice) * argUnitQty / argSingleUnitQty;
  }

  @Override
  public DealRefreshStrategy.PricingAction getActionEnum() {
    return DealRefreshStrategy.PricingAction.NEW_PRICE;
  }

  @Override
  public int getActionOrdinal() {
    return DealRefreshStrategy.PricingAction.NEW_PRICE.ordinal();
  }

  @Override
  public String toString() {
    return "= $" + new BigDecimal(this.newPrice).movePointLeft(2);
  }

}

/*
 * Percentage discount action that turns the fixed-point price and quantity back into decimals
 * through an item adapter, multiplies by the negated fraction, rounds to cents and turns the
 * result back into a price field value.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ActionPercentOff implements DealAction {

  protected static final long divisor = 10000L;
  protected static final PricingItemAdapter<?> _commonAdapter = new CommonPricingItemAdapter<Object>();
  protected final int ord =
      DealRefreshStrategy.PricingAction.PERCENT_OFF.ordinal();
  protected long multiplicand = 0L;
  protected BigDecimal bigMultiplicand = BigDecimal.ZERO;
  protected PricingItemAdapter<?> _itemAdapter = null;

  public ActionPercentOff(BigDecimal argModifierAmount) {
    // Both forms are negated: an argument of 15 stores -1500 here and -0.15 below.
    this.multiplicand = argModifierAmount.movePointRight(2).negate().longValue();
    this.bigMultiplicand = argModifierAmount.movePointLeft(2).negate();
  }

  public ActionPercentOff(BigDecimal argPercentOff,
      PricingItemAdapter<?> argItemAdapter) {
    this(argPercentOff);
    this._itemAdapter = argItemAdapter;
  }

  @Override
  public long apply(long argUnitPrice, long argUnitQty, long argSingleUnitQty,
      Item<?> argLineItem, long argActionArgQty) {
    // Adapter choice: the line item's adapter, else the one passed at construction, else the
    // shared default.
    PricingItemAdapter<?> adapter = argLineItem != null ?
        argLineItem.adapter.getItemAdapter() :
        this._itemAdapter;
    if(adapter == null){
      adapter = _commonAdapter;
    }
    BigDecimal unitPrice = adapter.revertPrice(argUnitPrice);
    BigDecimal unitQuantity = adapter.revertQuantity(argUnitQty);
    BigDecimal unitOff = unitPrice.multiply(this.bigMultiplicand);
    // With the default adapter, price 12000 reverts to 12.00 and qty 2000 to 2.000; times -0.15
    // gives -3.60, which is returned as -3600.
    BigDecimal totalOff = unitOff.multiply(unitQuantity).setScale(2,
        RoundingMode.HALF_UP);    
    return adapter.translateItemField(ItemField.PRICE, totalOff);
  }

  @Override
  public DealRefreshStrategy.PricingAction getActionEnum() {
    return DealRefreshStrategy.PricingAction.PERCENT_OFF;
  }

  @Override
  public int getActionOrdinal() {
    return ord;
  }

  public BigDecimal getPercentageOff() {
    // Returns the negated percentage, e.g. -15.00 for a 15 percent discount.
    return new BigDecimal(this.multiplicand).movePointLeft(2);
  }

  @Override
  public String toString() {
    return new BigDecimal(this.multiplicand).movePointLeft(2) + "%";
  }

}

/*
 * Converts decimal prices and quantities to and from long fixed-point values by shifting the
 * decimal point by a configurable scale. The setters change the scale used by later conversions.
 */
package dtv.pricing2.test;

import dtv.pricing2.PricingAdapter;

import java.math.BigDecimal;

public class TestPricingAdapter implements PricingAdapter {

  private int _currencyScale = 2;
  private int _quantityScale = 3;

  @Override
  public long convertPrice(BigDecimal argPrice) {
    // Digits past the scale are truncated, not rounded: 12.345 with scale 2 gives 1234.
    return argPrice.movePointRight(_currencyScale).longValue();
  }

  @Override
  public long convertQuantity(BigDecimal argQuantity) {
    return argQuantity.movePointRight(_quantityScale).longValue();
  }

  @Override
  public BigDecimal revertPrice(long argPrice) {
    // Inverse of convertPrice: 1234 with scale 2 gives 12.34.
    return new BigDecimal(argPrice).movePointLeft(_currencyScale);
  }

  @Override
  public BigDecimal revertQuantity(long argQuantity) {
    return new BigDecimal(argQuantity).movePointLeft(_quantityScale);
  }

  public void setCurrencyScale(int decimalPoints) {
    _currencyScale = decimalPoints;
  }

  public void setQuantityScale(int decimalPoints) {
    _quantityScale = decimalPoints;
  }
}

/*
 * Holds the amount, distribution and unit-quantity settings that the deal actions read through
 * their getters, and the pricing adapter that subclasses use. Subclasses supply apply and turn
 * these values into per-item discounts.
 */
package dtv.pricing2.action;

import dtv.pricing2.DealAction;
import dtv.pricing2.PricingAdapter;

public abstract class AbstractDealAction
  implements DealAction {
  /**
   * Stays null until setPricingAdapter is called, and PercentOff.apply dereferences it.
   */
  protected PricingAdapter _pricingAdapter;

  protected long _qtyOne;

  protected long _amount;

  protected long _distribution;

  @Override
  public long getAmount() {
    return _amount;
  }

  @Override
  public long getDistribution() {
    return _distribution;
  }

  @Override
  public long getQtyOne() {
    return _qtyOne;
  }

  @Override
  public void setAmount(long argAmount) {
    this._amount = argAmount;
  }

  @Override
  public void setDistribution(long argDistribution) {
    this._distribution = argDistribution;
  }

  @Override
  public void setQtyOne(long argQtyOne) {
    this._qtyOne = argQtyOne;
  }

  public void setPricingAdapter(PricingAdapter argPricingAdapter) {
    this._pricingAdapter = argPricingAdapter;
  }
}

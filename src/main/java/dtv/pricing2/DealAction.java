package dtv.pricing2;

/**
 * Actions work on long values. Prices and quantities reach them already converted by the
 * PricingAdapter.
 */
public interface DealAction {

  /**
   * Given a pricing context with only eligible items, return an array of item prices after this
   * action is applied.
   *
   * @param argSubTotal Eligible PricingUnits subtotal
   * @param argQuantity Eligible PricingUnits quantity
   * @param argItemPrices Item prices from the eligible PricingUnits (NB: Non-eligible prices will
   *     not be in the array!)
   * @param argItemQuantities Item quantities from the eligible PricingUnits (also doesn't include
   *     non-eligible items)
   * @param argStackFrame Stack frame of the current calculation
   * @return New array of prices after the deal has been applied to the entire set
   */
  long[] apply(long argSubTotal, long argQuantity, long[] argItemPrices, long[] argItemQuantities,
      StackFrame argStackFrame);

  long getAmount();

  long getDistribution();

  long getQtyOne();

  /**
   * DealRefreshStrategy.newAction sets amount from convertPrice and distribution from
   * convertQuantity.
   */
  void setAmount(long argAmount);

  void setDistribution(long argDistribution);

  void setQtyOne(long argQtyOne);

}

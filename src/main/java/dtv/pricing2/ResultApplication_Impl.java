package dtv.pricing2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Class that represents which deal causes what changes to any number of items.
 */
public class ResultApplication_Impl
    implements ResultApplication {
  /**
   * Null until getBrokeredTotal first runs, and a cached sum from then on.
   */
  protected BigDecimal               brokeredTotal_ = null;
  protected PricingDeal         deal_;
  protected BigDecimal               transactionAmount_;
  protected List<ResultAppPredication> causes_        =
      new LinkedList<ResultAppPredication>();

  /**
   * Creates a new ResultAppPredication object with the supplied value and adds it to the
   * collection.
   *
   * @param argLineItem  is the item that was effected.
   * @param argQuantity  is the number of items that matched.
   * @param argAmount    is the total monetary differential.
   * @param argActionQty the number of items defined in the deal to receive the rebate.
   * @param argDealAmount the amount the deal actually wants
   */
  public void addCause(Item argLineItem, BigDecimal argQuantity, BigDecimal argAmount,
      BigDecimal argActionQty, BigDecimal argDealAmount) {
    addCause(new ResultAppPredication(argLineItem, argQuantity, argAmount, argActionQty, argDealAmount));
  }

  /**
   * Retrieves the total discount brokered by this deal.
   *
   * @return the brokeredTotal
   */
  public BigDecimal getBrokeredTotal() {
    // Computed once as the transaction amount plus each cause's brokered amount, e.g. 2.00 + 1.50
    // + 0.50 = 4.00. Causes added or a transaction amount set after the first call are not
    // reflected.
    if (brokeredTotal_ == null) {
      brokeredTotal_ = getTransactionAmount();

      for (ResultAppPredication cause : causes_) {
        brokeredTotal_ = brokeredTotal_.add(cause.getAmountBrokered());
      }
    }
    return brokeredTotal_;
  }

  @Override
  public Collection<ResultAppPredication> getCauses() {
    // Returns the live list, so changes made through it alter this application's causes.
    return causes_;
  }

  @Override
  public PricingDeal getDeal() {
    return deal_;
  }

  @Override
  public BigDecimal getTransactionAmount() {
    // A null amount, never set or set to null, reads as zero and is stored as zero until set
    // again.
    if (transactionAmount_ == null) {
      transactionAmount_ = BigDecimal.ZERO;
    }
    return transactionAmount_;
  }

  /**
   * Sets the deal.
   *
   * @param argDeal the deal to set
   */
  public void setDeal(PricingDeal argDeal) {
    deal_ = argDeal;
  }

  /**
   * Sets the net amount of alteration to the cost of the order.
   *
   * @param argValue the value to set
   */
  public void setTransactionAmount(BigDecimal argValue) {
    transactionAmount_ = argValue;
  }

  /**
   * Adds a cause to the list. Does not calculate totals till asked for those totals.
   *
   * @param argCause is the cause to add.
   */
  protected void addCause(ResultAppPredication argCause) {
    causes_.add(argCause);
  }
}

package dtv.pricing2;

import java.math.BigDecimal;

/**
 * This class describes each individual price-matched portion of the
 * transaction.
 */
public class ResultAppPredication {
  /**
   * All fields are final and set only by the constructor, so an instance never changes after it is
   * created.
   */
  protected final Item   lineItem_;
  protected final BigDecimal quantity_;
  protected final BigDecimal amount_;
  protected final BigDecimal actionQty_;
  protected final BigDecimal dealAmount_;

  /**
   * Constructs a new object.
   *
   * @param argLineItem is the line item that was found.
   * @param argUnitQty   is the unit quantity that matched
   * @param argDiscountAmount   is the total change to the price.
   * @param argActionQty is the number of items that received the rebate.
   * @param argDealAmount is the total change to the price that the deal wanted.
   */
  protected ResultAppPredication(Item argLineItem, BigDecimal argUnitQty,
      BigDecimal argDiscountAmount, BigDecimal argActionQty,
      BigDecimal argDealAmount) {
    // Arguments are stored as given, without checks, so a null comes back from the matching
    // getter. amount_ can differ from dealAmount_, and Result_Impl.toString then prints the deal
    // amount as prorated.
    lineItem_ = argLineItem;
    quantity_ = argUnitQty;
    amount_ = argDiscountAmount;
    actionQty_ = argActionQty;
    dealAmount_ = argDealAmount;
  }

  /**
   * Retrieves the action quantity.
   *
   * @return the actionQty
   */
  public BigDecimal getActionQuantity() {
    return actionQty_;
  }

  /**
   * Retrieves the discount amount.
   *
   * @return the amount
   */
  public BigDecimal getAmountBrokered() {
    return amount_;
  }

  /**
   * Gets the deal change to the price excluding the overrides by priority.
   *
   * @return the dealAmount
   */
  public BigDecimal getDealAmount() {
    return dealAmount_;
  }

  /**
   * Retrieves the line item.
   *
   * @return the line item that was discounted
   */
  public Item getLineItem() {
    return lineItem_;
  }

  /**
   * Retrieves the qty.
   *
   * @return the quantity
   */
  public BigDecimal getQuantityMatched() {
    return quantity_;
  }
}

package dtv.pricing2;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Interface describing a result.
 */
public interface ResultApplication {
  /**
   * Retrieves the collection of causes that have discounts against them.
   *
   * @return collection of causes
   */
  Collection<ResultAppPredication> getCauses();

  /**
   * Retrieves the deal that was applied.
   *
   * @return the deal
   */
  PricingDeal getDeal();

  /**
   * Gets the total amount of altered sale price.
   *
   * @return the altered amount on the order.
   */
  BigDecimal getTransactionAmount();
}

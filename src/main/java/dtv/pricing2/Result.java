package dtv.pricing2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * The result object defines the interface to retrieve the outcomes from calculating deals.
 */
public interface Result {
	/**
	 * Provides all the deals that were applied and the collection of discounts that were applies as
	 * a result... in a collection.
	 *
	 * @return the deal applications
	 */
	Collection<ResultApplication> getDealResults();

	/**
	 * Provides all the deals that were applied and the collection of discounts that were applies as
	 * a result... in a map keyed to the deal id.
	 *
	 * @return the deal applications by deal id
	 */
	Map<String, Collection<ResultApplication>> getDealResultsForDeal();

	/**
	 * Provides all the deals that were applied and the collection of discounts that were applies as
	 * a result... in a map keyed to each line item.
	 *
	 * @return the discounts by line item
	 */
	Map<Item, Collection<ResultAppPredication>> getDealResultsForLineItem();

	/**
	 * Provides the total sum of all discounts brokered by the applied deals.
	 *
	 * @return the total discount
	 */
	BigDecimal getTotalDiscountBrokered();
}

/*
 * Result of a pricing calculation: every deal application, the same grouped by deal key and by
 * line item, plus the total discount.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public interface IResult {
    Collection<ResultApplication> getDealResults();
    
    public Map<String, Collection<ResultApplication>> getDealResultsForDeal();
    
    Map<Item, Collection<ResultAppPredication>> getDealResultsForLineItem();
    
    BigDecimal getTotalDiscountBrokered();
}

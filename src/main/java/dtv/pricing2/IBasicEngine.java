package dtv.pricing2;

import java.util.List;

/**
 * Basic promotion pricing engine interface.
 */
public interface IBasicEngine {

    /**
     * Calculates promotions for the listed items.
     * @param argDeals Promotions to process.
     * @param argItems Items to attempt to discount.
     * @return Item and promotion discounts.
     */
    Result calculate(List<PricingDeal> argDeals, List<Item> argItems);
}

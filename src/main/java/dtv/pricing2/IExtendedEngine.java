package dtv.pricing2;

import java.util.List;

/**
 * Promotion pricing engine interface taking a precomputed eligibility matrix.
 */
public interface IExtendedEngine {

    /**
     * Calculates promotions for the listed items.
     * @param argDeals Promotions to process.
     * @param argItems Items to attempt to discount.
     * @param argEligibility Per-item per-matcher eligibility.
     * @return Item and promotion discounts.
     */
    Result calculate(List<PricingDeal> argDeals, List<Item> argItems, EligibilityMatrix argEligibility);
}

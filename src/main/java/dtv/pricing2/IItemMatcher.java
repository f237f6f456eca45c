package dtv.pricing2;

/**
 * One product selection within a deal: which items qualify, the quantity and total limits, and the
 * action applied. An item matched by a non-consumable matcher remains available after the deal is
 * accepted.
 */
public interface IItemMatcher {

    /**
     * Gets the matcher action to be performed when a applied.
     * @return Matcher action.
     */
    DealAction getAction();

    /**
     * Gets if an item that satisfies the matcher is consumed if the promotion is accepted.
     * 
     * @return Item eligibility for re-use flag.
     */
    boolean getConsumable();

    /**
     * Gets the item field test.
     * @return Item field predicate.
     */
    IFieldTest getFieldTest();

    /**
     * Gets the maximum quantity the matcher applies to in total.
     * @return Maximum quantity.
     */
    long getMaxQty();

    /**
     * Gets the listed item's minimum quantity required to satisfy the matcher.
     * @return Item minimum quantity.
     */
    long getMinQty();

    /**
     * Gets the item's minimum total item amount required to satisfy the matcher.
     * @return Item minimum total (price * quantity).
     */
    long getMinTotal();

    /**
     * Sets item eligibility for reuse.
     * @param argFlag Whether to consume an item when a application is found for this promotion.
     */
    void setConsumable(boolean argFlag);

    /**
     * Simplified function with an item field comparison.
     * @param argItem Test for match
     * @return True if matches this matcher.
     */
    boolean testItem(Item argItem);
}

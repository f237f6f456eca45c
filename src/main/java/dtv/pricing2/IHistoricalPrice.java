package dtv.pricing2;

import dtv.util.DateRange;

import java.math.BigDecimal;

/**
 * Historical item price with a mutable amount.
 */
public interface IHistoricalPrice {

    /**
     * Gets the price amount.
     * @return The price.
     */
    public BigDecimal getPrice();

    /**
     * Gets the price date range.
     * @return The range.
     */
    public DateRange getEffectiveRange();

    /**
     * Gets the item key associated with this price.
     * @return The key.
     */
    public String getItemId();

    /**
     * Sets the price amount.
     * @param argValue New amount.
     */
    public void setPrice(BigDecimal argValue);
}

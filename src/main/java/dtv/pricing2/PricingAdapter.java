package dtv.pricing2;

import java.math.BigDecimal;

/**
 * Adapter converting prices and quantities between {@link BigDecimal} and internal long values.
 */
public interface PricingAdapter {

    /**
     * Converts a {@link BigDecimal} price to a long integer.
     * <p>
     * Generally the conversion will multiply the argument by 100 and invoke the
     * {@link BigDecimal#longValue()} method, or something along those lines.
     * 
     * @param argPrice Price to extract long balue.
     * @return Long representation of the price.
     */
    long convertPrice(BigDecimal argPrice);

    /**
     * Converts a {@link BigDecimal} quantitiy to a (long) integer.
     * <p>
     * Similar to {@link #convertPrice(BigDecimal)} in that a conversion factor will be used. For
     * quantities 3 decimals of precision may be reasonable, which will result in a conversion
     * factor of 1000.
     * 
     * @param argQty Non-integer quantity to be converted.
     * @return Long representation of the quantity.
     */
    long convertQuantity(BigDecimal argQty);

    /**
     * Gets the internal long representation of a single unit quantity.
     * <p>
     * Shorthand for {@code convertQuantity(BigDecimal.ONE)}.
     * 
     * @return Single unit quantity.
     */
    default long getSingleQuantity() {
        // With a quantity factor of 1000, this returns 1000, so a quantity of 2.5 is held as 2500.
        return convertQuantity(BigDecimal.ONE);
    }

    /**
     * Gets the decimal point factor for {@link BigDecimal} to long.
     * <p>
     * Shorthand for {@code convertPrice(BigDecimal.ONE)}.
     * 
     * @return long scaling factor.
     */
    default long getCurrencyScale() {
        // With a price factor of 100, this returns 100, so 12.34 is held as 1234.
        return convertPrice(BigDecimal.ONE);
    }

    /**
     * Converts long integer internal prices back to a user readable {@link BigDecimal} value.
     * 
     * @param argPrice internal value to clean.
     * @return The equivlent currency amount.
     */
    BigDecimal revertPrice(long argPrice);

    /**
     * Converts long integer internal quantities back to a user readable {@link BigDecimal} value.
     * 
     * @param argQty Internal unit quantity.
     * @return The equivalent multi-unit quantity.
     */
    BigDecimal revertQuantity(long argQty);
}

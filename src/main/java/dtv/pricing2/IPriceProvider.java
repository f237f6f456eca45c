/*
 * Price lookup contract typed on a historical price class: actual and special prices as of a date,
 * and an item's lowest price and price history over a number of months. The as-of-today overloads
 * only compute the date and forward to the dated methods.
 */
package dtv.pricing2;

import dtv.util.DateUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Pricing access API.
 */
public interface IPriceProvider<H extends IHistoricalPrice> {

    /** Gets the actual price as of today. */
    public default PriceContext getActualPrice(String argItemId, BigDecimal argQuantity) {
        // Today is taken with its time cleared, so the lookup uses the start of the day rather
        // than the current instant.
        return getActualPrice(argItemId, DateUtils.clearTime(DateUtils.getNewDate()), argQuantity);
    }

    public PriceContext getActualPrice(String argItemId, Date argTime, BigDecimal argQuantity);

    public H getLowestPrice(String argItemId, int argMonths);

    public List<? extends H> getPriceHistory(String argItemId, int argMonths);

    /** Gets the special price as of today. */
    public default PriceContext getSpecialPrice(String argItemId, BigDecimal argQuantity, String argPriceType) {
        return getSpecialPrice(argItemId, DateUtils.clearTime(DateUtils.getNewDate()), argQuantity, argPriceType);
    }

    public PriceContext getSpecialPrice(String argItemId, Date argTime, BigDecimal argQuantity, String argPriceType);
}

/*
 * Checks that the provider methods called without a time, which HistoryPriceProvider does not
 * override, reach its timed methods with today's date at midnight. The test loads three prices for
 * item A. It calls the actual-price and special-price forms once each. It then compares the two
 * recorded times with a Calendar set to the start of today in the default time zone.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class PricesTest {

    /** A caller's provider over a price history, recording the dates it is asked for. */
    private static class HistoryPriceProvider implements IPriceProvider<SimplePriceHistoryElement> {
        /**
         * History entries the test fills directly; every lookup filters them by item id alone.
         */
        private final List<SimplePriceHistoryElement> _history = new ArrayList<>();
        /**
         * Times passed to the timed methods, in call order; the test compares the whole list, so
         * each call must add exactly one entry.
         */
        private final List<Date> _asked = new ArrayList<>();

        @Override
        public PriceContext getActualPrice(String argItemId, Date argTime, BigDecimal argQuantity) {
            _asked.add(argTime);
            PriceContext context = new PriceContext();
            // Prices the quantity at the lowest historic price: with 4.00, 3.50 and 5.00 for A and
            // a quantity of 2, this gives 3.50 × 2 = 7.00 at scale 2, as the exact BigDecimal
            // equality below requires.
            context.setPrice(getLowestPrice(argItemId, 1).getPrice().multiply(argQuantity));
            return context;
        }

        @Override
        public SimplePriceHistoryElement getLowestPrice(String argItemId, int argMonths) {
            // Ignores the month count, and throws NoSuchElementException when the item has no
            // history entry.
            return getPriceHistory(argItemId, argMonths).stream()
                    .min(Comparator.comparing(SimplePriceHistoryElement::getPrice)).orElseThrow();
        }

        @Override
        public List<SimplePriceHistoryElement> getPriceHistory(String argItemId, int argMonths) {
            return _history.stream().filter(argPrice -> argPrice.getItemId().equals(argItemId)).toList();
        }

        @Override
        public PriceContext getSpecialPrice(String argItemId, Date argTime, BigDecimal argQuantity, String argPriceType) {
            _asked.add(argTime);
            return new PriceContext();
        }
    }

    @Test
    void theDefaultsAskForTodayAtMidnight() {
        HistoryPriceProvider provider = new HistoryPriceProvider();
        for (String price : new String[] {"4.00", "3.50", "5.00"}) {
            SimplePriceHistoryElement element = new SimplePriceHistoryElement("A", new Date(0), new Date());
            element.setPrice(new BigDecimal(price));
            provider._history.add(element);
        }

        assertEquals(new BigDecimal("7.00"), provider.getActualPrice("A", new BigDecimal("2")).getPrice());
        provider.getSpecialPrice("A", BigDecimal.ONE, "SALE");

        // Expected time is today at 00:00:00.000 in the default time zone, listed twice, once for
        // each call.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(List.of(midnight.getTime(), midnight.getTime()), provider._asked);
    }
}

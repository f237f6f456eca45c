/*
 * Checks the three views of an item-deal result (per deal, per line item and in total) and its
 * text form. SHIRT_TIE prices the tie at 5.00 when a shirt comes with it, and SHIRT_OFF takes 1.00
 * off the shirt. The socks match neither deal.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class ResultsTest extends PricingJobTest {

    @Test
    void resultsAreGivenPerDealPerLineItemAndInTotal() {
        start(itemDeal("SHIRT_TIE", newMatcher(true, 1, 1, null, equal("SKU", "SHIRT")),
                newMatcher(true, 1, 1, newPrice("5.00", 1), equal("SKU", "TIE"))),
                itemDeal("SHIRT_OFF", newMatcher(false, 1, 999, currencyOff("1.00", 1), equal("SKU", "SHIRT"))));
        addItem("SHIRT", "20.00", 1);
        addItem("TIE", "15.00", 1);
        addItem("SOCKS", "5.00", 1);

        Result result = transaction.calculateItemDeals();

        assertEquals(2, result.getDealResults().size());
        assertEquals(Map.of("SHIRT_OFF", 1, "SHIRT_TIE", 1), countBy(result.getDealResultsForDeal()));
        Map<String, Integer> causesPerSku = new TreeMap<>();
        result.getDealResultsForLineItem().forEach((argItem, argCauses) -> causesPerSku
                .put((String) argItem.getField(ItemFields.SKU.name()), argCauses.size()));
        // SOCKS is not a key, since only items behind a discount appear; the shirt counts once for
        // each deal.
        assertEquals(Map.of("SHIRT", 2, "TIE", 1), causesPerSku);
        // The tie's 15.00 dropping to 5.00 gives 10.00, plus 1.00 off the shirt.
        assertEquiv(new BigDecimal("11.00"), result.getTotalDiscountBrokered());

        String text = result.toString();
        assertTrue(text.startsWith("2 deal applications result in $11.00 total discount.\n"), text);
        // SHIRT_TIE's 10.00 is prorated by price over 35.00, so the shirt takes 10.00 × 20 / 35 =
        // 5.71.
        assertTrue(text.contains("SHIRT @ 20.00 ] receives discount of 0 * $0.00 (prorated $5.71).\n"), text);
        assertTrue(text.contains("SHIRT @ 20.00 ] receives discount of 0 * $1.00\n"), text);
    }

    private static Map<String, Integer> countBy(Map<String, Collection<ResultApplication>> argByDeal) {
        Map<String, Integer> counts = new TreeMap<>();
        argByDeal.forEach((argId, argApplications) -> counts.put(argId, argApplications.size()));
        return counts;
    }
}

/*
 * Checks how item deals are chosen and applied. One case checks which of two competing deals wins.
 * Others cover a discount shared by a buy line and a get line, and an iteration cap. The last two
 * show which lines fill the buy or get matcher when that matcher takes two lines.
 */
package dtv.pricing2;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ItemDealsTest extends PricingJobTest {

    @Test
    void theMostGenerousDealIsPicked() {
        start(itemDeal("ONE_OFF", newMatcher(true, 1, 1, currencyOff("1.00", 1))),
                itemDeal("THREE_OFF", newMatcher(true, 1, 1, currencyOff("3.00", 1))));
        addItem("A", "10.00", 1);
        addItem("B", "8.00", 1);
        // A returned line has a negative price and is left out of the model.
        addItem("R", "-4.00", 1);

        Map<String, String[][]> expected = new HashMap<>();
        expected.put("ONE_OFF", null);
        // Consuming matchers let each one-unit line go to one deal only, and 3.00 beats 1.00 on
        // both A and B.
        expected.put("THREE_OFF", new String[][] {{"3.00"}, {"3.00"}});
        checkActualAmountByDeal(expected, transaction.calculateItemDeals());
    }

    @Test
    void buyOneGetOneSpreadsTheDiscountOverBoth() {
        start(itemDeal("SHIRT_TIE", newMatcher(true, 1, 1, null, equal("SKU", "SHIRT")),
                newMatcher(true, 1, 1, newPrice("5.00", 1), equal("SKU", "TIE"))));
        addItem("SHIRT", "20.00", 2);
        addItem("TIE", "15.00", 1);

        Result result = transaction.calculateItemDeals();

        // One shirt and the tie form the set. The tie drops from 15.00 to 5.00, so the actual
        // 10.00 sits on the tie and the shirt shows 0.00.
        checkActualAmountByDeal(Map.of("SHIRT_TIE", new String[][] {{"0.00", "10.00"}}), result);
        // Prorated, the 10.00 is split 20:15 over the 35.00 pair, giving 5.71 and 4.29.
        checkProratedAmountByDeal(Map.of("SHIRT_TIE", new String[][] {{"5.71", "4.29"}}), result);
    }

    @Test
    void theIterationCapLimitsTheApplications() {
        PricingDeal deal = itemDeal("CAPPED", newMatcher(true, 1, 1, currencyOff("1.00", 1)));
        deal.setIterationCap(2);
        start(deal);
        addItem("A", "10.00", 5);

        // Five units could take five applications, but the cap stops the deal at two.
        checkActualAmountByDeal(Map.of("CAPPED", new String[][] {{"1.00"}, {"1.00"}}),
                transaction.calculateItemDeals());
    }

    @Test
    void theBuyLinesAreHeldBackWhenTheyTakeSeveralLines() {
        start(itemDeal("BUY2_GET1", newMatcher(true, 2, 2, null, or(equal("SKU", "A"), equal("SKU", "B"))),
                newMatcher(true, 1, 1, newPrice("0.00", 1))));
        addItem("G", "30.00", 1);
        addItem("A", "20.00", 1);
        addItem("B", "10.00", 1);

        // A and B fill the buy matcher, so G, the dearest line, is the free one and its full 30.00
        // comes off.
        checkActualAmountByDeal(Map.of("BUY2_GET1", new String[][] {{"30.00", "0.00", "0.00"}}),
                transaction.calculateItemDeals());
    }

    @Test
    void theGetLinesAreHeldBackWhenTheyTakeSeveralLines() {
        start(itemDeal("BUY1_GET2", newMatcher(true, 1, 1, null),
                newMatcher(true, 2, 2, newPrice("0.00", 1), or(equal("SKU", "X"), equal("SKU", "Y")))));
        addItem("X", "30.00", 1);
        addItem("Y", "20.00", 1);
        addItem("Z", "10.00", 1);

        // X and Y fill the get matcher and lose their full 30.00 and 20.00. Z is left as the buy
        // line.
        checkActualAmountByDeal(Map.of("BUY1_GET2", new String[][] {{"30.00", "20.00", "0.00"}}),
                transaction.calculateItemDeals());
    }
}

/*
 * Each case starts a job with item deals, adds lines through the inherited helpers, and checks
 * what each application of a deal takes off, with null meaning the deal takes nothing.
 */
package dtv.pricing2;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DealActionsTest extends PricingJobTest {

    @Test
    void eachActionPricesItsItems() {
        start(itemDeal("TWO_OFF_EACH", newMatcher(true, 1, 999, currencyOff("2.00", 1), equal("SKU", "A"))),
                itemDeal("TEN_PERCENT", newMatcher(true, 1, 999, percentOff("10"), equal("SKU", "B"))),
                itemDeal("THREE_FOR_20", newMatcher(true, 3, 3, newPrice("20.00", 3), equal("SKU", "C"))));
        // Two A at 10.00 with 2.00 off each unit form one application worth 4.00.
        addItem("A", "10.00", 2);
        addItem("B", "12.35", 1);
        // Only two of the three C the set needs.
        addItem("C", "10.00", 2);

        Map<String, String[][]> expected = new HashMap<>();
        expected.put("TWO_OFF_EACH", new String[][] {{"4.00"}});
        // 10 % of 12.35 is 1.235, rounded half up.
        expected.put("TEN_PERCENT", new String[][] {{"1.24"}});
        expected.put("THREE_FOR_20", null);
        checkActualAmountByDeal(expected, transaction.calculateItemDeals());
    }

    @Test
    void newPriceForASetSpreadsTheDifferenceByCost() {
        start(itemDeal("THREE_FOR_20", newMatcher(true, 3, 3, newPrice("20.00", 3))));
        addItem("A", "12.00", 1);
        addItem("B", "8.00", 2);

        // The set costs 12.00 + 2 x 8.00 = 28.00, so 8.00 comes off, split in proportion to 12.00
        // and 16.00. The two shares add up to 8.00.
        checkActualAmountByDeal(Map.of("THREE_FOR_20", new String[][] {{"3.42", "4.58"}}),
                transaction.calculateItemDeals());
    }

    @Test
    void newPriceGivesNoDiscountWhenNotLower() {
        start(itemDeal("NEW_PRICE_12", newMatcher(true, 1, 1, newPrice("12.00", 1))));
        addItem("A", "10.00", 1);
        addItem("B", "15.00", 1);

        // A 12.00 price would not lower the 10.00 line, so the only amount is 15.00 - 12.00 on B.
        checkActualAmountByDeal(Map.of("NEW_PRICE_12", new String[][] {{"3.00"}}),
                transaction.calculateItemDeals());
    }

    @Test
    void currencyOffSpreadByCostStopsAtTheGenerosityCap() {
        PricingDeal deal = itemDeal("CAPPED", newMatcher(true, 1, 1, currencyOff("3.00", -1)));
        deal.setGenerosityCap(price("5.00"));
        start(deal);
        addItem("A", "10.00", 3);

        // Three applications of 3.00 would give 9.00. The 5.00 cap lets the first give 3.00 and
        // the second only the remaining 2.00.
        checkActualAmountByDeal(Map.of("CAPPED", new String[][] {{"3.00"}, {"2.00"}}),
                transaction.calculateItemDeals());
    }
}

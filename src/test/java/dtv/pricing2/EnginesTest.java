/*
 * Checks the engines around item pricing by what reaches them and what they return. Several cases
 * replace the transaction's item engine with one built around the inherited engines. recording
 * wraps an engine so that each call logs its deal ids in _calls before it is priced, which lets a
 * case check how deals were split into calls. The rest compare the brokered totals or the
 * per-application amounts for group order, resorting, proration, updated prices, unit splitting,
 * caching, filtering and logging.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import dtv.pricing2.engine.CachingEngine;
import dtv.pricing2.engine.CollisionDetectionEngine;
import dtv.pricing2.engine.FilteringEngine;
import dtv.pricing2.engine.UomSplittingEngine;
import dtv.pricing2.test.IntItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.Test;

class EnginesTest extends PricingJobTest {

    /**
     * Deal ids of each recorded call, in call order. Cases without a recording engine leave it
     * empty.
     */
    private final List<List<String>> _calls = new ArrayList<>();

    /** Records the deals each call hands on, then prices them with the given engine. */
    private IExtendedEngine recording(IExtendedEngine argEngine) {
        // The call is logged before the wrapped engine runs, so it is recorded even if that engine
        // throws.
        return (argDeals, argItems, argMatrix) -> {
            _calls.add(ids(argDeals));
            return argEngine.calculate(argDeals, argItems, argMatrix);
        };
    }

    private PricingDeal skuDeal(String argId, String argSku, DealAction argAction) {
        // A consuming matcher that takes 1 to 999 units of one SKU.
        return itemDeal(argId, newMatcher(true, 1, 999, argAction, equal("SKU", argSku)));
    }

    @Test
    void groupsArePricedInOrderOnTheReducedPrices() {
        PricingDeal loyalty = skuDeal("LOYALTY", "A", percentOff("10"));
        loyalty.setGroupId("LOYALTY");
        PricingDeal staff = skuDeal("STAFF", "A", percentOff("50"));
        staff.setGroupId("STAFF");
        start(loyalty, skuDeal("SALE", "A", percentOff("10")), staff);
        // STAFF is in neither listed group, so its deal is never priced.
        engineItemGroup.setGroupIds(List.of("DEFAULT", "LOYALTY"));
        addItem("A", "100.00", 1);

        Map<String, String[][]> expected = new HashMap<>();
        // SALE sets no group and is priced first, at 10 % of 100.00. LOYALTY then takes 10 % of
        // the reduced 90.00, giving 9.00.
        expected.put("SALE", new String[][] {{"10.00"}});
        expected.put("LOYALTY", new String[][] {{"9.00"}});
        expected.put("STAFF", null);
        checkActualAmountByDeal(expected, transaction.calculateItemDeals());
    }

    @Test
    void dealsSharingNoItemArePricedApartAndMerged() {
        start(skuDeal("X", "A", currencyOff("1.00", 1)), skuDeal("Y", "B", currencyOff("2.00", 1)),
                skuDeal("Z", "A", currencyOff("3.00", 1)));
        // The collision engine sits between filtering and the recorder, so each recorded call
        // shows one set of deals that the collision engine priced together.
        FilteringEngine filtering = new FilteringEngine(
                new CollisionDetectionEngine(recording(engineItemResorting)));
        filtering.setPricingAdapter(pricingAdapter);
        transaction.setDealEngineItem(filtering);
        addItem("A", "10.00", 1);
        addItem("B", "10.00", 1);

        Result result = transaction.calculateItemDeals();

        // X and Z both want A and go in one call. Y alone wants B.
        assertEquals(List.of(List.of("X", "Z"), List.of("Y")), _calls);
        // X and Z compete for the single A and Z's 3.00 wins. Y adds 2.00, so the total is 5.00
        // rather than 6.00.
        assertEquiv(new BigDecimal("5.00"), result.getTotalDiscountBrokered());
    }

    @Test
    void resortingFindsAMoreGenerousOrder() {
        start(itemDeal("NEW_PRICE_12", newMatcher(true, 1, 1, newPrice("12.00", 1))),
                itemDeal("ONE_OFF", newMatcher(true, 1, 1, currencyOff("1.00", 1))));
        addItem("A", "10.00", 1);
        addItem("B", "15.00", 1);
        // In the given order NEW_PRICE_12 takes B for 3.00 and ONE_OFF gets nothing, so only 3.00
        // is brokered.
        assertEquiv(new BigDecimal("3.00"), transaction.calculateItemDeals().getTotalDiscountBrokered());

        engineItemResorting.setUseDealResorting(true);

        // With resorting the two deals reach 4.00 in total.
        checkActualAmountByDeal(Map.of("NEW_PRICE_12", new String[][] {{"3.00"}}, "ONE_OFF", new String[][] {{"1.00"}}),
                transaction.calculateItemDeals());

        // The caller's deal list comes back in its own order.
        List<PricingDeal> deals = new ArrayList<>(transaction.getPossibleDeals());
        List<Item> items = transaction.getPricingItems();
        // The engine is called directly on a copy of the deal list, so its order can be compared
        // with the transaction's afterwards.
        engineItemResorting.calculate(deals, items, new EligibilityMatrix(deals, items));
        assertEquals(transaction.getPossibleDeals(), deals);
    }

    @Test
    void proratedValuesReplaceTheActualAmounts() {
        start(itemDeal("SHIRT_TIE", newMatcher(true, 1, 1, null, equal("SKU", "SHIRT")),
                newMatcher(true, 1, 1, newPrice("5.00", 1), equal("SKU", "TIE"))));
        engineItemBruteForce.setUseProratedValues(true);
        addItem("SHIRT", "20.00", 1);
        addItem("TIE", "15.00", 1);

        // The tie's 10.00 reduction is spread over the 35.00 pair by price. 20/35 of 10.00 is 5.71
        // and 15/35 is 4.29.
        checkActualAmountByDeal(Map.of("SHIRT_TIE", new String[][] {{"5.71", "4.29"}}),
                transaction.calculateItemDeals());

        // A second pair on lines of their own: the first application takes a whole line.
        addItem("SHIRT", "20.00", 1);
        addItem("TIE", "15.00", 1);
        checkActualAmountByDeal(Map.of("SHIRT_TIE", new String[][] {{"5.71", "4.29"}, {"5.71", "4.29"}}),
                transaction.calculateItemDeals());
    }

    @Test
    void updatedPricesFeedTheLaterDeals() {
        start(itemDeal("FIVE_OFF", newMatcher(false, 1, 999, currencyOff("5.00", 1))),
                itemDeal("HALF_OFF", newMatcher(false, 1, 999, percentOff("50"))));
        addItem("A", "20.00", 1);
        // Non-consuming matchers let both deals price the same line from its original 20.00: 5.00
        // off, and half of 20.00.
        checkActualAmountByDeal(Map.of("FIVE_OFF", new String[][] {{"5.00"}}, "HALF_OFF", new String[][] {{"10.00"}}),
                transaction.calculateItemDeals());

        engineItemBruteForce.setUseUpdatedPrice(true);

        // With updated prices HALF_OFF sees 20.00 - 5.00 = 15.00, and half of that is 7.50.
        checkActualAmountByDeal(Map.of("FIVE_OFF", new String[][] {{"5.00"}}, "HALF_OFF", new String[][] {{"7.50"}}),
                transaction.calculateItemDeals());
    }

    @Test
    void unitSplittingTurnsALineIntoSingleUnitsThatAddUp() {
        start(itemDeal("ONE_OFF", newMatcher(true, 1, 999, currencyOff("1.00", 1))));
        // The splitting engine is put in front of the group engine and replaces the transaction's
        // item engine.
        UomSplittingEngine splitting = new UomSplittingEngine(engineItemGroup);
        splitting.setPricingAdapter(pricingAdapter);
        transaction.setDealEngineItem(splitting);
        IntItem split = new IntItem("SPLIT", "3.335", 3);
        // SPLIT has its UOM requirement turned off. WHOLE keeps the default and comes back as one
        // line.
        split.setRequireUom(false);
        addItem(split);
        addItem("WHOLE", "5.00", 2);

        Map<Object, Long> unitPrices = new TreeMap<>();
        List<Long> wholeQuantities = new ArrayList<>();
        for (Item line : transaction.calculateItemDeals().getDealResultsForLineItem().keySet()) {
            if ("SPLIT".equals(line.getField(ItemFields.SKU.name()))) {
                // Each split unit carries quantity 1000, the scaled form of one unit.
                assertEquals(1000, line.getQuantity());
                unitPrices.put(line.getField(ItemFields.UNIT_SEQ_NUMBER.name()), line.getPrice());
            } else {
                wholeQuantities.add(line.getQuantity());
            }
        }

        // 3 x 3.335 is 10.00 in cents, so one unit takes the remaining cent.
        assertEquals(Map.of(1, 333L, 2, 333L, 3, 334L), unitPrices);
        // WHOLE stays a single line of quantity 2, scaled to 2000.
        assertEquals(List.of(2000L), wholeQuantities);
    }

    @Test
    void cachingServesTheSameInputFromTheCache() {
        start(itemDeal("ONE_OFF", newMatcher(true, 1, 999, currencyOff("1.00", 1))));
        CachingEngine caching = new CachingEngine(engineItemGroup);
        transaction.setDealEngineItem(caching);
        addItem("A", "10.00", 1);

        Result first = transaction.calculateItemDeals();
        // The same deals and items give back the cached Result object itself.
        assertSame(first, transaction.calculateItemDeals());
        addItem("B", "10.00", 1);
        // The new line changes the input, so the result is calculated afresh.
        Result second = transaction.calculateItemDeals();
        assertNotSame(first, second);
        checkActualAmountByDeal(Map.of("ONE_OFF", new String[][] {{"1.00", "1.00"}}), second);

        CachingEngine keepsNothing = new CachingEngine(engineItemGroup);
        // A cache size of 0 stores nothing, so every call calculates again.
        keepsNothing.setCacheSize(0);
        transaction.setDealEngineItem(keepsNothing);
        assertNotSame(transaction.calculateItemDeals(), transaction.calculateItemDeals());
    }

    @Test
    void filteringLeavesOutLinesAllowingNoDealAndDealsThatCannotReachTheirMinimum() {
        start(itemDeal("ONE_OFF", newMatcher(true, 1, 999, currencyOff("1.00", 1))),
                itemDeal("MIN_TOTAL_50", newMatcher(true, "50.00", currencyOff("5.00", -1))),
                itemDeal("MIN_QTY_3", newMatcher(true, 3, 3, currencyOff("5.00", -1))));
        FilteringEngine filtering = new FilteringEngine(recording(engineItemCollision));
        filtering.setPricingAdapter(pricingAdapter);
        transaction.setDealEngineItem(filtering);
        addItem("A", "20.00", 2);
        IntItem noDeal = new IntItem("NO_DEAL", "30.00", 1);
        noDeal.setAllowDeal(false);
        addItem(noDeal);

        // NO_DEAL is dropped, leaving A at 2 x 20.00 = 40.00, short of the 50.00 minimum, and 2
        // units, short of 3. So only ONE_OFF gets through. Its one application covers both units
        // at 1.00 each.
        checkActualAmountByDeal(Map.of("ONE_OFF", new String[][] {{"2.00"}}), transaction.calculateItemDeals());
        assertEquals(List.of(List.of("ONE_OFF")), _calls);
    }

    @Test
    void loggingHandsTheDelegatesResultOn() {
        // Raising the level to DEBUG runs the engine with debug logging enabled.
        Configurator.setLevel(LoggingEngine.class.getName(), Level.DEBUG);
        Result delegateResult = new Result_Impl();
        LoggingEngine logging = new LoggingEngine((argDeals, argItems, argMatrix) -> delegateResult);
        List<PricingDeal> deals = List.of(newDeal("D"));
        Item item = new Item("A", "A");
        List<Item> items = List.of(item);

        // The result must be the delegate's own object, not a copy.
        assertSame(delegateResult, logging.calculate(deals, items, new EligibilityMatrix(deals, items)));
    }
}

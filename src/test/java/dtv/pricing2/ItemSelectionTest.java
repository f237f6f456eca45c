/*
 * Checks which items a deal may price and how match rules decide. It covers field tests joined by
 * and/or, a parameterised item property, and the matcher's unit maximum. It also covers the
 * ordered and equality rules on their own and the exclusion of returned, overridden and discounted
 * lines.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.pricing2.match.AndFieldTest;
import dtv.pricing2.match.EqualityMatchRule;
import dtv.pricing2.match.GreaterMatchRule;
import dtv.pricing2.match.InclusiveBoundMatchRule;
import dtv.pricing2.match.InequalityMatchRule;
import dtv.pricing2.match.LessMatchRule;
import dtv.pricing2.match.OrFieldTest;
import dtv.pricing2.test.IntItem;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ItemSelectionTest extends PricingJobTest {

    @Test
    void onlyItemsPassingTheFieldTestsAreDiscounted() {
        PricingDeal deal = itemDeal("DEPT1", newMatcher(true, 1, 999, currencyOff("1.00", 1),
                and(equal(ItemFields.MERCHLEVEL1, "D1"), notEqual(ItemFields.STYLE, "CLEARANCE"))));
        deal.setExcludePriceOverride(true);
        start(deal);
        addItem("D1", "10.00", 1001, "BASIC", 1);
        addItem("D1", "9.00", 1002, "CLEARANCE", 1);
        addItem("D2", "8.00", 1003, "BASIC", 1);
        IntItem overridden = new IntItem("1004", "7.00", 1);
        overridden.setMerchLevel1("D1");
        // The cashier overrode this price, and the deal leaves such lines out.
        overridden.setPriceOverride(true);
        addItem(overridden);

        Result result = transaction.calculateItemDeals();

        // Only the 1001 line is in D1, not CLEARANCE and not overridden. So the deal applies once
        // and that line is its cause.
        checkActualAmountByDeal(Map.of("DEPT1", new String[][] {{"1.00"}}), result);
        assertEquals("1001", result.getDealResults().iterator().next().getCauses().iterator().next()
                .getLineItem().getField(ItemFields.SKU.name()));
    }

    @Test
    void aParameterisedFieldReadsTheItemProperty() {
        start(itemDeal("RED", newMatcher(true, 1, 999, currencyOff("1.00", 1),
                equal(ItemFields.ITEM_PROPERTY, "COLOR", "RED"))));
        IntItem red = new IntItem("A", "10.00", 1);
        red.getItemProperties().put("COLOR", "RED");
        IntItem blue = new IntItem("B", "10.00", 2);
        blue.getItemProperties().put("COLOR", "BLUE");
        addItem(red);
        addItem(blue);

        // The blue line's two units get nothing, and the red unit gets 1.00.
        checkActualAmountByDeal(Map.of("RED", new String[][] {{"1.00"}}), transaction.calculateItemDeals());
    }

    @Test
    void theMatcherMaximumLimitsEachApplicationAndAcceptAnyNeedsNoFieldTest() {
        // A null field test accepts every item. A minimum and maximum of 2 make each application
        // take exactly two units.
        ItemMatch matcher = newMatcher(true, 2, 2, currencyOff("1.00", 1), null);
        start(itemDeal("PAIRS", matcher));
        addItem("A", "10.00", 5);

        // Five units give two pairs at 2 x 1.00, and the fifth unit is left over.
        checkActualAmountByDeal(Map.of("PAIRS", new String[][] {{"2.00"}, {"2.00"}}),
                transaction.calculateItemDeals());
    }

    @Test
    void orderedRulesRefuseTargetsThatCannotBeComparedAndNeverMatchNull() {
        for (MatchRule rule : List.of(new GreaterMatchRule(), new LessMatchRule(), new InclusiveBoundMatchRule())) {
            // Targets that cannot be ordered, and null, are refused when set.
            assertThrows(RuntimeException.class, () -> rule.setTarget1(new Object()));
            assertThrows(RuntimeException.class, () -> rule.setTarget1(null));
            rule.setTarget1(5);
            rule.setTarget2(5);
            // A null value fails every ordered rule.
            assertFalse(rule.test(null));
        }
        MatchRule greater = new GreaterMatchRule();
        greater.setTarget1(5);
        assertTrue(greater.test(6));
        // Greater and less are strict, so 5 fails against 5. The inclusive bound accepts both 5
        // and 10.
        assertFalse(greater.test(5));
        MatchRule less = new LessMatchRule();
        less.setTarget1(5);
        assertTrue(less.test(4));
        assertFalse(less.test(5));
        MatchRule bound = new InclusiveBoundMatchRule();
        bound.setTarget1(5);
        bound.setTarget2(10);
        assertTrue(bound.test(5));
        assertTrue(bound.test(10));
        assertFalse(bound.test(11));
        // setTarget2 is checked the same way as setTarget1.
        assertThrows(RuntimeException.class, () -> bound.setTarget2(new Object()));
    }

    @Test
    void equalityRulesHandleNullAndUnequalTypes() {
        MatchRule equal = new EqualityMatchRule();
        MatchRule notEqual = new InequalityMatchRule();
        // With no target set, equality holds for null and inequality fails.
        assertTrue(equal.test(null));
        assertFalse(notEqual.test(null));
        equal.setTarget1(5);
        notEqual.setTarget1(5);
        assertFalse(equal.test(null));
        assertTrue(notEqual.test(null));
        // Integer 5 and Long 5 count as unequal, so the types must match as well as the values.
        assertFalse(equal.test(5L));
        assertTrue(notEqual.test(5L));
        assertTrue(equal.test(5));
        assertFalse(notEqual.test(5));
    }

    @Test
    void emptyAndPassesAndEmptyOrFails() {
        Item item = new Item("A", "A");
        // An and with no tests passes and an or with no tests fails, like the empty cases of all
        // and any.
        assertTrue(new AndFieldTest().test(item));
        assertFalse(new OrFieldTest().test(item));
        // One failing test sinks the and, and one passing test carries the or.
        assertFalse(and(equal("SKU", null), equal("STYLE", "X")).test(item));
        assertTrue(or(equal("SKU", "B"), equal("STYLE", null)).test(item));
    }

    @Test
    void negativePriceOverriddenAndDiscountedLinesAreExcluded() {
        PricingDeal deal = newDeal("D");
        Item returned = new Item("R", "R");
        returned.setPrice(-100);
        // A negative price excludes the line only when the second argument is true.
        assertTrue(deal.excludeCurrentItem(returned, true));
        assertFalse(deal.excludeCurrentItem(returned, false));

        Item overridden = new Item("O", "O");
        overridden.setField(ItemFields.PRICE_OVERRIDE.name(), true);
        Item discounted = new Item("D", "D");
        discounted.setField(ItemFields.DISCOUNTED.name(), true);
        // Overridden and discounted lines are excluded only once the deal sets the matching flags.
        assertFalse(deal.excludeCurrentItem(overridden, true));
        assertFalse(deal.excludeCurrentItem(discounted, true));
        deal.setExcludePriceOverride(true);
        deal.setExcludeDiscounted(true);
        assertTrue(deal.excludeCurrentItem(overridden, true));
        assertTrue(deal.excludeCurrentItem(discounted, true));
    }
}

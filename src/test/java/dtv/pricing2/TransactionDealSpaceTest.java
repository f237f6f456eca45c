/*
 * Checks which deals a transaction's deal space offers as triggers, targets, transaction-lifetime
 * deals and the clock change. Deals come from start() or go straight into
 * DealSpaceTransactionInProgress. Each test deal takes 1.00 off the item whose SKU is its id, so
 * calculating can also show that a deal is open. Date and time windows go through
 * DealSpaceTransactionBegin, which passingAt builds afresh for each moment checked. Expected lists
 * keep the order in which the deals were given.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dtv.util.CompositeObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TransactionDealSpaceTest extends PricingJobTest {

    /**
     * Fixed point on the clock that the window tests step from by minutes and hours.
     */
    private static final LocalDateTime NOON = LocalDateTime.of(2026, 6, 1, 12, 0);

    /** A deal for 1.00 off the item whose SKU is the deal's id. */
    private PricingDeal deal(String argId) {
        return itemDeal(argId, newMatcher(true, 1, 1, currencyOff("1.00", 1), equal("SKU", argId)));
    }

    private PricingDeal triggered(String argId, String... argTriggers) {
        PricingDeal deal = deal(argId);
        deal.setTriggers(List.of(argTriggers));
        return deal;
    }

    @Test
    void triggersAndTargetsOpenTheirDeals() {
        PricingDeal targeted = deal("STORE_5");
        targeted.setTarget("5");
        // ALWAYS has no condition, COUPON waits for the trigger COUPON:10, and STORE_5 waits for
        // target 5.
        start(deal("ALWAYS"), triggered("COUPON", "COUPON:10"), targeted);
        addItem("ALWAYS", "10.00", 1);
        addItem("COUPON", "10.00", 1);
        addItem("STORE_5", "10.00", 1);
        // A trigger that no deal asks for changes nothing.
        transaction.addTrigger("UNKNOWN");
        assertEquals(List.of("ALWAYS"), ids(transaction.getPossibleDeals()));

        transaction.addTrigger("COUPON:10");
        transaction.addTarget("5");

        assertEquals(List.of("ALWAYS", "COUPON", "STORE_5"), ids(transaction.getPossibleDeals()));
        // Each open deal takes 1.00 off its own 10.00 item.
        checkActualAmountByDeal(Map.of("ALWAYS", new String[][] {{"1.00"}}, "COUPON", new String[][] {{"1.00"}},
                "STORE_5", new String[][] {{"1.00"}}), transaction.calculateItemDeals());
        transaction.removeTrigger("COUPON:10");
        // Dropping the trigger and the targets closes both conditional deals again.
        transaction.clearTargets();
        assertEquals(List.of("ALWAYS"), ids(transaction.getPossibleDeals()));
    }

    @Test
    void transactionLifetimeDealsAreAddedAndRemoved() {
        start();
        addItem("FIRST", "10.00", 1);
        addItem("SECOND", "10.00", 1);
        PricingDeal first = deal("FIRST");
        PricingDeal second = deal("SECOND");

        transaction.addDeal(first);
        transaction.addDeal(second);
        assertEquals(List.of("FIRST", "SECOND"), ids(transaction.getPossibleDeals()));
        checkActualAmountByDeal(Map.of("FIRST", new String[][] {{"1.00"}}, "SECOND", new String[][] {{"1.00"}}),
                transaction.calculateItemDeals());

        transaction.removeDeal(first);
        assertEquals(List.of("SECOND"), ids(transaction.getPossibleDeals()));
        transaction.removeDealById("SECOND");
        assertEquals(List.of(), ids(transaction.getPossibleDeals()));

        // The remove key given with the deal takes it out again.
        DealSpaceTransactionInProgress space = new DealSpaceTransactionInProgress();
        space.addTransactionDeal(transaction, first);
        space.removeTransactionDeal(transaction);
        assertEquals(List.of(), ids(space.getCurrentDeals()));
    }

    @Test
    void aTransactionLifetimeDealWaitsForItsTriggerAndTarget() {
        start();
        PricingDeal deal = triggered("COUPON", "COUPON");
        deal.setTarget("5");
        transaction.addDeal(deal);
        // A deal with both a trigger and a target needs both, so the trigger alone leaves it
        // closed.
        assertEquals(List.of(), ids(transaction.getPossibleDeals()));
        transaction.addTrigger("COUPON");
        assertEquals(List.of(), ids(transaction.getPossibleDeals()));
        transaction.addTarget("5");
        assertEquals(List.of("COUPON"), ids(transaction.getPossibleDeals()));
    }

    @Test
    void triggersAreGroupedByKeyAndExclusiveTriggersMustBeAbsent() {
        DealSpaceTransactionInProgress space = new DealSpaceTransactionInProgress();
        // Within one group (the part before the colon) either trigger opens a deal, and across
        // groups A1_AND_B needs a trigger from both A and B. A ~C trigger keeps its deal open only
        // while C has not been added.
        space.setInitialDeals(List.of(triggered("A1_OR_A2", "A:1", "A:2"), triggered("A1_AND_B", "A:1", "B"),
                triggered("NOT_C", "~C"), triggered("A2_NOT_C", "A:2", "~C")));
        // With no triggers, only NOT_C is open, because C is absent.
        assertEquals(List.of("NOT_C"), ids(space.getCurrentDeals()));

        space.addTrigger("A:2");
        assertEquals(List.of("A1_OR_A2", "NOT_C", "A2_NOT_C"), ids(space.getCurrentDeals()));
        space.addTrigger("A:1");
        space.addTrigger("B");
        space.addTrigger("~C");
        // The ~C trigger is filed under group C, where the C added next also goes.
        assertEquals(Map.of("A", Set.of("A:1", "A:2"), "B", Set.of("B"), "C", Set.of("~C")), space.viewTriggers());
        space.addTrigger("C");
        // C closes both ~C deals, while A:1 together with B opens A1_AND_B.
        assertEquals(List.of("A1_OR_A2", "A1_AND_B"), ids(space.getCurrentDeals()));

        space.removeTrigger("A:1");
        // A1_OR_A2 stays open on A:2 alone, and A1_AND_B closes.
        assertEquals(List.of("A1_OR_A2"), ids(space.getCurrentDeals()));
        // The bare group key removes the whole group.
        space.removeTrigger("A");
        space.removeTrigger("C");
        // With group A gone and C removed, only NOT_C is open; A2_NOT_C still lacks A:2.
        assertEquals(List.of("NOT_C"), ids(space.getCurrentDeals()));
        space.clearTriggers();
        assertEquals(Map.of(), space.viewTriggers());
    }

    /**
     * Returns the ids of the deals that pass at the given moment, using a new begin space over a
     * new in-progress space.
     */
    private List<String> passingAt(LocalDateTime argNow, PricingDeal... argDeals) {
        DealSpaceTransactionInProgress trigger = new DealSpaceTransactionInProgress();
        DealSpaceTransactionBegin begin = new DealSpaceTransactionBegin(trigger);
        begin.setNow(argNow);
        begin.setInitialDeals(List.of(argDeals));
        return ids(begin.getDealSpace());
    }

    @Test
    void theBeginTimeIsInsideTheDatesStartInclusiveEndExclusive() {
        PricingDeal startsNow = deal("STARTS_NOW");
        startsNow.setEffectiveDate(NOON);
        PricingDeal endsNow = deal("ENDS_NOW");
        endsNow.setEndDate(NOON);
        PricingDeal later = deal("LATER");
        later.setEffectiveDate(NOON.plusMinutes(1));
        PricingDeal open = deal("OPEN");
        open.setEffectiveDate(NOON.minusDays(1));
        open.setEndDate(NOON.plusMinutes(1));

        // At noon a start at noon counts and an end at noon does not, so STARTS_NOW passes and
        // ENDS_NOW fails; LATER starts one minute too late.
        assertEquals(List.of("STARTS_NOW", "OPEN"), passingAt(NOON, startsNow, endsNow, later, open));
    }

    @Test
    void timeWindowsAndTheirSetters() {
        PricingDeal morning = deal("MORNING");
        morning.setStartTime(LocalTime.of(8, 0));
        morning.setEndTime(LocalTime.of(12, 0));
        PricingDeal afternoon = deal("AFTERNOON");
        // Two windows: 06:00 to 07:00, and from 12:00 with no end.
        afternoon.setEffectiveTimes(List.of(CompositeObject.make(LocalTime.of(6, 0), LocalTime.of(7, 0)),
                CompositeObject.make(LocalTime.of(12, 0), null)));
        // At noon MORNING's 12:00 end shuts it out and AFTERNOON's second window begins; at 11:00
        // only MORNING's 08:00 to 12:00 window holds.
        assertEquals(List.of("AFTERNOON"), passingAt(NOON, morning, afternoon));
        assertEquals(List.of("MORNING"), passingAt(NOON.minusHours(1), morning, afternoon));

        // With two windows, the setter drops the other bound; with one, it keeps it.
        afternoon.setEndTime(LocalTime.of(13, 0));
        morning.setStartTime(LocalTime.of(11, 0));
        // AFTERNOON now runs until 13:00 with no start, and MORNING runs from 11:00 to 12:00. At
        // 01:00 only AFTERNOON passes, at 11:30 both pass, and at 12:30 only AFTERNOON passes.
        assertEquals(List.of("AFTERNOON"), passingAt(NOON.minusHours(11), morning, afternoon));
        assertEquals(List.of("MORNING", "AFTERNOON"), passingAt(NOON.minusMinutes(30), morning, afternoon));
        assertEquals(List.of("AFTERNOON"), passingAt(NOON.plusMinutes(30), morning, afternoon));
    }
}

/*
 * Checks how the global deal space and refresh strategies pick, join and order deals, and how a
 * strategy builds actions. dated makes a deal that takes 1.00 off one unit, valid from
 * argStartDays to argEndDays counted from now. strategy makes a refresh strategy that logs its
 * name when refreshed and holds the given deals.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.pricing2.action.CurrencyOff;
import dtv.pricing2.action.NewPrice;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class GlobalDealsTest extends PricingJobTest {

    private PricingDeal dated(String argId, int argStartDays, int argEndDays) {
        PricingDeal deal = itemDeal(argId, newMatcher(true, 1, 1, currencyOff("1.00", 1)));
        // Negative day counts put the date in the past.
        deal.setEffectiveDate(LocalDateTime.now().plusDays(argStartDays));
        deal.setEndDate(LocalDateTime.now().plusDays(argEndDays));
        return deal;
    }

    @Test
    void refreshKeepsDealsStartingWithinTheDaysAheadInComparatorOrder() {
        // Deals that start more than 7 days from now stay out of the space.
        globalDealSpace.setDaysAhead(7);
        PricingDeal late = dated("B_LATE", -1, 10);
        late.setSortOrder(2);
        start(dated("C_NEXT_WEEK", 5, 10), late, dated("D_TOO_FAR", 8, 10),
                // Ended yesterday.
                dated("E_ENDED", -10, -1), dated("A_NOW", -1, 10));

        // D_TOO_FAR starts in 8 days and E_ENDED is past its end. Of the rest, B_LATE sorts last
        // because of its sort order.
        assertEquals(List.of("A_NOW", "C_NEXT_WEEK", "B_LATE"), ids(globalDealSpace.getDeals()));
        // The transaction only sees the deals that have started.
        assertEquals(List.of("A_NOW", "B_LATE"), ids(transaction.getPossibleDeals()));
    }

    @Test
    void chainedStrategiesRefreshEachAndJoinTheirDeals() {
        List<String> refreshed = new ArrayList<>();
        DealRefreshStrategy first = strategy("FIRST", refreshed, newDeal("Z"));
        DealRefreshStrategy second = strategy("SECOND", refreshed, newDeal("Y"), newDeal("X"));
        ChainedDealRefreshStrategy chained = new ChainedDealRefreshStrategy(List.of(first, second));

        // The chain lists the first strategy's deals before the second's. Within the second, the
        // deals added as Y, X come back as X, Y.
        assertEquals(List.of("Z", "X", "Y"), ids(chained.getDeals()));
        globalDealSpace.setRefreshStrategy(chained);
        globalDealSpace.refresh();

        // Refreshing the space refreshes each chained strategy, in list order.
        assertEquals(List.of("FIRST", "SECOND"), refreshed);
        // Unlike the chain, the space orders the joined deals and puts Z after X and Y.
        assertEquals(List.of("X", "Y", "Z"), ids(globalDealSpace.getDeals()));
    }

    private static DealRefreshStrategy strategy(String argName, List<String> argLog, PricingDeal... argDeals) {
        DealRefreshStrategy strategy = new DealRefreshStrategy() {
            @Override
            public List<PricingDeal> getDeals() {
                // Returns the list that addDeal fills.
                return _deals;
            }

            @Override
            public void refresh() {
                argLog.add(argName);
            }
        };
        for (PricingDeal deal : argDeals) {
            strategy.addDeal(deal);
        }
        return strategy;
    }

    @Test
    void newActionTakesTheCallersFactoryAndConvertsAmountAndDistribution() {
        DealRefreshStrategy strategy = strategy("S", new ArrayList<>());
        strategy.setPricingAdapter(pricingAdapter);
        // The factory picks NewPrice for that name and CurrencyOff for any other.
        strategy.setActionFactory(argName -> "NEW_PRICE".equals(argName) ? new NewPrice() : new CurrencyOff());

        DealAction action = strategy.newAction("NEW_PRICE", new BigDecimal("2.50"), BigDecimal.ONE);

        assertTrue(action instanceof NewPrice);
        // 2.50 becomes 250 in cents, and a distribution of 1 becomes 1000, the scaled unit
        // quantity.
        assertEquals(250, action.getAmount());
        assertEquals(1000, action.getDistribution());
    }

    @Test
    void comparatorOrdersDealsByEachRuleInTurn() {
        PricingDeal sortedLast = newDeal("A_SORT");
        sortedLast.setSortOrder(1);
        PricingDeal nudged = newDeal("B_NUDGE");
        nudged.setPriorityNudge(1);
        PricingDeal deferred = newDeal("Z_DEFERRED");
        deferred.setDeferred(true);
        PricingDeal newPrice = transactionDeal("Y_NEW_PRICE", newPrice("1.00", 1));
        PricingDeal percent = transactionDeal("X_PERCENT", percentOff("1"));
        PricingDeal bigCurrency = transactionDeal("W_CURRENCY_BIG", currencyOff("2.00", -1));
        PricingDeal smallCurrency = transactionDeal("V_CURRENCY_SMALL", currencyOff("1.00", -1));
        PricingDeal higherMin = transactionDeal("U_CURRENCY_MIN", currencyOff("2.00", -1));
        higherMin.setSubtotalMin(price("10.00"));
        PricingDeal lowerMax = transactionDeal("T_CURRENCY_MAX", currencyOff("2.00", -1));
        lowerMax.setSubtotalMax(price("100.00"));
        PricingDeal noMatchers = newDeal("S_NO_MATCHERS");
        PricingDeal halfConsuming = itemDeal("R_HALF", newMatcher(true, 1, 1, null),
                newMatcher(false, 1, 1, currencyOff("1.00", 1)));
        PricingDeal allConsumingSmall = itemDeal("Q_ALL_SMALL", newMatcher(true, 1, 1, currencyOff("1.00", 1)));
        PricingDeal allConsumingBig = itemDeal("P_ALL_BIG", newMatcher(true, 1, 1, currencyOff("2.00", 1)));
        PricingDeal sameAsBig = itemDeal("O_SAME", newMatcher(true, 1, 1, currencyOff("2.00", 1)));

        // The deferred deal comes first. Transaction deals follow: currency off before percent
        // before new price. Among currency off, 1.00 comes before 2.00, and at 2.00 a deal with no
        // subtotal limit comes before one with a maximum, which comes before one with a minimum.
        // Next come the deal without matchers, the half-consuming deal, and the all-consuming
        // deals by amount, with O_SAME ahead of its equal P_ALL_BIG. Last come the nudged deal and
        // then the deal with a sort order.
        List<PricingDeal> expected = List.of(deferred, smallCurrency, bigCurrency, lowerMax, higherMin,
                percent, newPrice, noMatchers, halfConsuming, allConsumingSmall, sameAsBig, allConsumingBig,
                nudged, sortedLast);
        List<PricingDeal> deals = new ArrayList<>(expected);
        Collections.reverse(deals);
        // Sorting the reversed list shows that the result does not rest on input order.
        Collections.sort(deals, new DealComparator());
        assertEquals(ids(expected), ids(deals));

        DealRefreshStrategy strategy = strategy("S", new ArrayList<>());
        // A fixed seed makes the shuffle the same on every run.
        Collections.shuffle(deals, new Random(7));
        deals.forEach(strategy::addDeal);
        // Adding the shuffled deals one by one still yields comparator order.
        assertEquals(ids(expected), ids(strategy.getDeals()));
    }
}

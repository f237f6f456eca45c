/*
 * Checks transaction deals, which open on the transaction subtotal and spread their discount over
 * the line items. The private transactionDeal overload adds a minimum and a maximum subtotal to
 * the base helper's deal. Each test then calculates transaction deals and compares the amount for
 * each item, expecting null where a deal must not apply.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TransactionDealsTest extends PricingJobTest {

    private PricingDeal transactionDeal(String argId, String argMin, String argMax, DealAction argAction) {
        PricingDeal deal = transactionDeal(argId, argAction);
        deal.setSubtotalMin(price(argMin));
        deal.setSubtotalMax(price(argMax));
        return deal;
    }

    @Test
    void transactionDealSpreadsItsDiscountOverTheItems() {
        // Subtotal is 2 × 20.00 + 15.00 + 3 × 5.00 = 70.00, above the 50.00 minimum.
        start(transactionDeal("TEN_PERCENT", "50.00", "999.00", percentOff("10")),
                // The transaction stays under this deal's minimum subtotal.
                transactionDeal("BIG_SPENDER", "100.00", "999.00", currencyOff("20.00", -1)));
        addItem("SHIRT", "20.00", 2);
        addItem("TIE", "15.00", 1);
        addItem("SOCKS", "5.00", 3);

        Map<String, String[][]> expected = new HashMap<>();
        // Ten percent of each line: the shirts' 40.00 gives 4.00, and 15.00 for the tie and for
        // the socks gives 1.50 each.
        expected.put("TEN_PERCENT", new String[][] {{"4.00", "1.50", "1.50"}});
        expected.put("BIG_SPENDER", null);
        checkActualAmountByDeal(expected, transaction.calculateTransactionDeals());
    }

    @Test
    void aTransactionAboveTheMaximumSubtotalGetsNoDeal() {
        // The subtotal of 2 × 20.00 + 15.00 = 55.00 is over the 50.00 maximum.
        start(transactionDeal("SMALL_BASKET", "0.00", "50.00", currencyOff("5.00", -1)));
        addItem("SHIRT", "20.00", 2);
        addItem("TIE", "15.00", 1);

        Map<String, String[][]> expected = new HashMap<>();
        expected.put("SMALL_BASKET", null);
        checkActualAmountByDeal(expected, transaction.calculateTransactionDeals());
    }

    @Test
    void itemDealsAndTransactionDealsStayApart() {
        start(transactionDeal("FIVE_OFF", "0.00", "999.00", currencyOff("5.00", -1)));
        addItem("TIE", "15.00", 1);
        addItem("SOCKS", "5.00", 1);

        // The 5.00 is shared by price over a 20.00 subtotal: TIE gets 15/20 × 5.00 = 3.75, and
        // SOCKS gets 1.25.
        checkActualAmountByDeal(Map.of("FIVE_OFF", new String[][] {{"3.75", "1.25"}}),
                transaction.calculateTransactionDeals());
        // Item deals see none of this discount, because no item deal is defined.
        assertEquiv(BigDecimal.ZERO, transaction.calculateItemDeals().getTotalDiscountBrokered());
    }

    @Test
    void aConsumableTransactionDealIsBlockedAfterAnEarlierConsumableOne() {
        PricingDeal five = transactionDeal("FIVE_OFF", "0.00", "999.00", currencyOff("5.00", -1));
        PricingDeal ten = transactionDeal("TEN_OFF", "0.00", "999.00", currencyOff("10.00", -1));
        PricingDeal two = transactionDeal("TWO_OFF", "0.00", "999.00", currencyOff("2.00", -1));
        five.setConsumable(true);
        ten.setConsumable(true);
        start(five, ten, two);
        addItem("A", "50.00", 1);

        Map<String, String[][]> expected = new HashMap<>();
        expected.put("FIVE_OFF", null);
        expected.put("TEN_OFF", new String[][] {{"10.00"}});
        expected.put("TWO_OFF", new String[][] {{"2.00"}});
        // Of the two consumable deals only TEN_OFF applies, and TWO_OFF, which is not consumable,
        // applies alongside it.
        checkActualAmountByDeal(expected, transaction.calculateTransactionDeals());
    }
}

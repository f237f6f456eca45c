/*
 * Proves that the helper's amount checks fail with the exact messages expected. One item deal of
 * 2.00 off is applied to A (10.00, bought once) and B (5.00, bought twice). The passing checks run
 * first. Then each wrong expectation goes through assertFails, which compares the AssertionError
 * message word for word.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PricingTestHelperTest extends PricingJobTest {

    /**
     * Runs only the actual-amount check; the prorated check and assertEquiv are tried with bare
     * assertThrows below, so their messages are not pinned.
     */
    private void assertFails(String argMessage, Map<String, String[][]> argExpected, Result argResult) {
        assertEquals(argMessage, assertThrows(AssertionError.class,
                () -> checkActualAmountByDeal(argExpected, argResult)).getMessage());
    }

    @Test
    void theChecksFailOnAWrongCountOrAmount() {
        start(itemDeal("TWO_OFF", newMatcher(true, 1, 999, currencyOff("2.00", 1))));
        addItem("A", "10.00", 1);
        addItem("B", "5.00", 2);
        Result result = transaction.calculateItemDeals();
        // Each map value holds one array per application and one amount per cause: A gives 2.00
        // and B gives 4.00. "4.0" passes, so amounts compare by value, not by scale.
        checkActualAmountByDeal(Map.of("TWO_OFF", new String[][] {{"2.00", "4.0"}}), result);
        checkProratedAmountByDeal(Map.of("TWO_OFF", new String[][] {{"2.00", "4.00"}}), result);

        assertFails("Deal TWO_OFF, application 0, cause 1 expected: <4.01> but was: <4.00>",
                Map.of("TWO_OFF", new String[][] {{"2.00", "4.01"}}), result);
        assertFails("Deal TWO_OFF, application 0: cause count mismatch: expected <1>, but got <2>",
                Map.of("TWO_OFF", new String[][] {{"2.00"}}), result);
        assertFails("Deal 'TWO_OFF': deal application count mismatch: expected <2>, but got <1>",
                Map.of("TWO_OFF", new String[][] {{"2.00", "4.00"}, {"1.00"}}), result);
        assertFails("Expected deal 'OTHER' would apply, but it didn't",
                Map.of("OTHER", new String[][] {{"1.00"}}), result);
        // A null expectation means the deal must not apply; Map.of rejects null values, so a
        // HashMap is needed here.
        Map<String, String[][]> notApplied = new HashMap<>();
        notApplied.put("TWO_OFF", null);
        assertFails("Expected that deal 'TWO_OFF' would NOT apply, but it did", notApplied, result);
        assertThrows(AssertionError.class,
                () -> checkProratedAmountByDeal(Map.of("TWO_OFF", new String[][] {{"2.00", "3.00"}}), result));
        assertThrows(AssertionError.class, () -> assertEquiv(BigDecimal.ONE, BigDecimal.TEN));
    }
}

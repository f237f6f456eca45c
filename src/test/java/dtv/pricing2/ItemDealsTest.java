package dtv.pricing2;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ItemDealsTest extends PricingJobTest {

    @Test
    void itemDealDiscountsTheMatchedItems() {
        PricingDeal deal = newDeal("TWO_OFF");
        deal.setItemMatchers(List.of(newMatcher(true, 1, 999, currencyOff("2.00", 1))));
        start(deal);
        addItem("A", "10.00", 1);
        addItem("B", "5.00", 2);

        checkActualAmountByDeal(Map.of("TWO_OFF", new String[][] {{"2.00", "4.00"}}),
                transaction.calculateItemDeals());
    }
}

import dtv.pricing2.PricingDeal;
import dtv.pricing2.test.PricingTestHelper;

import java.util.Arrays;

/**
 * A caller of the library: wires the model as PricingTestHelper does, adds two deals and a few
 * items, then prints the item deals and the transaction deals.
 */
public class PricingExample extends PricingTestHelper {

    public static void main(String[] args) {
        PricingExample example = new PricingExample();
        example.setUp();
        example.addItem("SHIRT", "20.00", 2);
        example.addItem("TIE", "15.00", 1);
        example.addItem("SOCKS", "5.00", 3);

        System.out.println("Item deals:");
        System.out.println(example.transaction.calculateItemDeals());
        System.out.println("Transaction deals:");
        System.out.println(example.transaction.calculateTransactionDeals());
    }

    @Override
    protected void refresh() {
        // Buy a shirt, get a tie for 5.00.
        PricingDeal shirtAndTie = newDeal("SHIRT_TIE");
        shirtAndTie.setItemMatchers(Arrays.asList(
                newMatcher(true, 1, 1, null, equal("SKU", "SHIRT")),
                newMatcher(true, 1, 1, newPrice("5.00", 1), equal("SKU", "TIE"))));
        addDeal(shirtAndTie);

        // 10% off a transaction of 50.00 or more.
        PricingDeal tenPercent = newDeal("TEN_PERCENT");
        tenPercent.setTransactionDeal(true);
        tenPercent.setSubtotalMin(price("50.00"));
        tenPercent.setTransactionAction(percentOff("10"));
        addDeal(tenPercent);
    }
}

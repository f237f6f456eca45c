package dtv.pricing2;

import dtv.pricing2.test.PricingTestHelper;

import java.util.List;

/**
 * Base of the job tests: the deals a test passes to start are added in refresh(), and setUp()
 * wires the model as the library does.
 */
abstract class PricingJobTest extends PricingTestHelper {

    private PricingDeal[] _deals = {};

    protected void start(PricingDeal... argDeals) {
        _deals = argDeals;
        setUp();
    }

    @Override
    protected void refresh() {
        for (PricingDeal deal : _deals) {
            addDeal(deal);
        }
    }

    protected PricingDeal itemDeal(String argId, IItemMatcher... argMatchers) {
        PricingDeal deal = newDeal(argId);
        deal.setItemMatchers(List.of(argMatchers));
        return deal;
    }

    protected PricingDeal transactionDeal(String argId, DealAction argAction) {
        PricingDeal deal = newDeal(argId);
        deal.setTransactionDeal(true);
        deal.setTransactionAction(argAction);
        return deal;
    }

    protected static List<String> ids(List<PricingDeal> argDeals) {
        return argDeals.stream().map(PricingDeal::getId).toList();
    }
}

package dtv.pricing2.test;

import dtv.pricing2.DealAction;
import dtv.pricing2.DealRefreshStrategy;
import dtv.pricing2.DealSpaceGlobal;
import dtv.pricing2.DealSpaceTransactionBegin;
import dtv.pricing2.DealSpaceTransactionInProgress;
import dtv.pricing2.IFieldTest;
import dtv.pricing2.ItemFields;
import dtv.pricing2.ItemMatch;
import dtv.pricing2.MatchRule;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;
import dtv.pricing2.ResultAppPredication;
import dtv.pricing2.ResultApplication;
import dtv.pricing2.action.CurrencyOff;
import dtv.pricing2.action.NewPrice;
import dtv.pricing2.action.PercentOff;
import dtv.pricing2.engine.BruteForceEngine;
import dtv.pricing2.engine.CollisionDetectionEngine;
import dtv.pricing2.engine.FilteringEngine;
import dtv.pricing2.engine.GroupSplittingEngine;
import dtv.pricing2.engine.ResortingEngine;
import dtv.pricing2.match.AndFieldTest;
import dtv.pricing2.match.EqualityMatchRule;
import dtv.pricing2.match.InequalityMatchRule;
import dtv.pricing2.match.OrFieldTest;
import dtv.pricing2.match.PassFieldTest;
import dtv.pricing2.match.SimpleFieldTest;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Base class for tests requiring a pricing environment.
 */
public abstract class PricingTestHelper {

    /**
     * Class-level logger, used to record deals as they are added.
     */
    private static final Logger log = LogManager.getLogger(PricingTestHelper.class);

    public static void assertEquiv(BigDecimal left, BigDecimal right) {
        assertEquiv(null, left, right);
    }

    /**
     * Assert two {@link BigDecimal} instances are equal in value. BigDecimal.{@link
     * BigDecimal#equals(Object) equals(Object)} returns false if two values have the same numerical
     * value but a different scales (e.g.: 0 vs 0.00). This method uses BigDecimal.{@link
     * BigDecimal#compareTo(BigDecimal) compareTo(BigDecimal)}, so numerical values are compared only.
     *
     * @param argMessage
     *            an optional message for the {@link AssertionError}s thrown
     * @param argExpected
     *            the expected value
     * @param argActual
     *            the actual value
     */
    public static void assertEquiv(String argMessage, BigDecimal argExpected,
            BigDecimal argActual) {
        StringBuilder build = new StringBuilder();
        if (argMessage != null) {
            build.append(argMessage);
            build.append(' ');
        }
        build.append("expected: <");
        build.append(argExpected);
        build.append("> but was: <");
        build.append(argActual);
        build.append('>');
        // Both values must be non-null, or compareTo throws NullPointerException. Scale is
        // ignored, so 0 and 0.00 pass.
        if (argExpected.compareTo(argActual) != 0) {
            throw new AssertionError(build.toString());
        }
    }

    /**
     * getDeals hands back the strategy's own list, so deals added later are visible on the next
     * read. refresh delegates to the helper so subclasses can hook deal reloading.
     */
    protected DealRefreshStrategy refreshStrategy = new DealRefreshStrategy() {

        @Override
        public List<PricingDeal> getDeals() {
            return _deals;
        }

        @Override
        public void refresh() {
            PricingTestHelper.this.refresh();
        }

    };

    protected IntItemAdapter itemAdapter = new IntItemAdapter();

    protected final TestPricingAdapter pricingAdapter = new TestPricingAdapter();

    /**
     * Field initializers run in textual order. This line must stay below pricingAdapter, or the
     * conversion runs on a null adapter.
     */
    protected long qtyOne = quantity(1L);

    protected MockPricingModel transaction;

    protected DealSpaceGlobal globalDealSpace = new DealSpaceGlobal();

    protected BruteForceEngine engineItemBruteForce;

    protected CollisionDetectionEngine engineItemCollision;

    protected FilteringEngine engineItemFiltering;

    protected ResortingEngine engineItemResorting;

    protected GroupSplittingEngine engineItemGroup;

    protected BruteForceEngine engineTransactionBruteForce;

    protected FilteringEngine engineTransactionFiltering;

    /**
     * Fixture setup method.
     */
    public void setUp() {
        // Get messages on Deal Processing.
        Configurator.setLevel(LogManager.getRootLogger().getName(), Level.INFO);
        // These calls change the global log4j configuration, so the levels remain after the test
        // finishes.
        Configurator.setLevel(LogManager.getLogger("DEAL_ENGINE").getName(), Level.DEBUG);

        // The item adapter is given the pricing adapter before any model uses it.
        itemAdapter.setPricingAdapter(pricingAdapter);

        // The strategy is installed before refresh so the refresh has a deal source.
        globalDealSpace.setRefreshStrategy(refreshStrategy);
        globalDealSpace.refresh();

        transaction = new MockPricingModel("Testing transaction");

        transaction.setDealSpaceGlobal(globalDealSpace);
        transaction.setPricingItemAdapter(itemAdapter);

        // The begin space wraps the in-progress space, and the model starts in the begin space.
        DealSpaceTransactionInProgress dealSpaceTrigger = new DealSpaceTransactionInProgress();
        transaction.setDealSpaceTrigger(dealSpaceTrigger);

        DealSpaceTransactionBegin dealSpaceBegin = new DealSpaceTransactionBegin(dealSpaceTrigger);
        transaction.setDealSpaceBegin(dealSpaceBegin);

        transaction.setDealSpace(dealSpaceBegin);

        // The item engine.
        engineItemBruteForce = new BruteForceEngine();
        // Only the brute-force, filtering and group-splitting engines receive the pricing adapter.
        engineItemBruteForce.setPricingAdapter(pricingAdapter);

        // The item engine is a chain of wrappers. From the outside in it is GroupSplitting,
        // Filtering, CollisionDetection, Resorting and BruteForce. Only the outermost is given to
        // the model.
        engineItemResorting = new ResortingEngine(engineItemBruteForce);
        engineItemCollision = new CollisionDetectionEngine(engineItemResorting);
        engineItemFiltering = new FilteringEngine(engineItemCollision);
        engineItemFiltering.setPricingAdapter(pricingAdapter);
        engineItemGroup = new GroupSplittingEngine(engineItemFiltering);
        engineItemGroup.setPricingAdapter(pricingAdapter);
        // Only one group id is configured.
        engineItemGroup.setGroupIds(Arrays.asList(GroupSplittingEngine.DEFAULT_GROUP));
        transaction.setDealEngineItem(engineItemGroup);

        // The transaction engine.
        engineTransactionBruteForce = new BruteForceEngine();
        engineTransactionBruteForce.setPricingAdapter(pricingAdapter);
        // The transaction engine is a filtering engine wrapping brute force. The item chain's
        // collision, resorting and grouping stages are absent here.
        engineTransactionFiltering = new FilteringEngine(engineTransactionBruteForce);
        engineTransactionFiltering.setPricingAdapter(pricingAdapter);
        transaction.setDealEngineTransaction(engineTransactionFiltering);

        // Runs last, after every collaborator has been wired.
        transaction.init();
    }

    /**
     * Fixture teardown method.
     */
    public void tearDown() {
        // Only the model is dropped. Deals, engines and the global deal space stay on this
        // instance.
        transaction = null;
    }

    /**
     * Add deal to the global deal source.
     *
     * @param argDeal
     *            the deal for the test
     */
    protected final void addDeal(PricingDeal argDeal) {
        log.info("Deal added: " + argDeal.getId());
        // The deal goes into the strategy's list. Whether the deal space sees it depends on when
        // it is next refreshed.
        refreshStrategy.addDeal(argDeal);
    }

    /**
     * Add item to the test model.
     *
     * @param argItem
     */
    protected final void addItem(IntItem argItem) {
        transaction.addItem(argItem);
    }

    /**
     * Add item to the test model.
     *
     * @param argSku
     *            the item sku
     * @param argPrice
     *            the item price
     * @param argQty
     *            the item quantity
     */
    protected final void addItem(String argSku, String argPrice, int argQty) {
        addItem(new IntItem(argSku, argPrice, argQty));
    }

    /**
     * Add item with a department and style to the test model.
     *
     * @param argDepartmentId
     * @param argPrice
     * @param argSku
     * @param argStyle
     * @param argQty
     */
    protected final void addItem(String argDepartmentId, String argPrice,
            long argSku, String argStyle, int argQty) {

        // The numeric sku becomes its decimal string, e.g. 1001 becomes "1001". The department id
        // goes into merch level 1.
        IntItem item = new IntItem(String.valueOf(argSku), argPrice, argQty);
        item.setMerchLevel1(argDepartmentId);
        item.setStyle(argStyle);

        addItem(item);
    }

    protected IFieldTest and(IFieldTest... argTests) {
        return new AndFieldTest(argTests);
    }

    /**
     * Check the expected applications by deal.
     *
     * @param argExpectedResult
     *            deal id to application list to cause list list
     * @param argActualResult
     *            a pricing run result
     */
    protected void checkActualAmountByDeal(Map<String, String[][]> argExpectedResult,
            Result argActualResult) {

        // The expected value maps a deal id to an array of applications, and each application is
        // an array of cause amounts. For example, {"D1": {{"5.00", "2.50"}}} means one application
        // with two causes. A null application list means the deal must not apply. A null cause
        // array means the application has no causes. Deals in the result that the map leaves out
        // are not checked.
        Map<String, ? extends Collection<ResultApplication>> actualResultsByDeal =
                argActualResult.getDealResultsForDeal();

        for (Map.Entry<String, String[][]> dealEntry : argExpectedResult.entrySet()) {
            String dealId = dealEntry.getKey();
            String[][] expectedResult = dealEntry.getValue();

            Collection<ResultApplication> actualResult = actualResultsByDeal.get(dealId);

            if (expectedResult == null) {
                if (actualResult != null) {
                    throw new AssertionError("Expected that deal '" + dealId + "' would NOT apply, but it did");
                }

                continue;
            }

            if (actualResult == null) {
                throw new AssertionError("Expected deal '" + dealId + "' would apply, but it didn't");
            }

            // Lengths are checked first, so the iterator.next calls below cannot run past the end.
            if (expectedResult.length != actualResult.size()) {
                throw new AssertionError("Deal '" + dealId + "': deal application count mismatch: expected <"
                        + expectedResult.length + ">, but got <" + actualResult.size() + ">");
            }

            // Applications and causes are matched by position, so the expected order must follow
            // the iteration order of the result collections.
            Iterator<ResultApplication> actualResultIterator = actualResult.iterator();

            for (int applicationIdx = 0, expectedResultLength = expectedResult.length; applicationIdx < expectedResultLength; applicationIdx++) {
                String[] expectedCauses = expectedResult[applicationIdx];
                Collection<ResultAppPredication> actualCauses = actualResultIterator.next().getCauses();

                if (expectedCauses == null) {
                    if (actualCauses != null) {
                        throw new AssertionError("Deal '" + dealId + "': application " + applicationIdx + ": no causes(?).");
                    }

                    continue;
                }

                if (actualCauses == null) {
                    throw new AssertionError("Deal '" + dealId + "': application " + applicationIdx + ": expected causes, but got none.");
                }

                if (expectedCauses.length != actualCauses.size()) {
                    throw new AssertionError("Deal " + dealId + ", application " + applicationIdx + ": cause count mismatch: expected <"
                            + expectedCauses.length + ">, but got <" + actualCauses.size() + ">");
                }

                Iterator<ResultAppPredication> actualCauseIterator = actualCauses.iterator();

                for (int i = 0, expectedCausesLength = expectedCauses.length; i < expectedCausesLength; i++) {
                    // Expected strings are compared numerically against getAmountBrokered without
                    // going through price(), so they must be in the units that method returns.
                    BigDecimal expectedCause = new BigDecimal(expectedCauses[i]);

                    assertEquiv("Deal " + dealId + ", application " + applicationIdx + ", cause " + i,
                            expectedCause, actualCauseIterator.next().getAmountBrokered());
                }
            }
        }
    }

    /**
     * Check the expected applications by deal.
     *
     * @param argExpectedResult
     *            deal id to application list to cause list list
     * @param argActualResult
     *            a pricing run result
     */
    protected void checkProratedAmountByDeal(Map<String, String[][]> argExpectedResult,
            Result argActualResult) {

        // This method checks the same layout as checkActualAmountByDeal, but each cause is
        // compared against getDealAmount instead of getAmountBrokered.
        Map<String, ? extends Collection<ResultApplication>> actualResultsByDeal =
                argActualResult.getDealResultsForDeal();

        for (Map.Entry<String, String[][]> dealEntry : argExpectedResult.entrySet()) {
            String dealId = dealEntry.getKey();
            String[][] expectedResult = dealEntry.getValue();

            Collection<ResultApplication> actualResult = actualResultsByDeal.get(dealId);

            if (expectedResult == null) {
                if (actualResult != null) {
                    throw new AssertionError("Expected that deal '" + dealId + "' would NOT apply, but it did");
                }

                continue;
            }

            if (actualResult == null) {
                throw new AssertionError("Expected deal '" + dealId + "' would apply, but it didn't");
            }

            if (expectedResult.length != actualResult.size()) {
                throw new AssertionError("Deal '" + dealId + "': deal application count mismatch: expected <"
                        + expectedResult.length + ">, but got <" + actualResult.size() + ">");
            }

            Iterator<ResultApplication> actualResultIterator = actualResult.iterator();

            for (int applicationIdx = 0, expectedResultLength = expectedResult.length; applicationIdx < expectedResultLength; applicationIdx++) {
                String[] expectedCauses = expectedResult[applicationIdx];
                Collection<ResultAppPredication> actualCauses = actualResultIterator.next().getCauses();

                if (expectedCauses == null) {
                    if (actualCauses != null) {
                        throw new AssertionError("Deal '" + dealId + "': application " + applicationIdx +
                                ": no causes(?).");
                    }

                    continue;
                }

                if (actualCauses == null) {
                    throw new AssertionError("Deal '" + dealId + "': application " + applicationIdx + ": expected causes, but got none.");
                }

                if (expectedCauses.length != actualCauses.size()) {
                    throw new AssertionError("Deal " + dealId + ", application " + applicationIdx + ": cause count mismatch: expected <"
                            + expectedCauses.length + ">, but got <" + actualCauses.size() + ">");
                }

                Iterator<ResultAppPredication> actualCauseIterator = actualCauses.iterator();

                for (int i = 0, expectedCausesLength = expectedCauses.length; i < expectedCausesLength; i++) {
                    // As above, the strings are not converted through price().
                    BigDecimal expectedCause = new BigDecimal(expectedCauses[i]);

                    assertEquiv("Deal " + dealId + ", application " + applicationIdx + ", cause " + i,
                            expectedCause, actualCauseIterator.next().getDealAmount());
                }
            }
        }
    }

    /**
     * The amount is converted to internal price units and the distribution to internal quantity
     * units. The quantity base is qtyOne.
     */
    protected DealAction currencyOff(String argAmount, int argQty) {
        DealAction action = new CurrencyOff();
        action.setAmount(price(argAmount));
        action.setDistribution(quantity(argQty));
        action.setQtyOne(qtyOne);
        return action;
    }

    /**
     * The @equal@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest equal(ItemFields argName, Object argValue) {
        return equal(argName.name(), argValue);
    }

    /**
     * The @equal@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argParameter
     *            The parameter to use on the field
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest equal(ItemFields argName, String argParameter, Object argValue) {
        return equal(argName.name(), argParameter, argValue);
    }

    /**
     * The @equal@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest equal(String argName, Object argValue) {
        // Plain fields pass a null parameter. ITEM_PROPERTY needs the property key as its
        // parameter, or the value read is null.
        return equal(argName, null, argValue);
    }

    /**
     * The @equal@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argParameter
     *            The parameter to use on the field
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest equal(String argName, String argParameter, Object argValue) {
        // The field is looked up by name in the adapter's field map.
        MatchRule matchRule = new EqualityMatchRule();
        matchRule.setTarget1(argValue);
        SimpleFieldTest fieldTest = new SimpleFieldTest();
        fieldTest.setField(argName);
        fieldTest.setMatchRule(matchRule);
        fieldTest.setParameter(argParameter);
        return fieldTest;
    }

    /**
     * Create a new pricing deal.
     *
     * @param argDealName
     *            the deal's name
     * @return the new pricing deal
     */
    protected final PricingDeal newDeal(final String argDealName) {
        // The id and the name are both the given name. The caps are set high (999 iterations,
        // 999999.00) so they do not limit test scenarios.
        PricingDeal result = new PricingDeal(argDealName, argDealName);
        result.setDeferred(false);
        result.setIterationCap(999);
        result.setGenerosityCap(price("999999.00"));
        result.setSubtotalMax(price("999999.00"));
        result.setQtyOne(qtyOne);
        return result;
    }

    /**
     * Shortcut to create a new matcher that matches any item.
     *
     * @param argConsumable
     *            whether the action can consume the items
     * @param argMinQty
     *            the minimum number of items to match
     * @param argMaxQty
     *            the maximum number of items to match
     * @param argAction
     *            a promotion action
     * @return the new matcher
     */
    protected final ItemMatch newMatcher(boolean argConsumable, int argMinQty, int argMaxQty,
            DealAction argAction) {
        // Passes a PassFieldTest rather than null, so the field-test path is used instead of the
        // accepts-any-item flag.
        return newMatcher(argConsumable, argMinQty, argMaxQty, argAction, new PassFieldTest());
    }

    /**
     * Create a full matcher with minimal total of 0.00.
     *
     * @param argConsumable
     *            whether the action can consume the items
     * @param argMinQty
     *            the minimum number of items to match
     * @param argMaxQty
     *            the maximum number of items to match
     * @param argAction
     *            a promotion action
     * @param argFilter
     *            the criteria the items must satisfy
     * @return the new matcher
     */
    protected final ItemMatch newMatcher(boolean argConsumable, int argMinQty, int argMaxQty,
            DealAction argAction, IFieldTest argFilter) {
        // A minimum total of "0.00" sets no spending threshold.
        return newMatcher(argConsumable, argMinQty, argMaxQty, "0.00", argAction, argFilter);
    }

    /**
     * Create a full matcher.
     *
     * @param argConsumable
     *            whether the action can consume the items
     * @param argMinQty
     *            the minimum number of items to match
     * @param argMaxQty
     *            the maximum number of items to match
     * @param argMinTotal
     *            the minimum amount required
     * @param argAction
     *            a promotion action
     * @param argFilter
     *            the criteria the items must satisfy
     * @return the new matcher
     */
    protected final ItemMatch newMatcher(boolean argConsumable, int argMinQty, int argMaxQty, String argMinTotal,
            DealAction argAction, IFieldTest argFilter) {
        ItemMatch result = new ItemMatch();
        result.setConsumable(argConsumable);
        // Quantities and the minimum total are converted to internal units before they are stored.
        result.setMinQty(quantity(argMinQty));
        result.setMaxQty(quantity(argMaxQty));
        result.setMinTotal(price(argMinTotal));
        result.setAction(argAction);

        // A null filter marks the matcher as accepting any item, and no field test is set.
        if (argFilter == null) {
            result.setAcceptsAnyItem(true);
        } else {
            result.setFieldTest(argFilter);
        }

        return result;
    }

    /**
     * Shortcut to create a new matcher that matches 1 to 999 items.
     *
     * @param argConsumable
     *            whether the action can consume the items
     * @param argMinTotal
     *            the total dollar amount of the items needs to be at least this much
     * @param argAction
     *            a promotion action
     * @return the new matcher
     */
    protected final ItemMatch newMatcher(final boolean argConsumable, final String argMinTotal,
            final DealAction argAction) {
        return newMatcher(argConsumable, argMinTotal, argAction, new PassFieldTest());
    }

    /**
     * Create a full matcher that matches 1 to 999 items.
     *
     * @param argConsumable
     *            whether the action can consume the items
     * @param argMinTotal
     *            the total dollar amount of the items needs to be at least this much
     * @param argAction
     *            a promotion action
     * @param argFilter
     *            the criteria the items must satisfy
     * @return the new matcher
     */
    protected final ItemMatch newMatcher(boolean argConsumable, String argMinTotal, DealAction argAction,
            IFieldTest argFilter) {
        // The quantity range is fixed at 1 to 999.
        return newMatcher(argConsumable, 1, 999, argMinTotal, argAction, argFilter);
    }

    /**
     * Shortcut to create a new price action.
     *
     * @param argAmount
     *            the new price
     * @param argQty
     *            the distribution quantity
     * @return the new action
     */
    protected DealAction newPrice(String argAmount, int argQty) {
        DealAction action = new NewPrice();
        action.setAmount(price(argAmount));
        action.setDistribution(quantity(argQty));
        action.setQtyOne(qtyOne);
        return action;
    }

    /**
     * The @notEqual@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest notEqual(ItemFields argName, Object argValue) {
        return notEqual(argName.name(), argValue);
    }

    /**
     * The @notEqual@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argParameter
     *            The parameter to use on the field
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest notEqual(ItemFields argName, String argParameter, Object argValue) {
        return notEqual(argName.name(), argParameter, argValue);
    }

    /**
     * The @notEqual@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest notEqual(String argName, Object argValue) {
        return notEqual(argName, null, argValue);
    }

    /**
     * The @notEqual@ operator
     *
     * @param argName
     *            The field to read from the items
     * @param argParameter
     *            The parameter to use on the field
     * @param argValue
     *            The value to match
     * @return A FieldTest
     */
    protected IFieldTest notEqual(String argName, String argParameter, Object argValue) {
        MatchRule matchRule = new InequalityMatchRule();
        matchRule.setTarget1(argValue);
        SimpleFieldTest fieldTest = new SimpleFieldTest();
        fieldTest.setField(argName);
        fieldTest.setMatchRule(matchRule);
        fieldTest.setParameter(argParameter);
        return fieldTest;
    }

    protected IFieldTest or(IFieldTest... argTests) {
        return new OrFieldTest(argTests);
    }

    /**
     * Shortcut to create a new percent off action.
     *
     * @param argAmount
     *            the percentage, as a string
     * @return the new action
     */
    protected DealAction percentOff(final String argAmount) {
        // The percentage goes through price(), so it is held in price units. Unlike currencyOff
        // and newPrice, this action gets the pricing adapter and sets no distribution.
        PercentOff action = new PercentOff();
        action.setAmount(price(argAmount));
        action.setQtyOne(qtyOne);
        action.setPricingAdapter(pricingAdapter);

        return action;
    }

    /**
     * Convert a string into the internal price units.
     *
     * @param argValue
     *            # as a string
     * @return integer presentation of argValue
     */
    protected long price(String argValue) {
        // A malformed string throws NumberFormatException here. The BigDecimal is built from the
        // string, so no binary rounding is involved.
        BigDecimal value = new BigDecimal(argValue);

        return pricingAdapter.convertPrice(value);
    }

    /**
     * Convert a number into the internal quantity units.
     *
     * @param argValue
     *            the quantity
     * @return integer presentation of argValue
     */
    protected long quantity(long argValue) {
        // new BigDecimal(long) is exact, so the conversion starts from a whole number.
        return pricingAdapter.convertQuantity(new BigDecimal(argValue));
    }

    /**
     * Called through refreshStrategy whenever the deal space refreshes. Subclasses override it to
     * reload or reset deals.
     */
    protected void refresh() {
        // Nothing here
    }

}

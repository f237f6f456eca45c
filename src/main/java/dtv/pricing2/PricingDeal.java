/*
 * Holds one pricing deal's settings and the logic that matches it against a StackFrame's item
 * lines and discounts them. isEligible clears the frame's match counters and then fills them: it
 * reserves each action matcher's minimum, lets the non-action matchers pick their items, and then
 * lets the action matchers pick from what is left. apply calls isEligible first and then turns
 * those counters into per-item discounts from the transaction action and each matcher's action,
 * prorating when needed. It lowers prices and records the result in the frame. All working state
 * lives in the StackFrame, and the deal's own fields are only read. setItemMatchers must be used
 * to install matchers, because it derives the action and non-action index arrays that every
 * matching step iterates.
 */
package dtv.pricing2;

import dtv.pricing2.action.CurrencyOff;
import dtv.util.ArrayUtils;
import dtv.util.CompositeObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Deal settings plus the matching and discount steps; every per-evaluation count, price and
 * quantity is read from and written to the StackFrame argument, not kept here.
 */
public class PricingDeal {

    /**
     * Only used in isEligible, together with _transactionDeal, to block a consumable transaction
     * deal once an earlier consumable deal in the frame has applied.
     */
    protected boolean _consumable;

    protected final String _id;

    /**
     * An empty list sends isEligible down the matcher-less path, where each eligible line is taken
     * whole.
     */
    protected List<IItemMatcher> _itemMatchers = new ArrayList<>();

    protected final Object _nativeDeal;

    protected int _priorityNudge;

    protected Collection<String> triggers;

    protected LocalDateTime _effectiveDate;

    protected LocalDateTime _endDate;

    protected Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> _effectiveTimes;

    protected List<PricingDeal> _exclusions;

    protected int _matchBase;

    /**
     * A value of zero or below disables this lower bound in isEligible.
     */
    protected long _subtotalMin;

    /**
     * A value of zero or below disables this upper bound in isEligible.
     */
    protected long _subtotalMax;

    /**
     * When true, apply skips proration, and isEligible applies the consumable check against
     * earlier deals.
     */
    protected boolean _transactionDeal;

    /**
     * Applied in apply to the deal's overall matched quantity and subtotal before any matcher
     * action runs.
     */
    protected DealAction _transactionAction;

    /**
     * Compared with the frame's iteration count for this deal; zero or below means no cap.
     */
    protected int _iterationCap;

    /**
     * Compared with the frame's running generosity, which apply raises by every discount; zero or
     * below means no cap.
     */
    protected long _generosityCap;

    // indices of matchers without and with an action, derived in setItemMatchers
    protected int[] _nonActionItemMatcherIndices = new int[0];

    protected int[] _actionItemMatcherIndices = new int[0];

    protected String target;

    /**
     * When true, apply adds the discount to deferredDiscount and leaves the frame's subtotal and
     * discount unchanged.
     */
    protected boolean deferred;

    protected boolean higherNonactionAmt;

    protected boolean excludePriceOverride;

    protected boolean excludeDiscounted;

    protected boolean nonactionPriceOrderDescendent;

    protected boolean actionPriceOrderDescendent;

    /**
     * Divisor that turns an item price times a matched quantity into a line subtotal when
     * useUpdatedPrice is off; price 500 with quantity 2000 and _qtyOne 1000 gives 1000. A zero
     * here makes that integer division throw.
     */
    protected long _qtyOne;

    protected int _sortOrder;

    protected String _type;

    protected String _groupId;

    protected boolean _forceBuyGetSorting;

    /**
     * Only the id and the native object are fixed here; matchers, caps and flags all come from
     * setters, and the matcher index arrays stay empty until setItemMatchers runs.
     */
    public PricingDeal(String argId, Object argNativeDeal) {
        _id = argId;
        _nativeDeal = argNativeDeal;
    }

    /**
     * Applies the deal to the stack frame and returns whether any discount was given.
     */
    public boolean apply(StackFrame argStackFrame) {

        // isEligible is what fills the matched quantities and subtotals read below, so a false
        // result returns before any price or counter is touched.
        if (!isEligible(argStackFrame)) {
            return false;
        }

        // priceDiff holds direct discounts from non-consumable action matchers so proration can
        // add them back; fullDiscountQty counts consumed units per line.
        long[] priceDiff = new long[argStackFrame.itemCount];
        long[] fullDiscountQty = new long[argStackFrame.itemCount];
        // A snapshot of quantities before consumption, since available is decremented in the loops
        // below and proration needs the original line size.
        long[] fullQty = Arrays.copyOf(argStackFrame.available, argStackFrame.itemCount);

        long totalDiscount = 0;

        long[] itemDiscounts;
        DealAction transactionAction = getTransactionAction();

        if (transactionAction != null) {
            // The transaction action sees the totals across all matchers, and its per-item result
            // comes straight off the line prices.
            itemDiscounts = transactionAction.apply(argStackFrame.matchedQuantity, argStackFrame.matchedSubtotal,
                    argStackFrame.perItemQuantity, argStackFrame.perItemSubtotal, argStackFrame);

            for (int itemIdx: argStackFrame.itemIterationOrder) {
                long itemDiscount = itemDiscounts[itemIdx];

                argStackFrame.prices[itemIdx] -= itemDiscount;
                totalDiscount += itemDiscount;
            }
        }
        else {
            // An all-zero array, so the matcher discounts below can be added into it.
            itemDiscounts = new long[argStackFrame.itemCount];
        }

        List<IItemMatcher> itemMatchers = getItemMatchers();

        // A consumable non-action matcher takes its matched units out of the line: price 1000 with
        // 4 available and 1 matched drops by 1000 * 1 / 4 = 250 and leaves 3 available. This share
        // is not counted in totalDiscount.
        for (int matcherIdx: getNonActionItemMatcherIndices()) {
            IItemMatcher itemMatcher = itemMatchers.get(matcherIdx);

            if (itemMatcher.getConsumable()) {
                for (int itemIdx: argStackFrame.itemIterationOrder) {
                    long match = argStackFrame.perMatcherItemQuantity[matcherIdx][itemIdx];

                    if (match > 0) {
                        argStackFrame.prices[itemIdx] -= argStackFrame.prices[itemIdx]
                                * match / argStackFrame.available[itemIdx];
                        argStackFrame.available[itemIdx] -= match;
                        fullDiscountQty[itemIdx] += match;
                    }
                }
            }
        }

        for (int matcherIdx: getActionItemMatcherIndices()) {
            IItemMatcher itemMatcher = itemMatchers.get(matcherIdx);

            DealAction action = itemMatcher.getAction();
            if (action != null) {
                // Each action matcher's action gets only that matcher's quantity and subtotal
                // totals and per-item values, and returns a discount per item.
                long[] discounts = action.apply(argStackFrame.perMatcherQuantity[matcherIdx],
                        argStackFrame.perMatcherSubtotal[matcherIdx],
                        argStackFrame.perMatcherItemQuantity[matcherIdx],
                        argStackFrame.perMatcherItemSubtotal[matcherIdx],
                        argStackFrame);

                for (int itemIdx: argStackFrame.itemIterationOrder) {
                    long match = argStackFrame.perMatcherItemQuantity[matcherIdx][itemIdx];
                    long itemDiscount = discounts[itemIdx];
                    // A line is touched when the matcher matched units on it or the action gave it
                    // a discount, even if only one of the two is non-zero.
                    if (match > 0 || itemDiscount > 0) {
                        totalDiscount += itemDiscount;
                        // A consumable matcher cuts the price by the matched units' proportional
                        // share rather than by itemDiscount, yet itemDiscount still goes into the
                        // totals and the recorded discounts.
                        if (itemMatcher.getConsumable()) {
                            long priceDisc = argStackFrame.prices[itemIdx]
                                    * match / argStackFrame.available[itemIdx];
                            argStackFrame.prices[itemIdx] -= priceDisc;
                            fullDiscountQty[itemIdx] += match;
                            argStackFrame.available[itemIdx] -= match;
                        }
                        else {
                            // A non-consumable matcher takes its discount directly off the price,
                            // and priceDiff keeps it so the prorated path can add it back.
                            argStackFrame.prices[itemIdx] -= itemDiscount;
                            priceDiff[itemIdx] += itemDiscount;
                        }
                        itemDiscounts[itemIdx] += itemDiscount;
                    }
                }
            }
        }

        long[] proratedDiscounts;
        // Only non-transaction deals with at least one non-action matcher spread totalDiscount
        // over every matched item, using a CurrencyOff whose amount is the total and whose
        // distribution is the negative of _qtyOne.
        if (!isTransactionDeal() && getNonActionItemMatcherIndices().length > 0) {
            // Prorate value to affected items
            CurrencyOff action = new CurrencyOff();
            action.setAmount(totalDiscount);
            action.setDistribution(-_qtyOne);
            action.setQtyOne(_qtyOne);

            proratedDiscounts = action.apply(argStackFrame.matchedQuantity, argStackFrame.matchedSubtotal,
                    argStackFrame.perItemQuantity, argStackFrame.perItemSubtotal, argStackFrame);

            // Without useProratedValues, prices keep the direct discounts and only the prorated
            // array is recorded; with it, the recorded discounts and the prices are both switched
            // to the prorated shares.
            if (argStackFrame.useProratedValues) {
                itemDiscounts = proratedDiscounts;
                for (int itemIdx: argStackFrame.itemIterationOrder) {
                    // First add back the direct discounts of non-consumable action matchers, kept
                    // in priceDiff. Then subtract the prorated share only for the unconsumed part
                    // of the line. With fullQty 4, fullDiscountQty 1 and a prorated 200, the price
                    // drops by 200 * 3 / 4 = 150. A line with nothing left has nothing to subtract.
                    argStackFrame.prices[itemIdx] += priceDiff[itemIdx];
                    if (fullQty[itemIdx] > 0) {
                        argStackFrame.prices[itemIdx] -= proratedDiscounts[itemIdx]
                                * (fullQty[itemIdx] - fullDiscountQty[itemIdx]) / fullQty[itemIdx];
                    }
                }
            }
        }
        else {
            // Both lists then receive the same array object for this application.
            proratedDiscounts = itemDiscounts;
        }

        // applications and prorated grow together, one entry per apply that gives a discount.
        // The same position in both lists refers to the same application.
        if (totalDiscount > 0) {
            argStackFrame.applications.add(itemDiscounts);
            argStackFrame.prorated.add(proratedDiscounts);
        }

        // A deferred deal keeps its discount apart from the subtotal, so later subtotal-based
        // checks in isEligible still see the undiscounted amount.
        if (getDeferred()) {
            argStackFrame.deferredDiscount += totalDiscount;
        }
        else {
            argStackFrame.subtotal -= totalDiscount;
            argStackFrame.discount += totalDiscount;
        }

        // Raised for deferred and direct discounts alike, and this running value is what
        // getGenerosityCap is tested against.
        argStackFrame.generosity += totalDiscount;

        return totalDiscount > 0;
    }

    /**
     * Resets every counter that the selection steps add to. It leaves locallyAvailable and
     * localPrices alone and clears only as many per-matcher rows as this deal has matchers.
     */
    public void clearEligibility(StackFrame argStackFrame) {
        argStackFrame.matchedQuantity = 0;
        argStackFrame.matchedSubtotal = 0;
        Arrays.fill(argStackFrame.perItemQuantity, 0L);
        Arrays.fill(argStackFrame.perItemSubtotal, 0L);
        Arrays.fill(argStackFrame.perMatcherQuantity, 0L);
        Arrays.fill(argStackFrame.perMatcherSubtotal, 0L);

        for (int matcherIdx = 0; matcherIdx < getItemMatchers().size(); matcherIdx++) {
            Arrays.fill(argStackFrame.perMatcherItemQuantity[matcherIdx], 0L);
            Arrays.fill(argStackFrame.perMatcherItemSubtotal[matcherIdx], 0L);
        }
    }

    /**
     * The tests run in order and the first one that hits excludes the item. A negative price
     * counts only when argCheckReturn is set. Flag fields are compared by identity with
     * Boolean.TRUE, so an autoboxed true excludes the item, while null or any other value does
     * not.
     */
    public boolean excludeCurrentItem(Item argItem, boolean argCheckReturn) {
        if (argCheckReturn && argItem.getPrice() < 0) {
            return true;
        }
        else if (getExcludePriceOverride() && argItem.getField(ItemFields.PRICE_OVERRIDE.name()) == Boolean.TRUE) {
            return true;
        }
        else if (getExcludeDiscounted() && argItem.getField(ItemFields.DISCOUNTED.name()) == Boolean.TRUE) {
            return true;
        }
        else {
            return false;
        }
    }

    public int[] getActionItemMatcherIndices() {
        return _actionItemMatcherIndices;
    }

    public boolean getActionPriceOrderDescendent() {
        return actionPriceOrderDescendent;
    }

    public boolean getConsumable() {
        return _consumable;
    }

    public boolean getDeferred() {
        return deferred;
    }

    public LocalDateTime getEffectiveDate() {
        return _effectiveDate;
    }

    public Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> getEffectiveTimes() {
        return _effectiveTimes;
    }

    public LocalDateTime getEndDate() {
        return _endDate;
    }

    public boolean getExcludeDiscounted() {
        return excludeDiscounted;
    }

    public boolean getExcludePriceOverride() {
        return excludePriceOverride;
    }

    public long getGenerosityCap() {
        return _generosityCap;
    }

    public String getGroupId() {
        return _groupId;
    }

    public boolean getHigherNonactionAmt() {
        return higherNonactionAmt;
    }

    public String getId() {
        return _id;
    }

    /**
     * The live list. Changing it in place does not rebuild the index arrays that setItemMatchers
     * derives.
     */
    public List<IItemMatcher> getItemMatchers() {
        return _itemMatchers;
    }

    public int getIterationCap() {
        return _iterationCap;
    }

    public Object getNativeDeal() {
        return _nativeDeal;
    }

    public int[] getNonActionItemMatcherIndices() {
        return _nonActionItemMatcherIndices;
    }

    public boolean getNonactionPriceOrderDescendent() {
        return nonactionPriceOrderDescendent;
    }

    public int getPriorityNudge() {
        return _priorityNudge;
    }

    public long getQtyOne() {
        return _qtyOne;
    }

    public int getSortOrder() {
        return _sortOrder;
    }

    public long getSubtotalMax() {
        return _subtotalMax;
    }

    public long getSubtotalMin() {
        return _subtotalMin;
    }

    public String getTarget() {
        return target;
    }

    public DealAction getTransactionAction() {
        return _transactionAction;
    }

    public Collection<String> getTriggers() {
        return triggers;
    }

    public String getType() {
        return _type;
    }

    /**
     * The cheap cap and threshold checks come before clearEligibility, so a rejected deal leaves
     * the previous counters in the frame.
     */
    public boolean isEligible(StackFrame argStackFrame) {
        if (getSubtotalMin() > 0 && argStackFrame.subtotal < getSubtotalMin()) {
            return false;
        }

        if (getSubtotalMax() > 0 && argStackFrame.subtotal > getSubtotalMax()) {
            return false;
        }

        if (getGenerosityCap() > 0  && argStackFrame.generosity >= getGenerosityCap()) {
            return false;
        }

        if (getIterationCap() > 0 && argStackFrame.iterations[argStackFrame.index] >= getIterationCap()) {
            return false;
        }

        // With deals at frame indices 0 to 2 and this deal at 3, a consumable deal at 1 that has
        // iterated at least once makes this deal ineligible.
        if (isTransactionDeal() && getConsumable()) {
            for (int dealIdx = 0; dealIdx < argStackFrame.index; dealIdx++) {
                if (argStackFrame.deals.get(dealIdx).getConsumable() && argStackFrame.iterations[dealIdx] > 0) {
                    return false;
                }
            }
        }

        clearEligibility(argStackFrame);

        // With no matchers, each line eligible for the deal is taken in full. Its subtotal is read
        // from prices rather than localPrices, and the return value depends only on whether any
        // quantity matched.
        if (getItemMatchers().isEmpty()) {
            for (int itemIdx: argStackFrame.itemIterationOrder) {
                if (argStackFrame.eligibilityMatrix.check(argStackFrame.index, itemIdx)
                        && argStackFrame.locallyAvailable[itemIdx] > 0) {
                    long matchedQuantity = argStackFrame.locallyAvailable[itemIdx];
                    argStackFrame.perItemQuantity[itemIdx] = matchedQuantity;
                    argStackFrame.matchedQuantity += matchedQuantity;
                    argStackFrame.locallyAvailable[itemIdx] -= matchedQuantity;

                    long matchedSubtotal = argStackFrame.prices[itemIdx];
                    argStackFrame.perItemSubtotal[itemIdx] += matchedSubtotal;
                    argStackFrame.matchedSubtotal += matchedSubtotal;
                }
            }

            return argStackFrame.matchedQuantity > 0;
        }

        // Reserve minimum quantities for the action matchers before selecting items
        // for the non-action matchers, optionally holding back the buy quantities first
        if (getNonActionItemMatcherIndices().length > 0) {
            long[] reservedBuyQuantities = new long[argStackFrame.itemCount];
            long[] reservedBuyPrices = new long[argStackFrame.itemCount];

            // Buy-first reservation runs only when the action matchers cover at least as many
            // distinct items as the non-action ones and the first matcher has no minimum total. It
            // then holds each non-action minimum back so the action reservations cannot take it.
            if (checkForReserveBuyFirst(argStackFrame)
                    && getItemMatchers().get(0).getMinTotal() <= 0) {
                for (int matcherIdx: getNonActionItemMatcherIndices()) {
                    IItemMatcher itemMatcher = getItemMatchers().get(matcherIdx);

                    if (!reserveBuyQuantity(itemMatcher.getMinQty(), matcherIdx, argStackFrame,
                            reservedBuyQuantities, reservedBuyPrices)) {
                        // Reservations so far exist only in the local arrays, so failing here
                        // leaves the frame's availability unchanged.
                        return false;
                    }
                }

                // The held-back buy units leave locallyAvailable and localPrices only while the
                // action minimums are being reserved.
                for (int itemIdx = 0; itemIdx < argStackFrame.itemCount; itemIdx++) {
                    if (reservedBuyQuantities[itemIdx] > 0) {
                        argStackFrame.locallyAvailable[itemIdx] -= reservedBuyQuantities[itemIdx];
                        argStackFrame.localPrices[itemIdx] -= reservedBuyPrices[itemIdx];
                    }
                }
            }

            long[] reservedQuantities = new long[argStackFrame.itemCount];
            long[] reservedPrices = new long[argStackFrame.itemCount];

            // Each action matcher reserves its minimum by subtotal when it has a minimum total and
            // by quantity otherwise. The reserve methods read availability without lowering it, so
            // every matcher sees the same quantities.
            for (int matcherIdx: getActionItemMatcherIndices()) {
                IItemMatcher itemMatcher = getItemMatchers().get(matcherIdx);

                boolean fulfilled;
                if (itemMatcher.getMinTotal() > 0) {
                    fulfilled = reserveSubtotal(itemMatcher.getMinTotal(), matcherIdx,
                            argStackFrame, reservedQuantities, reservedPrices);
                }
                else {
                    fulfilled = reserveQuantity(itemMatcher.getMinQty(), matcherIdx,
                            argStackFrame, reservedQuantities, reservedPrices);
                }

                // A failure here returns with any buy reservation still subtracted from
                // locallyAvailable and localPrices.
                if (!fulfilled) {
                    return false;
                }
            }

            // The action minimums are taken out and the buy units put back, so the non-action
            // matchers choose from everything except what the action matchers need.
            for (int itemIdx: argStackFrame.itemIterationOrder) {
                if (reservedQuantities[itemIdx] > 0) {
                    argStackFrame.locallyAvailable[itemIdx] -= reservedQuantities[itemIdx];
                    argStackFrame.localPrices[itemIdx] -= reservedPrices[itemIdx];
                }

                if (reservedBuyQuantities[itemIdx] > 0) {
                    argStackFrame.locallyAvailable[itemIdx] += reservedBuyQuantities[itemIdx];
                    argStackFrame.localPrices[itemIdx] += reservedBuyPrices[itemIdx];
                }
            }

            // Non-action matchers select in list order from the front of the iteration order, and
            // each one removes what it takes before the next one runs.
            for (int matcherIdx: getNonActionItemMatcherIndices()) {
                IItemMatcher matcher = getItemMatchers().get(matcherIdx);

                if (matcher.getMinTotal() > 0) {
                    if (!selectItems(matcher.getMinTotal(), matcherIdx, argStackFrame)) {
                        return false;
                    }
                }
                else if (!selectItems(matcher.getMinQty(), matcher.getMaxQty(), matcherIdx, argStackFrame)) {
                    return false;
                }
            }

            // The action reservations are returned so the final loop can actually select those
            // units.
            for (int itemIdx: argStackFrame.itemIterationOrder) {
                if (reservedQuantities[itemIdx] > 0) {
                    argStackFrame.locallyAvailable[itemIdx] += reservedQuantities[itemIdx];
                    argStackFrame.localPrices[itemIdx] += reservedPrices[itemIdx];
                }
            }
        }

        // This runs whether or not non-action matchers exist. The deal is eligible only if every
        // action matcher meets its minimum from what remains.
        for (int matcherIdx: getActionItemMatcherIndices()) {
            IItemMatcher matcher = getItemMatchers().get(matcherIdx);

            if (matcher.getMinTotal() > 0) {
                if (!selectItems(matcher.getMinTotal(), matcherIdx, argStackFrame)) {
                    return false;
                }
            }
            else if (!selectItems(matcher.getMinQty(), matcher.getMaxQty(), matcherIdx, argStackFrame)) {
                return false;
            }
        }

        return true;
    }

    public boolean isTransactionDeal() {
        return _transactionDeal;
    }

    /**
     * Walks the iteration order from the front, taking whole lines until one line can cover the
     * rest. A partial line is priced proportionally: localPrices 900 with 3 available and 2 needed
     * reserves 600. Only the caller's arrays change, and a shortfall returns false with partial
     * reservations left in them.
     */
    public boolean reserveBuyQuantity(long argQuantity, int matcherIdx, StackFrame argStackFrame,
                long[] reservedQuantities, long[] reservedPrices) {
        long qty = argQuantity;
        for (int itemIdx: argStackFrame.itemIterationOrder) {
            if (argStackFrame.eligibilityMatrix.check(argStackFrame.index, matcherIdx, itemIdx)
                    && argStackFrame.locallyAvailable[itemIdx] > 0) {
                long matchedQuantity;
                long matchedSubtotal;

                // With a requested quantity of zero, the first eligible line with stock satisfies
                // this test and reserves nothing.
                if (argStackFrame.locallyAvailable[itemIdx] >= qty) {
                    matchedQuantity = qty;
                    matchedSubtotal = argStackFrame.localPrices[itemIdx] * matchedQuantity
                            / argStackFrame.locallyAvailable[itemIdx];
                    reservedQuantities[itemIdx] += matchedQuantity;
                    reservedPrices[itemIdx] += matchedSubtotal;
                    return true;
                }
                else {
                    matchedQuantity = argStackFrame.locallyAvailable[itemIdx];
                    matchedSubtotal = argStackFrame.localPrices[itemIdx];
                    reservedQuantities[itemIdx] += matchedQuantity;
                    reservedPrices[itemIdx] += matchedSubtotal;
                    qty -= matchedQuantity;
                }
            }
        }

        return false;
    }

    /**
     * Same rule as reserveBuyQuantity, but it walks the iteration order from the back. Action
     * reservations therefore come from the opposite end to where the selection steps start.
     */
    public boolean reserveQuantity(long argQuantity, int matcherIdx, StackFrame argStackFrame,
                long[] reservedQuantities, long[] reservedPrices) {
        long qty = argQuantity;
        for (int iItemIdx = argStackFrame.itemCount - 1; iItemIdx >= 0; iItemIdx--) {
            int itemIdx = argStackFrame.itemIterationOrder[iItemIdx];

            if (argStackFrame.eligibilityMatrix.check(argStackFrame.index, matcherIdx, itemIdx)
                    && argStackFrame.locallyAvailable[itemIdx] > 0) {
                long matchedQuantity;
                long matchedSubtotal;

                if (argStackFrame.locallyAvailable[itemIdx] >= qty) {
                    matchedQuantity = qty;
                    matchedSubtotal = argStackFrame.localPrices[itemIdx] * matchedQuantity
                            / argStackFrame.locallyAvailable[itemIdx];
                    reservedQuantities[itemIdx] += matchedQuantity;
                    reservedPrices[itemIdx] += matchedSubtotal;
                    return true;
                }
                else {
                    matchedQuantity = argStackFrame.locallyAvailable[itemIdx];
                    matchedSubtotal = argStackFrame.localPrices[itemIdx];
                    reservedQuantities[itemIdx] += matchedQuantity;
                    reservedPrices[itemIdx] += matchedSubtotal;
                    qty -= matchedQuantity;
                }
            }
        }

        return false;
    }

    /**
     * Walks from the back, reserving each eligible line in full until the running localPrices
     * total reaches the minimum. With a minimum of 1000 and lines priced 600 then 700, both lines
     * are reserved, even though only 400 of the second was needed.
     */
    public boolean reserveSubtotal(long argMinTotal, int matcherIdx, StackFrame argStackFrame,
                long[] reservedQuantities, long[] reservedPrices) {
        long minTotal = argMinTotal;
        for (int iItemIdx = argStackFrame.itemCount - 1; iItemIdx >= 0; iItemIdx--) {
            int itemIdx = argStackFrame.itemIterationOrder[iItemIdx];

            if (argStackFrame.eligibilityMatrix.check(argStackFrame.index, matcherIdx, itemIdx)
                    && argStackFrame.locallyAvailable[itemIdx] > 0) {
                long matchedQuantity;
                long matchedSubtotal;

                matchedQuantity = argStackFrame.locallyAvailable[itemIdx];
                matchedSubtotal = argStackFrame.localPrices[itemIdx];
                reservedQuantities[itemIdx] += matchedQuantity;
                reservedPrices[itemIdx] += matchedSubtotal;

                if (minTotal <= matchedSubtotal) {
                    return true;
                }

                minTotal -= matchedSubtotal;
            }
        }

        return false;
    }

    /**
     * Takes whole remaining lines from the front and records them in every counter, until the
     * subtotals taken reach argMinTotal. Units and subtotal leave locallyAvailable and
     * localPrices, so later matchers cannot take them again.
     */
    public boolean selectItems(long argMinTotal, int matcherIdx, StackFrame argStackFrame) {
        long minTotal = argMinTotal;
        for (int itemIdx: argStackFrame.itemIterationOrder) {
            if (argStackFrame.eligibilityMatrix.check(argStackFrame.index, matcherIdx, itemIdx)
                    && argStackFrame.locallyAvailable[itemIdx] > 0) {
                long matchedQuantity;
                long matchedSubtotal;

                matchedQuantity = argStackFrame.locallyAvailable[itemIdx];

                // When useUpdatedPrice is off, the subtotal comes from the item's own price scaled
                // by _qtyOne, and localPrices is still lowered by that amount below.
                matchedSubtotal = argStackFrame.useUpdatedPrice
                        ? argStackFrame.localPrices[itemIdx]
                        : argStackFrame.items.get(itemIdx).getPrice() * matchedQuantity / _qtyOne;

                argStackFrame.perItemQuantity[itemIdx] += matchedQuantity;
                argStackFrame.perMatcherItemQuantity[matcherIdx][itemIdx] += matchedQuantity;
                argStackFrame.matchedQuantity += matchedQuantity;
                argStackFrame.perMatcherQuantity[matcherIdx] += matchedQuantity;
                argStackFrame.locallyAvailable[itemIdx] -= matchedQuantity;

                argStackFrame.perItemSubtotal[itemIdx] += matchedSubtotal;
                argStackFrame.matchedSubtotal += matchedSubtotal;
                argStackFrame.perMatcherItemSubtotal[matcherIdx][itemIdx] += matchedSubtotal;
                argStackFrame.perMatcherSubtotal[matcherIdx] += matchedSubtotal;
                argStackFrame.localPrices[itemIdx] -= matchedSubtotal;

                if (minTotal <= matchedSubtotal) {
                    return true;
                }

                minTotal -= matchedSubtotal;
            }
        }

        return false;
    }

    /**
     * Selects at least argRemainingMinQty and at most argRemainingMaxQty units from the front of
     * the order. With min 2, max 5 and lines of 1, 3 and 4, it takes 1, then 3 (now fulfilled),
     * then 1, and stops at 5. A minimum of zero counts as fulfilled before anything is taken.
     */
    public boolean selectItems(long argRemainingMinQty, long argRemainingMaxQty, int matcherIdx, StackFrame argStackFrame) {
        long remainingMinQty = argRemainingMinQty;
        long remainingMaxQty = argRemainingMaxQty;
        boolean fulfilled = remainingMinQty == 0;

        for (int itemIdx: argStackFrame.itemIterationOrder) {
            if (argStackFrame.eligibilityMatrix.check(argStackFrame.index, matcherIdx, itemIdx)
                    && argStackFrame.locallyAvailable[itemIdx] != 0) { // Allow negative quantities
                long matchedQuantity;
                long matchedSubtotal;
                boolean depleted = false;

                // The line cannot cover the remaining minimum, so all of it is taken and fulfilled
                // keeps its earlier value.
                if (argStackFrame.locallyAvailable[itemIdx] < remainingMinQty) {
                    matchedQuantity = argStackFrame.locallyAvailable[itemIdx];

                    matchedSubtotal = argStackFrame.useUpdatedPrice
                            ? argStackFrame.localPrices[itemIdx]
                            : argStackFrame.items.get(itemIdx).getPrice() * matchedQuantity / _qtyOne;
                }
                else if (argStackFrame.locallyAvailable[itemIdx] >= remainingMaxQty) {
                    // The line covers the remaining maximum, so exactly that many units are taken
                    // at a proportional price and the walk stops.
                    matchedQuantity = remainingMaxQty;

                    matchedSubtotal = argStackFrame.useUpdatedPrice
                            ? argStackFrame.localPrices[itemIdx] * matchedQuantity / argStackFrame.locallyAvailable[itemIdx]
                            : argStackFrame.items.get(itemIdx).getPrice() * matchedQuantity / _qtyOne;
                    fulfilled = true;
                    depleted = true;
                }
                else { // Order of tests above means remainingMinQty confirmed to be less than remainingMaxQty here
                    // The line is at least the remaining minimum but under the maximum, so all of
                    // it is taken and the walk goes on to absorb more, up to the maximum.
                    matchedQuantity = argStackFrame.locallyAvailable[itemIdx];

                    matchedSubtotal = argStackFrame.useUpdatedPrice
                            ? argStackFrame.localPrices[itemIdx]
                            : argStackFrame.items.get(itemIdx).getPrice() * matchedQuantity / _qtyOne;
                    fulfilled = true;
                }

                remainingMinQty -= matchedQuantity;
                remainingMaxQty -= matchedQuantity;
                argStackFrame.perItemQuantity[itemIdx] += matchedQuantity;
                argStackFrame.perMatcherItemQuantity[matcherIdx][itemIdx] += matchedQuantity;
                argStackFrame.matchedQuantity += matchedQuantity;
                argStackFrame.perMatcherQuantity[matcherIdx] += matchedQuantity;
                argStackFrame.locallyAvailable[itemIdx] -= matchedQuantity;

                argStackFrame.perItemSubtotal[itemIdx] += matchedSubtotal;
                argStackFrame.matchedSubtotal += matchedSubtotal;
                argStackFrame.perMatcherItemSubtotal[matcherIdx][itemIdx] += matchedSubtotal;
                argStackFrame.perMatcherSubtotal[matcherIdx] += matchedSubtotal;
                argStackFrame.localPrices[itemIdx] -= matchedSubtotal;

                if (depleted) {
                    break;
                }
            }
        }

        return fulfilled;
    }

    public void setActionPriceOrderDescendent(boolean argActionPriceOrderDescendent) {
        actionPriceOrderDescendent = argActionPriceOrderDescendent;
    }

    public void setConsumable(boolean argConsumable) {
        _consumable = argConsumable;
    }

    public void setDeferred(boolean argDeferred) {
        deferred = argDeferred;
    }

    public void setEffectiveDate(LocalDateTime argEffectiveDate) {
        _effectiveDate = argEffectiveDate;
    }

    public void setEffectiveTimes(Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> argEffectiveTimes) {
        _effectiveTimes = argEffectiveTimes;
    }

    public void setEndDate(LocalDateTime argEndDate) {
        _endDate = argEndDate;
    }

    /**
     * Always replaces the windows with a single one. The existing start time is kept only when
     * there was exactly one window; otherwise the start is null.
     */
    public void setEndTime(LocalTime argEndTime) {
        Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> newTimes = new ArrayList<>();
        LocalTime startTime = null;

        Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> currentTimes = getEffectiveTimes();
        if (currentTimes != null && !currentTimes.isEmpty() && currentTimes.size() == 1) {
            startTime = currentTimes.iterator().next().a();
        }

        newTimes.add(CompositeObject.make(startTime, argEndTime));
        this.setEffectiveTimes(newTimes);
    }

    public void setExcludeDiscounted(boolean argExcludeDiscounted) {
        excludeDiscounted = argExcludeDiscounted;
    }

    public void setExcludePriceOverride(boolean argExcludePriceOverride) {
        excludePriceOverride = argExcludePriceOverride;
    }

    public void setForceBuyGetSorting(boolean argValue) {
        _forceBuyGetSorting = argValue;
    }

    public void setGenerosityCap(long argGenerosityCap) {
        _generosityCap = argGenerosityCap;
    }

    public void setGroupId(String argGroupId) {
        _groupId = argGroupId;
    }

    public void setHigherNonactionAmt(boolean argHigherNonactionAmt) {
        higherNonactionAmt = argHigherNonactionAmt;
    }

    /**
     * Keeps the given list itself and splits its positions by whether the matcher has an action.
     * Both index arrays keep list order and are resized to the counts i and j, so every matcher
     * appears in exactly one of them.
     */
    public void setItemMatchers(List<IItemMatcher> argItemMatchers) {
        _itemMatchers = argItemMatchers;

        _nonActionItemMatcherIndices = new int[argItemMatchers.size()];
        _actionItemMatcherIndices = new int[argItemMatchers.size()];

        int i = 0;
        int j = 0;

        for (int matcherIdx = 0; matcherIdx < argItemMatchers.size(); matcherIdx++) {
            IItemMatcher matcher = argItemMatchers.get(matcherIdx);

            if (matcher.getAction() == null) {
                _nonActionItemMatcherIndices[i++] = matcherIdx;
            }
            else {
                _actionItemMatcherIndices[j++] = matcherIdx;
            }
        }

        _nonActionItemMatcherIndices = ArrayUtils.resize(_nonActionItemMatcherIndices, i);
        _actionItemMatcherIndices = ArrayUtils.resize(_actionItemMatcherIndices, j);
    }

    public void setIterationCap(int argIterationCap) {
        _iterationCap = argIterationCap;
    }

    public void setNonactionPriceOrderDescendent(boolean argNonactionPriceOrderDescendent) {
        nonactionPriceOrderDescendent = argNonactionPriceOrderDescendent;
    }

    public void setPriorityNudge(int argPriorityNudge) {
        _priorityNudge = argPriorityNudge;
    }

    public void setQtyOne(long argQtyOne) {
        this._qtyOne = argQtyOne;
    }

    public void setSortOrder(int argSortOrder) {
        _sortOrder = argSortOrder;
    }

    /**
     * Mirrors setEndTime: the existing end time survives only when exactly one window exists, and
     * the result is always a single window.
     */
    public void setStartTime(LocalTime argStartTime) {
        Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> newTimes = new ArrayList<>();
        LocalTime endTime = null;

        Collection<CompositeObject.TwoPiece<LocalTime, LocalTime>> currentTimes = getEffectiveTimes();
        if (currentTimes != null && !currentTimes.isEmpty() && currentTimes.size() == 1) {
            endTime = currentTimes.iterator().next().b();
        }

        newTimes.add(CompositeObject.make(argStartTime, endTime));
        this.setEffectiveTimes(newTimes);
    }

    public void setSubtotalMax(long argSubtotalMax) {
        _subtotalMax = argSubtotalMax;
    }

    public void setSubtotalMin(long argSubtotalMin) {
        _subtotalMin = argSubtotalMin;
    }

    public void setTarget(String argTarget) {
        target = argTarget;
    }

    public void setTransactionAction(DealAction argTransactionAction) {
        _transactionAction = argTransactionAction;
    }

    public void setTransactionDeal(boolean argTransactionDeal) {
        _transactionDeal = argTransactionDeal;
    }

    public void setTriggers(Collection<String> argTriggers) {
        this.triggers = argTriggers;
    }

    public void setType(String argType) {
        _type = argType;
    }

    @Override
    public String toString() {
        return getId();
    }

    /*
     * Returns true when at least as many items are eligible for the action matchers
     * as for the non-action matchers.
     */
    protected boolean checkForReserveBuyFirst(StackFrame argStackFrame) {
        // Counts distinct items, so an item eligible under several matchers of one kind counts
        // once. Buy matchers covering items 0, 1 and 2 against get matchers covering only item 1
        // give 1 < 3, which returns false. Null matchers are skipped, and the deal's row of the
        // eligibility matrix's raw array is read directly.
        int dealIdx = argStackFrame.index;

        boolean[] buy = new boolean[argStackFrame.itemCount];
        boolean[] get = new boolean[argStackFrame.itemCount];

        for (int naRuleIdx: getNonActionItemMatcherIndices()) {
            if (getItemMatchers().get(naRuleIdx) != null) {
                for (int itemIdx: argStackFrame.itemIterationOrder) {
                    buy[itemIdx] |= argStackFrame.eligibilityMatrix._perDealMatcherItem[dealIdx][naRuleIdx][itemIdx];
                }
            }
        }

        for (int aRuleIdx: getActionItemMatcherIndices()) {
            if (getItemMatchers().get(aRuleIdx) != null) {
                for (int itemIdx: argStackFrame.itemIterationOrder) {
                    get[itemIdx] |= argStackFrame.eligibilityMatrix._perDealMatcherItem[dealIdx][aRuleIdx][itemIdx];
                }
            }
        }

        int buys = 0;
        int gets = 0;

        for (boolean element: buy) {
            if (element) {
                buys++;
            }
        }

        for (boolean element: get) {
            if (element) {
                gets++;
            }
        }

        return gets >= buys;
    }
}

package dtv.pricing2;

import dtv.pricing2.triggers.DealTriggerEvaluator;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Deal space test class for the transaction-in-progress case (i.e. a transaction screen in UI).
 */
public class DealSpaceTransactionInProgress extends DealSpace {
    // constants
    /** Group name for transaction triggers with no assigned group */
    public static final String NO_GROUP = "<NO_GROUP>";

    // attributes
    /** The transaction's triggers, grouped by trigger group key */
    protected Map<String, SortedSet<String>> transactionTriggerGroups_ = new HashMap<>();
    /** The transaction's valid targets (*_TARGET trigger parameters) */
    protected Set<String> validTargets_ = new HashSet<>();
    /** Transaction-lifetime temporary deals. Keyed by deal ID to avoid duplicates. */
    protected final Map<String, PricingDeal> temporaryDeals_ = new TreeMap<>();
    /** The remove key each transaction-lifetime deal was added with, by deal ID. */
    protected final Map<String, Object> temporaryDealKeys_ = new HashMap<>();

    // public methods

    /**
     * Adds a transaction target to this deal space. A target would be an organization ID (e.g a
     * store).
     */
    public void addTarget(String argTarget) {
        // Null targets are ignored, and deals are refreshed only when the set actually changes, so
        // adding a known target again does not trigger a refresh.
        if (argTarget != null) {
            boolean changed = validTargets_.add(argTarget);
            if (changed) {
                this.refreshDeals();
            }
        }

        return;
    }

    /**
     * Adds a transaction deal to this deal space. A deal would apply to items in this transaction
     * and would be valid until the transaction closes.
     *
     * @param argDealKey Object remove key for the transaction deal (probably the transaction
     * itself)
     * @param argDeal The transaction deal
     */
    public void addTransactionDeal(Object argDealKey, PricingDeal argDeal) {
        // Deals are keyed by their own ID, so a deal whose ID is already present replaces the
        // earlier one. Deals are refreshed on every call, even when one deal replaces another.
        this.temporaryDeals_.put(argDeal.getId(), argDeal);
        this.temporaryDealKeys_.put(argDeal.getId(), argDealKey);
        this.refreshDeals();

        return;
    }

    /**
     * Adds a transaction trigger to this deal space. A trigger would be something like
     * "MonitoredPaymentMethodAdded(3)".
     */
    public void addTrigger(String argTrigger) {
        if (argTrigger == null) {
            return;
        }

        // Triggers are grouped by key. For "A:1" and "A:2" the key is "A", so both land in the
        // same sorted set. A trigger without ':', such as "MonitoredPaymentMethodAdded(3)", is its
        // own key once the exclusive hallmark is stripped.
        String groupKey = getTriggerGroupKey(argTrigger);
        SortedSet<String> triggerGroup = this.transactionTriggerGroups_.computeIfAbsent(groupKey,
                k -> new TreeSet<>());

        // Adding a trigger already in the group returns false, so nothing is refreshed.
        boolean changed = triggerGroup.add(argTrigger);
        if (changed) {
            this.refreshDeals();
        }

        return;
    }

    /**
     * Clears all transaction targets from the transaction. This will result in no deals allowing
     * applications to targets.
     */
    public void clearTargets() {
        // Deals are refreshed only when there was something to clear.
        if (!this.validTargets_.isEmpty()) {
            this.validTargets_.clear();
            this.refreshDeals();
        }

        return;
    }

    /**
     * Clears all transaction triggers from the transaction. This will result in no deals triggering.
     */
    public void clearTriggers() {
        if (!this.transactionTriggerGroups_.isEmpty()) {
            this.transactionTriggerGroups_.clear();
            this.refreshDeals();
        }

        return;
    }

    /**
     * Gets the collection of transaction-temporary deals.
     */
    public Collection<PricingDeal> getTemporaryDeals() {
        // This is a live view in deal-ID order, so later adds and removes show through it.
        return this.temporaryDeals_.values();
    }

    /**
     * Removes a transaction target from this deal space. A target would be an organization ID (e.g
     * a store).
     */
    public void removeTarget(String argTarget) {
        if (argTarget != null) {
            boolean changed = this.validTargets_.remove(argTarget);
            if (changed) {
                this.refreshDeals();
            }
        }

        return;
    }

    /**
     * Removes a transaction deal from this deal space. A deal would apply to items in this
     * transaction and would be valid until the transaction closes.
     *
     * @param argDealKey Object remove key for the transaction deal (probably the transaction
     * itself)
     */
    public void removeTransactionDeal(Object argDealKey) {
        // Every deal added with this key goes, and so does a deal whose ID is the key.
        this.temporaryDeals_.keySet().removeIf(dealId -> dealId.equals(argDealKey)
                || argDealKey.equals(this.temporaryDealKeys_.get(dealId)));
        this.refreshDeals();

        return;
    }

    /**
     * Removes a transaction trigger from this deal space. A trigger would be something like
     * "MonitoredPaymentMethodAdded(3)".
     */
    public void removeTrigger(String argTrigger) {
        if (argTrigger == null) {
            return;
        }

        String groupKey = getTriggerGroupKey(argTrigger);
        // A trigger that equals its group key (compared ignoring case) removes the whole group,
        // including every parameterized variant under it.
        if (DealTriggerEvaluator.stripExclusiveHallmark(argTrigger).equalsIgnoreCase(groupKey)) {
            if (this.transactionTriggerGroups_.remove(groupKey) != null) {
                this.refreshDeals();
            }
        } else {
            // Otherwise only this exact trigger leaves its group.
            SortedSet<String> triggerGroup = this.transactionTriggerGroups_.get(groupKey);
            if ((triggerGroup != null) && !triggerGroup.isEmpty()) {
                boolean changed = triggerGroup.remove(argTrigger);
                if (changed) {
                    if (triggerGroup.isEmpty()) {
                        // drop the group once it is empty
                        this.transactionTriggerGroups_.remove(groupKey);
                    }
                    this.refreshDeals();
                }
            }
        }

        return;
    }

    /**
     * Gets the transaction's targets for direct inspection.
     *
     * @return A copy of the target set.
     */
    public Set<String> viewTargets() {
        // The returned set is sorted and separate, so changing it leaves this deal space
        // untouched.
        return new TreeSet<>(this.validTargets_);
    }

    /**
     * Gets the transaction's trigger groups for direct inspection.
     *
     * @return A copy trigger group map.
     */
    public Map<String, Set<String>> viewTriggers() {
        // Each group set is copied as well, so callers cannot alter the transaction's triggers
        // through the result.
        Map<String, Set<String>> triggers = new HashMap<>();

        for (Map.Entry<String, SortedSet<String>> entry : this.transactionTriggerGroups_.entrySet()) {
            triggers.put(entry.getKey(), new TreeSet<>(entry.getValue()));
        }

        return triggers;
    }

    // protected methods
    /**
     * The initial deals followed by the transaction-lifetime deals, so both pass the trigger and
     * target tests.
     */
    @Override
    protected List<PricingDeal> getActiveDeals() {
        List<PricingDeal> deals = new ArrayList<>(super.getActiveDeals());
        deals.addAll(this.temporaryDeals_.values());
        return deals;
    }

    protected String getTriggerGroupKey(String argTrigger) {
        // The key is the first ':'-separated piece without the exclusive hallmark. Deal triggers
        // and transaction triggers must use the same rule so their groups can be matched by key.
        return DealTriggerEvaluator.stripExclusiveHallmark(
                StringUtils.split(argTrigger, DealTriggerEvaluator.TRIGGER_SEPARATOR)[0]);
    }

    /**
     * Any non-empty trigger counts as valid. The method is protected, so subclasses can narrow the
     * rule.
     */
    protected boolean isValidTrigger(String argTrigger) {
        return !StringUtils.isEmpty(argTrigger);
    }

    /**
     * Empty triggers, and triggers whose group key comes out empty, are skipped. If every trigger
     * is skipped, the map is empty and the deal passes the trigger test.
     */
    protected Map<String, Set<String>> makeDealTriggerGroups(PricingDeal argDeal) {
        Map<String, Set<String>> dealTriggerGroups = new HashMap<>();

        for (String dealTrig : argDeal.getTriggers()) {
            if (!isValidTrigger(dealTrig)) {
                continue;
            }

            String triggerGroupKey = getTriggerGroupKey(dealTrig);

            if (StringUtils.isEmpty(triggerGroupKey)) {
                continue;
            }

            dealTriggerGroups.computeIfAbsent(triggerGroupKey, k -> new TreeSet<>()).add(dealTrig);
        }

        return dealTriggerGroups;
    }

    /**
     * Untargeted deals always pass. A targeted deal passes only if its target was added, so
     * clearing targets excludes every targeted deal.
     */
    protected boolean passDealByTargets(PricingDeal argDeal) {
        if (StringUtils.isEmpty(argDeal.getTarget())) {
            // no target, let the deal pass through
            return true;
        }

        // Targeted deal, test it against the transaction's targets
        return this.validTargets_.contains(argDeal.getTarget());
    }

    /**
     * Evaluates the deal triggers for the deal.
     *
     * @return true if the deal meets the minimum trigger test, false otherwise.
     */
    protected boolean passDealByTriggers(PricingDeal argDeal) {

        Collection<String> triggers = argDeal.getTriggers();
        if ((triggers == null) || triggers.isEmpty()) {
            // No triggers require for the deal.
            // No triggers means that the deal is guaranteed to pass through.
            return true;
        }

        // Each deal group is evaluated against the transaction group with the same key. That group
        // is null when the transaction has no triggers under the key.
        Map<String, Set<String>> dealTriggerGroups = makeDealTriggerGroups(argDeal);

        DealTriggerEvaluator evaluator = new DealTriggerEvaluator();

        for (Map.Entry<String, Set<String>> keyTriggersPair : dealTriggerGroups.entrySet()) {
            String dealTriggerGroupKey = keyTriggersPair.getKey();
            Set<String> dealTriggerGroup = keyTriggersPair.getValue();
            Set<String> transTriggerSet = this.transactionTriggerGroups_.get(dealTriggerGroupKey);
            if (!evaluator.evaluateTriggerGroup(dealTriggerGroup, transTriggerSet)) {
                // if any trigger group test fails, the deal is out, so bail
                return false;
            }
        }

        // no tests failed, so let 'er rip
        return true;
    }

    @Override
    protected boolean test(PricingDeal argDeal) {
        // Triggers are checked first, and targets are checked only if triggers pass. Both must
        // pass.
        return this.passDealByTriggers(argDeal) && passDealByTargets(argDeal);
    }

}

package dtv.pricing2;

import dtv.util.CompositeObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fluently builds a pricing deal for use in a pricing engine. Each setter returns this builder so that calls
 * may be chained, and {@link #create()} produces the deal.
 *
 * @param <N> Type of the pricing deal
 */
public class DealBuilder<N, D extends PricingDeal<N>> {

  /** Navite deal to be priced. */
  protected N            _nativeDeal;

  /** Pricing adapter to be associated with this deal. */
  protected PricingAdapter<?, N, ?> _adapter;

  /** Pricing item adapter to be associated with this deal. */
  protected PricingItemAdapter<?> _itemAdapter;

  /** Start effective date.*/
  protected Date         _effectiveDate;

  /** End effective date.*/
  protected Date         _endDate;

  /** Optional collection of additional start and end effective times.*/
  protected Collection<CompositeObject.TwoPiece<Date,Date>> _effectiveTimes;


  /** Collection of the LoyaltyEngine rules that will trigger it's evaluation */
  protected Collection<String>       _triggers;

  /** Iteration cap*/
  protected int          _iterationCap;

  /** Generosity cap */
  protected long         _generosityCap;

  /** Exclusionary deals are synchronous to this deal. Order is irrelevant */
  protected Collection<N> _exclusions;

  /** The item match collection for dealing this deal. */
  protected Collection<ItemMatch> _itemSet;

  /** The action collection dealt to transaction items. */
  protected Collection<DealAction> _itemActions;

  /** The transaction action. */
  protected DealAction   _transAction;

  /** The minimum subtotal for application. */
  protected long         _subtotalMin;

  /** The maximum subtotal allowed for application. */
  protected long         _subtotalMax;

  /** Evaluation base used in matching algorithms. */
  protected int _matchBase;

  /** Priority nudge. */
  protected int         _priorityNudge;

  /** Target identifier used by pricing engine. */
  protected String _target;

  /**
   * Printed as 'D' when true and 'I' when false by DebugAide.printDeal.
   */
  protected boolean _deferred;

  /** Loyalty specific action order descendent */
  protected boolean  _actionPriceOrderDescendant;

  /** Loyalty specific price order descendent */
  protected boolean _nonActionPriceOrderDescendant;

  /** Higher non action amount */
  protected boolean _higherNonActionAmt;

  /** Exclude price override */
  protected boolean _excludePriceOverridenItems;

  /** Determines if discounted items will be used.  */
  protected boolean _excludeDiscountedItems;

  /** Consumability of the deal. */
  protected boolean _consumable;

  protected int _sortOrder;

  /**
   * Set only by type(String); no deal(...) overload assigns it.
   */
  protected String _type;

  /**
   * Copied only by deal(PricingDeal); the other deal(...) overloads leave it unchanged.
   */
  protected String _groupId;

  /**
   * Associate an action with the transaction.
   *
   * @param argTransAction DealAction
   * @return DealBuilder
   */
  public DealBuilder<N, D> action(DealAction argTransAction) {
    _transAction = argTransAction;
    return this;
  }

  /**
   * Associate an action with the transaction based on a calculated amount string. Only NEW_PRICE, PERCENT_OFF, and
   * CURRENCY_OFF actions are supported.
   *
   * @param argAction Action
   * @param argAmount String
   * @return DealBuilder
   */
  public DealBuilder<N, D> action(DealRefreshStrategy.PricingAction argAction, String argAmount) {
    // createAction may return null, and then the transaction action becomes null.
    return action(createAction(argAction, argAmount));
  }

  /**
   * <p>actionPriceOrderDescendent.</p>
   *
   * @param argActionPriceOrderDescendent a boolean.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> actionPriceOrderDescendant(boolean argActionPriceOrderDescendent) {
    _actionPriceOrderDescendant = argActionPriceOrderDescendent;
    return this;
  }

  /**
   * <p>addEffectiveTime.</p>
   *
   * @param argEffectiveTime a {@link dtv.util.CompositeObject.TwoPiece} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> addEffectiveTime(CompositeObject.TwoPiece<Date, Date> argEffectiveTime) {
    // _effectiveTimes is null until a deal(...) overload or effectiveTimes(...) sets it, so
    // calling this first throws NullPointerException.
    _effectiveTimes.add(argEffectiveTime);
    return this;
  }

  /**
   * Add a deal that this deal is exclusive to. The specified deal should exist sychronously with this one.
   *
   * @param argExclusion PricingDeal
   * @return DealBuilder
   */
  public DealBuilder<N, D> addExclusion(N argExclusion) {
    // Exclusions stay null until the first one is added; getExclusions reports null in that case
    // rather than an empty list.
    if (_exclusions == null) {
      _exclusions = new ArrayList<N>();
    }
    _exclusions.add(argExclusion);
    return this;
  }

  /**
   * Add the new item match to the pricing deal match collection without an item action.
   *
   * @param argItemMatch ItemMatch
   * @return DealBuilder
   */
  public DealBuilder<N, D> addMatcher(ItemMatch argItemMatch) {
    return addMatcher(argItemMatch, (DealAction) null);
  }

  /**
   * <p>addMatcher.</p>
   *
   * @param argItemMatch a {@link dtv.pricing2.ItemMatch} object.
   * @param argItemAction a {@link dtv.pricing2.DealAction} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> addMatcher(ItemMatch argItemMatch, DealAction argItemAction) {
    // Matchers and actions are appended together so that action i belongs to matcher i; a null
    // action keeps the slot. itemSet(...) and itemActions(...) replace the two lists separately,
    // so callers of those must keep them the same length.
    _itemSet.add(argItemMatch);
    _itemActions.add(argItemAction);
    return this;
  }

  /**
   * Add the new item match to the pricing deal match collection. An item action is computed from the
   * specified parameters.
   *
   * @param argItemMatch ItemMatch
   * @param argAction PricingAction
   * @param argAmount String
   * @return DealBuilder
   */
  public DealBuilder<N, D> addMatcher(ItemMatch argItemMatch, DealRefreshStrategy.PricingAction argAction,
      String argAmount) {
    // An unsupported action adds a null action for this matcher.
    return addMatcher(argItemMatch, createAction(argAction, argAmount));
  }

  /**
   * <p>addTrigger.</p>
   *
   * @param argTrigger a {@link java.lang.String} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> addTrigger(String argTrigger) {
    // _triggers is null until a deal(...) overload or triggers(...) sets it.
    _triggers.add(argTrigger);
    return this;
  }

  /**
   * Should the matched items to this rule be removed from future pricing operations
   *
   * @param argConsumable boolean
   * @return DealBuilder
   */
  public DealBuilder<N, D> consumable(boolean argConsumable) {
    _consumable = argConsumable;
    return this;
  }

  /**
   * <p>create.</p>
   *
   */
  public PricingDeal<N> create() {
    // The deal reads its settings from this builder as they are when create is called.
    return new PricingDeal<>(this);
  }

  /**
   * Copies every setting from another builder. Collections are shared by reference, not copied, so
   * later add calls on either builder change both. The item adapter is fetched again from the
   * adapter, so the source adapter must not be null. This overload leaves _type and _groupId as
   * they were.
   */
  public DealBuilder<N, D> deal(DealBuilder<N, D> argDealBuilder) {

    _adapter = argDealBuilder._adapter;
    _nativeDeal = argDealBuilder._nativeDeal;

    _itemAdapter = _adapter.getItemAdapter();

    _effectiveDate = argDealBuilder._effectiveDate;

    _endDate = argDealBuilder._endDate;

    _effectiveTimes = argDealBuilder._effectiveTimes;

    _triggers = argDealBuilder._triggers;

    _iterationCap = argDealBuilder._iterationCap;

    _generosityCap = argDealBuilder._generosityCap;

    _exclusions = argDealBuilder._exclusions;

    _itemSet = argDealBuilder._itemSet;

    _itemActions = argDealBuilder._itemActions;

    _transAction = argDealBuilder._transAction;

    _subtotalMin = argDealBuilder._subtotalMin;
    _subtotalMax = argDealBuilder._subtotalMax;
    _matchBase = argDealBuilder._matchBase;
    _deferred = argDealBuilder._deferred;

    _actionPriceOrderDescendant = argDealBuilder._actionPriceOrderDescendant;
    _nonActionPriceOrderDescendant = argDealBuilder._nonActionPriceOrderDescendant;
    _higherNonActionAmt = argDealBuilder._higherNonActionAmt;
    _excludePriceOverridenItems = argDealBuilder._excludePriceOverridenItems;
    _excludeDiscountedItems = argDealBuilder._excludeDiscountedItems;

    _priorityNudge = argDealBuilder._priorityNudge;
    _target = argDealBuilder._target;

    _consumable = argDealBuilder._consumable;

    _sortOrder = argDealBuilder._sortOrder;

    return this;
    }

  /**
   * Resets every setting to its default, so call this before any other setter; values set earlier
   * are overwritten. It also sets the item adapter, which convertPrice needs. It creates the lists
   * that addEffectiveTime, addTrigger and addMatcher append to. _type and _groupId are not reset.
   */
  public DealBuilder<N, D> deal(PricingAdapter<?, N, ?> argAdapter, N argNativeDeal) {

    _adapter = argAdapter;
    _nativeDeal = argNativeDeal;

    _itemAdapter = argAdapter.getItemAdapter();

    // set the default values.

    _effectiveDate = null;

    _endDate = null;

    _effectiveTimes = new ArrayList<CompositeObject.TwoPiece<Date, Date>>();

    _triggers = new ArrayList<String>();

    _iterationCap = 1;

    // Long.MIN_VALUE means no generosity cap. It fits the negated storage used by
    // generosityCap(long), and DebugAide prints it as "inf".
    _generosityCap = Long.MIN_VALUE; // cap at nothing

    _exclusions = null;

    _itemSet = new ArrayList<ItemMatch>();
    _itemActions = new ArrayList<DealAction>();

    _transAction = null;

    // The full long range admits any subtotal until a bound is set.
    _subtotalMin = Long.MIN_VALUE;
    _subtotalMax = Long.MAX_VALUE;
    _matchBase = 0;
    _deferred = false;
    _actionPriceOrderDescendant = false;
    _nonActionPriceOrderDescendant = false;
    _higherNonActionAmt = false;
    _excludePriceOverridenItems = false;
    _excludeDiscountedItems = false;
    _priorityNudge = 0;
    _target = null;

    _consumable = false;

    _sortOrder = 0;

    return this;
  }

  /**
   * Loads the settings of an existing deal. Exclusions, matchers and item actions are copied into
   * new lists, so edits here never reach the deal's arrays, and a null array becomes an empty
   * list. Effective times and triggers are shared by reference.
   */
  public DealBuilder<N, D> deal(PricingDeal<N> argDeal) {

    _adapter = argDeal._adapter;
    _nativeDeal = argDeal._nativeDeal;
    _itemAdapter = _adapter.getItemAdapter();

    _effectiveDate = argDeal._effectiveDate;

    _endDate = argDeal._endDate;        // apply the end date

    _effectiveTimes = argDeal.effectiveTimes;

    _triggers = argDeal.triggers;

    _iterationCap = argDeal._iterationCap;
    _generosityCap = argDeal.generosityCap;

    List<N> exclusionList;
    Object[] exclusions = argDeal._exclusions;
    if (exclusions != null) {
      // The cast only satisfies the compiler, since N erases to Object. The copy made afterward
      // detaches the list from the deal's array.
      N[] typedExclusions = (N[]) exclusions;
      exclusionList = Arrays.asList(typedExclusions);
    } else {
      exclusionList = Collections.emptyList();
    }
    _exclusions = new ArrayList<N>(exclusionList);

    // The cast is needed because the two branches of the conditional have different list types.
    List<ItemMatch> matcherList = (List<ItemMatch>) (argDeal._itemSet != null ? Arrays.asList(argDeal._itemSet)
        : Collections.emptyList());
    _itemSet = new ArrayList<ItemMatch>(matcherList);

    List<DealAction> itemActionsList = (List<DealAction>)
      (argDeal._itemActions != null ? Arrays.asList(argDeal._itemActions) : Collections.emptyList());
    _itemActions = new ArrayList<DealAction>(itemActionsList);

    _transAction = argDeal._transactionAction;

    _subtotalMin = argDeal._subtotalMin;
    _subtotalMax = argDeal._subtotalMax;
    _matchBase = argDeal._matchBase;
    _deferred = argDeal.deferred;

    _actionPriceOrderDescendant = argDeal.actionPriceOrderDescendent;
    _nonActionPriceOrderDescendant = argDeal.nonactionPriceOrderDescendent;
    _higherNonActionAmt = argDeal.higherNonactionAmt;
    _excludePriceOverridenItems = argDeal.excludePriceOverride;
    _excludeDiscountedItems = argDeal.excludeDiscounted;

    _priorityNudge = argDeal._priorityNudge;
    _target = argDeal.target;

    _consumable = argDeal._consumable;

    _sortOrder = argDeal._sortOrder;
    _groupId = argDeal._groupId;

    return this;
  }

  /**
   * <p>deferred.</p>
   *
   * @param argDeferred a boolean.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> deferred(boolean argDeferred) {
    _deferred = argDeferred;
    return this;
  }

  /**
   * Effective start date of the deal. This defaults to unbounded if not specified.
   *
   * @return a {@link java.util.Date} object.
   */
  public Date effectiveDate() {
    return _effectiveDate;
  }

  /**
   * Set the effective date for the deal operations. This defines the earliest date that
   * the deal can be run.
   *
   * @param argEffectiveDate Date argEffectiveTime
   * @return DealBuilder
   */
  public DealBuilder<N, D> effectiveDate(Date argEffectiveDate) {
    _effectiveDate = argEffectiveDate;
    return this;
  }

  /**
   * <p>effectiveTimes.</p>
   *
   * @return a {@link java.util.Collection} object.
   */
  public Collection<CompositeObject.TwoPiece<Date, Date>> effectiveTimes() {
    return _effectiveTimes;
  }

  /**
   * <p>effectiveTimes.</p>
   *
   * @param argEffectiveTimes a {@link java.util.Collection} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> effectiveTimes(Collection<CompositeObject.TwoPiece<Date, Date>> argEffectiveTimes) {
    _effectiveTimes = argEffectiveTimes;
    return this;
  }

  /**
   * End effective date of the deal. This defaults to unbounded if not specified.
   *
   * @param argEndDate a {@link java.util.Date} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> endDate(Date argEndDate) {
    _endDate = argEndDate;
    return this;
  }

  /**
   * <p>Setter for the field <code>_excludeDiscountedItems</code>.</p>
   *
   * @param argExcludeDiscountedItems a boolean.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> excludeDiscountedItems(boolean argExcludeDiscountedItems) {
    _excludeDiscountedItems = argExcludeDiscountedItems;
    return this;
  }

  /**
   * <p>excludePriceOverridenItems.</p>
   *
   * @param argExcludePriceOverridenItems a boolean.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> excludePriceOverridenItems(boolean argExcludePriceOverridenItems) {
    _excludePriceOverridenItems = argExcludePriceOverridenItems;
    return this;
  }

  /**
   * The collection of disjoint rules exclusion. These off synchronous pricing rules
   * that must be disjoint from this one.
   *
   * @param argExclusions a {@link java.util.Collection} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> exclusions(Collection<N> argExclusions) {
    _exclusions = argExclusions;
    return this;
  }

  /**
   * Exclusions of natively references pricing deals.
   *
   * @param argExclusions a {@link dtv.pricing2.PricingDeal}[] object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> exclusions(PricingDeal<N>[] argExclusions) {
    _exclusions = new ArrayList<N>(argExclusions.length);
    for (PricingDeal<N> d : argExclusions) {
      _exclusions.add(d.getNativeDeal());
    }
    return this;
  }

  /**
   * Generosity cap expressed in decimal money amount. This generosity cap represents the maximum value
   * that the engine is willing to give up to satisfy this deal.
   *
   * @param argGenerosityCap BigDecimal
   * @return DealBuilder
   */
  public DealBuilder<N, D> generosityCap(BigDecimal argGenerosityCap) {
    // The amount is truncated to two places, packed by the item adapter, then negated. With an
    // adapter that packs thousandths, 12.349 becomes 12.34, then 12340, then -12340.
    return generosityCap(convertPrice(argGenerosityCap));
  }

  /**
   * Generosity cap expressed as a packed amount. The value is stored negated.
   *
   * @param argGenerosityCap long
   * @return DealBuilder
   */
  public DealBuilder<N, D> generosityCap(long argGenerosityCap) {
    // Stored negated, and getGenerosityCap returns the stored form. For example, a cap of 12340 is
    // held and returned as -12340, and DebugAide negates it back for display.
    _generosityCap = -argGenerosityCap;
    return this;
  }

  /**
   * <p>Getter for the field <code>_adapter</code>.</p>
   *
   * @return a {@link dtv.pricing2.PricingAdapter} object.
   */
  public PricingAdapter<?, N, ?> getAdapter() {
    return _adapter;
  }

  /**
   * <p>Getter for the field <code>_endDate</code>.</p>
   *
   * @return a {@link java.util.Date} object.
   */
  public Date getEndDate() {
    return _endDate;
  }

  /**
   * <p>getExclusions.</p>
   *
   * @return a {@link java.util.Collection} object.
   */
  public Collection<N> getExclusions() {
    // Returns a copy, so changes to the result do not reach the builder. itemSet(), triggers() and
    // effectiveTimes() return the live collections.
    return _exclusions != null ? new ArrayList<N>(_exclusions) : null;
  }

  /**
   * <p>Getter for the field <code>_generosityCap</code>.</p>
   *
   * @return a long.
   */
  public long getGenerosityCap() {
    return _generosityCap;
  }

  /**
   * <p>getGroupId.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  public String getGroupId() {
    return _groupId;
  }

  /**
   * <p>Getter for the field <code>_itemAdapter</code>.</p>
   *
   * @return a {@link dtv.pricing2.PricingItemAdapter} object.
   */
  public PricingItemAdapter<?> getItemAdapter() {
    return _itemAdapter;
  }

  /**
   * <p>Getter for the field <code>_iterationCap</code>.</p>
   *
   * @return a int.
   */
  public int getIterationCap() {
    return _iterationCap;
  }

  /**
   * <p>Getter for the field <code>_transAction</code>.</p>
   *
   * @return a {@link dtv.pricing2.DealAction} object.
   */
  public DealAction getTransAction() {
    return _transAction;
  }

  /**
   * <p>groupId.</p>
   *
   * @param argGroupId a {@link java.lang.String} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> groupId(String argGroupId) {
    _groupId = argGroupId;
    return this;
  }

  /**
   * <p>higherNonactionAmt.</p>
   *
   * @param argHigherNonactionAmt a boolean.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> higherNonactionAmt(boolean argHigherNonactionAmt) {
    _higherNonActionAmt = argHigherNonactionAmt;
    return this;
  }

  /**
   * <p>isActionPriceOrderDescendant.</p>
   *
   * @return a boolean.
   */
  public boolean isActionPriceOrderDescendant() {
    return _actionPriceOrderDescendant;
  }

  /**
   * <p>isConsumable.</p>
   *
   * @return a boolean.
   */
  public boolean isConsumable() {
    return _consumable;
  }

  /**
   * <p>isDeferred.</p>
   *
   * @return a boolean.
   */
  public boolean isDeferred() {
    return _deferred;
  }

  /**
   * <p>isExcludeDiscountedItems.</p>
   *
   * @return a boolean.
   */
  public boolean isExcludeDiscountedItems() {
    return _excludeDiscountedItems;
  }

  /**
   * <p>isExcludePriceOverridenItems.</p>
   *
   * @return a boolean.
   */
  public boolean isExcludePriceOverridenItems() {
    return _excludePriceOverridenItems;
  }

  /**
   * <p>isHigherNonActionAmt.</p>
   *
   * @return a boolean.
   */
  public boolean isHigherNonActionAmt() {
    return _higherNonActionAmt;
  }

  /**
   * <p>isNonActionPriceOrderDescendant.</p>
   *
   * @return a boolean.
   */
  public boolean isNonActionPriceOrderDescendant() {
    return _nonActionPriceOrderDescendant;
  }

  /**
   * <p>itemActions.</p>
   *
   * @param argItemActions a {@link java.util.Collection} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> itemActions(Collection<DealAction> argItemActions) {
    _itemActions = argItemActions;
    return this;
  }

  /**
   * Returns the collection of item scalars for this deal.
   *
   * @return Collection
   */
  public Collection<ItemMatch> itemSet() {
    return _itemSet;
  }

  /**
   * Set the collection of scalars for this pricing deal. This is a required set invoked either by
   * this method or through the addMatcher method.
   *
   * @param argItemSet a {@link java.util.Collection} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> itemSet(Collection<ItemMatch> argItemSet) {
    _itemSet = argItemSet;
    return this;
  }

  /**
   * The number of times the effective item scalars must be found in the collection
   * of items (number of times this deal may be iterated).The default is 1
   * meaning a single pass. A negative value means unbounded.
   *
   * @param argIterationCap a int.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> iterationCap(int argIterationCap) {
    // Any negative cap becomes Integer.MAX_VALUE, which DebugAide prints as "inf"; zero is kept as
    // zero.
    _iterationCap = argIterationCap < 0 ? Integer.MAX_VALUE : argIterationCap;
    return this;
  }

  /**
   * Returns the evaluation base value of this deal.
   *
   * @return the match base
   */
  public int matchBase() {
    return _matchBase;
  }

  /**
   * The matchBase aka evaluation base value, is an optional value is used to weight the evaluation of a particular deal
   * during the solving process. It defaults to zero but may be set to any integer value.
   *
   * @param argMatchBase a int.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> matchBase(int argMatchBase) {
    _matchBase = argMatchBase;
    return this;
  }

  /**
   * Returns the natively referenced pricing deal.
   *
   * @return the native deal
   */
  public N nativeDeal() {
    return _nativeDeal;
  }

  /**
   * <p>nonactionPriceOrderDescendent.</p>
   *
   * @param argNonactionPriceOrderDescendent a boolean.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> nonactionPriceOrderDescendent(boolean argNonactionPriceOrderDescendent) {
    _nonActionPriceOrderDescendant = argNonactionPriceOrderDescendent;
    return this;
  }

  /**
   * A priority adjustment nudge factor of the overall deal priority. It
   * may be positive or negative.
   *
   * @return the pricing priority nudge
   */
  public int priorityNudge() {
    return _priorityNudge;
  }

  /**
   * A priority adjustment nudge factor of the overall deal priority. It
   * may be positive or negative.
   *
   * @param argPriorityNudge a int.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> priorityNudge(int argPriorityNudge) {
    _priorityNudge = argPriorityNudge;
    return this;
  }

  /**
   * <p>rawItemActions.</p>
   *
   * @return a {@link java.util.Collection} object.
   */
  public Collection<DealAction> rawItemActions() {
    return _itemActions != null ? new ArrayList<DealAction>(_itemActions) : null;
  }

  /**
   * The deal specific maximum subtotal value (as packed integer). Deal will not be active
   * if active deal basis exceeds that value.
   *
   * @return Returns the subtotalMax.
   */
  public long rawSubtotalMax() {
    return _subtotalMax;
  }

  /**
   * The deal specific maximum subtotal value expressed as a packed integer. Deal will not be active
   * if active deal basis exceeds that value.
   *
   * @param argSubtotalMax The subtotalMax to set.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> rawSubtotalMax(long argSubtotalMax) {
    _subtotalMax = argSubtotalMax;
    return this;
  }

  /**
   * Returns the base product value (as packed integer) that is
   * compared to the deal specific subtotal minimum to determine if the deal is applicable.
   *
   * @return minimum subtotal to become active
   */
  public long rawSubtotalMin() {
    return _subtotalMin;
  }

  /**
   * Sets the deal specific minimum subtotal value expressed as a packed integer.
   *
   * @param argSubtotalMin Sets the subtotal minimum to become active
   * @return DealBuilder
   */
  public DealBuilder<N, D> rawSubtotalMin(long argSubtotalMin) {
    _subtotalMin = argSubtotalMin;
    return this;
  }

  /**
   * <p>Getter for the field <code>_sortOrder</code>.</p>
   *
   * @return a int.
   */
  public int sortOrder() {
    return _sortOrder;
  }

  /**
   * <p>Setter for the field <code>_sortOrder</code>.</p>
   *
   * @param argSortOrder a int.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> sortOrder(int argSortOrder) {
    _sortOrder = argSortOrder;
    return this;
  }

  /**
   * <p>subtotalMax.</p>
   *
   * @param argSubtotalMax a {@link java.math.BigDecimal} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> subtotalMax(BigDecimal argSubtotalMax) {
    return rawSubtotalMax(convertPrice(argSubtotalMax));
  }

  /**
   * Set the subtotal maximum from a decimal amount string.
   *
   * @param argSubtotalMax Sets the subtotal maximum to become inactive
   * @return DealBuilder
   */
  public DealBuilder<N, D> subtotalMax(String argSubtotalMax) {
    // new BigDecimal throws NumberFormatException on a malformed string. "1.999" is stored as the
    // packed form of 1.99.
    return subtotalMax(new BigDecimal(argSubtotalMax));
  }

  /**
   * <p>subtotalMin.</p>
   *
   * @param argSubtotalMin a {@link java.math.BigDecimal} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> subtotalMin(BigDecimal argSubtotalMin) {
    return rawSubtotalMin(convertPrice(argSubtotalMin));
  }

  /**
   * Set the subtotal minimum from a decimal amount string.
   *
   * @param argSubtotalMin Sets the subtotal minimum to become active
   * @return DealBuilder
   */
  public DealBuilder<N, D> subtotalMin(String argSubtotalMin) {
    // Parsed and truncated the same way as subtotalMax(String).
    return subtotalMin(new BigDecimal(argSubtotalMin));
  }

  /**
   * The logical target of the LoyaltyDeal. This may be a marketing identifier.
   * defaulting to a null value (internal target). This target is applied to any adjustments
   * implied by this LoyaltyDeal.
   *
   * @param argTarget a {@link java.lang.String} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> target(String argTarget) {
    _target = argTarget;
    return this;
  }

  /**
   * <p>Getter for the field <code>_target</code>.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  public String target() {
    return _target;
  }

  /**
   * <p>triggers.</p>
   *
   * @return a {@link java.util.Collection} object.
   */
  public Collection<String> triggers() {
    return _triggers;
  }

  /**
   * <p>triggers.</p>
   *
   * @param argTriggers a {@link java.util.Collection} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> triggers(Collection<String> argTriggers) {
    _triggers = argTriggers;
    return this;
  }

  /**
   * <p>Getter for the field <code>_type</code>.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  public String type() {
    return _type;
  }

  /**
   * <p>Setter for the field <code>_type</code>.</p>
   *
   * @param argType a {@link java.lang.String} object.
   * @return a {@link dtv.pricing2.DealBuilder} object.
   */
  public DealBuilder<N, D> type(String argType) {
    _type = argType;
    return this;
  }

  /**
   * Translate the decimal basis into a packed long value representing a potential currency item. If the
   * incoming decimal has a scale greater than 2, it is set so and is taken toward zero-- any precision
   * loss is ignored.
   *
   * @param argAmount BigDecimal in base unit value
   * @return packed long translated amount
   */
  protected long convertPrice(BigDecimal argAmount) {
    // DOWN truncates toward zero, so 1.999 gives 1.99 and -1.999 gives -1.99. A smaller scale is
    // widened without loss, so 5 becomes 5.00. The packed result depends on the item adapter set
    // by deal(...); without one this throws.
    argAmount = argAmount.setScale(2, RoundingMode.DOWN);
    return _itemAdapter.translateItemField(ItemField.PRICE, argAmount);
  }

  /**
   * Create a transaction item action based on a parsed amount string. Only NEW_PRICE,
   * PERCENT_OFF, and CURRENCY_OFF actions are supported, else null is returned.
   *
   * @param argAction Action to create
   * @param argAmount String to become BigDecimal
   * @return ItemAction @Nullable
   */
  protected DealAction createAction(DealRefreshStrategy.PricingAction argAction, String argAmount) {
    DealAction act;
    // The amount is parsed before the action is checked, so a malformed or null string throws even
    // for an action that would yield null.
    BigDecimal bdval = new BigDecimal(argAmount);

    switch (argAction) {
      case NEW_PRICE:
        act = new ActionNewPrice(convertPrice(bdval));
        break;
      case CURRENCY_OFF:
        act = new ActionCurrencyOff(convertPrice(bdval));
        break;
      case PERCENT_OFF:
        // The percentage keeps its full decimal value; it is not truncated or packed through
        // convertPrice.
        act = new ActionPercentOff(bdval, _itemAdapter);
        break;
      default:
        // Any other action gives null, which callers store as "no action".
        act = null;
    }

    return act;
  }

}

/*
 * Prices a native transaction by converting its line items and running deal engines against a
 * layered set of deal spaces. init stamps the begin space with a start time and then seeds the
 * main space from the global deal list. Triggers, targets and deals that are added during the
 * transaction all go to the in-progress space. Each calculation converts the items again, takes
 * the current deal space, keeps either the item deals or the transaction deals, and hands both
 * lists to the matching engine. Subclasses supply the native items and the begin time.
 */
package dtv.pricing2;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractPricingModel<I, T> implements PricingModel<I, T> {

  /**
   * Logs under the PricingModel interface's name, not this class's.
   */
  private static final Logger LOG = LogManager.getLogger(PricingModel.class);
  /**
   * A separate named logger that receives only the full results of deal calculations.
   */
  private static final Logger _dealEngineLogger = LogManager.getLogger("DEAL_ENGINE");
  protected final T _nativeTransaction;
  protected IBasicEngine _itemEngine;
  protected IBasicEngine _transactionEngine;
  protected PricingItemAdapter<I> _pricingItemAdapter;
  protected DealSpaceGlobal _dealSpaceGlobal;
  protected DealSpace _dealSpace;
  protected DealSpaceTransactionBegin _dealSpaceBegin;
  protected DealSpaceTransactionInProgress _dealSpaceTrigger;
  /**
   * Default item order, which setItemComparator can replace.
   */
  protected Comparator<Item> _itemComparator = new Item.ItemComparator();

  protected AbstractPricingModel(T argNativeTransaction) {
    _nativeTransaction = argNativeTransaction;
  }

  @Override
  public void addDeal(PricingDeal argDeal) {
    // Keyed by the deal's own id, so removeDealById can later find it. addTransactionDeal lets the
    // caller choose the key instead.
    this._dealSpaceTrigger.addTransactionDeal(argDeal.getId(), argDeal);
  }

  @Override
  public void addTarget(String argTarget) {
    LOG.debug(() -> "Adding target: " + argTarget);
    this._dealSpaceTrigger.addTarget(argTarget);
  }

  public void addTransactionDeal(Object argDealId, PricingDeal argDeal) {
    this._dealSpaceTrigger.addTransactionDeal(argDealId, argDeal);
  }

  @Override
  public void addTrigger(String argTrigger) {
    LOG.debug(() -> "Adding trigger: " + argTrigger);
    this._dealSpaceTrigger.addTrigger(argTrigger);
  }

  @Override
  public Result calculateItemDeals() {
    // The item engine only ever sees deals that are not transaction deals. The transaction engine
    // only sees transaction deals.
    Result r = calculateDeals(_itemEngine, this::filterItemDeals);
    _dealEngineLogger.info("Calculated item deals:\n{}", r);
    return r;
  }

  @Override
  public Result calculateTransactionDeals() {
    Result r = calculateDeals(_transactionEngine, this::filterTransactionDeals);
    _dealEngineLogger.info("Calculated transaction deals:\n{}", r);
    return r;
  }

  @Override
  public void clearTargets() {
    LOG.debug("Clearing targets.");
    this._dealSpaceTrigger.clearTargets();
  }

  @Override
  public T getNativeTransaction() {
    return _nativeTransaction;
  }

  @Override
  public List<PricingDeal> getPossibleDeals() {
    // Follows the delegate chain, so this returns the last space in the chain rather than
    // _dealSpace's own list.
    return this._dealSpace.getDealSpace();
  }

  @Override
  public List<Item> getPricingItems() {
    // Nothing is cached; each call converts and sorts the native items again.
    return convertItems(getNativeItems());
  }

  public void init() {
    // The time is set first because setInitialDeals refreshes at once. A DealSpaceTransactionBegin
    // test reads getNow and has no time until this call.
    _dealSpaceBegin.setNow(determineBeginTime());
    _dealSpace.setInitialDeals(_dealSpaceGlobal.getDeals());
  }

  @Override
  public void removeDeal(PricingDeal argDeal) {
    removeDealById(argDeal.getId());
  }

  @Override
  public void removeDealById(String argDealId) {
    // Removal is by key, so a deal added through addTransactionDeal under a different key is not
    // found by its own id.
    this._dealSpaceTrigger.removeTransactionDeal(argDealId);
  }

  @Override
  public void removeTarget(String argTarget) {
    this._dealSpaceTrigger.removeTarget(argTarget);
  }

  @Override
  public void removeTrigger(String argTrigger) {
    this._dealSpaceTrigger.removeTrigger(argTrigger);
  }

  public void setDealEngineItem(IBasicEngine argEngine) {
    this._itemEngine = argEngine;
  }

  public void setDealEngineTransaction(IBasicEngine argEngine) {
    this._transactionEngine = argEngine;
  }

  public void setDealSpace(DealSpace argDealSpace) {
    this._dealSpace = argDealSpace;
  }

  public void setDealSpaceBegin(DealSpaceTransactionBegin argDealSpaceBegin) {
    _dealSpaceBegin = argDealSpaceBegin;
  }

  public void setDealSpaceGlobal(DealSpaceGlobal argDealSpaceGlobal) {
    _dealSpaceGlobal = argDealSpaceGlobal;
  }

  public void setDealSpaceTrigger(DealSpaceTransactionInProgress argDealSpaceTrigger) {
    _dealSpaceTrigger = argDealSpaceTrigger;
  }

  public void setItemComparator(Comparator<Item> argComparator) {
    _itemComparator = argComparator;
  }

  public void setPricingItemAdapter(PricingItemAdapter<I> argPricingItemAdapter) {
    _pricingItemAdapter = argPricingItemAdapter;
  }

  protected Result calculateDeals(
      IBasicEngine argEngine,
      UnaryOperator<List<PricingDeal>> argDealFilter
  ) {
    Collection<I> lineItems = getNativeItems();
    List<Item> items = convertItems(lineItems);
    // The deal space is read fresh on each call, so triggers or targets added since the last call
    // are taken into account.
    List<PricingDeal> deals = _dealSpace.getDealSpace();
    List<PricingDeal> filteredDeals = argDealFilter.apply(deals);
    return argEngine.calculate(filteredDeals, items);
  }

  protected List<Item> convertItems(Collection<I> argItems) {
    // The list is sized for every native item, although items that cannot be priced are dropped.
    List<Item> items = new ArrayList<>(argItems.size());
    for (I nativeItem : argItems) {
      // Items that the adapter rejects never reach convert, so they need no PRICE or QUANTITY
      // field.
      if (_pricingItemAdapter.isPriceable(nativeItem)) {
        Item item = _pricingItemAdapter.convert(nativeItem);
        items.add(item);
      }
    }

    // The sort gives the engine a stable item order that is set by _itemComparator.
    Collections.sort(items, _itemComparator);
    return items;
  }

  protected abstract LocalDateTime determineBeginTime();

  protected List<PricingDeal> filterItemDeals(List<PricingDeal> argDeals) {
    // Keeps the deal space's order. The complementary filter below keeps the rest.
    List<PricingDeal> itemDeals = new ArrayList<>(argDeals.size());
    for (PricingDeal deal : argDeals) {
      if (!deal.isTransactionDeal()) {
        itemDeals.add(deal);
      }
    }
    return itemDeals;
  }

  protected List<PricingDeal> filterTransactionDeals(List<PricingDeal> argDeals) {
    List<PricingDeal> transactionDeals = new ArrayList<>(argDeals.size());
    for (PricingDeal deal : argDeals) {
      if (deal.isTransactionDeal()) {
        transactionDeals.add(deal);
      }
    }
    return transactionDeals;
  }

  protected abstract Collection<I> getNativeItems();

}

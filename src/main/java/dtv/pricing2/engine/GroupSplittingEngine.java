/*
 * Prices deals in stages, one stage per configured group id and in list order. For each group it
 * runs the delegate, merges the resulting applications and lowers item prices by the discounts
 * found. Later groups are therefore priced against already-discounted items. Deals with a null
 * group id count as DEFAULT, and deals whose group id is not in the list are never evaluated.
 */
package dtv.pricing2.engine;

import dtv.pricing2.IBasicEngine;
import dtv.pricing2.Item;
import dtv.pricing2.PricingAdapter;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;
import dtv.pricing2.ResultAppPredication;
import dtv.pricing2.ResultApplication;
import dtv.pricing2.Result_Impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GroupSplittingEngine
  implements IBasicEngine {

  public static final String DEFAULT_GROUP = "DEFAULT";

  protected final IBasicEngine _delegate;

  protected PricingAdapter _pricingAdapter;

  /**
   * By default only the DEFAULT group runs, so only deals with a null or DEFAULT group id are
   * evaluated.
   */
  protected List<String> _groupIds = Arrays.asList(DEFAULT_GROUP);

  public GroupSplittingEngine(
    IBasicEngine argDelegate) {
    this._delegate = argDelegate;
  }

  @Override
  public Result calculate(
    List<PricingDeal> argDeals,
    List<Item> argItems) {

    Result_Impl mergedResult = new Result_Impl();
    List<Item> items = argItems;
    for (String groupId : getGroupIds()) {
      List<PricingDeal> groupDeals = filterByGroupId(argDeals, groupId);
      // A group with no deals is skipped and leaves the items as they were.
      if (!groupDeals.isEmpty()) {
        Result result = _delegate.calculate(groupDeals, items);
        mergedResult = mergeResults(mergedResult, result);
        // The adjusted items replace the current list, so only later groups see the lowered
        // prices.
        items = updateInitialState(items, result);
      }
    }
    return mergedResult;
  }

  public List<String> getGroupIds() {
    return this._groupIds;
  }

  public void setGroupIds(List<String> argGroupIds) {
    this._groupIds = argGroupIds;
  }

  public void setPricingAdapter(PricingAdapter argAdapter) {
    this._pricingAdapter = argAdapter;
  }

  protected List<PricingDeal> filterByGroupId(
    List<PricingDeal> argDeals,
    String argGroupId) {

    List<PricingDeal> deals = new ArrayList<>(argDeals.size());
    for (PricingDeal deal : argDeals) {
      if (argGroupId.equals(deal.getGroupId()) ||
        (DEFAULT_GROUP.equals(argGroupId) && deal.getGroupId() == null)) {
        deals.add(deal);
      }
    }
    return deals;
  }

  protected Result_Impl mergeResults(
    Result_Impl argMergedResult,
    Result argResult) {

    for (ResultApplication resultApplication : argResult.getDealResults()) {
      argMergedResult.addResult(resultApplication);
    }
    return argMergedResult;
  }

  protected List<Item> updateInitialState(
    List<Item> argItems,
    Result argResult) {

    Map<Item, Collection<ResultAppPredication>> resultsPerItem = argResult.getDealResultsForLineItem();
    // With no per-item results, the same list is handed back unchanged.
    if (resultsPerItem.isEmpty()) {
      return argItems;
    }
    List<Item> newItems = new ArrayList<>();
    for (Item item : argItems) {
      // New prices are set on new Item instances built from the originals, while the lookup below
      // still uses the original item as the key.
      Item newItem = new Item(item);
      newItems.add(newItem);
      Collection<ResultAppPredication> causes = resultsPerItem.get(item);
      if (causes != null) {
        for (ResultAppPredication predication : causes) {
          BigDecimal itemQty = _pricingAdapter.revertQuantity(item.getQuantity());
          // Per-unit discount: the brokered amount divided by the quantity, rounded half up at the
          // amount's scale, so 10.00 over a quantity of 3 gives 3.33, which is converted and
          // subtracted from the price.
          BigDecimal discount = predication.getAmountBrokered().divide(itemQty, RoundingMode.HALF_UP);
          newItem.setPrice(newItem.getPrice() - _pricingAdapter.convertPrice(discount));
        }
      }
    }
    return newItems;
  }
}

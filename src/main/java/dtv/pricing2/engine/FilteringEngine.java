package dtv.pricing2.engine;

import dtv.pricing2.EligibilityMatrix;
import dtv.pricing2.IBasicEngine;
import dtv.pricing2.IExtendedEngine;
import dtv.pricing2.IItemMatcher;
import dtv.pricing2.Item;
import dtv.pricing2.ItemFields;
import dtv.pricing2.PricingAdapter;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;
import dtv.pricing2.Result_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Leaves out the items that allow no deal and the deals that cannot apply to the rest, builds the
 * eligibility matrix and hands both to the delegate.
 */
public class FilteringEngine
  implements IBasicEngine {

  protected final IExtendedEngine _delegate;

  protected PricingAdapter _pricingAdapter;

  public FilteringEngine(
    IExtendedEngine argDelegate) {
    this._delegate = argDelegate;
  }

  @Override
  public Result calculate(
    List<PricingDeal> argDeals,
    List<Item> argItems) {

    // A missing ALLOW_DEAL field allows deals.
    List<Item> items = new ArrayList<>(argItems.size());
    for (Item item : argItems) {
      if (!Boolean.FALSE.equals(item.getField(ItemFields.ALLOW_DEAL.name()))) {
        items.add(item);
      }
    }
    if (argDeals.isEmpty() || items.isEmpty()) {
      return new Result_Impl();
    }

    EligibilityMatrix matrix = new EligibilityMatrix(argDeals, items);
    // A new modifiable list, since a delegate may reorder the deals it gets.
    List<PricingDeal> deals = new ArrayList<>(argDeals.size());
    int[] dealIndices = new int[argDeals.size()];
    for (int dealIdx = 0; dealIdx < argDeals.size(); dealIdx++) {
      if (couldApply(argDeals.get(dealIdx), dealIdx, items, matrix)) {
        dealIndices[deals.size()] = dealIdx;
        deals.add(argDeals.get(dealIdx));
      }
    }
    return _delegate.calculate(deals, items,
      new EligibilityMatrix(matrix, Arrays.copyOf(dealIndices, deals.size())));
  }

  public void setPricingAdapter(PricingAdapter argPricingAdapter) {
    this._pricingAdapter = argPricingAdapter;
  }

  /**
   * A deal without matchers needs one eligible item. Otherwise the eligible items of every matcher
   * must reach its minimum quantity and its minimum total.
   */
  protected boolean couldApply(
    PricingDeal argDeal,
    int argDealIdx,
    List<Item> argItems,
    EligibilityMatrix argMatrix) {

    List<IItemMatcher> matchers = argDeal.getItemMatchers();
    if (matchers.isEmpty()) {
      for (int itemIdx = 0; itemIdx < argItems.size(); itemIdx++) {
        if (argMatrix.check(argDealIdx, itemIdx)) {
          return true;
        }
      }
      return false;
    }
    long singleQuantity = _pricingAdapter.getSingleQuantity();
    for (int matcherIdx = 0; matcherIdx < matchers.size(); matcherIdx++) {
      boolean matched = false;
      long quantity = 0;
      long total = 0;
      for (int itemIdx = 0; itemIdx < argItems.size(); itemIdx++) {
        if (argMatrix.check(argDealIdx, matcherIdx, itemIdx)) {
          Item item = argItems.get(itemIdx);
          matched = true;
          quantity += item.getQuantity();
          total += item.getPrice() * item.getQuantity() / singleQuantity;
        }
      }
      IItemMatcher matcher = matchers.get(matcherIdx);
      if (!matched || quantity < matcher.getMinQty() || total < matcher.getMinTotal()) {
        return false;
      }
    }
    return true;
  }
}

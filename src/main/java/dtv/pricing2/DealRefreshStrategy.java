/*
 * Base for the sources of deals. It keeps a deal list in DealComparator order and builds actions
 * through the configured factory, with amounts converted by the pricing adapter.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class DealRefreshStrategy implements IDealRefreshStrategy {

  protected List<PricingDeal> _deals = new ArrayList<>();
  protected PricingAdapter _adapter;
  protected DealActionFactory _actionFactory;
  protected MatchRuleFactory _matchRuleFactory;
  protected Map<String, ItemField<?>> _itemFields;

  public void addDeal(PricingDeal deal) {
    DealComparator comp = new DealComparator();
    // binarySearch returns -(insertion point)-1 when the deal is absent. Adding 1 and taking the
    // absolute value gives the insertion point: -4 becomes 3. When the deal is found at index 2,
    // the result is 3, so it goes in after the equal element.
    int idx = Math.abs(Collections.binarySearch(_deals, deal, comp) + 1);
    _deals.add(idx, deal);
  }

  public PricingAdapter getPricingAdapter() {
    return _adapter;
  }

  public DealAction newAction(String argName, BigDecimal argAmount, BigDecimal argActionArgQty) {
    DealAction action = _actionFactory.createAction(argName);
    // The amount is converted as a price, but the second argument is converted as a quantity and
    // stored as the distribution, not as qtyOne.
    action.setAmount(getPricingAdapter().convertPrice(argAmount));
    action.setDistribution(getPricingAdapter().convertQuantity(argActionArgQty));
    return action;
  }

  public void setActionFactory(DealActionFactory argDealActionFactory) {
    this._actionFactory = argDealActionFactory;
  }

  public void setItemFields(Map<String, ItemField<?>> argItemFields) {
    _itemFields = argItemFields;
  }

  public void setMatchRuleFactory(MatchRuleFactory argMatchRuleFactory) {
    _matchRuleFactory = argMatchRuleFactory;
  }

  public void setPricingAdapter(PricingAdapter argAdapter) {
    this._adapter = argAdapter;
  }

}

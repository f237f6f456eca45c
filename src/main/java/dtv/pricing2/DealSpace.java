package dtv.pricing2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines a container of {@link PricingDeal} objects that can be linked and assembled according to
 * various lifecycles.
 *
 * <p>For the full lifecycle, the list of valid deals should be stored in a globally shared
 * location. Most deals have an effective time, making them invalid outside their effective range.
 * Therefore this class is also responsible for filtering out deals that are not applicable now.
 *
 * <p>This class defines the basic implementations and omits assumptions about the backing storage.
 */
public abstract class DealSpace {

  /**
   * Modifications cascade to this delegate; null marks the root.
   */
  protected final DealSpace _delegate;
  protected List<PricingDeal> _initialDeals = new ArrayList<>();
  /**
   * Replaced by an unmodifiable list after the first change, so callers cannot alter it.
   */
  protected List<PricingDeal> _currentDeals = new ArrayList<>();
  /**
   * Creates a new deal space without a delegate.
   */
  public DealSpace() {
    this(null);
  }

  /**
   * Creates a new DealSpace with a delegate. When the deal list is modified, this instance will
   * pass on the modifications to the delegate. If the delegate itself has a delegate, the
   * modification will cascade until it reaches the root delegate.
   *
   * @param argDelegate Delegate to track modifications made to the current deals
   */
  public DealSpace(DealSpace argDelegate) {
    this._delegate = argDelegate;
  }

  /**
   * Get the list of deals that have currently passed the applicable deal tests.
   *
   * @return List of applicable PricingDeals
   */
  public List<PricingDeal> getCurrentDeals() {
    return _currentDeals;
  }

  /**
   * Get the deal space from the last assembly point. If there is no delegate, then it returns
   * its own current deals.
   *
   * @return Deal space from the last assembly point
   */
  public List<PricingDeal> getDealSpace() {
    // Walks to the root delegate, so every space in a chain returns the same list.
    return _delegate != null ? _delegate.getDealSpace() : _currentDeals;
  }

  /**
   * Returns this instance's delegate.
   *
   * @return This instance's Delegate
   */
  public DealSpace getDelegate() {
    return _delegate;
  }

  public List<PricingDeal> getInitialDeals() {
    return _initialDeals;
  }

  public void setInitialDeals(List<PricingDeal> argInitialDeals) {
    // Copied, so later changes to the caller's list do not affect this space.
    _initialDeals = new ArrayList<>(argInitialDeals);
    refreshDeals();
  }

  /**
   * Subclasses may override this to give refreshDeals a different backing list.
   */
  protected List<PricingDeal> getActiveDeals() {
    return _initialDeals;
  }

  /**
   * Re-get the list of deals from the backing collection and perform the deal tests against each
   * of them.
   */
  protected void refreshDeals() {
    List<PricingDeal> initial = getActiveDeals();
    List<PricingDeal> passed = new ArrayList<>(initial.size());
    for (PricingDeal deal : initial) {
      if (test(deal)) {
        passed.add(deal);
      }
    }

    // Only update the delegate when there is an actual change in deal space.
    // This is important since this cascades through multiple instances.
    if (!_currentDeals.equals(passed)) {
      _currentDeals = Collections.unmodifiableList(passed);
      DealSpace delegate = getDelegate();
      if (delegate != null) {
        // The delegate copies this list through setInitialDeals and runs its own tests on it, so a
        // deal must pass every space in the chain.
        delegate.setInitialDeals(passed);
      }
    }
  }

  /**
   * Determines whether the deal is valid in the current DealSpace.
   *
   * @param argDeal PricingDeal to test
   * @return Success or failure of tests
   */
  protected abstract boolean test(PricingDeal argDeal);

}

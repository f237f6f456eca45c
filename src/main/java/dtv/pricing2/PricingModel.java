package dtv.pricing2;

import java.util.List;

/**
 * Defines the interface for a pricing model object.
 */
public interface PricingModel<L, T> {

  /**
   * Add a delta deal engine.
   *
   * @param argDeal deal to be added.
   */
  void addDeal(PricingDeal argDeal);

  /**
   * Add a target to the model.
   *
   * @param argTarget is the target to add
   */
  void addTarget(String argTarget);

  /**
   * Add a trigger to the model.
   *
   * @param argTrigger is the trigger to add
   */
  void addTrigger(String argTrigger);

  /**
   * Calculate item deal applications based on current information.
   *
   * @return results of the calculations
   */
  Result calculateItemDeals();

  /**
   * Calculates all possible transaction deal applications, returning the best one.
   *
   * @return the result of the calculation
   */
  Result calculateTransactionDeals();

  /**
   * Remove all targets from the model.
   */
  void clearTargets();

  /**
   * Get method for the native transaction.
   *
   * @return the assigned object.
   */
  T getNativeTransaction();

  /**
   * Get list of possible deals.
   *
   * @return list of possible deals
   */
  List<PricingDeal> getPossibleDeals();

  /**
   * Get a list of all pricing items.
   *
   * @return list
   */
  List<Item> getPricingItems();

  /**
   * Remove a delta deal engine.
   *
   * @param argDeal is the deal to be removed.
   */
  void removeDeal(PricingDeal argDeal);

  /**
   * Remove deal with specified ID if it exists.
   *
   * @param dealId is the ID of the deal to remove
   */
  void removeDealById(String dealId);

  /**
   * Remove target from list if it was on the list.
   *
   * @param argTarget is the target to remove
   */
  void removeTarget(String argTarget);

  /**
   * Remove a trigger from the model.
   *
   * @param argTrigger is the trigger to remove
   */
  void removeTrigger(String argTrigger);

}

/*
 * Splits the deals into groups that are linked through shared eligible items, which are the
 * connected components of the eligibility matrix. The delegate then runs once per group on that
 * group's deals, with a matrix limited to them, and the applications are merged. A single group
 * goes straight to the delegate unchanged. Two deals land in separate groups only when no chain of
 * shared items joins them.
 */
package dtv.pricing2.engine;

import dtv.pricing2.EligibilityMatrix;
import dtv.pricing2.IExtendedEngine;
import dtv.pricing2.Item;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;
import dtv.pricing2.ResultApplication;
import dtv.pricing2.Result_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CollisionDetectionEngine
  implements IExtendedEngine {

  private static final Logger LOG = LogManager.getLogger(CollisionDetectionEngine.class);

  private final static Result EMPTY_RESULT = new Result_Impl();

  protected final IExtendedEngine _delegate;

  public CollisionDetectionEngine(
    IExtendedEngine argDelegate) {
    Objects.requireNonNull(argDelegate, "Delegate engine can't be null.");
    this._delegate = argDelegate;
  }

  @Override
  public Result calculate(
    List<PricingDeal> argDeals,
    List<Item> argItems,
    EligibilityMatrix matrix) {

    if (argDeals.isEmpty() || argItems.isEmpty()) {
      // The same empty result instance is returned every time.
      return EMPTY_RESULT;
    }
    int[][] collisionGroups = determineDealGroups(argDeals, argItems, matrix);
    LOG.debug(() -> "Detected collision groups: " + Arrays.deepToString(collisionGroups));
    if (collisionGroups.length == 1) {
      // no distinct groups, we can apply on deals as is
      return _delegate.calculate(argDeals, argItems, matrix);
    }
    Result_Impl combinedResult = new Result_Impl();
    for (int[] group : collisionGroups) {
      // Sorted, so the deal sublist and the restricted matrix both follow the original deal order.
      Arrays.sort(group);
      List<PricingDeal> eligibleDeals = subListByIndices(argDeals, group);
      EligibilityMatrix newMatrix = new EligibilityMatrix(matrix, group);
      // Every item is passed, and the limited matrix confines the delegate to this group's
      // eligibility.
      Result localResult = _delegate.calculate(eligibleDeals, argItems, newMatrix);
      for (ResultApplication application : localResult.getDealResults()) {
        combinedResult.addResult(application);
      }
    }
    return combinedResult;
  }

  /**
   * Searches only the filled prefix of the group array, because the unused tail holds zeros that
   * would falsely match deal 0.
   */
  protected boolean containsRange(
    int[] argArray,
    int argStartIndex,
    int argEndIndex,
    int argValue) {

    for (int i = argStartIndex; i < argEndIndex; i++) {
      if (argArray[i] == argValue) {
        return true;
      }
    }
    return false;
  }

  /**
   * Breadth-first grouping: the first remaining deal seeds a group, each pass adds any deal that
   * shares an item with a deal found in the previous pass, and this repeats until a pass adds
   * nothing. For example, deal 0 on item 0, deal 1 on items 0 and 1, and deal 2 on item 2 give
   * groups {0,1} and {2}. A deal with no eligible items forms a group of its own.
   */
  protected int[][] determineDealGroups(
    List<PricingDeal> argDeals,
    List<Item> argItems,
    EligibilityMatrix argEligibilityMatrix) {

    int dealCount = argDeals.size();
    int itemCount = argItems.size();
    int[][] itemsByDeal = groupItemsByDeals(argEligibilityMatrix, dealCount, itemCount);
    int[][] dealsByItem = groupDealsByItems(argEligibilityMatrix, dealCount, itemCount);
    int groupsCount = 0;
    int[][] dealGroups = new int[argDeals.size()][];
    List<PricingDeal> remainingDeals = new ArrayList<>(argDeals);
    while (!remainingDeals.isEmpty()) {
      // A group can never hold more than the deal count, so this array is sized to it and trimmed
      // afterwards.
      int[] group = new int[argDeals.size()];
      int dealsInGroupCount = 0;
      List<PricingDeal> sameGroupDeals = new ArrayList<>();
      PricingDeal firstAvailable = remainingDeals.get(0);
      sameGroupDeals.add(firstAvailable);
      group[dealsInGroupCount++] = argDeals.indexOf(firstAvailable);
      while (!sameGroupDeals.isEmpty()) {
        List<PricingDeal> additionalDealsInSameGroup = new ArrayList<>();
        for (PricingDeal groupdeal : sameGroupDeals) {
          // Removing deals here keeps them from seeding another group.
          remainingDeals.remove(groupdeal);
          int dealIdx = argDeals.indexOf(groupdeal);
          for (int qualifyingItem : itemsByDeal[dealIdx]) {
            for (int dependentDealIdx : dealsByItem[qualifyingItem]) {
              PricingDeal dependentDeal = argDeals.get(dependentDealIdx);
              // The deal itself is among its items' deals but is already in the group, so it is
              // skipped.
              if (!containsRange(group, 0, dealsInGroupCount, dependentDealIdx)) {
                additionalDealsInSameGroup.add(dependentDeal);
                group[dealsInGroupCount++] = dependentDealIdx;
              }
            }
          }
        }
        sameGroupDeals = additionalDealsInSameGroup;
      }
      // Trimmed to the deals actually found.
      dealGroups[groupsCount++] = Arrays.copyOf(group, dealsInGroupCount);
    }
    return Arrays.copyOf(dealGroups, groupsCount);
  }

  /**
   * Inverse view of groupItemsByDeals, listing for each item the indices of the deals eligible on
   * it, in ascending order.
   */
  protected int[][] groupDealsByItems(
    EligibilityMatrix argEligibilityMatrix,
    int dealCount,
    int itemCount) {

    int[][] dealsPerItem = new int[itemCount][];
    for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
      int[] deals = new int[dealCount];
      int count = 0;
      for (int dealIdx = 0; dealIdx < dealCount; dealIdx++) {
        if (argEligibilityMatrix.check(dealIdx, itemIdx)) {
          deals[count] = dealIdx;
          count++;
        }
      }
      dealsPerItem[itemIdx] = Arrays.copyOf(deals, count);
    }
    return dealsPerItem;
  }

  /**
   * For each deal, lists the indices of the items it is eligible on, in ascending order.
   */
  protected int[][] groupItemsByDeals(
    EligibilityMatrix argEligibilityMatrix,
    int dealCount,
    int itemCount) {

    int[][] itemsPerDeal = new int[dealCount][];
    for (int dealIdx = 0; dealIdx < dealCount; dealIdx++) {
      int[] items = new int[itemCount];
      int count = 0;
      for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
        if (argEligibilityMatrix.check(dealIdx, itemIdx)) {
          items[count] = itemIdx;
          count++;
        }
      }
      itemsPerDeal[dealIdx] = Arrays.copyOf(items, count);
    }
    return itemsPerDeal;
  }

  protected <T> List<T> subListByIndices(
    List<T> argList,
    int[] argIndices) {

    // Null or empty indices give an immutable empty list.
    if (argIndices == null || argIndices.length == 0) {
      return Collections.emptyList();
    }
    List<T> result = new ArrayList<>(argIndices.length);
    for (int index : argIndices) {
      result.add(argList.get(index));
    }
    return result;
  }
}

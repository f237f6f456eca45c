/*
 * Chooses the combination of pricing deals that gives the lowest subtotal for a set of items, and
 * reports how each chosen deal's discount is spread over those items. calculateDeals filters items
 * and deals, builds collision bitmaps and an eligibility matrix, and then calls calculateBestDeals
 * for each configured group. When resorting is on, it does this once per rotation of the deal
 * order. Each group's discounts are written back into the working item prices before the next
 * group runs. calculateBestDeals drives the recursive bruteForce search over the per-deal
 * StackFrame array in _stack, then replays the winning iteration counts deal by deal to build
 * result applications. calculateThresholdDeals is a separate single pass for transaction deals
 * gated by a subtotal range.
 */
package dtv.pricing2;

import dtv.util.ArrayUtils;
import dtv.util.NumberUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class Engine<I, D> {
  /**
   * Group id whose run in calculateDeals also takes deals whose _groupId is null.
   */
  public static final String DEFAULT_GROUP = "DEFAULT";
  private static final Logger _logger = Logger.getLogger(Engine.class);
  /**
   * Read once when the class loads, so a later change to the logger level does not switch this
   * class's debug output on or off.
   */
  protected static final boolean _isDebugEnabled = _logger.isDebugEnabled();

  /**
   * Shared zero-length array that filterEligibleItems returns for a null item array.
   */
  protected static final Item<?>[] EMPTY_ARRAY = new Item[0];
  protected final PricingAdapter<I, D, ?> _adapter;
  /**
   * Internal quantity value that stands for one unit, as produced by the item adapter.
   * filterEligibleThresholdDeals divides price times quantity by it to get an extended price.
   */
  protected final long _qtyOne;
  /**
   * Must be set through setDealSpace before any calculation, because both calculate methods read
   * its deal list and collision map without a null check.
   */
  protected DealSpace<D> _dealSpace = null;
  /**
   * Winners across all collision bitmaps of the latest calculateBestDeals run; replaced on every
   * run.
   */
  protected ResultStore<I, D> _results = null;
  /**
   * One frame per deal index, created and later cleared by calculateBestDeals. bruteForce relies
   * on it being populated.
   */
  protected StackFrame<I, D>[] _stack = null;

  protected final ItemField FIELD_QUANTITY;
  protected final ItemField FIELD_PRICE;

  /**
   * Ordinals are cached so the loops can index Item.fields directly.
   */
  protected final int FIELD_QUANTITY_IDX;
  protected final int FIELD_PRICE_IDX;
  protected final int FIELD_ALLOW_DEAL_IDX;

  /**
   * Resorting makes calculateDeals try every rotation of the deal order. Aggressive detection
   * rebuilds the collision bitmaps from the eligibility matrix. The updated-price flag is handed
   * to the first StackFrame.
   */
  protected boolean _useDealResorting;
  protected boolean _useAggressiveCollisionDetection;
  protected boolean _useUpdatedPrice;

  /**
   * Groups processed by calculateDeals, in list order. While this list stays empty, calculateDeals
   * returns an empty result.
   */
  protected List<String> _groupIds = new ArrayList<>();

  public Engine(final PricingAdapter<I, D, ?> argAdapter) {
    _adapter = argAdapter;

    FIELD_QUANTITY = ItemField.QUANTITY;
    FIELD_QUANTITY_IDX = FIELD_QUANTITY.ordinal();

    FIELD_PRICE = ItemField.PRICE;
    FIELD_PRICE_IDX = FIELD_PRICE.ordinal();

    FIELD_ALLOW_DEAL_IDX = ItemField.ALLOW_DEAL.ordinal();

    // Converted through the adapter rather than taken as 1, because item quantities are held in
    // the adapter's internal long scale.
    _qtyOne = argAdapter.getItemAdapter().translateItemField(FIELD_QUANTITY, BigDecimal.ONE);
  }

  /**
   * Performs exhaustive permutation ("brute force") of the deal space. The algorithm is  O^n, where
   * n is the number of participating deals (possibly monumental in size). Use sparingly.
   *
   * @param items system items
   * @param myIdx index of current deal (as opposed to the given/previous frame)
   * @param previousFrame the system state reflecting the analysis thus far
   * @param dealGroup the bitmap for the current deal group
   * @param argResults the results specific to the current deal group
   * @param cummulative the system wide results available for application to real IO objects as
   *        desired
   */
  public void bruteForce(final Item<I>[] items, int myIdx, StackFrame<I, D> previousFrame,
                         final boolean[] dealGroup, final ResultStore<I, D> argResults,
                         final ResultStore<I, D> cummulative) {
    //1. finds the first deal of the group that is still present
    //2. shadows a frame
    // 3. calls bruteForce for the next one (with the shadow as new good)

    for (; myIdx < previousFrame.dealCount; ++myIdx) {
      //stop at the first present deal of this group
      if (dealGroup[myIdx] && previousFrame.deals[myIdx] != null) {
        break;
      }

      // Deals passed over here, whether outside the group or absent, still get the running state
      // copied into their own frame. Each index owns _stack[index], so frame positions stay
      // aligned with deal positions, and deeper calls only overwrite higher indices.
      _stack[myIdx].shadow(previousFrame);
      previousFrame = _stack[myIdx];

      // A deal outside the current group is not searched. If argResults already holds a negative
      // amount for it from an earlier bitmap's optimum, its recorded price, quantity and total
      // deltas are added as they are, so this group is evaluated on top of that earlier choice.
      // Non-negative recorded amounts are not applied.
      if ((!dealGroup[myIdx]) && (argResults._dealAmountLevels[myIdx] < 0
                                      || argResults._deferredAmounts[myIdx] < 0)) {
        if (_isDebugEnabled) {
          _logger.debug("Blind-application: " + myIdx + '(' + argResults._dealAmountLevels[myIdx]
                            + ')' + " deal: "
                            + previousFrame.deals[myIdx]._nativeDeal.toString());
        }

        previousFrame.subtotal += argResults._dealAmountLevels[myIdx];
        previousFrame.deferredTotal += argResults._deferredAmounts[myIdx];
        for (int i = 0; i < previousFrame.itemCount; i++) {
          previousFrame.prices[i] += argResults._priceDeltas[myIdx][i];
          previousFrame.consumed[i] += argResults._qtyDeltas[myIdx][i];
        }
      }
    }

    // Every deal has been decided, so this path is a complete combination. A lower subtotal wins;
    // on an equal subtotal a lower deferred total wins. A full tie keeps the combination found
    // first, because both tests are strict.
    if (myIdx == previousFrame.dealCount) {
      if (_isDebugEnabled) {
        _logger.debug("Tried combination: " + Arrays.toString(previousFrame.iterations) + " = "
                          + previousFrame.subtotal + '/' + previousFrame.deferredTotal
                          + " (best: " + ((argResults._bestDealAmount == Long.MAX_VALUE) ? "MAX"
            : Long.toString(argResults._bestDealAmount)) + '/' + argResults._bestDeferredAmount
                          + ')');
      }

      // apply returns a negative change for a discount (calculateBestDeals negates it to get the
      // amount taken off), so the smallest subtotal is the most generous combination.
      if ((previousFrame.subtotal < argResults._bestDealAmount) || ((previousFrame.subtotal
          == argResults._bestDealAmount) && (previousFrame.deferredTotal
          < argResults._bestDeferredAmount))) {
        argResults._bestDealAmount = previousFrame.subtotal;
        argResults._bestDeferredAmount = previousFrame.deferredTotal;
        System.arraycopy(previousFrame.deals, 0, argResults._bestDealSet, 0,
                         previousFrame.dealCount);
        System.arraycopy(previousFrame.iterations, 0, argResults._bestDealIterationCount, 0,
                         previousFrame.dealCount);

        // Only deals of the current group are recorded, copied from each deal's frame in _stack.
        // Deferred deals store their generosity in _deferredAmounts; all others, including absent
        // ones, store it in _dealAmountLevels. Later bitmaps read these values for blind
        // application.
        for (int d = 0; d < previousFrame.dealCount; d++) {
          if (dealGroup[d]) {
            if (previousFrame.deals[d] == null || !previousFrame.deals[d].deferred) {
              argResults._dealAmountLevels[d] = _stack[d].generosity;
            }
            else {
              argResults._deferredAmounts[d] = _stack[d].generosity;
            }

            for (int i = 0; i < previousFrame.itemCount; i++) {
              System.arraycopy(_stack[d].matched[i], 0, argResults._applicationLevels[d][i], 0,
                               previousFrame.maxMatches);
            }

            System.arraycopy(_stack[d].priceDelta, 0, argResults._priceDeltas[d], 0, items.length);
            System.arraycopy(_stack[d].qtyDelta, 0, argResults._qtyDeltas[d], 0, items.length);
          }
        }

        if (_isDebugEnabled) {
          _logger.debug("Optimal");
        }
      }

      return; //out of recursion end condition
    }

    //recurse for the next deal without matching on this one
    bruteForce(items, myIdx + 1, previousFrame, dealGroup, argResults, cummulative);

    //recurse for this entry in the deal set
    final StackFrame<I, D> s = _stack[myIdx];
    // Explores applying this deal 1, 2 and more times up to _iterationCap, stopping early once it
    // is no longer eligible. Each extra application builds on the same frame s. Example: two
    // in-group deals with cap 2 that stay eligible produce nine leaves, from iteration counts
    // (0,0) to (2,2).
    if (dealGroup[myIdx] && s.deal != null) {
      s.shadow(previousFrame);

      // Iteration counters for this deal and all later ones are reset, so counts from a previous
      // path do not leak into the recorded _bestDealIterationCount.
      java.util.Arrays.fill(s.iterations, myIdx, previousFrame.dealCount, 0);

      while ((s.iterations[myIdx] < s.deal._iterationCap)
                 && s.deal.isEligible(items, s)) {
        final long temp = s.deal.apply(myIdx, items, s);

        ++s.iterations[myIdx];

        // Deferred amounts are kept apart from the subtotal and only break ties at the leaf.
        if (s.deal.deferred) {
          s.deferredTotal += temp;
        }
        else {
          s.subtotal += temp;
        }

        if (_isDebugEnabled) {
          _logger.debug("s.iteration " + s.iterations[myIdx] + " iteration cap: "
                            + s.deal._iterationCap + " myIdx: " + myIdx);
        }

        // Deeper calls write only frames above myIdx, so s keeps its accumulated state for the
        // next pass of this loop.
        bruteForce(items, myIdx + 1, s, dealGroup, argResults, cummulative);
      }
    }
  }

  public Result<I, D> calculateDeals(Item<I>[] items) {
    // Drops items whose allow-deal field is 0. This also writes nulls into the caller's array at
    // those positions.
    items = filterEligibleItems(items);

    // Works on new Item objects, so updateInitialState can lower prices between groups without
    // changing the caller's items.
    items = copy(items);

    final List<PricingDeal<D>> dealSpace = _dealSpace.getDealSpace();
    Result_Impl<I, D> mergedResult = new Result_Impl<>();

    // Each group starts from the full deal space: toArray gives a new array, so the in-place
    // nulling done by the filters never touches the DealSpace list.
    for (String groupId : _groupIds) {
      PricingDeal[] workingDS = dealSpace.toArray(new PricingDeal[dealSpace.size()]);
      // Nulls out threshold transaction deals, deals whose matchers are not all satisfied, and
      // deals of other groups. The collision map is filtered while those nulls are still in place,
      // because their positions decide which global bitmap entries survive. removeNulls then
      // compacts the deals.
      workingDS = filterEligibleDeals(workingDS, items, groupId);

      // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
      List<boolean[]> collisionMap = this.getFilteredCollisionMap(workingDS);
      // CHECKSTYLE.ON: VariableDeclarationUsageDistance
      workingDS = (PricingDeal[]) ArrayUtils.removeNulls(workingDS);

      // Subclass hook; the default returns the items unchanged.
      items = filterEligibleItems(items, workingDS);
      final EligibilityMatrix eligibilityMatrix = new EligibilityMatrix(workingDS, items);

      // Replaces the configured bitmaps with one bitmap per set of deals connected through shared
      // eligible items.
      if (_useAggressiveCollisionDetection) {
        collisionMap = this.recreateCollisionMap(workingDS, eligibilityMatrix);
      }

      Result<I, D> result;

      if (_useDealResorting) {
        result =
            this.getDealReorderingResult(items, workingDS, collisionMap, eligibilityMatrix);
      }
      else {
        result = this.calculateBestDeals(items, workingDS, collisionMap, eligibilityMatrix);
      }

      //no deals were eligible for this group
      if (result == null) {
        // Only the resorting path returns null, and only when the group has no eligible deals. The
        // group is then skipped and prices stay as they are.
        continue;
      }

      mergedResult = this.mergeResults(mergedResult, result);

      // Later groups see prices already reduced by this group's discounts, so the order of
      // _groupIds affects the outcome.
      this.updateInitialState(items, result);
    }

    return mergedResult;
  }

  /**
   * Single pass with no group filtering, no item copy, no rebuilt bitmaps and no reordering. Only
   * transaction deals with a non-zero _subtotalMax, whose subtotal range and matchers fit the
   * items, are searched.
   */
  public Result<I, D> calculateThresholdDeals(Item<I>[] items) {
    items = filterEligibleItems(items);

    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final List<PricingDeal<D>> dealSpace = _dealSpace.getDealSpace();
    // CHECKSTYLE.ON: VariableDeclarationUsageDistance
    PricingDeal[] workingDS = dealSpace.toArray(new PricingDeal[dealSpace.size()]);

    workingDS = filterEligibleThresholdDeals(workingDS, items);

    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final List<boolean[]> collisionMap = this.getFilteredCollisionMap(workingDS);
    // CHECKSTYLE.ON: VariableDeclarationUsageDistance
    workingDS = (PricingDeal[]) ArrayUtils.removeNulls(workingDS);

    final EligibilityMatrix eligibilityMatrix = new EligibilityMatrix(workingDS, items);

    return this.calculateBestDeals(items, workingDS, collisionMap, eligibilityMatrix);
  }

  public boolean isNonActionDeal(final PricingDeal<?> deal) {
    return (deal._itemActions == null) || (deal._itemActions.length == 0);
  }

  public boolean isTransactionDeal(final PricingDeal<D> argDeal) {
    // A non-null transaction action is the same test that isLastMatch and both deal filters use to
    // single out transaction deals.
    return argDeal.getTransAction() != null;
  }

  public void setDealSpace(final DealSpace<D> space) {
    this._dealSpace = space;
  }

  public void setGroupIds(final List<String> argGroupIds) {
    // Keeps the given list itself, so later changes the caller makes to it show up in
    // calculateDeals.
    _groupIds = argGroupIds;
  }

  public void setUseAggressiveCollisionDetection(final boolean argFlag) {
    _useAggressiveCollisionDetection = argFlag;
  }

  public void setUseDealResorting(final boolean argFlag) {
    _useDealResorting = argFlag;
  }

  public void setUseUpdatedPrice(final boolean argFlag) {
    _useUpdatedPrice = argFlag;
  }

  /**
   * Runs the search for every collision bitmap, then turns the winning iteration counts into
   * result applications. Deal positions in argWorkingDealSpace, the bitmaps, the eligibility
   * matrix rows and _stack must all line up; the reordering path rotates them together for that
   * reason.
   */
  protected Result<I, D> calculateBestDeals(final Item<I>[] argItems,
                                            final PricingDeal<D>[] argWorkingDealSpace,
                                            final List<boolean[]> argCollisionMaps,
                                            final EligibilityMatrix eligibilityMatrix) {
    // CHECKSTYLE.OFF: DeclarationOrder
    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final PricingItemAdapter<I> iAdapt = this._adapter.getItemAdapter();

    final int dealCount = argWorkingDealSpace.length;
    final int itemCount = argItems.length;

    final StackFrame<I, D> first =
        StackFrame.createFirstFrame(this._adapter, argWorkingDealSpace, argItems,
                                    iAdapt.translateItemField(FIELD_QUANTITY, BigDecimal.ONE));
    first.eligibilityMatrix = eligibilityMatrix;
    first.useUpdatedPrice = this._useUpdatedPrice;

    // Every index gets a frame built from the first one before any search runs, since bruteForce
    // writes into _stack[index] for each deal it passes.
    _stack = new StackFrame[dealCount];

    // _results collects the winners per bitmap through fillInfo. tempStore is the search store and
    // keeps its per-deal amounts between bitmaps; bruteForce's blind application reads those
    // amounts.
    _results = new ResultStore<>(dealCount, itemCount, first.maxMatches);
    final ResultStore<I, D> tempStore = new ResultStore<>(dealCount, itemCount, first.maxMatches);

    for (int dealIdx = 0; dealIdx < dealCount; ++dealIdx) {
      _stack[dealIdx] = new StackFrame<>(first, dealIdx);
    }

    if (_isDebugEnabled) {
      _logger.debug("Brute forcing " + argCollisionMaps.size() + " groups");
    }

    for (final boolean[] group : argCollisionMaps) {
      _results._bestDealAmount = first.subtotal; //reset for every group

      if (_isDebugEnabled) {
        _logger.debug("BEGIN new bruteForce: first.subtotal = " + first.subtotal
                          + " stackframe.bestDealAmount = " + _results._bestDealAmount
                          + " result.dealAmountLevel = "
                          + ((_results._dealAmountLevels.length
            == 0) ? "[none]" : _results._dealAmountLevels[0]));
      }

      this.bruteForce(argItems, 0, first, group, tempStore, _results);

      _results.fillInfo(group, tempStore);
    }

    // Replay phase: deals are re-applied in index order, each for its winning iteration count, on
    // frames chained from first. Every application therefore sees the prices left by all earlier
    // ones.
    final Result_Impl<I, D> resultList = new Result_Impl<>();
    StackFrame prev = first;
    // hold keeps item prices as they were just before the current application, so hold minus the
    // frame's new price is that application's per-item discount.
    final long[] hold = new long[itemCount];
    System.arraycopy(first.prices, 0, hold, 0, itemCount);

    for (int dealIdx = 0; dealIdx < dealCount; ++dealIdx) {
      final StackFrame<I, D> stackFrame = _stack[dealIdx];
      stackFrame.shadow(prev);

      // The subtotal is recomputed from the frame's prices rather than carried over from the
      // previous frame.
      long sum = 0;
      for (final long price : stackFrame.prices) {
        sum += price;
      }
      stackFrame.subtotal = sum;

      final PricingDeal deal = argWorkingDealSpace[dealIdx];

      for (int i = 0; i < _results._bestDealIterationCount[dealIdx]; i++) {
        if ((!deal.isEligible(argItems, stackFrame)) && _isDebugEnabled) {
          _logger.debug("Deal " + (dealIdx + 1) + " not eligible after election!?");
        }

        long temp = 0;
        // Negating apply's result makes temp the positive amount taken off. Only a positive amount
        // produces an application in the result.
        temp -= deal.apply(dealIdx, argItems, stackFrame);

        // Two running remainders of the same discount. totalDealAmtReg is used up by per-item
        // price drops, and totalDealAmt by price-proportional shares. In each, the final item
        // takes what is left, so the parts add up to temp.
        long totalDealAmt = temp;
        long totalDealAmtReg = temp;

        if (temp > 0) {
          // qtyArr sums the quantity matched for each item over all matchers. actQtyArr counts
          // only matchers that have a DealAction at the same index. Only the current deal's slot
          // of subtotalArr is used; it holds the pre-application price total of the matched items.
          final long[] actQtyArr = new long[itemCount];
          final long[] qtyArr = new long[itemCount];
          final long[] subtotalArr = new long[dealCount];
          final DealAction[] dealActions = deal.getDealAction();
          for (int itemIdx = 0; itemIdx < itemCount; ++itemIdx) {
            for (int itemMatcherIdx = 0;
                 itemMatcherIdx < first.maxMatches; ++itemMatcherIdx) {
              qtyArr[itemIdx] += stackFrame.matched[itemIdx][itemMatcherIdx];

              if ((dealActions != null) && (dealActions.length > itemMatcherIdx)
                      && dealActions[itemMatcherIdx] != null) {
                actQtyArr[itemIdx] += stackFrame.matched[itemIdx][itemMatcherIdx];
              }
            }

            if (qtyArr[itemIdx] > 0) {
              subtotalArr[dealIdx] += hold[itemIdx];
            }
          }

          if (_isDebugEnabled) {
            _logger.debug("Tallying brokered deal.");
          }

          final ResultApplication_Impl<I, D> res = new ResultApplication_Impl<>();
          res.setDeal(deal);

          long tWide = 0;
          for (int itemIdx = 0; itemIdx < itemCount; ++itemIdx) {
            long idif;

            // Non-final items get their actual price drop, passed through revertPrice and
            // translateItemField so the adapter's conversions apply. The final item gets the
            // remainder instead of its own drop. For non-transaction deals, every item after the
            // last matched one also counts as final and receives the remainder, which by then is
            // 0.
            final boolean isLastMatch = isLastMatch(deal, qtyArr, itemIdx);
            if (itemIdx != itemCount - 1 && !isLastMatch) {
              final long originalPrice = hold[itemIdx];
              final long newPrice = stackFrame.prices[itemIdx];
              final long discount = originalPrice - newPrice;
              idif = iAdapt.translateItemField(ItemField.PRICE, iAdapt.revertPrice(discount));
            } else {
              idif = totalDealAmtReg;
            }

            totalDealAmtReg -= idif;

            long dealAmt = 0;

            // Example: temp is 300 and two matched items were priced 1000 and 500 before the deal,
            // so subtotalArr holds 1500. The first item gets 300*1000/1500 = 200, rounded half up,
            // before the adapter round trip; the last matched item gets the remaining 100. When no
            // share is computed and the deal is a transaction deal, dealAmt falls back to idif.
            if (qtyArr[itemIdx] > 0 && prev.subtotal != 0 && totalDealAmt != 0) {
              if (!(itemIdx == itemCount - 1 || isLastMatch)) {
                final BigDecimal dividend = BigDecimal.valueOf(temp * hold[itemIdx]);
                final BigDecimal divisor = BigDecimal.valueOf(subtotalArr[dealIdx]);

                dealAmt = dividend.divide(divisor, RoundingMode.HALF_UP).longValue();
                dealAmt = iAdapt.translateItemField(FIELD_PRICE, iAdapt.revertPrice(dealAmt));
              } else {
                dealAmt = totalDealAmt;
              }

              totalDealAmt -= dealAmt;
            } else if (deal.getTransAction() != null) {
              dealAmt = idif;
            }

            // Matched items record their quantities. Unmatched items whose price still moved are
            // recorded with zero quantity, and their amounts are summed into the transaction-wide
            // total.
            if (qtyArr[itemIdx] > 0) {
              if (_isDebugEnabled) {
                _logger.debug("  - Adding item conglomerate");
              }

              res.addCause(argItems[itemIdx], iAdapt.revertQuantity(qtyArr[itemIdx]),
                           iAdapt.revertPrice(idif), iAdapt.revertQuantity(actQtyArr[itemIdx]),
                           iAdapt.revertPrice(dealAmt));
            }
            else if (idif > 0) {
              tWide += idif;
              res.addCause(argItems[itemIdx], BigDecimal.ZERO, iAdapt.revertPrice(idif),
                           iAdapt.revertQuantity(actQtyArr[itemIdx]), iAdapt.revertPrice(dealAmt));
            }

            stackFrame.subtotal -= idif;
          }

          res.setTransactionAmount(iAdapt.revertPrice(tWide));

          resultList.addResult(res);
        }

        // hold advances even when nothing was taken, so the next application measures its discount
        // from the current prices.
        System.arraycopy(stackFrame.prices, 0, hold, 0, itemCount);
      }

      // The next deal's frame is shadowed from this one, carrying all applications so far forward.
      prev = stackFrame;
    }

    // CHECKSTYLE.OFF: NestedIfDepth
    if (_logger.isInfoEnabled()) {
      final Collection<ResultApplication<I, D>> dealResults = resultList.getDealResults();
      if ((dealResults != null) && !dealResults.isEmpty()) {
        _logger.info("Number of deal applications: " + dealResults.size());
        for (final ResultApplication<I, D> dl : dealResults) {
          _logger.info("  * Deal '" + dl.getDeal().getNativeDeal() + "' applied");
          for (final ResultAppPredication<I, D> treb : dl.getCauses()) {
            _logger.info("      - item: [(x" + treb.getQuantityMatched() + ") $"
                             + treb.getAmountBrokered() + "] " + treb.getLineItem());
          }

          // Transaction amounts are only logged when positive.
          if (NumberUtils.isPositive(dl.getTransactionAmount())) {
            _logger.info("      @ transaction: " + dl.getTransactionAmount());
          }
        }
      }
    }
    // CHECKSTYLE.ON: NestedIfDepth

    _stack = null;
    // With _stack cleared just above, bruteForce cannot run outside a calculateBestDeals call.
    return resultList;
  }

  /**
   * Splits deals into groups linked through shared items. Working breadth-first, a deal joins the
   * group of any deal it shares an eligible item with, directly or through a chain. Example: A and
   * B both qualify on item 0 and C only on item 2, giving [A, B] and [C]. Deals are located with
   * indexOf, so equal deals resolve to the first index.
   */
  protected List<List<PricingDeal<D>>> determineDealGroups(
      final List<PricingDeal<D>> argWorkingDS, final EligibilityMatrix argEligibilityMatrix) {
    final List<List<PricingDeal<D>>> dealGroups = new ArrayList<>();
    final List<PricingDeal<D>> remainingDeals = new ArrayList<>(argWorkingDS);

    while (!remainingDeals.isEmpty()) {
      final List<PricingDeal<D>> group = new ArrayList<>();
      List<PricingDeal<D>> dependentDeals = new ArrayList<>();
      final PricingDeal<D> firstAvailable = remainingDeals.get(0);

      dependentDeals.add(firstAvailable);
      group.add(firstAvailable);
      while (!dependentDeals.isEmpty()) {
        final List<PricingDeal<D>> newDependentDeals = new ArrayList<>();

        for (final PricingDeal<D> d : dependentDeals) {
          // Each deal is removed once it is expanded, so the outer loop ends after every deal has
          // been placed in a group.
          remainingDeals.remove(d);

          final int dealIdx = argWorkingDS.indexOf(d);
          for (final int qualifyingItem : argEligibilityMatrix._itemsPerDeal[dealIdx]) {
            for (final int dependentDealIdx : argEligibilityMatrix._dealsPerItem[qualifyingItem]) {
              final PricingDeal<D> dependentDeal = argWorkingDS.get(dependentDealIdx);

              // group.contains keeps a deal from being queued twice, which is what lets the inner
              // loop run out.
              if (!group.contains(dependentDeal)) {
                newDependentDeals.add(dependentDeal);
                group.add(dependentDeal);
              }
            }
          }
        }

        dependentDeals = newDependentDeals;
      }

      dealGroups.add(group);
    }

    return dealGroups;
  }

  /**
   * Works in place on the given array and returns it, with rejected deals set to null.
   */
  protected PricingDeal<D>[] filterEligibleDeals(final PricingDeal<D>[] deals,
                                                 final Item<?>[] items, final String argGroupId) {
    final int dealCount = deals.length;
    final int[] masks = new int[dealCount];
    final long[][] matchCounts = new long[dealCount][];

    // CHECKSTYLE.OFF: NestedIfDepth
    for (final Item<?> item : items) {
      for (int dealIdx = 0; dealIdx < dealCount; ++dealIdx) {
        final PricingDeal<D> deal = deals[dealIdx];
        if (deal != null) {
          //checks item independent stuff first
          final boolean subIsActiveForTrans = deal._subtotalMax != 0 && deal.getTransAction() != null;
          // threshold deals are handled separately
          if (subIsActiveForTrans) {
            deals[dealIdx] = null;
          }
          else if (deal._itemSet != null) {
            if (matchCounts[dealIdx] == null) {
              matchCounts[dealIdx] = new long[deal._itemSet.length];
            }

            int i = 0;
            for (final ItemMatch itemMatcher : deal._itemSet) {
              // Uses one bit per matcher in an int. A matcher that already reached _minQty is not
              // tested again, and internal quantities from several items add up. Example: a
              // matcher whose _minQty equals two units passes after two items of one unit each.
              final boolean matcherPreviouslyPassed = (masks[dealIdx] & (1 << i)) > 0;

              if (!matcherPreviouslyPassed && itemMatcher.testItem(item)) { //else don't test!
                matchCounts[dealIdx][i] += item.fields[FIELD_QUANTITY_IDX];

                if (matchCounts[dealIdx][i] >= itemMatcher._minQty) {
                  masks[dealIdx] |= (1 << i);
                }
              }

              i++;
            }
          }
        }
      }
    }

    int dealIdx;
    for (dealIdx = 0; dealIdx < dealCount; ++dealIdx) {
      final PricingDeal<D> deal = deals[dealIdx];
      if (deal != null) {
        // A deal survives only if its mask equals _matchBase exactly; a deal with no _itemSet
        // keeps mask 0. It must also belong to the requested group, where a null _groupId counts
        // as DEFAULT_GROUP.
        if (deal._matchBase != masks[dealIdx]) {
          deals[dealIdx] = null;
        } else if (!argGroupId.equals(deal._groupId)
                       && !(DEFAULT_GROUP.equals(argGroupId) && deal._groupId == null)) {
          deals[dealIdx] = null;
        }
      }
    }
    // CHECKSTYLE.ON: NestedIfDepth

    if (_isDebugEnabled) {
      final StringBuilder b = new StringBuilder("Deal filtered [");
      for (dealIdx = 0; dealIdx < dealCount; dealIdx++) {
        if (dealIdx > 0) {
          b.append(", ");
        }
        b.append((deals[dealIdx] == null) ? 'n' : 'y');
      }
      b.append(']');
      _logger.debug(b.toString());
    }

    return deals;
  }

  protected Item<I>[] filterEligibleItems(final Item<I>[] argItems) {
    // A null array yields the shared empty array.
    if (argItems == null) {
      return (Item<I>[]) EMPTY_ARRAY;
    }

    final int max_i = argItems.length;
    for (int i = 0; i < max_i; ++i) {
      final Item<I> item = argItems[i];
      // Zero in the allow-deal field excludes the item. The caller's array is changed in place
      // before compaction.
      if (item.fields[FIELD_ALLOW_DEAL_IDX] == 0) {
        argItems[i] = null;
      }
    }

    return (Item<I>[]) ArrayUtils.removeNulls(argItems);
  }

  protected Item<I>[] filterEligibleItems(final Item<I>[] argItems,
                                          final PricingDeal<D>[] argDeals) {
    return argItems; //default - breadth add on
  }

  /**
   * Inverse of the main deal filter. It keeps only transaction deals with a non-zero _subtotalMax,
   * and only when the items' subtotal lies within _subtotalMin to _subtotalMax inclusive and all
   * matchers are satisfied.
   */
  protected PricingDeal<D>[] filterEligibleThresholdDeals(final PricingDeal<D>[] argDeals,
                                                          final Item<?>[] argItems) {
    long subtotal = 0;

    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final int dealCount = argDeals.length;
    final int[] masks = new int[dealCount];
    final long[][] matchCounts = new long[dealCount][];

    for (final Item<?> item : argItems) {
      final long itemQty = item.fields[FIELD_QUANTITY_IDX];

      if (item.fields[FIELD_ALLOW_DEAL_IDX] != 0) {
        // Extended price in price units, found by multiplying price by quantity and dividing by
        // the internal one-unit quantity. Example: price 500 at a quantity of two units adds 1000.
        // Integer division truncates each item's share before summing.
        subtotal += item.fields[ItemField.PRICE.ordinal()] * itemQty / _qtyOne;
      }

      final int max_dealIdx = argDeals.length;
      for (int dealIdx = 0; dealIdx < max_dealIdx; ++dealIdx) {
        final PricingDeal<D> deal = argDeals[dealIdx];

        if (deal != null) {
          final boolean subIsActiveForTrans = deal._subtotalMax != 0 && deal.getTransAction() != null;
          //only transaction deals with a subtotal threshold can qualify here
          if (!subIsActiveForTrans) {
            // Non-threshold deals are dropped from this path; the main filter drops exactly the
            // deals this one keeps.
            argDeals[dealIdx] = null;
          }
          else if (deal._itemSet != null) {
            if (matchCounts[dealIdx] == null) {
              matchCounts[dealIdx] = new long[deal._itemSet.length];
            }

            int i = 0;
            for (final ItemMatch match : deal._itemSet) {
              final boolean matcherPreviouslyPassed = (masks[dealIdx] & (1 << i)) > 0;

              if (!matcherPreviouslyPassed && match.testItem(item)) { //else don't test!
                matchCounts[dealIdx][i] += itemQty;

                if (matchCounts[dealIdx][i] >= match._minQty) {
                  masks[dealIdx] |= (1 << i);
                }
              }

              i++;
            }
          }
        }
      }
    }

    for (int dealIdx = 0; dealIdx < dealCount; ++dealIdx) {
      final PricingDeal<D> deal = argDeals[dealIdx];
      final boolean pass = (deal != null) && (subtotal >= deal._subtotalMin)
                               && (subtotal <= deal._subtotalMax) && (deal._matchBase
          == masks[dealIdx]);

      if (!pass) {
        argDeals[dealIdx] = null;
      }
    }

    if (_isDebugEnabled) {
      final StringBuilder b = new StringBuilder("Deal filtered [");
      for (int dealIdx = 0; dealIdx < dealCount; dealIdx++) {
        if (dealIdx > 0) {
          b.append(", ");
        }
        b.append((argDeals[dealIdx] == null) ? 'n' : 'y');
      }
      b.append(']');
      _logger.debug(b.toString());
    }

    return argDeals;
  }

  /**
   * The search and the replay both visit deals in index order, so different orders can yield
   * different outcomes. This runs calculateBestDeals once per rotation of the deal order and keeps
   * the result with the largest total discount brokered. Example: for deals A, B, C the orders
   * tried are ABC, BCA and CAB.
   */
  protected Result<I, D> getDealReorderingResult(final Item<I>[] argItems,
                                                 final PricingDeal<D>[] argWorkingDS,
                                                 final List<boolean[]> argCollisionMap,
                                                 final EligibilityMatrix eligibilityMatrix) {
    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final int totalIterationCount = argWorkingDS.length;
    // Returning null here is how calculateDeals learns the group had no deals.
    if (totalIterationCount == 0) {
      //no deals to combine
      return null;
    }

    if (_isDebugEnabled) {
      _logger.debug("Running [" + argWorkingDS.length + "] versions of deal sort");
    }

    Result<I, D> bestResult =
        this.calculateBestDeals(argItems, argWorkingDS, argCollisionMap, eligibilityMatrix);
    Result<I, D> newResult;
    if (_isDebugEnabled) {
      _logger.debug("**************************");
      _logger.debug(
          "Deal Resort Iteration [1/" + totalIterationCount + "] result --> totalBrokered ["
              + bestResult.getTotalDiscountBrokered() + "]");
      _logger.debug("**************************");
    }

    if (totalIterationCount == 1) {
      return bestResult;
    }

    for (int i = 2; i <= totalIterationCount; ++i) {
      // Reusing the returned count keeps the collision bitmaps and eligibility matrix rows aligned
      // with the rotated deals.
      final int shiftedElementCount = this.shiftByN(argWorkingDS, 1);
      this.shiftByN(argCollisionMap, shiftedElementCount);
      this.shiftByN(eligibilityMatrix, shiftedElementCount);
      newResult = this.calculateBestDeals(argItems, argWorkingDS, argCollisionMap, eligibilityMatrix);
      if (_isDebugEnabled) {
        _logger.debug("**************************");
        _logger.debug("Deal Resort Iteration [" + i + "/" + totalIterationCount
                          + "] result --> totalBrokered ["
                          + newResult.getTotalDiscountBrokered() + "]");
        _logger.debug("**************************");
      }
      // compareTo returns 1 only for a strictly greater total, so on a tie the earlier order is
      // kept.
      if (newResult.getTotalDiscountBrokered().compareTo(bestResult.getTotalDiscountBrokered())
          == 1) {
        bestResult = newResult;
      }
    }
    // CHECKSTYLE.ON: VariableDeclarationUsageDistance

    this.shiftByN(argCollisionMap, this.shiftByN(argWorkingDS, 1));
    // The rotation just above is the n-th single step, which returns the deal array and collision
    // bitmaps to their starting order.
    return bestResult;
  }

  /**
   * Narrows every bitmap of the deal space's collision map to the non-null deals, keeping their
   * relative order. It relies on argDealSet using the same indices as the global map. Example:
   * with deals 0 and 2 surviving out of three, the bitmap [true, false, true] becomes [true,
   * true]. Every global bitmap is kept, even one whose deals have all been dropped.
   */
  protected List<boolean[]> getFilteredCollisionMap(final PricingDeal<D>[] argDealSet) {
    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final List<boolean[]> globalMap = _dealSpace.getCollisionMap();
    final List<boolean[]> filteredCollisionMap = new ArrayList<>(globalMap.size());
    final List<Integer> lookupList = new ArrayList<>();
    // CHECKSTYLE.ON: VariableDeclarationUsageDistance

    final int dealCount = argDealSet.length;

    for (int dealIdx = 0; dealIdx < dealCount; dealIdx++) {
      if (argDealSet[dealIdx] != null) {
        lookupList.add(dealIdx);
      }
    }

    final int finalSize = lookupList.size();

    for (int arrayIdx = 0; arrayIdx < globalMap.size(); arrayIdx++) {
      filteredCollisionMap.add(new boolean[finalSize]);
    }

    for (int currentPosition = 0; currentPosition < lookupList.size(); currentPosition++) {
      final int dealIdx = lookupList.get(currentPosition);

      for (int currentGroup = 0;
           currentGroup < filteredCollisionMap.size(); currentGroup++) {
        filteredCollisionMap.get(currentGroup)[currentPosition] =
            globalMap.get(currentGroup)[dealIdx];
      }

    }

    return filteredCollisionMap;
  }

  /**
   * Returns true if current is the final item of the deal to be matched
   * ex. Buy 3 for $10
   *     item to check will be the one with quantity of 3 if other items are not in.
   *     wont pass if other items are in the deal.
   */
  protected boolean isLastMatch(final PricingDeal<D> deal, final long[] qtyArr, final int itemIdx) {
    if (deal.getTransAction() != null) {
      // Its transaction deal
      return false;
    }

    long itemQty;
    // Example: with qtyArr [2, 0, 1, 0], index 0 gives false, while indices 2 and 3 give true
    // because nothing after them matched.
    for (int remainItemIdx = itemIdx + 1; remainItemIdx < qtyArr.length; ++remainItemIdx) {
      itemQty = qtyArr[remainItemIdx];
      if (itemQty > 0) {
        return false;
      }
    }

    return true;
  }

  /**
   * Appends into, and returns, the same argMergedResult object.
   */
  protected Result_Impl<I, D> mergeResults(final Result_Impl<I, D> argMergedResult,
                                           final Result<I, D> argResult) {
    for (final ResultApplication<I, D> resultApplication : argResult.getDealResults()) {
      argMergedResult.addResult(resultApplication);
    }
    return argMergedResult;
  }

  /**
   * There are two ways to calculate whether or not two deals can be combined. The more conservative
   * approach would simply say, "two deals can't be combined if they share the same item", which
   * limits the number of permutations (i.e. the likelihood that two deals can be combined) based
   * only on the claims introduced in the deal data. The more aggressive approach, which checks
   * specific quantities that come into play at runtime, would only say, "two deals can't be
   * combined if they match on the same item AND if the instance quantities are ambiguous".
   * For example, if a pricing context contains:
   *
   * <ul>
   *   <li>Deal #1 - item_a:2 get 50%</li>
   *   <li>Deal #2 - item_b:2 get 50%</li>
   *   <li>Deal #3 - any 1 item get 50%</li>
   *   <li>Deal #4 - any 2 items get 10%</li>
   * </ul>
   * An aggressive, instance quantity-specific approach is required to differentiate between possible
   * combinations. For instance, 1 item_a, 1 item_b and 1 other item can only be combined between
   * deals 3 and 4 while 2 item_a and 1 other item can be combined between deals 3 and 4 OR deals 2
   * and 3.
   *
   * @param argWorkingDS input data
   * @param argEligibilityMatrix information regarding the participation of items in deals
   * @return deal collision map (a well defined collision map can serve as a very efficient pruning
   * function for brute-forced algorithms)
   */
  protected List<boolean[]> recreateCollisionMap(final PricingDeal<D>[] argWorkingDS,
                                                 final EligibilityMatrix argEligibilityMatrix) {
    // Arrays.asList is a fixed-size view over the array, so indexOf gives the array positions the
    // bitmaps must use.
    final List<PricingDeal<D>> dealList = Arrays.asList(argWorkingDS);
    final List<List<PricingDeal<D>>> dealGroups =
        this.determineDealGroups(dealList, argEligibilityMatrix);
    final List<boolean[]> collisionMap = new ArrayList<>();

    // Builds one bitmap per connected group from determineDealGroups, marking that group's member
    // deals.
    for (final List<PricingDeal<D>> dealGroup : dealGroups) {
      // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
      final boolean[] collisions = new boolean[argWorkingDS.length];
      // CHECKSTYLE.ON: VariableDeclarationUsageDistance
      for (final PricingDeal<D> d : dealGroup) {
        collisions[dealList.indexOf(d)] = true;
      }
      collisionMap.add(collisions);
    }

    return collisionMap;
  }

  /**
   * Rotates the per-deal rows of the eligibility matrix, moving the first argN deals to the end.
   *
   * @param argMatrix the eligibility matrix - which advertises which deals involve which items in
   * their truth tables
   * @param argN the number of deals to move from the front to the end
   */
  protected void shiftByN(final EligibilityMatrix argMatrix, final int argN) {
    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final int length = argMatrix.dealCount;
    // CHECKSTYLE.ON: VariableDeclarationUsageDistance

    if (argN == 1) {
      // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
      final boolean[] dealItem = argMatrix._perDealItem[0];
      // Single-step rotation sets the first row aside and moves the rest down by one. Only
      // _perDealItem and _perDealMatcherItem are rotated.
      final boolean[][] dealMatcherItem = argMatrix._perDealMatcherItem[0];
      // CHECKSTYLE.ON: VariableDeclarationUsageDistance

      System.arraycopy(argMatrix._perDealItem, 1, argMatrix._perDealItem, 0, length - 1);
      System.arraycopy(argMatrix._perDealMatcherItem, 1, argMatrix._perDealMatcherItem, 0,
                       length - 1);

      argMatrix._perDealItem[length - 1] = dealItem;
      argMatrix._perDealMatcherItem[length - 1] = dealMatcherItem;
    }
    else {
      // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
      final boolean[][] tempDealItem = new boolean[argN][];
      // General case: copy the first argN rows out, move the rest to the front, then append the
      // saved rows. argN must not exceed dealCount.
      final boolean[][][] tempDealMatcherItem = new boolean[argN][][];
      // CHECKSTYLE.ON: VariableDeclarationUsageDistance

      System.arraycopy(argMatrix._perDealItem, 0, tempDealItem, 0, argN);
      System.arraycopy(argMatrix._perDealMatcherItem, 0, tempDealMatcherItem, 0, argN);
      System.arraycopy(argMatrix._perDealItem, argN, argMatrix._perDealItem, 0, length - argN);
      System.arraycopy(argMatrix._perDealMatcherItem, argN, argMatrix._perDealMatcherItem, 0,
                       length - argN);
      System.arraycopy(tempDealItem, 0, argMatrix._perDealItem, length - argN, argN);
      System.arraycopy(tempDealMatcherItem, 0, argMatrix._perDealMatcherItem, length - argN, argN);
    }
  }

  /**
   * Moves the first argN entries of each group bitmap to the end. The bitmaps are indexed by deal,
   * so their entries move with the deals.
   */
  protected void shiftByN(final List<boolean[]> argCollisionMap, final int argN) {
    // argN must lie between 0 and the bitmap length. A value of 0 leaves every bitmap unchanged; a
    // larger value than the length makes the copy length negative, so arraycopy throws.
    for (final boolean[] group : argCollisionMap) {
      final boolean[] head = Arrays.copyOf(group, argN);
      System.arraycopy(group, argN, group, 0, group.length - argN);
      System.arraycopy(head, 0, group, group.length - argN, argN);
    }
  }

  /**
   * Rotates the array left by argN in place and returns the count shifted, so callers can rotate
   * the collision bitmaps and eligibility rows by the same amount. argN below 1 changes nothing
   * and returns 0; argN must not exceed the array length.
   */
  protected int shiftByN(final PricingDeal<D>[] argArray, final int argN) {
    if (argN < 1) {
      return 0;
    }

    // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
    final int length = argArray.length;
    // CHECKSTYLE.ON: VariableDeclarationUsageDistance

    final int actuallyShifted = argN;

    if (argN == 1) {
      // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
      final PricingDeal<D> temp = argArray[0];
      // CHECKSTYLE.ON: VariableDeclarationUsageDistance

      System.arraycopy(argArray, 1, argArray, 0, length - 1);
      argArray[length - 1] = temp;
    }
    else {
      // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
      final Object[] temp = new Object[argN];
      // CHECKSTYLE.ON: VariableDeclarationUsageDistance

      System.arraycopy(argArray, 0, temp, 0, argN);
      System.arraycopy(argArray, argN, argArray, 0, length - argN);
      System.arraycopy(temp, 0, argArray, length - argN, argN);
    }

    return actuallyShifted;
  }

  /**
   * Pushes a group's result back into the working items, so the next group prices from discounted
   * values.
   */
  protected void updateInitialState(final Item<I>[] argItems, final Result<I, D> argResult) {
    for (final ResultApplication<I, D> application : argResult.getDealResults()) {
      for (final ResultAppPredication<I, D> predication : application.getCauses()) {
        final I lineItem = predication.getLineItem();

        for (final Item<I> item : argItems) {
          // Matches by reference identity on the native line item, which copy shares with the
          // original.
          if (item.nativeItem == lineItem) {
            // CHECKSTYLE.OFF: VariableDeclarationUsageDistance
            final PricingItemAdapter<I> itemAdapter = item.adapter.getItemAdapter();
            final BigDecimal itemQty = itemAdapter.revertQuantity(item.getField(ItemField.QUANTITY));
            // Per-unit discount is the cause's amount_ divided by the item's reverted quantity,
            // keeping amount_'s scale with half-up rounding; for example, 1.00 over 3 units gives
            // 0.33. A zero quantity makes divide throw ArithmeticException.
            final BigDecimal discount = predication.amount_.divide(itemQty, RoundingMode.HALF_UP);
            // CHECKSTYLE.ON: VariableDeclarationUsageDistance
            item.fields[ItemField.PRICE.ordinal()] -= itemAdapter
                                                          .translateItemField(ItemField.PRICE,
                                                                              discount);
          }
        }
      }
    }
  }

  /**
   * Builds new Item objects and copies field values one by one, so later price edits on the copies
   * do not reach the originals' field arrays. nativeItem and adapter are shared.
   */
  private Item<I>[] copy(final Item<I>[] argItems) {
    final Item<I>[] copy = new Item[argItems.length];

    for (int itemIdx = 0; itemIdx < argItems.length; itemIdx++) {
      final Item<I> originalItem = argItems[itemIdx];
      final Item<I> copyItem = new Item<>(originalItem.adapter, originalItem.nativeItem);
      for (int fieldIdx = 0; fieldIdx < originalItem.fields.length; fieldIdx++) {
        copyItem.fields[fieldIdx] = originalItem.fields[fieldIdx];
      }

      for (int paramFieldIdx = 0; paramFieldIdx < originalItem.fields.length; paramFieldIdx++) {
        copyItem.parametrizedFields[paramFieldIdx] = originalItem.parametrizedFields[paramFieldIdx];
      }

      copy[itemIdx] = copyItem;
    }

    return copy;
  }
}

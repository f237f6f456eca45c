/*
 * Searches every combination of deal application counts for the one with the largest discount.
 * calculate builds a chain with one stack frame per deal and runs the recursive bruteForce over
 * it. The innermost frame compares each finished combination with a shared ResultHolder and copies
 * in the winner. calculate then turns the winner's per-item amounts into result applications
 * through the pricing adapter, which must be set before any call with deals.
 */
package dtv.pricing2.engine;

import dtv.pricing2.EligibilityMatrix;
import dtv.pricing2.IExtendedEngine;
import dtv.pricing2.Item;
import dtv.pricing2.PricingAdapter;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;
import dtv.pricing2.ResultApplication_Impl;
import dtv.pricing2.Result_Impl;
import dtv.pricing2.StackFrame;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BruteForceEngine
  implements IExtendedEngine {

  private static final Logger LOG = LogManager.getLogger("DEAL_ENGINE");

  protected PricingAdapter _pricingAdapter;

  protected boolean _useUpdatedPrice;

  protected boolean _useProratedValues;

  /**
   * Depth first: an outer frame first recurses with its current state, then applies its deal once
   * more and recurses again after each success. Each outer deal's count therefore runs from zero
   * upward, while the innermost frame applies its deal as many times as it will succeed. For
   * example, with two deals and an outer deal that applies twice, the inner frame is evaluated
   * three times.
   */
  public void bruteForce(
    StackFrame argStackFrame,
    ResultHolder argCurrentBest) {

    // apply init/cascades if any
    argStackFrame.cascade();

    // innermost frame
    if (argStackFrame.nextFrame == null) {
      // loop on all iterations of the deal
      while (argStackFrame.deal.apply(argStackFrame)) {
        // Records this frame's count in the iterations array by frame index, which the trace and
        // debug logs print.
        argStackFrame.iterations[argStackFrame.index]++;
      }

      if (LOG.isTraceEnabled()) {
        LOG.trace("Iteration: {}. Discount: {}+{} / {}+{}", Arrays.toString(argStackFrame.iterations), argStackFrame.discount, argStackFrame.deferredDiscount, argCurrentBest.discount, argCurrentBest.deferredDiscount);
      }
      // overall best?
      if (argStackFrame.discount > argCurrentBest.discount || argStackFrame.discount == argCurrentBest.discount && argStackFrame.deferredDiscount > argCurrentBest.deferredDiscount) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Iteration: {}. New optimal: {}+{}", Arrays.toString(argStackFrame.iterations), argStackFrame.discount, argStackFrame.deferredDiscount);
        }
        // The discount is compared first and the deferred discount breaks ties. A combination
        // equal on both leaves the earlier winner in place.
        argCurrentBest.discount = argStackFrame.discount;
        argCurrentBest.deferredDiscount = argStackFrame.deferredDiscount;
        // Every list is cleared and then refilled from every frame, so the holder never mixes
        // frames from two different combinations.
        for (List<long[]> app : argCurrentBest.applications) {
          app.clear();
        }
        for (List<long[]> app : argCurrentBest.prorated) {
          app.clear();
        }
        StackFrame current = argStackFrame.firstFrame;
        while (current.nextFrame != null) {
          argCurrentBest.applications.get(current.index).addAll(current.applications);
          argCurrentBest.prorated.get(current.index).addAll(current.prorated);
          current = current.nextFrame;
        }
        // The walk stops when nextFrame is null, so the innermost frame is copied here after the
        // loop.
        argCurrentBest.applications.get(current.index).addAll(current.applications);
        argCurrentBest.prorated.get(current.index).addAll(current.prorated);
      }
    }
    // propagate through innermost frame
    else {
      // first iteration
      bruteForce(argStackFrame.nextFrame, argCurrentBest);
      // Each successful application of this deal starts a full search of the frames after it.
      while (argStackFrame.deal.apply(argStackFrame)) {
        argStackFrame.iterations[argStackFrame.index]++;
        bruteForce(argStackFrame.nextFrame, argCurrentBest);
      }
    }
  }

  @Override
  public Result calculate(
    List<PricingDeal> argDeals,
    List<Item> argItems,
    EligibilityMatrix argEligibilityMatrix) {
    // terminates quickly if no rule passed in.
    if (argDeals.isEmpty()) {
      // With no deals, no frames are built and an empty result is returned.
      return new Result_Impl();
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("Deals: " + argDeals);
      LOG.debug("Items: " + argItems);
      LOG.debug("Matrix: " + argEligibilityMatrix);
    }
    // create the first stack frame for the list of deals
    StackFrame first = new StackFrame(argDeals, argItems, argEligibilityMatrix);
    // The flags are set on the first frame before the other frames are built from it.
    first.useUpdatedPrice = _useUpdatedPrice;
    first.useProratedValues = _useProratedValues;
    // create the rest of the stack
    StackFrame current = first;
    // n deals give n frames, each built from the one before it.
    for (int i = 1; i < argDeals.size(); i++) {
      current = new StackFrame(current);
    }
    // run the engine
    ResultHolder bestResult = new ResultHolder(argDeals.size());
    bruteForce(first, bestResult);
    // build a result
    Result_Impl result = new Result_Impl();
    for (int dealIdx = 0; dealIdx < first.dealCount; dealIdx++) {
      List<long[]> list = bestResult.applications.get(dealIdx);
      for (int applicationIdx = 0; applicationIdx < list.size(); applicationIdx++) {
        long[] application = list.get(applicationIdx);
        // The prorated lists run parallel to the applications, so the same deal and application
        // index picks the matching array.
        long[] prorated = bestResult.prorated.get(dealIdx).get(applicationIdx);
        ResultApplication_Impl rApplication = new ResultApplication_Impl();
        rApplication.setDeal(argDeals.get(dealIdx));
        for (int itemIdx = 0; itemIdx < first.itemCount; itemIdx++) {
          long amount = application[itemIdx];
          long dealAmount = prorated[itemIdx];
          // only evaluates items with a deal
          if (amount > 0 || dealAmount > 0) {
            // Items whose amount and prorated amount are both zero are skipped, so an application
            // can be added with no causes at all.
            rApplication.addCause(
              argItems.get(itemIdx),
              BigDecimal.ZERO,
              _pricingAdapter.revertPrice(amount),
              BigDecimal.ZERO,
              _pricingAdapter.revertPrice(dealAmount));
          }
        }
        result.addResult(rApplication);
      }
    }
    return result;
  }

  public boolean getUseUpdatedPrice() {
    return _useUpdatedPrice;
  }

  public void setPricingAdapter(PricingAdapter argPricingAdapter) {
    this._pricingAdapter = argPricingAdapter;
  }

  public void setUseUpdatedPrice(boolean argValue) {
    _useUpdatedPrice = argValue;
  }

  public void setUseProratedValues(boolean argValue) {
    _useProratedValues = argValue;
  }
}

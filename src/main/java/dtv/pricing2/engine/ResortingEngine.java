package dtv.pricing2.engine;

import dtv.pricing2.EligibilityMatrix;
import dtv.pricing2.IExtendedEngine;
import dtv.pricing2.IItemMatcher;
import dtv.pricing2.Item;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;
import dtv.pricing2.Result_Impl;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A decorator for {@code IExtendedEngine} that calculates the best discount by running the full priority stack of deals
 * multiple times. Each round, the first deal of the resorted range is shifted to the end of that range.
 */
public class ResortingEngine
    implements IExtendedEngine {

    private static final Logger LOG = LogManager.getLogger("DEAL_ENGINE");

    protected IExtendedEngine _delegate;
    protected boolean _useDealResorting;

    public ResortingEngine(IExtendedEngine argDelegate) {
        _delegate = argDelegate;
    }

    /**
     * Resorting runs only when enabled; the flag is false until setUseDealResorting(true) is
     * called, so by default every call goes straight to the delegate.
     */
    @Override public Result calculate(List<PricingDeal> argDeals, List<Item> argItems, EligibilityMatrix argEligibilityMatrix) {
        if (!_useDealResorting) {
            return _delegate.calculate(argDeals, argItems, argEligibilityMatrix);
        }

        // The range starts at the first deal with a consumable item matcher. If no deal has one,
        // this returns the list size, which equals endIdx.
        int beginIdx = getBeginIndex(argDeals);
        int endIdx = getEndIndex(argDeals);

        if (beginIdx == endIdx) {
            // Nothing to resort when no deal has a consumable item matcher.
            return _delegate.calculate(argDeals, argItems, argEligibilityMatrix);
        }

        // dealIndices[i] holds the original position of the deal now at position i. Slot 0 is
        // already 0 by default. It is rotated in step with argDeals so the matrix can be reordered
        // to match.
        int[] dealIndices = new int[argDeals.size()];
        for (int i = 1; i < argDeals.size(); i++) {
            dealIndices[i] = i;
        }

        LOG.debug("Running a total of {} iterations.", endIdx - beginIdx);

        Result bestResult = new Result_Impl();

        // One run per deal in the range, so each deal gets a turn at the front. Example: deals
        // A,B,C,D with beginIdx 1 run as B,C,D, then C,D,B, then D,B,C. argDeals itself is
        // reordered between runs.
        for (int iteration = 0; iteration < endIdx - beginIdx; iteration++) {
            // Reorder the eligibility matrix of the deals to match the current list of deals
            EligibilityMatrix newMatrix = new EligibilityMatrix(argEligibilityMatrix, dealIndices);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Running resort iteration {}: {}.", iteration, argDeals);
            }

            Result newResult = _delegate.calculate(argDeals, argItems, newMatrix);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Resort iteration {} resulted in ${} discount.", iteration, newResult.getTotalDiscountBrokered());
            }

            // Only a strictly larger brokered discount replaces the best, so on a tie the earlier
            // ordering wins.
            if (newResult.getTotalDiscountBrokered().compareTo(bestResult.getTotalDiscountBrokered()) == 1) {
                bestResult = newResult;
            }

            shift(argDeals, dealIndices, beginIdx, endIdx);
        }

        return bestResult;
    }

    public boolean getUseDealResorting() {
        return _useDealResorting;
    }

    public void setUseDealResorting(boolean argEnabled) {
        _useDealResorting = argEnabled;
    }


    protected int getBeginIndex(List<PricingDeal> argDeals) {
        int dealIdx = 0;
        for (; dealIdx < argDeals.size(); dealIdx++) {
            PricingDeal deal = argDeals.get(dealIdx);
            for (IItemMatcher matcher : deal.getItemMatchers()) {
                if (matcher.getConsumable()) {
                    return dealIdx;
                }
            }
        }

        return dealIdx;
    }

    protected int getEndIndex(List<PricingDeal> argDeals) {
        return argDeals.size();
    }

    /**
     * Rotates the range [argBeginIdx, argEndIdx) left by one in both the index array and the deal
     * list. Both must move together or the matrix no longer lines up with the deals.
     */
    protected void shift(List<PricingDeal> argDeals, int[] argDealIndices, int argBeginIdx, int argEndIdx) {
        int tmp = argDealIndices[argBeginIdx];
        // Shift all entries toward the front of the target range, up until the last one.
        System.arraycopy(argDealIndices, argBeginIdx + 1, argDealIndices, argBeginIdx, argEndIdx - argBeginIdx - 1);
        argDealIndices[argEndIdx - 1] = tmp;
        argDeals.add(argEndIdx - 1, argDeals.remove(argBeginIdx));
    }
}

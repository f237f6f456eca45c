/*
 * Precomputes, for each deal and item, whether the item is eligible for the deal and which of the
 * deal's item matchers accept it, so an engine can read eligibility by index instead of re-running
 * matchers. The list constructor fills both tables from parallel deal and item lists, and the
 * index constructor builds a narrower view over chosen deal rows of an existing matrix. Deal and
 * item indices in check follow the list order given to the constructor.
 */
package dtv.pricing2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class EligibilityMatrix implements IEligibilityMatrix {

    protected int _dealCount;
    protected int _itemCount;
    protected boolean[][] _perDealItem;
    protected boolean[][][] _perDealMatcherItem;

    /**
     * Keeps only the deals at the given indices, renumbered in the order of argDealIndices; e.g.
     * indices {2, 0} make new deal 0 the source's deal 2. Rows are shared with argCopy, not
     * copied, so a change through either matrix shows in both.
     */
    public EligibilityMatrix(EligibilityMatrix argCopy, int[] argDealIndices) {
        _dealCount = argDealIndices.length;
        _itemCount = argCopy._itemCount;

        _perDealItem = new boolean[_dealCount][];
        _perDealMatcherItem = new boolean[_dealCount][][];

        for (int dealIndexPtr = 0; dealIndexPtr < argDealIndices.length; dealIndexPtr++) {
            int actualDealIdx = argDealIndices[dealIndexPtr];
            _perDealItem[dealIndexPtr] = argCopy._perDealItem[actualDealIdx];
            _perDealMatcherItem[dealIndexPtr] = argCopy._perDealMatcherItem[actualDealIdx];
        }
    }

    /**
     * Constructor.
     * @param argDeals Promotions to check.
     * @param argItems Items to match against promotions.
     */
    public EligibilityMatrix(List<PricingDeal> argDeals, List<Item> argItems) {
        _dealCount = argDeals.size();
        _itemCount = argItems.size();

        _perDealItem = new boolean[_dealCount][_itemCount];
        _perDealMatcherItem = new boolean[_dealCount][][];

        for (int dealIdx = 0; dealIdx < _dealCount; dealIdx++) {
            PricingDeal deal = argDeals.get(dealIdx);
            int matcherCount = deal.getItemMatchers().size();
            _perDealMatcherItem[dealIdx] = new boolean[matcherCount][_itemCount];

            for (int itemIdx = 0; itemIdx < _itemCount; itemIdx++) {
                Item item = argItems.get(itemIdx);

                // An excluded item keeps every flag for this deal false, per-matcher flags
                // included, because new boolean arrays start all false.
                if (deal.excludeCurrentItem(item, true)) {
                    continue;
                }
                
                // A deal with no matchers accepts every non-excluded item; otherwise the item is
                // eligible when at least one matcher accepts it, and every accepting matcher is
                // recorded, not just the first.
                boolean dealEligibility = matcherCount == 0;
                for (int matcherIdx = 0; matcherIdx < matcherCount; matcherIdx++) {
                    IItemMatcher matcher = deal.getItemMatchers().get(matcherIdx);
                    if (matcher.testItem(item)) {
                        _perDealMatcherItem[dealIdx][matcherIdx][itemIdx] = true;
                        dealEligibility = true;
                    }
                }
                _perDealItem[dealIdx][itemIdx] = dealEligibility;
            }
        }
    }

    /**
     * Plain array lookup; an index outside the constructed dimensions throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public boolean check(int dealIdx, int itemIdx) {
        return _perDealItem[dealIdx][itemIdx];
    }

    /**
     * matcherIdx ranges over that deal's own matcher count, which can differ per deal, so the
     * middle dimension is ragged.
     */
    @Override
    public boolean check(int dealIdx, int matcherIdx, int itemIdx) {
        return _perDealMatcherItem[dealIdx][matcherIdx][itemIdx];
    }

    @Override
    public int getDealCount() {
        return _dealCount;
    }

    @Override
    public int getItemCount() {
        return _itemCount;
    }

    /**
     * Prints one item-flag row per deal, then per deal its matcher rows of item flags.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Deal x Item:\n");
        sb.append(Arrays.stream(_perDealItem).map(Arrays::toString)
                .collect(Collectors.joining(", \n", "[", "]")));
        sb.append('\n');
        sb.append("Deal x Matcher x Item:\n");
        sb.append(Arrays.stream(_perDealMatcherItem)
                .map(mi -> Arrays.stream(mi).map(Arrays::toString)
                        .collect(Collectors.joining(", ", "[", "]")))
                .collect(Collectors.joining(", ", "[", "]")));
        sb.append('\n');
        return sb.toString();
    }
}

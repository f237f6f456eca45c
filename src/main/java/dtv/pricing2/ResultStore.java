package dtv.pricing2;

/**
 * Stores the best deal results found during a calculation.
 */
public class ResultStore {

  protected final int _dealCount;
  protected final int _itemCount;
  protected final int _maxMatches;

  protected final PricingDeal[] _bestDealSet;
  protected final int[] _bestDealIterationCount;
  /** Applied amounts per deal, per item and per match. */
  protected final long[][][] _applicationLevels;
  protected final long[][] _priceDeltas;
  protected final long[][] _qtyDeltas;
  protected final long[] _subDiff;
  protected final long[] _dealAmountLevels;
  protected long _bestDealAmount;
  protected long _bestDeferredAmount;
  protected long[] _deferredAmounts;

  public ResultStore(int argDealCount, int argItemCount, int argMaxMatches) {
    _bestDealSet = new PricingDeal[argDealCount];
    _bestDealIterationCount = new int[argDealCount];
    // Holds Long.MAX_VALUE until a deal set's amount is copied in.
    _bestDealAmount = Long.MAX_VALUE;
    _applicationLevels = new long[argDealCount][argItemCount][argMaxMatches];
    _priceDeltas = new long[argDealCount][argItemCount];
    _qtyDeltas = new long[argDealCount][argItemCount];
    _subDiff = new long[argDealCount];
    _dealAmountLevels = new long[argDealCount];
    _deferredAmounts = new long[argDealCount];
    _dealCount = argDealCount;
    _itemCount = argItemCount;
    _maxMatches = argMaxMatches;
  }

  /**
   * take the provided store's values as the real deal amount and deal set.
   *
   * @param argDealGroup flags the deals whose values are taken; deals flagged
   *     <code>false</code> are left unchanged
   * @param argRight another result store that has better (more generous) deal amounts
   */
  public void fillInfo(boolean[] argDealGroup, ResultStore argRight) {
    // Both totals are copied whatever argDealGroup holds, and only the per-deal data follows the
    // flags. argRight must have at least these dimensions, and argDealGroup needs at least
    // _dealCount entries.
    _bestDealAmount = argRight._bestDealAmount;
    _bestDeferredAmount = argRight._bestDeferredAmount;
    for (int d = 0; d < _dealCount; d++) {
      if (argDealGroup[d]) {
        _bestDealSet[d] = argRight._bestDealSet[d];
        _bestDealIterationCount[d] = argRight._bestDealIterationCount[d];
        _subDiff[d] = argRight._subDiff[d];
        _deferredAmounts[d] = argRight._deferredAmounts[d];
        // The per-match values are copied, so later writes to argRight leave this store as it is.
        for (int i = 0; i < _itemCount; i++) {
          System.arraycopy(argRight._applicationLevels[d][i], 0, _applicationLevels[d][i], 0,
              _maxMatches);
        }
        System.arraycopy(argRight._priceDeltas[d], 0, _priceDeltas[d], 0, _itemCount);
        System.arraycopy(argRight._qtyDeltas[d], 0, _qtyDeltas[d], 0, _itemCount);
        _dealAmountLevels[d] = argRight._dealAmountLevels[d];
      }
    }
  }
}

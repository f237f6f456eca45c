package dtv.pricing2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Defines a stack frame for the recursive evaluation.
 */
public class StackFrame {
  /**
   * Memory stack.
   */
  public StackFrame firstFrame;
  /**
   * Frames form a doubly linked chain with one frame per deal. index is the deal's position in
   * deals, and every frame shares firstFrame.
   */
  public StackFrame previousFrame;
  public StackFrame nextFrame;
  public int maxMatches;

  /**
   * Prorating variables.
   */
  public long qtyOne;
  public long discount;
  public long deferredDiscount;

  /**
   * Update information for this frame.
   */
  public PricingDeal deal;
  public int index;

  /**
   * Data manipulated by this deal.
   */
  public int matcherCount;
  public long generosity;
  public long subtotal;
  public long matchedQuantity;
  public long matchedSubtotal;
  public long subtotalExclusive;
  public long deferredTotal;
  public long[] priceChanges;
  public long[] quantityChanges;
  public Integer[] itemIterationOrder;
  /**
   * cascade empties these each time it resets the frame from its predecessor.
   */
  public List<long[]>    applications = new ArrayList<>();
  public List<long[]>    prorated = new ArrayList<>();

  /** Count per matcher regardless of individual item. */
  public long[] perMatcherQuantity;
  /** Subtotals per matcher regardless of individual item. */
  public long[] perMatcherSubtotal;

  /**
   * Global information.
   */
  public List<PricingDeal> deals;
  /** Fixed-length list of items. */
  public List<Item> items;
  /** 
   * Current item iteration per deal. 
   */
  public int[] iterations;
  /**
   * Locally available quantities of items at the current deal.
   */
  public long[] locallyAvailable;
  /** 
   * Global available pools of quantities for any deal to manipulate. 
   * Note that this is NOT synchronized across frames... except for cascade().
   */
  public long[] available;
  /**
   * Default prices for the under-current deal.
   */
  public long[] prices;
  /**
   * Local prices to the under-current deal.
   */
  public long[] localPrices;
  /** Count per matcher per item. */
  public long[][] perMatcherItemQuantity;
  /** Subtotals per matcher per item. */
  public long[][] perMatcherItemSubtotal;
  /** Count per item. */
  public long[] perItemQuantity;
  /** Subtotal per item. */
  public long[] perItemSubtotal;
  /** Binary formatted eligibility matrix. */
  public EligibilityMatrix eligibilityMatrix;

  /**
   * Copied into each next frame when that frame is built, so set them on the first frame before
   * building the chain.
   */
  public boolean useUpdatedPrice;
  public boolean useProratedValues;
  /** Number of running deals. */
  public int dealCount;
  /** Number of running items. */
  public int itemCount;

  /**
   * Creates a stack frame for the first deal in the sequence.
   */
  public StackFrame(List<PricingDeal> argDeals, List<Item> argItems, EligibilityMatrix argEligibilityMatrix) {
    int itemIdx;

    // Always handles deal 0, so argDeals must not be empty.
    firstFrame = this;
    deals = argDeals;
    dealCount = deals.size();
    index = 0;
    deal = deals.get(index);
    items = argItems;
    itemCount = items.size();
    matcherCount = deal.getItemMatchers().size();
    perItemQuantity = new long[itemCount];
    perItemSubtotal = new long[itemCount];
    perMatcherItemQuantity = new long[matcherCount][itemCount];
    perMatcherItemSubtotal = new long[matcherCount][itemCount];
    perMatcherQuantity = new long[matcherCount];
    perMatcherSubtotal = new long[matcherCount];
    eligibilityMatrix = argEligibilityMatrix;
    iterations = new int[dealCount];

    prices = new long[itemCount];
    localPrices = new long[itemCount];
    available = new long[itemCount];
    locallyAvailable = new long[itemCount];
    
    itemIterationOrder = new Integer[itemCount];
    for (itemIdx = 0; itemIdx < argItems.size(); itemIdx++) {
      Item item = argItems.get(itemIdx);
      // Multiplying before dividing keeps precision in this integer arithmetic. Price 250,
      // quantity 3 and qtyOne 2 give 375, whereas 250 * (3 / 2) gives 250. qtyOne must be nonzero,
      // and the product must fit in a long.
      subtotal += item.getPrice() * item.getQuantity() / deal.getQtyOne();
      prices[itemIdx] = item.getPrice() * item.getQuantity() / deal.getQtyOne();
      localPrices[itemIdx] = prices[itemIdx];
      available[itemIdx] = item.getQuantity();
      locallyAvailable[itemIdx] = item.getQuantity();
      // Starts in list order. The sort below changes it only for a deal with exactly one
      // non-action matcher and one action matcher.
      itemIterationOrder[itemIdx] = itemIdx;
    }
    if (deal._forceBuyGetSorting
        && deal.getNonActionItemMatcherIndices().length == 1
        && deal.getActionItemMatcherIndices().length == 1) {
      Comparator<Integer> comp = new BuyGetItemComparator(
          deal.getNonActionItemMatcherIndices()[0],
          deal.getActionItemMatcherIndices()[0]);

      Arrays.sort(itemIterationOrder, comp);
    }
  }

  /**
   * Creates the next stack frame in the sequence, cascading intentional values from the current
   * frame into the next.
   */
  public StackFrame(StackFrame argPreviousFrame) {
    firstFrame = argPreviousFrame.firstFrame;
    previousFrame = argPreviousFrame;
    previousFrame.nextFrame = this;
    deals = argPreviousFrame.deals;
    dealCount = argPreviousFrame.dealCount;
    // The previous frame must not hold the last deal, or deals.get throws.
    index = argPreviousFrame.index + 1;
    deal = deals.get(index);
    items = argPreviousFrame.items;
    itemCount = argPreviousFrame.itemCount;
    matcherCount = deal.getItemMatchers().size();
    perItemQuantity = new long[itemCount];
    perItemSubtotal = new long[itemCount];
    perMatcherItemQuantity = new long[matcherCount][itemCount];
    perMatcherItemSubtotal = new long[matcherCount][itemCount];
    perMatcherQuantity = new long[matcherCount];
    perMatcherSubtotal = new long[matcherCount];
    eligibilityMatrix = argPreviousFrame.eligibilityMatrix;
    subtotal = argPreviousFrame.subtotal;
    // prices and both availability arrays stay zero until cascade copies them from the previous
    // frame. subtotal is copied, not recomputed with this deal's qtyOne.
    prices = new long[itemCount];
    localPrices = new long[itemCount];
    available = new long[itemCount];
    locallyAvailable = new long[itemCount];
    // One array is shared by every frame, and cascade resets only this frame's slot.
    iterations = argPreviousFrame.iterations;
    useUpdatedPrice = argPreviousFrame.useUpdatedPrice;
    useProratedValues = argPreviousFrame.useProratedValues;
    // Copied so that sorting here leaves the previous frame's order untouched.
    itemIterationOrder = Arrays.copyOf(argPreviousFrame.itemIterationOrder, itemCount);
    if (deal._forceBuyGetSorting) {
      if (deal.getNonActionItemMatcherIndices().length == 1
          && deal.getActionItemMatcherIndices().length == 1) {
        Comparator<Integer> comp = new BuyGetItemComparator(
            deal.getNonActionItemMatcherIndices()[0],
            deal.getActionItemMatcherIndices()[0]);
        Arrays.sort(itemIterationOrder, comp);
      }
    } else {
      // Ascending index order undoes any ordering inherited from the previous frame.
      Arrays.sort(itemIterationOrder);
    }
  }

  /**
   * Resets this frame from the values of the previous frame and re-sorts the item iteration
   * order.
   */
  public void cascade() {
    // The first frame has no predecessor and keeps its constructor values.
    if (previousFrame == null) {
      return;
    }
    applications.clear();
    prorated.clear();
    // Global and local prices and quantities both restart from the predecessor's global arrays,
    // which drops any local changes this frame made.
    System.arraycopy(previousFrame.prices, 0, prices, 0, itemCount);
    System.arraycopy(previousFrame.prices, 0, localPrices, 0, itemCount);
    System.arraycopy(previousFrame.available, 0, available, 0, itemCount);
    System.arraycopy(previousFrame.available, 0, locallyAvailable, 0, itemCount);
    discount = previousFrame.discount;
    deferredDiscount = previousFrame.deferredDiscount;
    subtotal = previousFrame.subtotal;
    subtotalExclusive = previousFrame.subtotalExclusive;
    deferredTotal = previousFrame.deferredTotal;
    generosity = 0;
    iterations[index] = 0;
    // If the flag is set but the deal lacks exactly one matcher of each kind, the order stays as
    // the last sort left it.
    if (deal._forceBuyGetSorting) {
      if (deal.getNonActionItemMatcherIndices().length == 1
          && deal.getActionItemMatcherIndices().length == 1) {
        Comparator<Integer> comp = new BuyGetItemComparator(
            deal.getNonActionItemMatcherIndices()[0],
            deal.getActionItemMatcherIndices()[0]);

        Arrays.sort(itemIterationOrder, comp);
      }
    } else if (useUpdatedPrice) {
      // gotta resort things if the price updated.
      Arrays.sort(itemIterationOrder, new UpdatePriceItemComparator());
    } else {
      // natural order is enough.
      Arrays.sort(itemIterationOrder);
    }
  }
  
  /** Orders item indices by the frame's current prices and available quantities. */
  private class UpdatePriceItemComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer argA, Integer argB) {
      Item a = items.get(argA);
      Item b = items.get(argB);
      // highest priced items match first.
      int diff = -Long.compare(prices[argA], prices[argB]);
      if (diff != 0) {
        return diff;
      }
      // backup: then look at available quantity
      diff = -Long.compare(available[argA], available[argB]);
      if (diff != 0) {
        return diff;
      }
      // then use SKU for compare (to be naturally sorted)
      String skuA = (String) a.getField(ItemFields.SKU.name());
      String skuB = (String) b.getField(ItemFields.SKU.name());
      diff = Comparator.<String>naturalOrder().compare(skuA, skuB);
      if (diff != 0) {
        return diff;
      }
      // finally look at the sequence numbers of the items, higher first.
      Long seqA = (Long) a.getField(ItemFields.SEQ_NUMBER.name());
      Long seqB = (Long) b.getField(ItemFields.SEQ_NUMBER.name());
      diff = -Long.compare(seqA, seqB);
      if (diff != 0) {
        return diff;
      }
      return 0;
    }
  }
  
  /** 
   * Comparator that orders items by their eligibility for the buy matcher, then for the get
   * matcher, and then by price.
   */
  private class BuyGetItemComparator implements Comparator<Integer> {
    /**
     * An inner instance of the same frame, so it sees this frame's prices and availability.
     */
    private Comparator<Integer> _delegate = new UpdatePriceItemComparator();
    private final int _nonActionMatcherIdx;
    private final int _actionMatcherIdx;
    
    /** Constructor. */
    public BuyGetItemComparator(int argNonActionMatcherIdx, int argActionMatcherIdx) {
      _nonActionMatcherIdx = argNonActionMatcherIdx;
      _actionMatcherIdx = argActionMatcherIdx;
    }

    @Override
    public int compare(Integer argO1, Integer argO2) {
      // Boolean.compare puts false first. Items not eligible for the non-action matcher come
      // first, then those not eligible for the action matcher, and ties fall back to price order.
      // The checks use this frame's deal index.
      boolean buy1 = eligibilityMatrix.check(index, _nonActionMatcherIdx, argO1);
      boolean buy2 = eligibilityMatrix.check(index, _nonActionMatcherIdx, argO2);
      int diff = Boolean.compare(buy1, buy2);
      if (diff != 0) {
        return diff;
      }
      boolean get1 = eligibilityMatrix.check(index, _actionMatcherIdx, argO1);
      boolean get2 = eligibilityMatrix.check(index, _actionMatcherIdx, argO2);
      diff = Boolean.compare(get1, get2);
      if (diff != 0) {
        return diff;
      }
      // no meaningful difference, use the delegate comparator
      return _delegate.compare(argO1, argO2);
    }
  }
}

package dtv.pricing2.engine;

import dtv.pricing2.IBasicEngine;
import dtv.pricing2.Item;
import dtv.pricing2.ItemFields;
import dtv.pricing2.PricingAdapter;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits eligible multi-unit items into single-unit copies before the delegate prices them.
 * setPricingAdapter must be called first, because the quantity unit and threshold come from it.
 */
public class UomSplittingEngine
    implements IBasicEngine {

    protected final IBasicEngine _delegate;
    private PricingAdapter _pricingAdapter;
    private long _qtyOne;
    private long _maxQtyThreshold;

    public UomSplittingEngine(IBasicEngine argDelegate) {
        _delegate = argDelegate;
    }

    @Override public Result calculate(List<PricingDeal> argDeals, List<Item> argItems) {
        List<Item> splitItems = new ArrayList<>(argItems.size());
        for (Item item : argItems) {
            // A non-null array switches pricing to the pre-deal price minus a per-unit discount.
            // It must hold at least one entry per unit.
            BigDecimal[] perUnitDiscounts = getPerUnitDiscounts(item.getNativeItem());
            long preDealUnitPrice;
            if (perUnitDiscounts != null) {
                preDealUnitPrice = _pricingAdapter.convertPrice((BigDecimal)item.getField(ItemFields.PREDEAL_PRICE.name()));
            } else {
                preDealUnitPrice = item.getPrice();
            }
            // Items that are not split are passed through as the same instance. Split units are
            // copies made with new Item(item).
            if (shouldSplit(item)) {
                long itemQty = item.getQuantity();
                
                long extPrice;
                if (perUnitDiscounts != null) {
                    extPrice = preDealUnitPrice * itemQty / _qtyOne;
                } else {
                    // reconstruct the item's extended price from its price and quantity fields
                    BigDecimal price = (BigDecimal)item.getField(ItemFields.PRICE.name());
                    BigDecimal qty = (BigDecimal)item.getField(ItemFields.QUANTITY.name());
                    extPrice = _pricingAdapter.convertPrice(price.multiply(qty));
                }
                // Example: if one unit is 1000 internally, a quantity of 3000 gives 3 units.
                long integerQty = itemQty / _qtyOne;

                // the loop counter below is an int, so a larger quantity would never end the loop
                if (integerQty > Integer.MAX_VALUE) {
                    throw new AssertionError(
                        "integer quantity is greater than Integer.MAX_VALUE - indefinite loop warning!");
                }
                long carry = 0, unitPrice;
                // unit sequence numbers start with one
                for (int index = 1; index <= integerQty; index++) {
                    Item newItem = new Item(item);
                    newItem.setQuantity(_qtyOne);
                    newItem.setField(ItemFields.QUANTITY.name(), BigDecimal.ONE);
                    newItem.setField(ItemFields.UNIT_SEQ_NUMBER.name(), index);
                    if (perUnitDiscounts != null) {
                        unitPrice = preDealUnitPrice - _pricingAdapter.convertPrice(perUnitDiscounts[index - 1]);
                        newItem.setPrice(unitPrice);
                        newItem.setField(ItemFields.PRICE.name(), _pricingAdapter.revertPrice(unitPrice));
                    } else if (extPrice != item.getPrice() * integerQty) {
                        // spread the extended price over the units
                        //  remainders are accumulated in carry and added one at a time
                        unitPrice = extPrice / integerQty;
                        // Each pass adds the same remainder; a unit gets one extra whenever carry
                        // reaches the unit count. Example: 1000 over 3 units gives 333, 333, 334,
                        // which sums back to 1000.
                        carry += extPrice - unitPrice * integerQty;
                        if (carry >= integerQty) {
                            carry -= integerQty;
                            unitPrice += 1;
                        }
                        newItem.setPrice(unitPrice);
                        newItem.setField(ItemFields.PRICE.name(), _pricingAdapter.revertPrice(unitPrice));
                    } // else use the original Item price
                  
                    splitItems.add(newItem);
                }
            } else {
                splitItems.add(item);
            }
        }
 
        return _delegate.calculate(argDeals, splitItems);
    }
    
    /**
     * Determine if the item passed should be split up by UOM.
     * This can be overridden in a subclass to implement non-generic logic.
     * 
     * @param argItem the item to check
     * @return true if the item should be split into single units
     */
    public boolean shouldSplit(Item argItem) {
        long itemQty = argItem.getQuantity();
        // REQUIRE_UOM must be exactly Boolean.FALSE, so a null field never splits. The quantity
        // must be more than one unit, at most the threshold, and a whole number of units.
        return argItem.getField(ItemFields.REQUIRE_UOM.name()) == Boolean.FALSE && itemQty > _qtyOne && itemQty <= _maxQtyThreshold && itemQty % _qtyOne == 0;
    }

    /**
     * Return an array of discounts to be applied to the first, second, ... item
     * src. Return null if there's no per unit discounts to look up.
     *
     * @param argNativeItem The native item.
     * @return An array of BigDecimals, or null.
     */
    protected BigDecimal[] getPerUnitDiscounts(Object argNativeItem) {
        // Hook for subclasses; this default returns null, so all units start from the item price.
        return null;
    }

    /**
     * Update pricing adapter and relevant fields
     * 
     * @param argPricingAdapter the pricing adapter
     */
    public void setPricingAdapter(PricingAdapter argPricingAdapter) {
        this._pricingAdapter = argPricingAdapter;

        // Calling this also resets the threshold to 100 units, so any custom threshold must be set
        // afterwards.
        _qtyOne = argPricingAdapter.convertQuantity(BigDecimal.ONE);
        setThreshold(100);
    }

    /**
     * Sets the max threshold, which is the quantity above which items are passed through to the delegate unsplit.
     * 
     * @param argThreshold the maximum quantity to split
     */
    public void setThreshold(int argThreshold) {
        // This needs the pricing adapter set first; with none set, this call throws a
        // NullPointerException.
        _maxQtyThreshold = _pricingAdapter.convertQuantity(BigDecimal.valueOf(argThreshold));
    }
}

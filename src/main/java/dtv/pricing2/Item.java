/*
 * Promotion-engine item holding an id, a native item reference, long price and quantity, and a
 * two-level field map from field name to parameter to value. Single-value fields live under the
 * null parameter, which the one-argument IItem defaults use. ItemComparator gives a stable
 * ordering over price, quantity, SKU and sequence fields, and the copy constructor gives an item
 * whose fields can be changed without touching the source.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic pricing item, references a native item with required data copied into the item fields of
 * this instance.
 * <p>
 * Implements {@link IItem} for use with the promotion engine.
 * 
 *
 */
public class Item implements IItem {

    /**
     * Order is price descending, then quantity ascending, then SKU, SEQ_NUMBER and UNIT_SEQ_NUMBER
     * ascending; e.g. prices 500 and 300 put the 500 item first. Both items need a String SKU and
     * a Long SEQ_NUMBER once earlier keys tie, since a null there throws.
     */
    public static class ItemComparator implements Comparator<Item> {
        @Override
        public int compare(Item a, Item b) {
            int diff = Long.compare(b.getPrice(), a.getPrice());
            if (diff != 0) {
                return diff;
            }

            diff = Long.compare(a.getQuantity(), b.getQuantity());
            if (diff != 0) {
                return diff;
            }

            String skuA = (String) a.getField(ItemFields.SKU.name());
            String skuB = (String) b.getField(ItemFields.SKU.name());

            diff = Comparator.<String>naturalOrder().compare(skuA, skuB);
            if (diff != 0) {
                return diff;
            }

            Long seqA = (Long) a.getField(ItemFields.SEQ_NUMBER.name());
            Long seqB = (Long) b.getField(ItemFields.SEQ_NUMBER.name());
            diff = Long.compare(seqA, seqB);
            if (diff != 0) {
                return diff;
            }
            
            // Reads the null-parameter entry directly, so a missing UNIT_SEQ_NUMBER counts as 0; a
            // present value must be an Integer.
            int unitSeqA = (Integer) a._fields.getOrDefault(ItemFields.UNIT_SEQ_NUMBER.name(), new HashMap<>()).getOrDefault(null, 0);
            int unitSeqB = (Integer) b._fields.getOrDefault(ItemFields.UNIT_SEQ_NUMBER.name(), new HashMap<>()).getOrDefault(null, 0);
            diff = Integer.compare(unitSeqA, unitSeqB);
            if (diff != 0) {
                return diff;
            }

            // Items equal on every key compare as equal.
            return 0;
        }
    }

    private final String _id;
    private final Object _nativeItem;
    private long _price;
    private long _quantity;
    /**Field values in a Map per field, to support multi-value fields such as dimensions. For other, non multi-value fields, only a single {@code null} key should be used.*/
    protected Map<String, Map<String, Object>> _fields = new HashMap<>();
    
    /**
     * Each field's parameter map is copied, so setField on the copy leaves the source unchanged;
     * the field values and the native item themselves are shared references.
     */
    public Item(Item argCopyItem) {
        _id = argCopyItem._id;
        _nativeItem = argCopyItem._nativeItem;
        _price = argCopyItem._price;
        _quantity = argCopyItem._quantity;
        
        Map<String, Map<String, Object>> fields = new HashMap<>(argCopyItem._fields.size());
        for (Map.Entry<String, Map<String, Object>> field : argCopyItem._fields.entrySet()) {
            fields.put(field.getKey(), new HashMap<>(field.getValue()));
        }
        this._fields = fields;
    }

    /**
     * Constructor.
     * 
     * @param argId Item identifier, possibly an SKU. Can not be {@code null}.
     * @param argNativeItem Underlying data representation, i.e. the item. Required.
     */
    public Item(String argId, Object argNativeItem) {

        // Price and quantity start at 0 and the field map starts empty until setters are called.
        if (argId == null) {
            throw new IllegalArgumentException("Item id cannot be null");
        }
        _id = argId;

        if (argNativeItem == null) {
            throw new IllegalArgumentException("Native item cannot be null");
        }
        _nativeItem = argNativeItem;
    }

    @Override
    public Object getField(String argFieldName, String argParameter) {
        // An unknown field name goes through an empty map and yields null, the same as a known
        // field without that parameter.
        return _fields.getOrDefault(argFieldName, Collections.emptyMap()).get(argParameter);
    }

    @Override
    public String getId() {
        return _id;
    }

    public Object getNativeItem() {
        return _nativeItem;
    }

    @Override
    public long getPrice() {
        return _price;
    }
    
    @Override
    public long getQuantity() {
        return _quantity;
    }

    @Override
    public void setField(String argFieldName, String argParameter, Object argFieldValue) {
        // Creates the parameter map on first write; writing the same name and parameter again
        // replaces the value.
        _fields.computeIfAbsent(argFieldName, k -> new HashMap<String, Object>()).put(argParameter, argFieldValue);
    }

    @Override
    public void setPrice(long argPrice) {
        _price = argPrice;
    }
    
    @Override
    public void setQuantity(long argQuantity) {
        _quantity = argQuantity;
    }

    @Override
    public String toString() {
        // Prefers the SKU, QUANTITY and PRICE field values over the id and long values; e.g. with
        // no fields, quantity 1000 and price 250 give "[ 1000 * id @ 250 ]". Those fields must
        // hold a String and BigDecimals.
        String id = (String) getField(ItemFields.SKU.name());
        if (id == null) {
            id = _id;
        }
        BigDecimal quantity = (BigDecimal) getField(ItemFields.QUANTITY.name());
        if (quantity == null) {
            quantity = BigDecimal.valueOf(_quantity);
        }
        BigDecimal price = (BigDecimal) getField(ItemFields.PRICE.name());
        if (price == null) {
            price = BigDecimal.valueOf(_price);
        }

        return "[ " + quantity + " * " + id + " @ " + price + " ]";
    }

    /**
     * Returns the live map, so edits through it change this item.
     */
    public Map<String, Map<String, Object>> getFields() {
        return _fields;
    }
}

/*
 * Maps each ItemFields name to a reader over IntItem, so item attributes can be looked up by field
 * name. The constructor builds the whole map and hands it to the base class through setItemFields.
 * Most fields wrap a plain getter, the price and quantity fields also override parsing, and
 * ITEM_PROPERTY reads the property map by parameter. Priceability depends on the item's price
 * alone.
 */
package dtv.pricing2.test;

import dtv.pricing2.AbstractPricingItemAdapter;
import dtv.pricing2.ItemField;
import dtv.pricing2.ItemFields;
import dtv.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test implementation of {@link AbstractPricingItemAdapter} for {@link IntItem}.
 */
public class IntItemAdapter
        extends AbstractPricingItemAdapter<IntItem> {

    /**
     * Default constructor.
     */
    public IntItemAdapter() {
        // The keys are the enum constants' names, such as "SKU", not the constants themselves.
        Map<String, ItemField<IntItem>> itemFields = new HashMap<>();
        itemFields.put(ItemFields.SEQ_NUMBER.name(), new IntItemField(IntItem::getSeqNumber));
        itemFields.put(ItemFields.SKU.name(), new IntItemField(IntItem::getSku));
        itemFields.put(ItemFields.STYLE.name(), new IntItemField(IntItem::getStyle));
        itemFields.put(ItemFields.MERCHLEVEL1.name(), new IntItemField(IntItem::getMerchLevel1));
        itemFields.put(ItemFields.MERCHLEVEL3.name(), new IntItemField(IntItem::getMerchLevel3));
        // Price and quantity parse text into BigDecimal, matching what their getters return. For
        // example, "12.50" becomes 12.50 rather than staying a String, and non-numeric text throws
        // NumberFormatException.
        itemFields.put(ItemFields.PRICE.name(), new IntItemField(IntItem::getPrice) {
            @Override
            public Object parse(String argValue) {
                return new BigDecimal(argValue);
            }
        });
        itemFields.put(ItemFields.PRICE_OVERRIDE.name(), new IntItemField(IntItem::getPriceOverride));
        itemFields.put(ItemFields.QUANTITY.name(), new IntItemField(IntItem::getQty) {
            @Override
            public Object parse(String argValue) {
                return new BigDecimal(argValue);
            }
        });
        itemFields.put(ItemFields.DIMENSION1.name(), new IntItemField(IntItem::getDimension1));
        itemFields.put(ItemFields.ALLOW_DEAL.name(), new IntItemField(IntItem::isAllowDeal));
        itemFields.put(ItemFields.REQUIRE_UOM.name(), new IntItemField(IntItem::getRequireUom));
        itemFields.put(ItemFields.VENDOR.name(), new IntItemField(IntItem::getVendor));
        itemFields.put(ItemFields.ITEM_STOCK_STATUS.name(), new IntItemField(IntItem::getItemStockStatus));
        itemFields.put(ItemFields.PRICE_PROPERTY_CODE.name(), new IntItemField(IntItem::getPricePropertyCode));
        // Unlike the getter-backed fields, this one takes a parameter that names the property key.
        // A null key yields null, and so does a key the map lacks.
        itemFields.put(ItemFields.ITEM_PROPERTY.name(), new ItemField<IntItem>() {
            @Override
            public Object get(IntItem argItem, String argParameter) {
                return argParameter == null ? null : argItem.getItemProperties().get(argParameter);
            }

            @Override
            public List<String> getParameters(IntItem argItem) {
                // Returns a fresh list of the item's current keys, so changing the list leaves the
                // item's map untouched.
                return new ArrayList<>(argItem.getItemProperties().keySet());
            }

            @Override
            public Object parse(String argValue) {
                return argValue;
            }
        });

        setItemFields(itemFields);
    }

    @Override
    public boolean isPriceable(IntItem item) {
        // Only the price is checked, through NumberUtils.isNonNegative, and quantity and the other
        // fields play no part.
        return NumberUtils.isNonNegative(item.getPrice());
    }

}

/*
 * Holds one line item for pricing tests. The SKU, price and quantity are fixed at construction,
 * while the merchandise, vendor, stock and flag attributes stay mutable, and an open map carries
 * extra properties. Each instance takes a unique, rising sequence number from a counter shared by
 * the whole class, so items can be ordered by creation. String attributes start empty, not null,
 * and the deal, unit-of-measure and override flags start as true, true and false.
 */
package dtv.pricing2.test;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class IntItem {

    /**
     * Shared by every instance and thread, getAndIncrement hands out 0, 1, 2 and so on in creation
     * order. Nothing in the class resets it, so numbers keep rising across all items made in the
     * same run.
     */
    private static AtomicLong SEQ_COUNTER = new AtomicLong(0l);

    private final long _seqNumber;

    private final String _sku;

    private final BigDecimal _price;

    private final BigDecimal _quantity;

    private String _merchLevel1 = "";

    private String _merchLevel3 = "";

    private String _style = "";

    private String _vendor = "";

    private String _dimension1 = "";

    private String _itemStockStatus = "";

    private String _pricePropertyCode = "";

    private boolean _allowDeal = true;

    private boolean _requireUom = true;

    private boolean _priceOverride = false;

    private final Map<String, Object> _properties = new HashMap<>();

    public IntItem(String argSku, BigDecimal argPrice, BigDecimal argQty) {
        _seqNumber = SEQ_COUNTER.getAndIncrement();
        _sku = argSku;
        _price = argPrice;
        _quantity = argQty;
    }

    /**
     * The price string is parsed by BigDecimal, so "9.99" keeps scale 2 and malformed text throws
     * NumberFormatException. The int quantity becomes a scale-0 BigDecimal, so 3 becomes 3.
     */
    public IntItem(String argSku, String argPrice, int argQty) {
        this(argSku, new BigDecimal(argPrice), BigDecimal.valueOf(argQty));
    }

    public String getDimension1() {
        return _dimension1;
    }

    /**
     * Returns the live map rather than a copy, so callers add or read properties on it directly.
     * The adapter's ITEM_PROPERTY field reads its keys from here.
     */
    public Map<String, Object> getItemProperties() {
        return _properties;
    }

    public String getItemStockStatus() {
        return _itemStockStatus;
    }

    public String getMerchLevel1() {
        return _merchLevel1;
    }

    public String getMerchLevel3() {
        return _merchLevel3;
    }

    public BigDecimal getPrice() {
        return _price;
    }

    public boolean getPriceOverride() {
        return _priceOverride;
    }

    public String getPricePropertyCode() {
        return _pricePropertyCode;
    }

    public BigDecimal getQty() {
        return _quantity;
    }

    public boolean getRequireUom() {
        return _requireUom;
    }

    public long getSeqNumber() {
        return _seqNumber;
    }

    public String getSku() {
        return _sku;
    }

    public String getStyle() {
        return _style;
    }

    public String getVendor() {
        return _vendor;
    }

    public boolean isAllowDeal() {
        return _allowDeal;
    }

    public void setAllowDeal(boolean argAllowDeal) {
        _allowDeal = argAllowDeal;
    }

    public void setDimension1(String argColor) {
        _dimension1 = argColor;
    }

    public void setItemStockStatus(String argNewStockStatus) {
        _itemStockStatus = argNewStockStatus;
    }

    public void setMerchLevel1(String argMerchLevel1) {
        _merchLevel1 = argMerchLevel1;
    }

    public void setMerchLevel3(String argMerchLevel3) {
        _merchLevel3 = argMerchLevel3;
    }

    public void setPriceOverride(boolean argOverride) {
        _priceOverride = argOverride;
    }

    public void setPricePropertyCode(String argPricePropertyCode) {
        _pricePropertyCode = argPricePropertyCode;
    }

    public void setRequireUom(boolean argRequireUom) {
        _requireUom = argRequireUom;
    }

    public void setStyle(String argStyle) {
        _style = argStyle;
    }

    public void setVendor(String argVendor) {
        _vendor = argVendor;
    }

    @Override
    public String toString() {
        // For SKU 100, quantity 2 and price 9.99 this renders "[INTITEM: 100 x 2 @ 9.99]".
        return "[INTITEM: " + _sku + " x " + _quantity + " @ " + _price + "]";
    }

}

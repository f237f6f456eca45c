/*
 * Named field keys that Item stores and reads by their name() string. The public constructor
 * allows keys beyond these constants, and since equals is not overridden, two instances with the
 * same name are different objects yet address the same Item field.
 */
package dtv.pricing2;

public class ItemFields {

    public static final ItemFields USE = new ItemFields("USE");
    /**
     * Item.toString reads SKU as a String and QUANTITY and PRICE as BigDecimal values;
     * ItemComparator also reads SKU as a String.
     */
    public static final ItemFields SKU = new ItemFields("SKU");
    public static final ItemFields QUANTITY = new ItemFields("QUANTITY");
    public static final ItemFields PRICE = new ItemFields("PRICE");

    public static final ItemFields MERCHLEVEL1 = new ItemFields("MERCHLEVEL1");
    public static final ItemFields MERCHLEVEL2 = new ItemFields("MERCHLEVEL2");
    public static final ItemFields MERCHLEVEL3 = new ItemFields("MERCHLEVEL3");
    public static final ItemFields MERCHLEVEL4 = new ItemFields("MERCHLEVEL4");
    public static final ItemFields VENDOR = new ItemFields("VENDOR");
    public static final ItemFields MANUFACTURER = new ItemFields("MANUFACTURER");
    public static final ItemFields SEASON = new ItemFields("SEASON");
    public static final ItemFields STYLE = new ItemFields("STYLE");
    public static final ItemFields ALLOW_DEAL = new ItemFields("ALLOW_DEAL");
    public static final ItemFields EMPLOYEE = new ItemFields("EMPLOYEE");
    public static final ItemFields SALE_ITEM_TYPE_ONLY = new ItemFields("SALE_ITEM_TYPE_ONLY");
    public static final ItemFields ITEM_STOCK_STATUS = new ItemFields("ITEM_STOCK_STATUS");
    public static final ItemFields DIMENSION1 = new ItemFields("DIMENSION1");
    public static final ItemFields DIMENSION2 = new ItemFields("DIMENSION2");
    public static final ItemFields DIMENSION3 = new ItemFields("DIMENSION3");

    public static final ItemFields PRICE_OVERRIDE = new ItemFields("PRICE_OVERRIDE");
    public static final ItemFields DISCOUNTED = new ItemFields("DISCOUNTED");
    /**
     * ItemComparator reads SEQ_NUMBER as a Long and UNIT_SEQ_NUMBER as an Integer under the null
     * parameter.
     */
    public static final ItemFields SEQ_NUMBER = new ItemFields("SEQ_NUMBER");
    public static final ItemFields UNIT_SEQ_NUMBER = new ItemFields("UNIT_SEQ_NUMBER");
    public static final ItemFields LIMIT_DEAL_ELIGIBILITY = new ItemFields("LIMIT_DEAL_ELIGIBILITY");
    public static final ItemFields ITEM_PROPERTY = new ItemFields("ITEM_PROPERTY");
    public static final ItemFields PRICE_PROPERTY_CODE = new ItemFields("PRICE_PROPERTY_CODE");
    public static final ItemFields REQUIRE_UOM = new ItemFields("REQUIRE_UOM");
    /** Price of Item before application of a deal.**/
    public static final ItemFields PREDEAL_PRICE = new ItemFields("PREDEAL_PRICE");
    private final String _name;

    public ItemFields(String argName) {
        this._name = argName;
    }

    /**
     * Same string as toString; this is the key used in Item's field map.
     */
    public String name() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}

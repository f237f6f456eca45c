package dtv.pricing2;

/**
 * Item to be processed by promotion engine.
 * 
 */
public interface IItem {

    /**
     * Get the item's custom field value.
     * @param argFieldName Field name.
     * @return Field value.
     **/
    default Object getField(String argFieldName) {
        // Single-valued fields live under the null parameter, so this reads that entry.
        return getField(argFieldName, null);
    }

    /**
     * The parameter selects one value of a multi-value field, such as a dimension. Use null for
     * plain fields.
     */
    Object getField(String fieldName, String parameter);

    String getId();

    long getPrice();

    long getQuantity();

    /**
     * Set the item's custom field value.
     * @param argFieldName Field name.
     * @param argFieldValue Field value.
     **/
    default void setField(String argFieldName, Object argFieldValue) {
        setField(argFieldName, null, argFieldValue);
    }

    void setField(String fieldName, String parameter, Object fieldValue);

    void setPrice(long price);

    void setQuantity(long quantity);
}

/*
 * Default adapter that stores prices and quantities as longs in thousandths and maps other item
 * fields to long keys: flags become 1 or 0, property values become numbers where possible, and
 * text is folded into a 64-bit hash. Field lookups, customer groups and priceability return null
 * or false here, so only the conversion methods carry behaviour.
 */
package dtv.pricing2;

import dtv.util.DateUtils;
import dtv.util.DtvDate;
import dtv.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** 
 * Default implementation of the pricing item adapter.
 * 
 * @param <L> the line item class
 */
public class CommonPricingItemAdapter<L> implements PricingItemAdapter<L> {
  @Override
  public Object getItemField(ItemField argField, L argItem){
    return getItemField(argField, null, argItem);
  }    
  @Override
  public Object getItemField(ItemField argField, String argParameter, L argItem){
    return null;
  }
  @Override
  public List<String> getItemFieldParameters(ItemField argField, L argItem){
    return null;
  }
  @Override
  public boolean isCustGroup(String argGroup, Object argGroupHolder){
    return false;
  }
  @Override
  public boolean isPriceable(L argItem) {
    return false;
  }
  @Override
  public BigDecimal revertPrice(long argPriceField) {
    // Price fields hold thousandths; the value is rounded half up to cents, e.g. 12345 becomes
    // 12.345 then 12.35.
    return BigDecimal.valueOf(argPriceField).movePointLeft(3).setScale(2, BigDecimal.ROUND_HALF_UP);
  }
  @Override
  public BigDecimal revertQuantity(long argQtyField) {
    // Quantity keeps all three decimals, e.g. 1500 becomes 1.500.
    return BigDecimal.valueOf(argQtyField).movePointLeft(3);
  }
  @Override
  public long translateItemField(ItemField argField, Object argValue){
    return translateItemField(argField, null, argValue);
  }   
  @Override
  public long translateItemField(ItemField argField, String argParameter, Object argValue){
    if (argField == ItemField.PRICE ) {
    // Inverse of revertPrice and revertQuantity: scales by 1000 and truncates any further
    // decimals, so 3.6 becomes 3600; the value must be a BigDecimal.
    return ((BigDecimal)argValue)
      .movePointRight(3).longValue();  
      
    } else if (argField == ItemField.QUANTITY ) {
     return ((BigDecimal)argValue)
      .movePointRight(3).longValue();

    } else if (argField == ItemField.MERCHLEVEL1 ) {
      // Only MERCHLEVEL1 is encoded through StringUtils.startingChars instead of hashString.
      return argValue == null ? 0L : StringUtils.startingChars(argValue.toString());

    } else if (argField == ItemField.MERCHLEVEL3 ) {
      return argValue == null ? 0L: hashString(argValue);

    } else if (argField == ItemField.SEASON ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.SKU ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.STYLE ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.MERCHLEVEL4 ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.MERCHLEVEL2 ) {
      return argValue == null ? 0L: hashString(argValue);

    } else if (argField == ItemField.USE ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.VENDOR ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.MANUFACTURER ) {
      // Manufacturer is parsed as a number when it can be, otherwise hashed by toLong.
      return toLong(argValue);

    } else if (argField == ItemField.ALLOW_DEAL ) {
      // Flag fields give 1 only when the text is true in any letter case; null and anything else
      // give 0.
      return argValue != null && Boolean.valueOf(argValue.toString()).booleanValue() ? 1L : 0L;

    } else if (argField == ItemField.EMPLOYEE ) {
      return argValue == null ? 0L: hashString(argValue);

    } else if (argField == ItemField.SALE_ITEM_TYPE_ONLY ) {
      return argValue != null && Boolean.valueOf(argValue.toString()).booleanValue() ? 1L : 0L;

    } else if (argField == ItemField.ITEM_STOCK_STATUS ) {
      return argValue == null ? 0L: hashString(argValue);

    } else if (argField == ItemField.DIMENSION1 ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.DIMENSION2 ) {
      return argValue == null ? 0L: hashString(argValue);

    } else if (argField == ItemField.DIMENSION3 ) {
      return argValue == null ? 0L : hashString(argValue);

    } else if (argField == ItemField.PRICE_OVERRIDE ) {
      return argValue != null && Boolean.valueOf(argValue.toString()).booleanValue() ? 1L : 0L;
      
    } else if (argField == ItemField.DISCOUNTED ) {
      return argValue != null && Boolean.valueOf(argValue.toString()).booleanValue() ? 1L : 0L;      
      
    } else if (argField == ItemField.SEQ_NUMBER ) {
      // The sequence number must already arrive as a Long and is returned unchanged.
      return (Long)argValue;      
      
    } else if (argField == ItemField.LIMIT_DEAL_ELIGIBILITY ) {
      return argValue != null && Boolean.valueOf(argValue.toString()).booleanValue() ? 1L : 0L;
      
    } else if (argField == ItemField.ITEM_PROPERTY ) {
      return convertProperty(argValue);
      
    } else if (argField == ItemField.PRICE_PROPERTY_CODE ) {
      return argValue == null ? 0L: hashString(argValue);
      
    } else {

      // Fields with no conversion map to 0.
      return 0L;
    }
  }
  
  /**
   * Converts a String property: a parseable date becomes its serializable time, a decimal becomes
   * thousandths (1.5 gives 1500), then the text is returned as a long unless it starts with 0 or
   * is not a whole number, in which case it is hashed.
   */
  protected long convertProperty(Object argValue) {
    if(argValue == null){
      return 0;
    }
    
    String value =(String)argValue;
    value = value.trim();

    Date date = DateUtils.parseDate(value);
    if (date != null) {
      value = String.valueOf(new DtvDate(date).getTimeSerializable());
    } else {
      // A failed parse is ignored and leaves the text as it was.
      try {
        BigDecimal number = new BigDecimal(value);
        value = String.valueOf(
            number.movePointRight(3).longValue());
      } catch (NumberFormatException | ArithmeticException ex) {
      }
      
    }
    // values with a leading zero are hashed so the zeros are not lost
    if (!value.startsWith("0")) {
      try {
        return Long.parseLong(value);
      } catch (NumberFormatException ex) {
      }
    }
    return hashString(value);
  }

  /**
   * Strings get the string's hash in the high 32 bits and the reversed string's hash in the low
   * 32; both are widened unsigned, because a sign-extended negative low half would set every high
   * bit in the OR.
   */
  protected long hashString(Object argValue) {
    if (argValue instanceof String) {
      long hash1 = Integer.toUnsignedLong(argValue.hashCode());
      long hash2 = Integer.toUnsignedLong(
          new StringBuilder((String) argValue).reverse().toString().hashCode());
      return (hash1 << 32) | hash2;
    }
    // Other objects keep their plain int hash, sign-extended to long.
    return argValue.hashCode();
  }
  
  /**
   * Anything whose text is not a whole number falls back to its hash code.
   */
  protected long toLong(Object argValue){
    if(argValue == null) return 0L;
    try{
      return Long.parseLong(argValue.toString());
    }catch(Exception ex){
      return argValue.hashCode();
    }
  }
}

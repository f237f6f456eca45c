/*
 * Stands in for a real item adapter by deriving item fields from any plain object: class name as
 * style, hash code as SKU, the parsed toString as price, and quantity one. translateItemField
 * packs prices and quantities into longs in thousandths, and revertPrice and revertQuantity turn
 * them back into decimals.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.util.List;

public class FakePricingItemAdapter implements PricingItemAdapter<Object> {

  @Override
  public Object getItemField(ItemField argName, Object argNative) {
    return getItemField(argName, null, argNative);
  }

  @Override
  public Object getItemField(ItemField argName, String argParameter, Object argNative) {
    if (argName == ItemField.STYLE)
      return argNative.getClass().getName();
    else if (argName == ItemField.SKU)
      return (long)argNative.hashCode();
    else if (argName == ItemField.MERCHLEVEL1)
      return null;
    else if (argName == ItemField.PRICE) {
      try {
        // A numeric toString such as "12.5" becomes that price; any other text falls back to a
        // price of 10.
        return new BigDecimal(argNative.toString());
      } catch (NumberFormatException ex) {
        return BigDecimal.valueOf(10L);
      }
    } else if(argName == ItemField.QUANTITY) {
      return BigDecimal.ONE;
    }
    return null;
  }

  @Override
  public List<String> getItemFieldParameters(ItemField argField, Object argObj) {
    return null;
  }

  @Override
  public boolean isCustGroup(String argCustGroup, Object argObj) {
    return false;
  }

  @Override
  public boolean isPriceable(Object argNative) {
    // Exception instances are treated as not priceable, so an Exception can serve as an
    // unpriceable item.
    return !(argNative instanceof Exception);
  }

  @Override
  public BigDecimal revertPrice(long argPrice) {
    // Undoes the thousandths packing, so 12500 becomes 12.500.
    return new BigDecimal(argPrice).movePointLeft(3);
  }

  @Override
  public BigDecimal revertQuantity(long argQuantity) {
    return new BigDecimal(argQuantity).movePointLeft(3);
  }

  @Override
  public long translateItemField(ItemField argName, Object argNative) {
    return translateItemField(argName, null, argNative);
  }

  @Override
  public long translateItemField(ItemField argName, String argParameter, Object argNative) {
    if (argName == ItemField.STYLE)
      return argNative.hashCode();
    else if (argName == ItemField.SKU)
      return (Long) argNative;
    else if (argName == ItemField.MERCHLEVEL1)
      return argNative != null ? argNative.hashCode() : 1;
    else if (argName == ItemField.PRICE) {
      // prices are packed in thousandths
      return ((BigDecimal)argNative).movePointRight(3).longValue();
    } else if(argName == ItemField.QUANTITY) {
      // Quantities pack the same way as prices: 2.5 becomes 2500, and longValue drops any finer
      // digits, so 1.2345 becomes 1234.
      return ((BigDecimal)argNative).movePointRight(3).longValue();
    }
    // Any other field falls back to the value's hash code, and 0 when the value is null.
    return argNative != null ? argNative.hashCode() : 0;
  }
}

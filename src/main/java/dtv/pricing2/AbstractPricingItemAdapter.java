/*
 * Turns a native item into an engine Item. Each configured ItemField is read into a named field,
 * and then the PRICE and QUANTITY values are converted through the PricingAdapter. setItemFields
 * and setPricingAdapter must both be called before convert is used.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public abstract class AbstractPricingItemAdapter<I> implements PricingItemAdapter<I> {

  protected Map<String, ItemField<I>> _itemFields;
  protected PricingAdapter _pricingAdapter;

  @Override
  public Item convert(I argItem) {
    Item item = new Item(argItem.toString(), argItem);

    // Entries are visited in the map's own iteration order, and each entry may write one plain
    // field or one field for each parameter.
    for (Map.Entry<String, ItemField<I>> nameFieldPair : _itemFields.entrySet()) {
      String name = nameFieldPair.getKey();
      ItemField<I> field = nameFieldPair.getValue();
      List<String> parameters = field.getParameters(argItem);

      // A field that reports no parameters, whether null or empty, is read once with a null
      // parameter. Otherwise it is read once for each parameter and stored under that name and
      // parameter.
      if (parameters == null || parameters.isEmpty()) {
        item.setField(name, field.get(argItem, null));
      } else {
        for (String parameter : parameters) {
          item.setField(name, parameter, field.get(argItem, parameter));
        }
      }
    }

    // The fields map must include a field that yields a BigDecimal under the PRICE name, and
    // another under QUANTITY. Any other type, or a missing value, fails the whole conversion.
    Object price = item.getField(ItemFields.PRICE.name());
    if (price instanceof BigDecimal) {
      item.setPrice(_pricingAdapter.convertPrice((BigDecimal)price));
    } else {
      throw new IllegalStateException("Item field 'PRICE' has no value.");
    }
    Object quantity = item.getField(ItemFields.QUANTITY.name());
    if (quantity instanceof BigDecimal) {
      item.setQuantity(_pricingAdapter.convertQuantity((BigDecimal)quantity));
    } else {
      throw new IllegalStateException("Item field 'QUANTITY' has no value.");
    }

    return item;
  }

  public Map<String, ItemField<I>> getItemFields() {
    return _itemFields;
  }

  public void setItemFields(Map<String, ItemField<I>> argItemFields) {
    _itemFields = argItemFields;
  }

  public void setPricingAdapter(PricingAdapter argPricingAdapter) {
    _pricingAdapter = argPricingAdapter;
  }

}

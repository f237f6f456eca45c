/*
 * Collects the settings for one ItemMatch, and create() hands the builder itself to ItemMatch,
 * which reads them back through the getters. matcher(adapter) must be called first. It resets
 * every setting and supplies the item adapter that action() and the price and quantity conversions
 * call, so calling those earlier fails on a null adapter. The setters return the builder so calls
 * can chain. Field tests come either from a FieldTest through selector() or ready-built through
 * setFieldTests().
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import dtv.pricing2.ItemMatch.FieldMatch;

public class ItemMatcherBuilder {

  protected boolean _consumable;
  protected boolean _acceptAnyItem;
  protected long _minQty;
  protected long _maxQty;
  protected long _actionArgQty;
  protected long _minTotal;
  protected PricingAdapter<?, ?, ?> _adapter;
  protected PricingItemAdapter<?> _itemAdapter;
  protected Collection<ItemField> _values;
  protected List<List<FieldMatch[]>> _fieldTests;
  protected DealAction _action;

  public boolean acceptAnyItem() {
    return _acceptAnyItem;
  }

  public void acceptAnyItem(boolean argAcceptAnyItem) {
    _acceptAnyItem = argAcceptAnyItem;
  }

  public DealAction action() {
    return _action;
  }

  /**
   * Parses argAmount as a decimal, so a non-numeric string throws NumberFormatException. New-price
   * and currency-off amounts go through convertPrice into the adapter's long form. Percent-off
   * keeps the raw decimal together with the item adapter. Any other action clears the action to
   * null.
   */
  public ItemMatcherBuilder action(DealRefreshStrategy.PricingAction argAction, String argAmount) {
    DealAction action;
    BigDecimal amount = new BigDecimal(argAmount);
    switch (argAction) {
      case NEW_PRICE:
        action = new ActionNewPrice(convertPrice(amount));
        break;
      case CURRENCY_OFF:
        action = new ActionCurrencyOff(convertPrice(amount));
        break;
      case PERCENT_OFF:
        action = new ActionPercentOff(amount, _itemAdapter);
        break;
      default:
        action = null;
    }
    _action = action;
    return this;
  }

  public boolean consumable() {
    return _consumable;
  }

  public ItemMatcherBuilder consumable(boolean argConsumable) {
    _consumable = argConsumable;
    return this;
  }

  public ItemMatch create() {
    return new ItemMatch(this);
  }

  public long getActionArgQty() {
    return _actionArgQty;
  }

  public PricingAdapter<?, ?, ?> getAdapter() {
    return _adapter;
  }

  public List<List<FieldMatch[]>> getFieldTests() {
    return _fieldTests;
  }

  public PricingItemAdapter<?> getItemAdapter() {
    return _itemAdapter;
  }

  public long getMinTotal() {
    return _minTotal;
  }

  public Collection<ItemField> getValues() {
    return _values;
  }

  /**
   * Starts a fresh match for this adapter. The defaults allow a quantity from 0 up to one unit in
   * the adapter's quantity form, with no minimum total, not consumable and no field tests. The
   * adapter's own _itemFields collection is stored by reference, not copied.
   */
  public ItemMatcherBuilder matcher(PricingAdapter argAdapter) {
    _adapter = argAdapter;
    _itemAdapter = _adapter.getItemAdapter();
    _values = _adapter._itemFields;
    _consumable = false;
    _acceptAnyItem = false;
    _fieldTests = new ArrayList<List<FieldMatch[]>>();
    _maxQty = this.convertQuantity(BigDecimal.valueOf(1));
    _minQty = 0;
    _actionArgQty = 0;
    _minTotal = 0;
    return this;
  }

  public long maxQty() {
    return _maxQty;
  }

  public ItemMatcherBuilder maxQty(long argMaxQty) {
    _maxQty = argMaxQty;
    return this;
  }

  public long minQty() {
    return _minQty;
  }

  public ItemMatcherBuilder minQty(long argMinQty) {
    _minQty = argMinQty;
    return this;
  }

  public ItemMatcherBuilder minTotal(long argMinTotal) {
    _minTotal = argMinTotal;
    return this;
  }

  public ItemMatcherBuilder selector(FieldTest tests) {
    _fieldTests = tests.build();
    return this;
  }

  public void setActionArgQty(long argActionArgQty) {
    _actionArgQty = argActionArgQty;
  }

  public void setFieldTests(List<List<FieldMatch[]>> argFieldTests) {
    _fieldTests = argFieldTests;
  }

  protected long convertPrice(BigDecimal argAmount) {
    // Truncates to two decimals before translating, so 9.999 becomes 9.99 rather than rounding up
    // to 10.00.
    argAmount = argAmount.setScale(2, RoundingMode.DOWN);
    return _itemAdapter.translateItemField(ItemField.PRICE, argAmount);
  }

  protected long convertQuantity(BigDecimal argField) {
    return _itemAdapter.translateItemField(ItemField.QUANTITY, argField);
  }
}

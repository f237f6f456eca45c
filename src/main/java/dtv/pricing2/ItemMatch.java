package dtv.pricing2;

/**
 * Basic product selection for deal application: an item field test together with quantity and
 * total limits and the action to perform on matching items.
 */
public class ItemMatch implements IItemMatcher {

    /**
     * Until set, the limits are 0, the action and field test are null, and both flags are false.
     */
    protected long _minQty;

    protected long _maxQty;

    protected long _minTotal;

    protected DealAction _action;

    protected IFieldTest _fieldTest;

    protected boolean _consumable;
    
    /** If {@code true}, ignore the {@link IFieldTest} and match any item.**/
    protected boolean _acceptsAnyItem;

    
    public boolean getAcceptsAnyItem() {
        return _acceptsAnyItem;
    }
    
    @Override
    public DealAction getAction() {
        return _action;
    }

    @Override
    public boolean getConsumable() {
        return _consumable;
    }

    @Override
    public IFieldTest getFieldTest() {
        return _fieldTest;
    }

    @Override
    public long getMaxQty() {
        return _maxQty;
    }

    @Override
    public long getMinQty() {
        return _minQty;
    }

    @Override
    public long getMinTotal() {
        return _minTotal;
    }

    public void setAcceptsAnyItem(boolean argAcceptsAnyItem) {
        _acceptsAnyItem = argAcceptsAnyItem;
    }

    public void setAction(DealAction argAction) {
        _action = argAction;
    }

    @Override
    public void setConsumable(boolean argFlag) {
        _consumable = argFlag;
    }

    public void setFieldTest(IFieldTest argFieldTest) {
        _fieldTest = argFieldTest;
    }

    public void setMaxQty(long argMaxQty) {
        _maxQty = argMaxQty;
    }

    public void setMinQty(long argMinQty) {
        _minQty = argMinQty;
    }

    public void setMinTotal(long argMinTotal) {
        _minTotal = argMinTotal;
    }

    @Override
    public boolean testItem(Item argItem) {
        // When any item is accepted, the field test is never consulted and may be null. Otherwise
        // a field test must be set, or this throws NullPointerException.
        return _acceptsAnyItem || _fieldTest.test(argItem);
    }
}

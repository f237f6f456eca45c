/*
 * Supplies an in-memory list of IntItems as the native items of a pricing model built on a plain
 * String transaction. Tests add and remove items directly, and the begin time is read from the
 * clock on each call.
 */
package dtv.pricing2.test;

import dtv.pricing2.AbstractPricingModel;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MockPricingModel
        extends AbstractPricingModel<IntItem, String> {

    protected final List<IntItem> items_ = new LinkedList<>();

    /**
     * Creates a model for the given native transaction.
     */
    public MockPricingModel(String argNativeTransaction) {
        super(argNativeTransaction);
    }

    public void addItem(IntItem argItem) {
        items_.add(argItem);
    }

    public void removeItem(IntItem argItem) {
        items_.remove(argItem);
    }

    @Override
    protected LocalDateTime determineBeginTime() {
        return LocalDateTime.now();
    }

    @Override
    protected Collection<IntItem> getNativeItems() {
        return items_;
    }

}

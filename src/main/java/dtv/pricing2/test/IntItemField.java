/*
 * Wraps a getter function as an item field. get applies the function to the item and ignores the
 * parameter, getParameters returns null, and parse returns the text unchanged.
 */
package dtv.pricing2.test;

import dtv.pricing2.ItemField;

import java.util.List;
import java.util.function.Function;

public class IntItemField implements ItemField<IntItem> {

    private Function<IntItem, Object> _delegate;

    public IntItemField(Function<IntItem, Object> argFunction) {
        _delegate = argFunction;
    }

    @Override
    public Object get(IntItem argItem, String argParameter) {
        return _delegate.apply(argItem);
    }

    @Override
    public List<String> getParameters(IntItem argItem) {
        return null;
    }

    @Override
    public Object parse(String argValue) {
        return argValue;
    }

}

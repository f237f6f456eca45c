/*
 * Combines several item field tests into one that passes only when every held test passes. Tests
 * run in collection order and stop at the first failure; toString joins the held tests' own
 * strings with " && ".
 */
package dtv.pricing2.match;

import dtv.pricing2.IFieldTest;
import dtv.pricing2.Item;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * A collection of field tests that must all pass for the overall test to pass.
 */
public class AndFieldTest
    implements IFieldTest {

    private Collection<IFieldTest> _checkers;

    public AndFieldTest() {
        // With no tests held, test returns true for any item.
        _checkers = Collections.emptyList();
    }

    public AndFieldTest(Collection<IFieldTest> argCheckers) {
        // The given collection is kept by reference, so later changes to it change this test.
        _checkers = argCheckers;
    }

    public AndFieldTest(IFieldTest... argCheckers) {
        _checkers = Arrays.asList(argCheckers);
    }

    public AndFieldTest(IFieldTest argTest) {
        _checkers = Collections.singletonList(argTest);
    }

    public AndFieldTest(IFieldTest argTest1, IFieldTest argTest2) {
        _checkers = Arrays.asList(argTest1, argTest2);
    }

    @Override public boolean test(Item argT) {
        for (IFieldTest c : _checkers) {
            if (!c.test(argT)) {
                return false;
            }
        }
        return true;
    }

    @Override public String toString() {
        // An empty collection yields an empty string.
        return _checkers.stream().map(Object::toString).collect(Collectors.joining(" && "));
    }
}

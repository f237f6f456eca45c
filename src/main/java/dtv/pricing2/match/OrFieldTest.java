/*
 * Combines several item field tests into one that passes as soon as any held test passes. Tests
 * run in collection order and the rest are skipped after the first success; toString joins the
 * held tests' own strings with " || ".
 */
package dtv.pricing2.match;

import dtv.pricing2.IFieldTest;
import dtv.pricing2.Item;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * A collection of field tests of which any can pass for the overall test to pass.
 */
public class OrFieldTest
    implements IFieldTest {

    private Collection<IFieldTest> _checkers;

    public OrFieldTest() {
        // With no tests held, test returns false for any item.
        _checkers = Collections.emptyList();
    }

    public OrFieldTest(Collection<IFieldTest> argCheckers){
        // The given collection is kept by reference, so later changes to it change this test.
        _checkers = argCheckers;
    }

    public OrFieldTest(IFieldTest... argCheckers) {
        _checkers = Arrays.asList(argCheckers);
    }

    public OrFieldTest(IFieldTest argTest) {
        _checkers = Collections.singletonList(argTest);
    }

    public OrFieldTest(IFieldTest argTest1, IFieldTest argTest2) {
        _checkers = Arrays.asList(argTest1, argTest2);
    }

    @Override public boolean test(Item argT) {
        for(IFieldTest c : _checkers){
            if(c.test(argT)){
                return true;
            }
        }
        return false;
    }
    
    @Override public String toString() {
        // An empty collection yields an empty string.
        return _checkers.stream().map(Object::toString).collect(Collectors.joining(" || "));
    }
}

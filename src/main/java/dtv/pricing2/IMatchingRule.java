/*
 * A predicate over any object, given two targets via setTarget1 and setTarget2, then evaluated
 * with test.
 */
package dtv.pricing2;

import java.util.function.Predicate;

public interface IMatchingRule
    extends
        Predicate<Object>
{
    void setTarget1(Object argTarget1);
    
    void setTarget2(Object argTarget2);
    
    @Override
    boolean test(Object argObject);
}

/*
 * An IFieldTest that rejects every item: test returns false whatever Item is passed, null
 * included.
 */
package dtv.pricing2.match;

import dtv.pricing2.IFieldTest;
import dtv.pricing2.Item;

public class DenyFieldTest
    implements
        IFieldTest
{

    /* 
     * @see dtv.pricing2.IFieldTest#test(dtv.pricing2.Item)
     */
    @Override
    public boolean test(Item argT) {
        return false;
    }

}

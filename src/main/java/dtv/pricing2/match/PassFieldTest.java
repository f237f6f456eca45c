package dtv.pricing2.match;

import dtv.pricing2.IFieldTest;
import dtv.pricing2.Item;

/**
 * An IFieldTest implementation that always returns {@code true}.
 */
public class PassFieldTest
    implements IFieldTest {

    /**
     * The item is ignored, so a null item is accepted.
     */
    @Override public boolean test(Item argT) {
        return true;
    }
}

/*
 * Comparator for DealAction instances; compare ignores both arguments and returns the same
 * positive value for every pair.
 */
package dtv.pricing2;

import java.util.Comparator;

public class DealActionComparator implements Comparator<DealAction> {

    /* 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(DealAction argLeft, DealAction argRight) {
        return 42;
    }

}

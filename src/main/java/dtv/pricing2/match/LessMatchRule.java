/*
 * Accepts a value only when the stored first target compares above it: target 5 accepts 4 but not
 * 5. setTarget1 throws for any target that is not Comparable.
 */
package dtv.pricing2.match;

import dtv.pricing2.MatchRule;

/**
 * Match rule that accepts values lower than the target.
 */
public class LessMatchRule extends MatchRule {

    @Override public void setTarget1(Object argTarget1) {
        if (argTarget1 instanceof Comparable) {
            super.setTarget1(argTarget1);
        } else {
            throw new RuntimeException("Only instance of Comparable can be compared.");
        }
    }

    @Override public boolean test(Object argTarget) {
        // A null value never matches.
        return argTarget != null && ((Comparable)getTarget1()).compareTo(argTarget) > 0;
    }

    @Override public String toString() {
        return "< "+getTarget1();
    }
}

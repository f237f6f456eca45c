package dtv.pricing2.match;

import dtv.pricing2.MatchRule;

/**
 * A match rule to check if a threshold is within bounds. Target1 is lower bound inclusive while target2 is upper bound
 * inclusive.
 */
public class InclusiveBoundMatchRule extends MatchRule {

    /**
     * Both bounds must be set before test is called. Null is rejected because instanceof is false
     * for null.
     */
    @Override public void setTarget1(Object argValue) {
        if (argValue instanceof Comparable) {
            super.setTarget1(argValue);
        } else {
            throw new RuntimeException("Only instance of Comparable can be compared.");
        }
    }

    @Override public void setTarget2(Object argValue) {
        if (argValue instanceof Comparable) {
            super.setTarget2(argValue);
        } else {
            throw new RuntimeException("Only instance of Comparable can be compared.");
        }
    }

    /**
     * Matches lower <= value <= upper. Example: with bounds 5 and 10, both 5 and 10 match but 11
     * does not. If lower is above upper, nothing matches.
     */
    @Override public boolean test(Object argTarget) {
        return argTarget != null && ((Comparable)getTarget1()).compareTo(argTarget) <= 0
                && ((Comparable)getTarget2()).compareTo(argTarget) >= 0;
    }

    @Override public String toString() {
        return ">= "+getTarget1()+" && <= "+getTarget2();
    }
}

package dtv.pricing2.match;

import dtv.pricing2.MatchRule;

import java.util.Objects;

/**
 * Match rule that accepts all values except the one stated as exclusion.
 */
public class InequalityMatchRule extends MatchRule {

    @Override public boolean test(Object argTarget) {
        // A null value matches unless the target is also null.
        return !Objects.equals(argTarget, getTarget1());
    }

    @Override public String toString() {
        return "!= "+getTarget1();
    }
}

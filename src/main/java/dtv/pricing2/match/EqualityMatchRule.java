package dtv.pricing2.match;

import dtv.pricing2.MatchRule;

import java.util.Objects;

/**
 * Match rule that accepts values equal to the target.
 */
public class EqualityMatchRule extends MatchRule {

    @Override public boolean test(Object argTarget) {
        // Null-safe: a null value matches only a null target. Values of different types, such as
        // Integer and Long, never match.
        return Objects.equals(argTarget, getTarget1());
    }

    @Override public String toString() {
        return "== " + getTarget1();
    }
}

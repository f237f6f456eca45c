/*
 * Tests that a value differs from one target. By the shared double dispatch, it decides the
 * pairings with equality and with another inequality and forwards the rest to the other class.
 */
package dtv.pricing2;

import dtv.pricing2.ItemMatch.FieldMatch;

public class MatchInequality extends FieldMatch {

  protected long target;

  public MatchInequality(long argTarget) {
    this(null, argTarget);
  }

  public MatchInequality(String argParameter, long argTarget) {
    super(argParameter);
    target = argTarget;
  }

  public boolean genericIntersects(FieldMatch argFieldTest) {
    return argFieldTest.intersectsImpl(this);
  }

  public String opString() {
    return "!=" + target;
  }

  public boolean test(long argValue) {
    return target != argValue;
  }

  protected boolean intersectsImpl(MatchEquality eq) {
    return !(eq.target == target);
  }

  protected boolean intersectsImpl(MatchGreaterthan other) {
    return other.intersectsImpl(this);
  }

  protected boolean intersectsImpl(MatchInclusiveBound other) {
    return other.intersectsImpl(this);
  }

  protected boolean intersectsImpl(MatchInequality eq) {
    // Two exclusions always leave other values, so the pair always overlaps.
    return true;
  }

  protected boolean intersectsImpl(MatchLessthan other) {
    return other.intersectsImpl(this);
  }
}

/*
 * Tests that a value exceeds its target. Through the same double dispatch, it decides overlaps
 * with equality, greater-than and inequality tests and forwards range and less-than pairings to
 * those classes.
 */
package dtv.pricing2;

import dtv.pricing2.ItemMatch.FieldMatch;

public class MatchGreaterthan extends FieldMatch {

  protected final long target;

  public MatchGreaterthan(long argTarget) {
    this(null, argTarget);
  }

  public MatchGreaterthan(String argParameter, long argTarget) {
    super(argParameter);
    target = argTarget;
  }

  public boolean genericIntersects(FieldMatch argFieldTest) {
    return argFieldTest.intersectsImpl(this);
  }

  public String opString() {
    return ">" + target;
  }

  public boolean test(long argValue) {
    return argValue > target;
  }

  protected boolean intersectsImpl(MatchEquality eq) {
    return eq.target > target;
  }

  protected boolean intersectsImpl(MatchGreaterthan gt) {
    // Two greater-than tests always overlap because neither has an upper limit.
    return true;
  }

  protected boolean intersectsImpl(MatchInclusiveBound other) {
    return other.intersectsImpl(this);
  }

  protected boolean intersectsImpl(MatchInequality eq) {
    // Always true because, above any target, there are values other than the single excluded one.
    return true;
  }

  protected boolean intersectsImpl(MatchLessthan other) {
    return other.intersectsImpl(this);
  }
}

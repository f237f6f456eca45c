/*
 * Tests that a value is below its target, and decides by double dispatch its overlap with
 * equality, greater-than, inequality and other less-than tests, forwarding only range pairings.
 */
package dtv.pricing2;

import dtv.pricing2.ItemMatch.FieldMatch;

public class MatchLessthan extends FieldMatch {

  protected long target;

  public MatchLessthan(long argTarget) {
    this(null, argTarget);
  }

  public MatchLessthan(String argParameter, long argTarget) {
    super(argParameter);
    target = argTarget;
  }

  public boolean genericIntersects(FieldMatch argFieldTest) {
    return argFieldTest.intersectsImpl(this);
  }

  public String opString() {
    return "<" + target;
  }

  public boolean test(long argValue) {
    return argValue < target;
  }

  protected boolean intersectsImpl(MatchEquality eq) {
    return test(eq.target);
  }

  /**
   * >3 and <10 overlap because a whole value lies between them; >5 and <6 do not.
   */
  protected boolean intersectsImpl(MatchGreaterthan gt) {
    // gt.target + 1 is the smallest whole value the greater-than test accepts, so the pair
    // overlaps only if that value is still below target.
    return gt.target + 1 < target;
  }

  protected boolean intersectsImpl(MatchInclusiveBound other) {
    return other.intersectsImpl(this);
  }

  protected boolean intersectsImpl(MatchInequality eq) {
    return true;
  }

  protected boolean intersectsImpl(MatchLessthan lt) {
    // Two less-than tests always share every value below the smaller target.
    return true;
  }
}

/*
 * Tests that a value lies between two inclusive limits, and decides by double dispatch whether
 * this range overlaps each kind of match; the other classes forward their range pairings here.
 */
package dtv.pricing2;

import dtv.pricing2.ItemMatch.FieldMatch;

public class MatchInclusiveBound extends FieldMatch {

  protected final long minTarget;
  protected final long maxTarget;

  public MatchInclusiveBound(long argMin, long argMax) {
    this(null, argMin, argMax);
  }

  public MatchInclusiveBound(String argParameter, long argMinTarget, long argMaxTarget) {
    super(argParameter);
    minTarget = argMinTarget;
    maxTarget = argMaxTarget;
  }

  public boolean genericIntersects(FieldMatch argFieldTest) {
    return argFieldTest.intersectsImpl(this);
  }

  public String opString() {
    return "(>=" + minTarget + " and <=" + maxTarget + ")";
  }

  public boolean test(long argValue) {
    return argValue >= minTarget && argValue <= maxTarget;
  }

  protected boolean intersectsImpl(MatchEquality eq) {
    return test(eq.target);
  }

  protected boolean intersectsImpl(MatchGreaterthan gt) {
    // A range [3,7] overlaps >5 because 7 > 5, while [3,5] does not.
    return maxTarget > gt.target;
  }

  protected boolean intersectsImpl(MatchInclusiveBound right) {
    // Two ranges overlap when any endpoint of one lies inside the other, which covers both partial
    // overlap and containment: [1,10] and [4,5] match because 4 lies in [1,10].
    return test(right.minTarget) || test(right.maxTarget) || right.test(minTarget)
        || right.test(maxTarget);
  }

  protected boolean intersectsImpl(MatchInequality eq) {
    // Fails only for a single-point range whose one value is the excluded one, such as [4,4]
    // against !=4.
    return !(minTarget == maxTarget && minTarget == eq.target);
  }

  protected boolean intersectsImpl(MatchLessthan lt) {
    return minTarget < lt.target;
  }
}

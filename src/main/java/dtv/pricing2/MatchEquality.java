/*
 * Tests that a long field value equals one target. It also decides whether it can overlap another
 * test through double dispatch: genericIntersects calls the other test's intersectsImpl with this,
 * which picks the overload for the exact pairing. Only the equality-with-equality pairing is
 * decided here, and every other pairing is forwarded to the other class.
 */
package dtv.pricing2;

import dtv.pricing2.ItemMatch.FieldMatch;

public class MatchEquality extends FieldMatch {

  protected long target;

  public MatchEquality(long argTarget) {
    this(null, argTarget);
  }

  public MatchEquality(String argParameter, long argTarget) {
    super(argParameter);
    target = argTarget;
  }

  public boolean genericIntersects(FieldMatch argFieldTest) {
    return argFieldTest.intersectsImpl(this);
  }

  public String opString() {
    return "==" + target;
  }

  public boolean test(long argValue) {
    return target == argValue;
  }

  protected boolean intersectsImpl(MatchEquality eq) {
    return eq.target == target;
  }

  protected boolean intersectsImpl(MatchGreaterthan other) {
    return other.intersectsImpl(this);
  }

  protected boolean intersectsImpl(MatchInclusiveBound other) {
    return other.intersectsImpl(this);
  }

  protected boolean intersectsImpl(MatchInequality other) {
    return other.intersectsImpl(this);

  }

  protected boolean intersectsImpl(MatchLessthan other) {
    return other.intersectsImpl(this);
  }
}

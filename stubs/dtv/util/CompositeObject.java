/*
 * Stand-in for the maker's dtv.util library, which no registry serves. It holds only the members
 * the built code calls.
 */
package dtv.util;

/**
 * Factory of small immutable composites.
 */
public final class CompositeObject {

  private CompositeObject() {
  }

  /**
   * Makes a pair of the two values.
   */
  public static <A, B> TwoPiece<A, B> make(A argA, B argB) {
    return new TwoPiece<>(argA, argB);
  }

  /**
   * An immutable pair.
   */
  public static final class TwoPiece<A, B> {
    private final A _a;
    private final B _b;

    private TwoPiece(A argA, B argB) {
      _a = argA;
      _b = argB;
    }

    public A a() {
      return _a;
    }

    public B b() {
      return _b;
    }
  }
}

/*
 * Stand-in for the maker's dtv.util library, which no registry serves. It holds only the members
 * the built code calls.
 */
package dtv.util;

import java.math.BigDecimal;

/**
 * Number helpers.
 */
public final class NumberUtils {

  private NumberUtils() {
  }

  /**
   * Returns whether both values are equal in value whatever their scale (0 and 0.00 are).
   */
  public static boolean equivalent(BigDecimal argLeft, BigDecimal argRight) {
    return argLeft.compareTo(argRight) == 0;
  }

  /**
   * Returns whether the value is zero or above.
   */
  public static boolean isNonNegative(BigDecimal argValue) {
    return argValue.signum() >= 0;
  }
}

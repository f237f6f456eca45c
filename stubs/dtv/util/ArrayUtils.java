/*
 * Stand-in for the maker's dtv.util library, which no registry serves. It holds only the members
 * the built code calls.
 */
package dtv.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtils {

  private ArrayUtils() {
  }

  /**
   * Returns a copy of the array with the new length, cut or padded with zeros.
   */
  public static int[] resize(int[] argArray, int argLength) {
    return Arrays.copyOf(argArray, argLength);
  }
}

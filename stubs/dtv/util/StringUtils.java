/*
 * Stand-in for the maker's dtv.util library, which no registry serves. It holds only the members
 * the built code calls.
 */
package dtv.util;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public final class StringUtils {

  private StringUtils() {
  }

  /**
   * Returns the pieces between separators in order, empty pieces included: "A:1" gives "A", "1"
   * and "A" gives "A".
   */
  public static String[] split(String argValue, char argSeparator) {
    return argValue.split(Pattern.quote(String.valueOf(argSeparator)), -1);
  }

  /**
   * Returns whether the value is null or empty.
   */
  public static boolean isEmpty(String argValue) {
    return argValue == null || argValue.isEmpty();
  }
}

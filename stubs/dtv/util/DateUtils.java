/*
 * Stand-in for the maker's dtv.util library, which no registry serves. It holds only the members
 * the built code calls.
 */
package dtv.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {

  private DateUtils() {
  }

  /**
   * Returns the current date and time.
   */
  public static Date getNewDate() {
    return new Date();
  }

  /**
   * Returns the same day at 00:00:00.000.
   */
  public static Date clearTime(Date argDate) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(argDate);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }
}

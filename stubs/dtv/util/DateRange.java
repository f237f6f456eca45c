/*
 * Stand-in for the maker's dtv.util library, which no registry serves. It holds only the members
 * the built code calls.
 */
package dtv.util;

import java.util.Date;

/**
 * The range from a start date to an end date.
 */
public class DateRange {

  private final Date _start;
  private final Date _end;

  public DateRange(Date argStart, Date argEnd) {
    _start = argStart;
    _end = argEnd;
  }
}

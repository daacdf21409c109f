/*
 * Checks the builtin conversion functions and the date and duration arithmetic from end to end.
 * Each test evaluates FEEL text through the command-line driver and compares the printed result.
 */
package oracle.rules.dmn.feel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuiltinTest {
  private static String eval (String expr) throws Exception {
    return Run.result(expr);
  }

  @Test
  public void convertsValues () throws Exception {
    // For years and months duration, from 2010-01-15 and to 2012-03-20 give (2012-2010)*12 + 3-1 =
    // 26 months, since 20 is not below 15, which prints as P2Y2M. P1DT2H has no months and is
    // rebuilt from 93600 seconds.
    assertEquals("[2012-12-25, 10:30:00+01:00, 2012-12-25T10:30:00, P1DT2H, P2Y2M]", eval("[date(\"2012-12-25\"),"
        + " time(\"10:30:00+01:00\"), date and time(\"2012-12-25T10:30:00\"), duration(\"P1DT2H\"),"
        + " years and months duration(date(\"2010-01-15\"), date(\"2012-03-20\"))]"));
    // The grouping "," is removed first, giving "1000.5", and then 1 is added.
    assertEquals("1001.5", eval("number(\"1,000.5\", \",\", \".\") + 1"));
    // Named arguments fill their positions. "1.000,5" loses "." and then turns "," into ".",
    // giving 1000.5. Doing this in the reverse order would remove the new point.
    assertEquals("1000.5", eval("number(from: \"1.000,5\", grouping separator: \".\", decimal separator: \",\")"));
    assertEquals("\"12a\"", eval("string(12) + \"a\""));
    assertEquals("\"2012-12-25\"", eval("string(date(\"2012-12-25\"))"));
  }

  @Test
  public void computesWithDatesAndDurations () throws Exception {
    // For the last entry, (2011-2012)*12 + 1-3 = -14; 15 is not after 20, so -P1Y2M. Also P1D / 2
    // is 43200 seconds, which prints as PT12H.
    assertEquals("[P5D, 2013-01-01, 2012-12-25T09:45:00, PT3H, 2, PT12H, -P1Y2M]", eval("[date(\"2012-12-25\") - date(\"2012-12-20\"),"
        + " date(\"2012-12-25\") + duration(\"P7D\"), date and time(\"2012-12-25T10:30:00\") - duration(\"PT45M\"),"
        + " duration(\"PT1H\") * 3, duration(\"P2D\") / duration(\"P1D\"), duration(\"P1D\") / 2,"
        + " years and months duration(date(\"2012-03-20\"), date(\"2011-01-15\"))]"));
    assertEquals("true", eval("date(\"2012-12-24\") in [date(\"2012-12-01\")..date(\"2012-12-31\")]"));
    // A number compared with a date gives null.
    assertEquals("null", eval("5 in < date(\"2012-12-25\")"));
  }

  @Test
  public void readsComponents () throws Exception {
    // 2012 + 12 = 2024.
    assertEquals("2024", eval("date(\"2012-12-25\").year + date(\"2012-12-25\").month"));
    // A date has no hour field, so .hour gives null.
    assertEquals("[4, 30, \"GMT+01:00\", null]", eval("[duration(\"P3DT4H\").hours, time(\"10:30:00+01:00\").minute,"
        + " time(\"10:30:00+01:00\").timezone, date(\"2012-12-25\").hour]"));
    // Of the normalized duration: PT1H30M, P3Y0M.
    assertEquals("[1, 3]", eval("[duration(\"PT90M\").hours, (duration(\"P1Y6M\") * 2).years]"));
  }

  @Test
  public void givesNullForBadArguments () throws Exception {
    // date("10:30:00") parses as a time and fails the type check. The two divisions by zero throw
    // as well. Each failure prints as null.
    assertEquals("[null, null, null, null]", eval("[date(\"not a date\"), date(\"10:30:00\"), 10 / 0, duration(\"P1D\") / 0]"));
  }
}

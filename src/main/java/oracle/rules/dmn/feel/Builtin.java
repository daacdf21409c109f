/*
 * The builtin functions and the arithmetic behind the operators. createContext gives each scope a
 * context of the conversion functions, keyed by their FEEL names; a call passes its arguments to
 * evaluate, by position or by parameter name. The static methods compute numbers in
 * MathContext.DECIMAL128, as FEELParser reads them, and shift, subtract, scale and take apart
 * dates and durations. A wrong argument throws, and the interpreter turns the call into null.
 */
package oracle.rules.dmn.feel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

public class Builtin {
  private static final DatatypeFactory factory;
  static {
    try {
      factory = DatatypeFactory.newInstance();
    } catch (DatatypeConfigurationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static final BigDecimal DAY = BigDecimal.valueOf(86400);
  private static final BigDecimal HOUR = BigDecimal.valueOf(3600);
  private static final BigDecimal MINUTE = BigDecimal.valueOf(60);

  private final String name;
  private final List<String> parameters;

  private Builtin (String name, String... parameters) {
    this.name = name;
    this.parameters = Arrays.asList(parameters);
  }

  /**
   * The conversion functions need nothing from the scope they are created for.
   */
  public static Context createContext (Scope scope) {
    Context c = new Context();
    add(c, new Builtin("date", "from"));
    add(c, new Builtin("time", "from"));
    add(c, new Builtin("date and time", "from"));
    add(c, new Builtin("duration", "from"));
    add(c, new Builtin("years and months duration", "from", "to"));
    add(c, new Builtin("number", "from", "grouping separator", "decimal separator"));
    add(c, new Builtin("string", "from"));
    return c;
  }

  private static void add (Context c, Builtin f) {
    c.put(f.name, f);
  }

  /**
   * Each parameter name stands for its position; parameters not named are null.
   */
  public Object evaluate (Map<String, Object> args) {
    List<Object> values = new ArrayList<Object>(parameters.size());
    for (String p : parameters)
      values.add(args.get(p));
    return evaluate(values);
  }

  public Object evaluate (List<Object> args) {
    Object from = arg(args, 0);
    if (name.equals("date"))
      return parse((String)from, DatatypeConstants.DATE);
    if (name.equals("time"))
      return parse((String)from, DatatypeConstants.TIME);
    if (name.equals("date and time"))
      return parse((String)from, DatatypeConstants.DATETIME);
    if (name.equals("duration")) {
      // Normalized like the durations computed below, but for one that mixes the two kinds.
      Duration d = factory.newDuration((String)from);
      if (months(d) == 0)
        return dayTime(seconds(d));
      return seconds(d).signum() == 0 ? yearMonth(months(d)) : d;
    }
    if (name.equals("years and months duration"))
      return subtract((XMLGregorianCalendar)arg(args, 1), (XMLGregorianCalendar)from, false);
    if (name.equals("number")) {
      String s = (String)from;
      String grouping = (String)arg(args, 1), decimal = (String)arg(args, 2);
      if (grouping != null)
        s = s.replace(grouping, "");
      if (decimal != null)
        s = s.replace(decimal, ".");
      return new BigDecimal(s, MathContext.DECIMAL128);
    }
    // string
    if (from instanceof BigDecimal)
      return ((BigDecimal)from).toPlainString();
    return from == null ? null : from.toString();
  }

  private static Object arg (List<Object> args, int i) {
    return i < args.size() ? args.get(i) : null;
  }

  /** Reads an XML Schema lexical value that must be of the given type. */
  private static XMLGregorianCalendar parse (String s, QName type) {
    XMLGregorianCalendar c = factory.newXMLGregorianCalendar(s);
    if (!c.getXMLSchemaType().equals(type))
      throw new IllegalArgumentException(s + " is not a " + type.getLocalPart());
    return c;
  }

  @Override
  public String toString () {
    return name;
  }

  public static BigDecimal add (BigDecimal a, BigDecimal b) { return a.add(b, MathContext.DECIMAL128); }
  public static BigDecimal subtract (BigDecimal a, BigDecimal b) { return a.subtract(b, MathContext.DECIMAL128); }
  public static BigDecimal multiply (BigDecimal a, BigDecimal b) { return a.multiply(b, MathContext.DECIMAL128); }
  public static BigDecimal divide (BigDecimal a, BigDecimal b) { return a.divide(b, MathContext.DECIMAL128); }
  public static BigDecimal negate (BigDecimal a) { return a.negate(MathContext.DECIMAL128); }

  /** A whole exponent is exact to DECIMAL128; any other goes through double. */
  public static BigDecimal power (BigDecimal a, BigDecimal b) {
    if (b.stripTrailingZeros().scale() <= 0)
      return a.pow(b.intValueExact(), MathContext.DECIMAL128);
    return new BigDecimal(Math.pow(a.doubleValue(), b.doubleValue()), MathContext.DECIMAL128);
  }

  public static XMLGregorianCalendar add (XMLGregorianCalendar c, Duration d) {
    XMLGregorianCalendar r = (XMLGregorianCalendar)c.clone();
    r.add(d);
    return r;
  }

  public static XMLGregorianCalendar subtract (XMLGregorianCalendar c, Duration d) {
    return add(c, d.negate());
  }

  /**
   * a - b: in days and time when daysAndTime is set, otherwise in whole years and months, where a
   * last month not yet complete is not counted.
   */
  public static Duration subtract (XMLGregorianCalendar a, XMLGregorianCalendar b, boolean daysAndTime) {
    if (daysAndTime)
      return dayTime(BigDecimal.valueOf(millis(a) - millis(b)).movePointLeft(3));
    int months = (a.getYear() - b.getYear()) * 12 + a.getMonth() - b.getMonth();
    if (months > 0 && a.getDay() < b.getDay())
      months--;
    else if (months < 0 && a.getDay() > b.getDay())
      months++;
    return yearMonth(months);
  }

  public static Duration multiply (Duration d, BigDecimal n) {
    if (months(d) != 0)
      return yearMonth(BigDecimal.valueOf(months(d)).multiply(n).setScale(0, RoundingMode.HALF_UP).intValue());
    return dayTime(seconds(d).multiply(n, MathContext.DECIMAL128));
  }

  public static Duration divide (Duration d, BigDecimal n) {
    if (months(d) != 0)
      return yearMonth(BigDecimal.valueOf(months(d)).divide(n, 0, RoundingMode.HALF_UP).intValue());
    return dayTime(seconds(d).divide(n, MathContext.DECIMAL128));
  }

  public static BigDecimal divide (Duration a, Duration b) {
    if (months(a) != 0 || months(b) != 0)
      return BigDecimal.valueOf(months(a)).divide(BigDecimal.valueOf(months(b)), MathContext.DECIMAL128);
    return seconds(a).divide(seconds(b), MathContext.DECIMAL128);
  }

  public static Object extract (XMLGregorianCalendar c, String field) {
    if (field.equals("year"))
      return number(c.getYear());
    if (field.equals("month"))
      return number(c.getMonth());
    if (field.equals("day"))
      return number(c.getDay());
    if (field.equals("hour"))
      return number(c.getHour());
    if (field.equals("minute"))
      return number(c.getMinute());
    if (field.equals("second")) {
      BigDecimal s = number(c.getSecond());
      return s == null || c.getFractionalSecond() == null ? s : s.add(c.getFractionalSecond());
    }
    if (c.getTimezone() == DatatypeConstants.FIELD_UNDEFINED)
      return null;
    if (field.equals("time offset"))
      return dayTime(BigDecimal.valueOf(c.getTimezone() * 60));
    if (field.equals("timezone"))
      return c.getTimeZone(0).getID();
    return null;
  }

  public static Object extract (Duration d, String field) {
    BigDecimal v = null;
    if (field.equals("years"))
      v = BigDecimal.valueOf(d.getYears());
    else if (field.equals("months"))
      v = BigDecimal.valueOf(d.getMonths());
    else if (field.equals("days"))
      v = BigDecimal.valueOf(d.getDays());
    else if (field.equals("hours"))
      v = BigDecimal.valueOf(d.getHours());
    else if (field.equals("minutes"))
      v = BigDecimal.valueOf(d.getMinutes());
    else if (field.equals("seconds"))
      v = d.getField(DatatypeConstants.SECONDS) == null ? BigDecimal.ZERO : (BigDecimal)d.getField(DatatypeConstants.SECONDS);
    return v != null && d.getSign() < 0 ? v.negate() : v;
  }

  private static BigDecimal number (int field) {
    return field == DatatypeConstants.FIELD_UNDEFINED ? null : BigDecimal.valueOf(field);
  }

  /** A value without a time offset is read as UTC, so that two of them compare alike. */
  private static long millis (XMLGregorianCalendar c) {
    XMLGregorianCalendar u = (XMLGregorianCalendar)c.clone();
    if (u.getTimezone() == DatatypeConstants.FIELD_UNDEFINED)
      u.setTimezone(0);
    return u.toGregorianCalendar().getTimeInMillis();
  }

  private static int months (Duration d) {
    return (d.getYears() * 12 + d.getMonths()) * d.getSign();
  }

  private static BigDecimal seconds (Duration d) {
    BigDecimal s = BigDecimal.valueOf(((d.getDays() * 24L + d.getHours()) * 60 + d.getMinutes()) * 60);
    if (d.getField(DatatypeConstants.SECONDS) != null)
      s = s.add((BigDecimal)d.getField(DatatypeConstants.SECONDS));
    return d.getSign() < 0 ? s.negate() : s;
  }

  private static Duration yearMonth (int months) {
    return factory.newDurationYearMonth(months >= 0, Math.abs(months) / 12, Math.abs(months) % 12);
  }

  /** Builds a duration of days, hours, minutes and seconds, leaving out the fields that are zero. */
  private static Duration dayTime (BigDecimal seconds) {
    BigDecimal[] d = seconds.abs().divideAndRemainder(DAY);
    BigDecimal[] h = d[1].divideAndRemainder(HOUR);
    BigDecimal[] m = h[1].divideAndRemainder(MINUTE);
    BigDecimal s = m[1].stripTrailingZeros();
    return factory.newDuration(seconds.signum() >= 0, null, null, field(d[0]), field(h[0]), field(m[0]),
        s.signum() != 0 || seconds.signum() == 0 ? s : null);
  }

  private static BigInteger field (BigDecimal v) {
    return v.signum() == 0 ? null : v.toBigInteger();
  }
}

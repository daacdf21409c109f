/*
 * Pairs a range kind with its endpoints; ALL has kind RangeInclIncl and no endpoints.
 */
package oracle.rules.dmn.feel;

public class Range {

  public final Node.Kind kind;
  public final Object[] endPoints;

  public Range (Node.Kind k, Object... ep) { kind = k; endPoints = ep; }

  public static final Range ALL = new Range(Node.Kind.RangeInclIncl);
}

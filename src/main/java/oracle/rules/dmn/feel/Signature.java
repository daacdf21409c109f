/*
 * Pairs a function's result constraint with a context describing its arguments.
 */
package oracle.rules.dmn.feel;

public class Signature {
  private Constraint result;
  private Context arguments;
  public Signature (Constraint c, Context a) {
    result = c;
    arguments = a;
  }
  public Constraint getResult() { return result; }
  public Context getArgs() { return arguments; }
}

/*
 * A Context whose entries hold function arguments, invokable with or without them.
 */
package oracle.rules.dmn.feel;

public abstract class Invocable extends Context
{
  abstract Object invoke(Object... args) throws Exception;
  abstract Object invoke() throws Exception;
}

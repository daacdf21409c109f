/*
 * Evaluates FEEL expressions through the driver, with one test per area of the language. The areas
 * are arithmetic and strings, comparisons with null, for, some and every over several bindings,
 * filters, indexes and paths, context entries, ranges and unary tests, instance of, and user and
 * external functions.
 */
package oracle.rules.dmn.feel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
  private static String eval (String expr) throws Exception {
    return Run.result(expr);
  }

  @Test
  public void computesNumbersAndStrings () throws Exception {
    // (1 + 2) * 3 = 9, 4 / 8 = 0.5, and 9 - 0.5 = 8.5.
    assertEquals("8.5", eval("(1 + 2) * 3 - 4 / 8"));
    // A whole exponent is computed exactly, not through double.
    assertEquals("1024", eval("2 ** 10"));
    assertEquals("4", eval("(-5) + 9"));
    // The quotient is rounded to the 34 significant digits of DECIMAL128.
    assertEquals("0.3333333333333333333333333333333333", eval("1 / 3"));
    assertEquals("\"ab\"", eval("\"a\" + \"b\""));
  }

  @Test
  public void comparesWithThreeValuedLogic () throws Exception {
    assertEquals("true", eval("3 between 1 and 5 and 2 != 3 and \"a\" < \"b\""));
    assertEquals("false", eval("1 >= 2 or 1 = 2"));
    // A number compared with a string gives null, not false.
    assertEquals("null", eval("1 < \"a\""));
    assertEquals("null", eval("null < 1"));
    // With and, false decides the result even beside null. With or, true does.
    assertEquals("false", eval("null and false"));
    assertEquals("null", eval("null and true"));
    assertEquals("true", eval("null or true"));
    assertEquals("null", eval("null or false"));
  }

  @Test
  public void iteratesOverSeveralBindings () throws Exception {
    assertEquals("\"big\"", eval("if 2 > 1 then \"big\" else \"small\""));
    // A null condition takes the else branch.
    assertEquals("\"small\"", eval("if null then \"big\" else \"small\""));
    // The first binding is the outer loop: 1+10, 1+20, 2+10, 2+20.
    assertEquals("[11, 21, 12, 22]", eval("for x in [1,2], y in [10,20] return x + y"));
    // An empty list in any binding leaves nothing to return.
    assertEquals("[]", eval("for x in [1,2], y in [] return x"));
    assertEquals("true", eval("some x in [1,2], y in [3] satisfies x = 2"));
    // No x equals 3, so no combination of bindings satisfies the test.
    assertEquals("false", eval("some x in [1,2], y in [3] satisfies x = 3"));
    assertEquals("true", eval("every x in [1,2], y in [3,4] satisfies x < y"));
    // Only the pairs with y = 3 pass, so the pairs with y = 4 make every false.
    assertEquals("false", eval("every x in [1,2], y in [3,4] satisfies y = 3"));
  }

  @Test
  public void filtersListsAndFollowsPaths () throws Exception {
    // item names the element being tested.
    assertEquals("[3, 4]", eval("[1,2,3,4][item > 2]"));
    // Only the second context passes the filter, and the path over it prints 4.
    assertEquals("4", eval("[{a:1,b:2},{a:3,b:4}][a > 1].b"));
    // A path over a list is taken on every element.
    assertEquals("[2, 4]", eval("[{a:1,b:2},{a:3,b:4}].b"));
    // Indexes start at 1, and an index past the end gives null.
    assertEquals("2", eval("[1,2,3][2]"));
    assertEquals("null", eval("[1,2,3][4]"));
    assertEquals("[1, 2]", eval("{a: {b: [1,2]}}.a.b"));
  }

  @Test
  public void contextEntriesUseEarlierEntries () throws Exception {
    // Each entry sees the ones before it: a = 2, b = 4, c = 8.
    assertEquals("8", eval("{a: 1 + 1, b: a * 2, c: b * 2}.c"));
  }

  @Test
  public void testsRangesAndComparisons () throws Exception {
    assertEquals("true", eval("3 in [1..5]"));
    // ")" leaves out the end and "(" leaves out the start.
    assertEquals("false", eval("5 in [1..5)"));
    assertEquals("false", eval("1 in (1..5]"));
    assertEquals("true", eval("2 in < 3"));
    // A list of unary tests passes when any one of them does, and 3 matches neither.
    assertEquals("true", eval("4 in (< 3, > 3)"));
    assertEquals("false", eval("3 in (< 3, > 3)"));
  }

  @Test
  public void testsInstances () throws Exception {
    assertEquals("[true, true, true, true, true, true, true, true, true]", eval("[\"a\" instance of string,"
        + " 1 instance of number, true instance of boolean, date(\"2012-12-25\") instance of date,"
        + " time(\"10:30:00\") instance of time, date and time(\"2012-12-25T10:30:00\") instance of date and time,"
        + " duration(\"P1D\") instance of duration, [1] instance of list, {a: 1} instance of context]"));
    assertEquals("false", eval("[1] instance of context or 1 instance of string"));
  }

  @Test
  public void callsUserFunctions () throws Exception {
    // f(1) uses the default b, giving 11. f(b: 2, a: 1) gives 3, fact(5) gives 120, and add k
    // reads k from the context, giving 1 + 2 = 3.
    assertEquals("[11, 3, 6, 120, 3]", eval("{f: function(a, b: 10) a + b,"
        + " fact: function(n) if n < 1 then 1 else n * fact(n - 1),"
        + " k: 2, add k: function(x) x + k,"
        + " r: [f(1), f(b: 2, a: 1), f(1, 5), fact(5), add k(1)]}.r"));
    // Each call has its own arguments: nested and recursive calls, defaults after a call, closures.
    assertEquals("[55, 8, 3, 101, 6, 8, 103]", eval("{fib: function(n) if n < 2 then n else fib(n - 1) + fib(n - 2),"
        + " f: function(a, b) a - b, add: function(a, b: 100) a + b, adder: function(x) function(y) x + y,"
        + " a5: adder(5), a7: adder(7), r: [fib(10), f(10, f(3, 1)), add(1, 2), add(1), a5(1), a7(1), add(b: 1, a: add(2))]}.r"));
  }

  @Test
  public void callsExternalFunctions () throws Exception {
    // The call passes 12 to String.valueOf(Object), which returns the string "12".
    assertEquals("\"12\"", eval("{s: function(x) external {java: {class: \"java.lang.String\","
        + " method signature: \"valueOf(java.lang.Object)\"}}, r: s(12)}.r"));
    // No argument, a primitive argument, a space after a comma; the path over the returned map.
    assertEquals("[[], \"true\", 1]", eval("{e: function() external {java: {class: \"java.util.Collections\","
        + " method signature: \"emptyList()\"}}, b: function(x) external {java: {class: \"java.lang.String\","
        + " method signature: \"valueOf(boolean)\"}}, m: function(k, v) external {java: {class: \"java.util.Collections\","
        + " method signature: \"singletonMap(java.lang.Object, java.lang.Object)\"}}, r: [e(), b(true), m(\"a\", 1).a]}.r"));
  }
}

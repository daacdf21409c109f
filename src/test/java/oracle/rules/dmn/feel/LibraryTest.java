/*
 * Calls the parser, the Interpreter, Context and FeelPrinter directly, without the driver. The
 * tests check the type that validation gives an expression and the references that context entries
 * record to one another. They also check how values and parse trees print as FEEL text and as XML.
 */
package oracle.rules.dmn.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

public class LibraryTest {
  /**
   * The scope passed in is the one the parser records names in, and the tests inspect it
   * afterwards.
   */
  private static Object parse (String expr, Scope scope) throws Exception {
    return new FEELParser(new StringReader(expr)).parseExpression(scope);
  }

  @Test
  public void validatesTheTypeOfAnExpression () throws Exception {
    Scope scope = new Scope(null);
    assertEquals("number", new Interpreter(scope).validate(parse("1 + 2", scope)).getType());
    // x is not defined in the scope, yet both branches still give the type string.
    assertEquals("string", new Interpreter(scope).validate(parse("if x > 1 then \"a\" else \"b\"", scope)).getType());
    // The path over a context's constraint pushes that context, and pops only what it pushed.
    assertEquals("number", new Interpreter(scope).validate(parse("if {a: 1}.b > 0 then 1 else null", scope)).getType());
  }

  @Test
  public void recordsWhatEntriesReferTo () throws Exception {
    Scope scope = new Scope(null);
    // Element 1 of the parsed node is taken as the context it holds.
    Context outer = (Context)((Node)parse("{x: {y: 1, z: y + 1}}", scope)).get(1);
    Context inner = (Context)((Node)outer.get("x")).get(1);
    Context.Entry y = inner.getEntry("y"), z = inner.getEntry("z");
    // z refers to y, and the reference is recorded by its full name, [x, y], through the outer
    // entry.
    assertEquals("[[x, y]]", inner.getRefs("z").toString());
    assertEquals(Arrays.asList("x", "z"), z.getQName());
    assertEquals(2, inner.getRefs().size());
    // The scope collects the entries from every level of nesting.
    assertTrue(scope.getRefs().containsAll(Arrays.asList(outer.getEntry("x"), y, z)));
    // An entry made by createEntry holds null until its value is put.
    inner.createEntry("w");
    assertFalse(inner.containsValue(2));
  }

  @Test
  public void printsDataAndTrees () throws Exception {
    Scope scope = new Scope(null);
    Object v = new Interpreter(scope).interpret(parse("{a: [1, \"b\"], c: {d: 2}}", scope));
    assertEquals("{\n  a: [1, \"b\"], \n  c: {d: 2}\n}", FeelPrinter.feelData(v));
    // The root element takes the given name r, and each list item repeats its element.
    assertEquals("<r>\n  <a>1</a><a>b</a>\n  <c><d>2</d></c>\n</r>", FeelPrinter.xmlData(v, "r"));
    Object ast = parse("x.y", scope);
    // Only the second step of the path is marked "relative".
    assertEquals("[\n  Path, \n  [\n    Qname, \n    [\"x\"], \n    null\n  ], \n  [\n    Qname, \n    [\"y\"], \n    \"relative\"\n  ]\n]",
        FeelPrinter.feelAST(ast));
    assertEquals("<Path><Qname><item>x</item></Qname><Qname><item>y</item></Qname></Path>", FeelPrinter.xmlAST(ast, "m"));
  }
}

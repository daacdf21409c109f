/*
 * Runs the command-line program through Run exactly as a user would. The tests cover joining the
 * arguments into one expression and reading the context or the expression from text, files or an
 * XML document with an optional schema. They also cover printing the parsed model as a tree or as
 * XML, and the messages for bad input.
 */
package oracle.rules.dmn.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandLineTest {
  @Test
  public void evaluatesTheArgumentsAsOneExpression () throws Exception {
    // Multiplication binds first: 1 + 6 = 7. With no context given, the driver prints "context:
    // null".
    assertEquals("context: null\nresult: 7\n", Run.main("1", "+", "2", "*", "3"));
  }

  @Test
  public void installsAContextTextAsTheGlobalContext () throws Exception {
    // b c is a + 1 = 2, so 2 * 10 = 20. The printed context shows the evaluated values.
    assertEquals("context: {a : 1, b c : 2}\nresult: 20\n", Run.main("-c", "{a: 1, b c: a + 1}", "b c * 10"));
  }

  @Test
  public void readsTheContextAndTheExpressionFromFiles () throws Exception {
    String context = Run.file(".feel", "{\n  // the rate\n  rate: 0.5, /* two\n lines */ base amount: 100,\n"
        + "  /** formal */ total: base amount * rate\n}\n");
    // A line comment may end the input with no newline after it: 50.0 + 100 = 150.0.
    String expr = Run.file(".feel", "total + base amount // the sum, ending the input");
    assertEquals("150.0", Run.result("-cf", context, "-f", expr));
  }

  @Test
  public void printsTheTreeOrXml () throws Exception {
    String model = "if x > 1 then \"a\" else [1..5]";
    // -model prints the parsed tree instead of evaluating it, and -xo turns that tree into XML.
    assertEquals("context: null\nmodel: [\n  If, \n  [\n    Gt, \n    [\n      Qname, \n      [\"x\"], \n      null\n    ], \n    1\n  ], \n"
        + "  \"a\", \n  [RangeInclIncl, 1, 5]\n]\n", Run.main("-model", model));
    assertEquals("context: null\nmodel: <If><Gt><Qname><item>x</item></Qname>1</Gt>a<RangeInclIncl>15</RangeInclIncl></If>\n",
        Run.main("-xo", "-model", model));
    // Each list item repeats its element name.
    assertEquals("<result>\n  <a>1</a><a>2</a>\n  <b>x</b>\n</result>", Run.result("-xo", "{a: [1, 2], b: \"x\"}"));
  }

  @Test
  public void loadsAnXmlDocumentAsTheGlobalContext () throws Exception {
    String xml = Run.file(".xml", "<order><id>7</id><item><price>10</price></item><item><price>5</price></item><note/></order>");
    // Without a schema, the values read from XML are strings. Repeated elements become a list, and
    // both an empty element and an absent one give null.
    assertEquals("\"7\"", Run.result("-cx", xml, "order.id"));
    assertEquals("[\"10\", \"5\"]", Run.result("-cx", xml, "order.item.price"));
    assertEquals("null", Run.result("-cx", xml, "order.note"));
    assertEquals("null", Run.result("-cx", xml, "order.missing"));
  }

  @Test
  public void validatesAnXmlDocumentAgainstASchema () throws Exception {
    String xml = Run.file(".xml", "<order><item><price>10</price></item><item><price>5</price></item></order>");
    String xsd = Run.file(".xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"order\">"
        + "<xs:complexType><xs:sequence><xs:element name=\"item\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"price\" type=\"xs:decimal\"/></xs:sequence></xs:complexType></xs:element></xs:sequence>"
        + "</xs:complexType></xs:element></xs:schema>");
    // Indexes start at 1, so item[2] is the price 5, and 5 + 1 = 6.
    assertEquals("6", Run.result("-cx", xml, "-cxs", xsd, "number(order.item[2].price) + 1"));
  }

  /**
   * The timeout fails the test if parsing incomplete input runs longer than ten seconds.
   */
  @Test(timeout = 10000)
  public void reportsMistakes () throws Exception {
    assertTrue(Run.result("1 +").startsWith("oracle.rules.dmn.feel.ParseException: Encountered \" \"+\""));
    assertTrue(Run.result("-xo", "1 +").startsWith("oracle.rules.dmn.feel.ParseException: Encountered \" \"+\""));
    assertTrue(Run.result("(1 + 2").startsWith("oracle.rules.dmn.feel.ParseException: Encountered \"<EOF>\""));
    // The first 24 characters are exactly the message prefix, so the parser's detail after it is
    // not compared.
    assertEquals("failed parsing context: ", Run.main("-c", "{a: ", "1").substring(0, 24));
    assertEquals("oracle.rules.dmn.feel.ParseException: name cannot contain double space", Run.result("{a  b: 1}"));
  }
}

/*
 * SAX handler that turns an XML element tree into nested Contexts. Each startElement pushes a
 * fresh Context and clears the text buffer; endElement pops it and stores it in the parent under
 * the element's local name, with an element without children stored as its text, or as null when
 * it has no text either. Repeated child names are collected into a list. The first toFeel builds a
 * validating, namespace-aware parser factory from a named implementation class, with a schema when
 * the second file is readable, parses the file with a new handler and returns the context holding
 * the document element; the other toFeel does the same without a schema.
 */
package oracle.rules.dmn.feel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Xml extends DefaultHandler {
  private List<Context> _stack;
  private StringBuilder _sb;

  public static Context toFeel (String xmlFile, String schemaFile) throws SAXException, IOException, ParserConfigurationException {
    SAXParserFactory spf = SAXParserFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);
    spf.setValidating(true);
    spf.setNamespaceAware(true);
    // A schema is applied only when the file exists and is readable; otherwise validation runs
    // without one.
    if (schemaFile != null) {
      File f = new File (schemaFile);
      if (f.canRead()) {
        // Requests a factory for the W3C XML Schema language.
        SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        spf.setSchema(sf.newSchema(new StreamSource(f)));
      }
    }

    Xml handler = new Xml();
    spf.newSAXParser().parse(new File(xmlFile), handler);
    return handler.top();
  }
  public static Context toFeel (String f) throws SAXException, IOException, ParserConfigurationException {
    return toFeel(f, null);
  }
  public Xml () {
    _stack = new ArrayList<Context>();
    _sb = new StringBuilder();
    // Receives the document element.
    push(new Context());
  }
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    super.startElement(uri, localName, qName, attributes);
    push(new Context());
    clear();
  }
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    Object value = null;
    Context elem = pop();
    // An element with no child entries contributes its text, or null when it has none.
    if (!elem.isEmpty())
      value = elem;
    else if (text().length() > 0)
      value = text();
    // After the pop, top is the enclosing element's context.
    Object v = top().get(localName);
    // A missing name, or one already holding null, is set directly; so a repeated element whose
    // earlier value was null is overwritten rather than listed.
    if (v == null)
      top().put(localName, value);
    else if (v instanceof List)
      ((List)v).add(value);
    else {
      // A second occurrence turns the single value into a list of both; later occurrences are
      // appended to that list.
      List vl = new ArrayList();
      vl.add(v);
      vl.add(value);
      top().put(localName, vl);
    }
  }
  @Override
  public void characters(char ch[], int start, int length) throws SAXException {
    super.characters(ch, start, length);
    // Text accumulates across calls because SAX may split one text run into several chunks.
    _sb.append(ch, start, length);
  }
  private void push (Context c) {
    _stack.add(c);
  }
  private Context pop() {
    return _stack.remove(_stack.size() - 1);
  }
  private Context top () {
    return _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
  }
  private void clear () {
    _sb.setLength(0);
  }
  private String text () {
    return _sb.toString();
  }
}

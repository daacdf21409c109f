/*
 * Command-line driver that parses and evaluates an optional context expression, installs its value
 * as the global context, then parses a model expression and prints either its syntax tree or its
 * evaluated result. parse returns a thrown exception as its result rather than propagating it, so
 * callers test the result type.
 */
package oracle.rules.dmn.feel;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Test {
  static Object parse (Reader r, Scope s) {
    FEELParser fp = new FEELParser(r);
    try {
      return fp.parseExpression(s);
    } catch (Exception e) {
      return e;
    }
  }
  public static void main (String[] args) throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
    String cText = null, cFile = null, cxFile = null, cxsFile = null, mFile = null;
    String mText = "";
    String prev = "";
    boolean xmlOutput = false, modelMode = false;
    // -c, -cf, -cx, -cxs and -f each take the next argument as their value; -xo and -model are
    // switches; any other argument not starting with "-" is appended to the model text.
    for (String a : args) {
      if (prev.equals("-c"))
        cText = a;
      else if (prev.equals("-cf"))
        cFile = a;
      else if (prev.equals("-cx"))
        cxFile = a;
      else if (prev.equals("-cxs"))
        cxsFile = a;
      else if (prev.equals("-f"))
        mFile = a;
      else if (a.equals("-xo"))
        xmlOutput = true;
      else if (a.equals("-model"))
        modelMode = true;
      else if (!a.startsWith("-"))
        mText += a + " ";
      prev = a;
    }
    Reader cr = null;
    // A context file takes precedence over inline context text.
    if (cFile != null)
      cr = new FileReader(cFile);
    else if (cText != null)
      cr = new StringReader(cText);

    // Without -f the model comes from the collected bare arguments, which may be empty.
    Reader mr = mFile != null ? new FileReader(mFile) : new StringReader(mText);

    Scope scope = new Scope(null);

    Object cu = null;
    // The XML context path is used only when no FEEL context text or file is given.
    if (cr != null)
      cu = parse (cr, scope);
    else if (cxFile != null)
      cu = Xml.toFeel(cxFile, cxsFile);

    if (cu instanceof Exception) {
      log ("failed parsing context", cu);
      return;
    }

    Object cv = new Interpreter(scope).interpret(cu);
    log ("context", cv);
    // setGlobal replaces a non-Context result with an empty Context.
    scope.setGlobal(cv);

    Object mu = parse(mr, scope);
    // A parse error is printed as it is; -model prints the parsed tree without evaluating; -xo
    // switches either printout to XML form.
    if (mu instanceof Exception)
      log (modelMode ? "model" : "result", mu);
    else if (modelMode)
      log ("model", xmlOutput ? FeelPrinter.xmlAST(mu, "model") : FeelPrinter.feelAST(mu));
    else {
      Object mv = new Interpreter(scope).interpret(mu);
      log ("result", xmlOutput ? FeelPrinter.xmlData(mv, "result") : FeelPrinter.feelData(mv));
    }
  }
  static void log (String msg, Object x) {
    System.out.println(msg + ": " + x);
  }
}

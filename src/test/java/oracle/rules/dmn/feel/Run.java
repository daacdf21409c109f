/*
 * Helpers for the tests that run the driver's main with System.out captured, keep only what
 * follows "result: ", and write input files to temporary paths.
 */
package oracle.rules.dmn.feel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Runs the command-line driver as a user would and returns what it prints.
 */
class Run {
  static String main (String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      Test.main(args);
    } finally {
      System.setOut(out);
    }
    // Line separators become "\n", so the expected texts hold on every platform.
    return buf.toString("UTF-8").replace(System.getProperty("line.separator"), "\n");
  }

  /** What the driver prints after "result: ". */
  static String result (String... args) throws Exception {
    String out = main(args);
    // 8 is the length of "result: ".
    return out.substring(out.indexOf("result: ") + 8).trim();
  }

  static String file (String suffix, String text) throws IOException {
    File f = File.createTempFile("feel", suffix);
    // The file is removed when the JVM exits.
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f.getPath();
  }
}

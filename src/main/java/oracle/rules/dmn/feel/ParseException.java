/*
 * Builds a readable parse-error message from the token where parsing stopped and from the token
 * sequences that would have been accepted there. The three-argument constructor passes the message
 * from initialise to Exception and keeps the raw inputs in public fields. The other constructors
 * leave those fields null. add_escapes renders token text so that control and non-ASCII characters
 * show as escape sequences.
 */
package oracle.rules.dmn.feel;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Last token consumed before the error; the offending token is its next.
   */
  public Token currentToken;

  /**
   * Each row is one acceptable sequence of token kinds, used as indexes into tokenImage.
   */
  public int[][] expectedTokenSequences;

  public String[] tokenImage;

  public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) {
    super(initialise(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  public ParseException() {
    super();
  }

  public ParseException(String message) {
    super(message);
  }

  /**
   * Lists each expected sequence on its own indented line, then echoes as many of the encountered
   * tokens as the longest expected sequence is long; for rows {{5},{7,8}}, maxSize is 2, so up to
   * two tokens after currentToken are quoted.
   */
  private static String initialise(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
    String eol = System.getProperty("line.separator", "\n");
    StringBuffer expected = new StringBuffer();
    int maxSize = 0;
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
      }
      // A sequence that does not end in kind 0 may continue, so "..." marks it as a prefix.
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
        expected.append("...");
      }
      expected.append(eol).append("    ");
    }
    String retval = "Encountered \"";
    // Starts at the first unconsumed token, which is the one that failed to match.
    Token tok = currentToken.next;
    for (int i = 0; i < maxSize; i++) {
      if (i != 0)
        retval += " ";
      // Kind 0 stops the walk, printing its image without quoted text, since nothing follows it.
      if (tok.kind == 0) {
        retval += tokenImage[0];
        break;
      }
      retval += " " + tokenImage[tok.kind];
      retval += " \"";
      retval += add_escapes(tok.image);
      retval += " \"";
      tok = tok.next;
    }
    // The reported position is that of the first unconsumed token, not of currentToken.
    retval += "\" at line " + currentToken.next.beginLine;
    retval += ", column " + currentToken.next.beginColumn;
    retval += "." + eol;
    // One expected sequence gets the singular heading, several get "one of".
    if (expectedTokenSequences.length == 1) {
      retval += "Was expecting:" + eol + "    ";
    } else {
      retval += "Was expecting one of:" + eol + "    ";
    }
    retval += expected.toString();
    return retval;
  }

  /**
   * The end of line string for this machine.
   */
  protected String eol = System.getProperty("line.separator", "\n");

  /**
   * Used to convert raw characters to their escaped version
   * when these raw version cannot be used as part of an ASCII
   * string literal.
   */
  static String add_escapes(String str) {
    // NUL characters are dropped entirely; each other character is copied or replaced by its
    // escape.
    StringBuffer retval = new StringBuffer();
    char ch;
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i)) {
        case 0:
          continue;
          case '\b':
            retval.append("\\b");
            continue;
            case '\t':
              retval.append("\\t");
              continue;
              case '\n':
                retval.append("\\n");
                continue;
                case '\f':
                  retval.append("\\f");
                  continue;
                  case '\r':
                    retval.append("\\r");
                    continue;
                    case '\"':
                      retval.append("\\\"");
                      continue;
                      case '\'':
                        retval.append("\\\'");
                        continue;
                        case '\\':
                          retval.append("\\\\");
                          continue;
                          default:
                            // Characters outside printable ASCII 0x20 to 0x7e become a four-digit
                            // hex escape.
                            if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                              String s = "0000" + Integer.toString(ch, 16);
                              retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                            } else {
                              retval.append(ch);
                            }
                            continue;
      }
    }
    return retval.toString();
  }

}

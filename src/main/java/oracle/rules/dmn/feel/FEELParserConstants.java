/*
 * Token kind numbers and lexical state numbers for the FEEL parser. Each index into tokenImage is
 * a kind number, so tokenImage[AND] yields the quoted "and" used in parse messages. Kinds 1 to 9
 * and 13 to 17 have images but no named constant. Lexical states are numbered separately, so
 * DEFAULT sharing 0 with EOF means nothing.
 */
package oracle.rules.dmn.feel;

/**
 * Token literal values and constants.
 */
public interface FEELParserConstants
{
  /** End of File. */
  int EOF = 0;

  // Comments
  int SINGLE_LINE_COMMENT = 10;
  int FORMAL_COMMENT = 11;
  int MULTI_LINE_COMMENT = 12;

  // Keywords
  int NULL = 18;
  int TRUE = 19;
  int FALSE = 20;
  int BETWEEN = 21;
  int IN = 22;
  int INSTANCE_OF = 23;
  int AND = 24;
  int OR = 25;
  int FOR = 26;
  int RETURN = 27;
  int IF = 28;
  int THEN = 29;
  int ELSE = 30;
  int EVERY = 31;
  int SOME = 32;
  int SATISFIES = 33;
  int FUNCTION = 34;
  int EXTERNAL = 35;

  // Literals and names
  int NUMBER = 36;
  int DIGITS = 37;
  int DIGIT = 38;
  int STRING_LITERAL = 39;
  int HEXIT = 40;
  int NAME_START = 41;
  int NAME_START_CHAR = 42;
  int NAME_PART_CHAR = 43;

  // Remaining tokens
  int LPAREN = 44;
  int RPAREN = 45;
  int LBRACKET = 46;
  int RBRACKET = 47;
  int LBRACE = 48;
  int RBRACE = 49;
  int COMMA = 50;
  int DOT = 51;
  /**
   * RANGE has the image "..", and CONSTRAINT below it has "::".
   */
  int RANGE = 52;
  int COLON = 53;
  int CONSTRAINT = 54;
  int APOS = 55;
  int EQ = 56;
  int GT = 57;
  int LT = 58;
  int LE = 59;
  int GE = 60;
  int NE = 61;
  int PLUS = 62;
  int MINUS = 63;
  int POWER = 64;
  int MULT = 65;
  int DIV = 66;
  /**
   * INVALID is the last kind, so tokenImage holds 68 images.
   */
  int INVALID = 67;

  // Lexical states
  int DEFAULT = 0;
  int IN_SINGLE_LINE_COMMENT = 1;
  int IN_FORMAL_COMMENT = 2;
  int IN_MULTI_LINE_COMMENT = 3;

  // Token literal values
  String[] tokenImage =
  {
    "<EOF>",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\" \"",
    "\"//\"",
    "<token of kind 8>",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT>",
    "\"*/\"",
    "\"*/\"",
    "\"\\n\"",
    "\"\\r\\n\"",
    "\"\\r\"",
    "<token of kind 16>",
    "<token of kind 17>",
    "\"null\"",
    "\"true\"",
    "\"false\"",
    "\"between\"",
    "\"in\"",
    "<INSTANCE_OF>",
    "\"and\"",
    "\"or\"",
    "\"for\"",
    "\"return\"",
    "\"if\"",
    "\"then\"",
    "\"else\"",
    "\"every\"",
    "\"some\"",
    "\"satisfies\"",
    "\"function\"",
    "\"external\"",
    "<NUMBER>",
    "<DIGITS>",
    "<DIGIT>",
    "<STRING_LITERAL>",
    "<HEXIT>",
    "<NAME_START>",
    "<NAME_START_CHAR>",
    "<NAME_PART_CHAR>",
    "\"(\"",
    "\")\"",
    "\"[\"",
    "\"]\"",
    "\"{\"",
    "\"}\"",
    "\",\"",
    "\".\"",
    "\"..\"",
    "\":\"",
    "\"::\"",
    "\"\\'\"",
    "\"=\"",
    "\">\"",
    "\"<\"",
    "\"<=\"",
    "\">=\"",
    "\"!=\"",
    "\"+\"",
    "\"-\"",
    "\"**\"",
    "\"*\"",
    "\"/\"",
    "<INVALID>",
  };
}

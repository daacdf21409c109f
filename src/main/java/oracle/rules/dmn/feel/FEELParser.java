/*
 * Parses a FEEL expression into a tree of Node objects by recursive descent: parseExpression
 * stores the Scope and calls Expression, which descends from textual forms through or, and,
 * comparison, arithmetic, path and primary levels, and each level wraps its operands in a Node
 * only when it actually sees an operator. The Scope is shared state: names are resolved against
 * it, contexts and function parameters are pushed while their bodies are parsed and popped
 * afterwards, and full names are recorded with ref. All token access works on one linked chain
 * that is read lazily from token_source, so speculative lookahead (the jj_2 and jj_3 routines) can
 * peek ahead and rewind without losing tokens. A name may span several tokens, and Name asks the
 * scope how many of them to join. When parsing fails, the per-choice-point records in jj_la1 and
 * the lookahead records in jj_2_rtns are combined into the expected-token lists of the
 * ParseException.
 */
package oracle.rules.dmn.feel;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FEEL parser: Builds an expression tree based on the provided parser, lexer and scope
 * Expression tree has the following structure:
 *  Node -> (operator, operand...)
 *  Leaf -> primitive
 */

public class FEELParser implements FEELParserConstants {

    /**
     * Set by parseExpression and read by PathExpr, Function, QName, Name and FeelContext, so it
     * must be assigned before any grammar method runs; ReInit leaves it untouched.
     */
    Scope scope;
    /**
     * Number of further tokens Name may still append to the name it is reading: it is set from the
     * scope's answer minus one, lowered once per appended token, and jj_3_10 stops the loop when
     * it reaches zero.
     */
    private int _nameParts;

    /*
     * Parses a FEEL expression
     */
    public Object parseExpression(Scope scope) throws Exception {
        this.scope = scope;
        // Expression also consumes EOF, the kind JavaCC uses for end of input, so a valid
        // expression followed by extra tokens still raises a ParseException.
        return Expression();
    }

    /**
     * Returns the text of a token that continues a multi-token name. One special token before it
     * adds one leading space, so tokens a and b with a gap between them join as "a b". Two or more
     * chained special tokens give null, which NamePart and NameSep turn into the double-space
     * error.
     */
    private String tokenValue(Token t) {
        String value = t.image;
        if (t.specialToken != null) {
            value = " " + value;
            if (t.specialToken.specialToken != null) return null;
        }
        return value;
    }

    private int getNameParts() {
        return _nameParts;
    }

    private void setNameParts(int p) {
        _nameParts = p;
    }

    private void decrementNameParts() {
        _nameParts--;
    }

    /**
     * Collects the candidate parts that start at the given first part and asks the scope how many
     * of them form a known name; Name subtracts one because the first part is already consumed.
     */
    private int nameParts(String name, Scope scope, boolean topOnly) {
        return scope.nameParts(nameParts(name), topOnly);
    }

    /**
     * Peeks with getToken and does not consume anything. The list starts with the text already
     * read and adds each following token that isNamePart accepts, stopping at the first other
     * kind. Example: a first name followed by two name-part tokens and then some other kind gives
     * a list of three entries.
     */
    private List<String> nameParts(String name) {
        List<String> names = new ArrayList<String>(2);
        names.add(name);
        int i = 1;
        // getToken counts from jj_scanpos during lookahead and from token otherwise, so this peek
        // works both in normal parsing and inside the jj_3 routines. A double-spaced token adds a
        // null entry here, since no exception is raised at this point.
        for (Token t = getToken(1); t != null && isNamePart(t.kind); t = getToken(++i)) {
            names.add(tokenValue(t));
        }
        return names;
    }

    /* token kinds that may continue a multi-part name */
    private boolean isNamePart(int t) {
        // This set must stay equal to the kinds NameLiteral loops on, which are the union of
        // NamePart's kinds and NameSep's kinds, and to the lookahead sets in jj_3R_31 and
        // jj_3R_32; if one changes without the others, Name and NameLiteral disagree on where a
        // name ends.
        switch (t) {
            case AND:
            case OR:
            case RETURN:
            case NUMBER:
            case NAME_START:
            case DOT:
            case APOS:
            case PLUS:
            case MINUS:
            case MULT:
            case DIV:
                return true;
        }
        return false;
    }

    /* check whether the next tokens start a positive unary test; a bracketed one must reach ".." */
    private boolean isPositiveUnaryTest() {
        // Decides between a unary test and a general expression from the upcoming tokens only, so
        // it can also run as a semantic check inside lookahead.
        Token t = getToken(1);
        switch (t.kind) {
            // FUNCTION and LBRACE are the tokens that start Function and FeelContext in BoxedExpr, so
            // they never begin a unary test.
            case FUNCTION:
            case LBRACE:
                return false;
            // A group that starts with LPAREN or LBRACKET counts as an interval only if the scan
            // reaches RANGE, which Interval requires between its two endpoints. nl counts nested
            // LPAREN groups, so an RPAREN that closes one of them is skipped. An RPAREN at depth zero,
            // or any LBRACKET, RBRACKET or COMMA, means a list, call or filter instead. Example: (a..b)
            // stops at the third token and returns true, while (a, b) returns false at the COMMA. EOF,
            // the end of the input, also returns false, since getToken keeps giving it.
            case LPAREN:
            case LBRACKET:
                int nl = 0;
                int i = 2;
                Token tr;
                for (tr = getToken(i); tr != null && tr.kind != RANGE; tr = getToken(++i)) {
                    switch (tr.kind) {
                        case LPAREN:
                            nl++;
                            break;
                        case RPAREN:
                            // When nl is zero the decrement still happens but the case falls
                            // through into the false return: the group closed before any RANGE
                            // appeared.
                            if (nl-- > 0) break;
                        case EOF:
                        case LBRACKET:
                        case RBRACKET:
                        case COMMA:
                            return false;
                    }
                }
                return tr != null;
        }
        // Every other first kind answers true, so literals and comparison-led tests in PrimaryExpr
        // and Constraint go to SimplePositiveUnaryTest. NULL and NAME_START are handled before this
        // check in those callers.
        return true;
    }

	public final Object Expression() throws ParseException {
		Object sNode;
		sNode = Expr();
		jj_consume_token(EOF);
		return sNode;
	}

	public final Object Expr() throws ParseException {
		Object sNode;
		sNode = TextualExpr();
		return sNode;
	}

	public final Object TextualExpr() throws ParseException {
		Object sNode;
		// jj_2_1(1) runs a one-token trial scan of the OrExpr grammar, so any token that can start
		// an or-expression wins over the keyword forms. Only if it fails do FOR, IF and
		// EVERY/SOME, which ForExpr, IfExpr and QuantifiedExpr consume first, choose the branch.
		if (jj_2_1(1)) {
		      sNode = OrExpr();
		} else {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case FOR:
				sNode = ForExpr();
				break;
			case IF:
				sNode = IfExpr();
				break;
			case EVERY:
			case SOME:
				sNode = QuantifiedExpr();
				break;
			default:
				// Storing jj_gen in jj_la1 marks this choice point as failed at the current token,
				// so generateParseException can list the kinds its mask expects here. Every
				// numbered jj_la1 slot in this file follows the same pattern.
				jj_la1[0] = jj_gen;
				// Kind -1 never matches, so this call always throws with the current token; the
				// throw after it is never reached and only satisfies Java's definite-return check.
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		return sNode;
	}

	public final Object BoxedExpr() throws ParseException {
		Object sNode;
		// jj_ntk caches the kind of the next token. A value of -1 means it has not been fetched
		// since the last consume, so jj_ntk() reads it from the chain.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case LBRACKET:
			sNode = FeelList();
			break;
		case LBRACE:
			sNode = FeelContext();
			break;
		case FUNCTION:
			sNode = Function();
			break;
		default:
			jj_la1[1] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		return sNode;
	}

	/**
	 * Builds a For node whose children are one Binding node per iteration variable, followed by
	 * the body expression as the last child. Two bindings therefore give (For, Binding, Binding,
	 * body).
	 */
	public final Object ForExpr() throws ParseException {
		Node sNode;
		List<Object> bindings;
		Object result;
		jj_consume_token(FOR);
		bindings = Bindings();
		sNode = new Node(Node.Kind.For);
		sNode.addAll(bindings);
		jj_consume_token(RETURN);
		result = Expr();
		sNode.add(result);
		return sNode;
	}

	/**
	 * Reads one or more bindings separated by COMMA; each becomes a Binding node holding the
	 * name and its domain expression. The domain is parsed with the scope unchanged, so the
	 * binding names are not pushed and later domains cannot resolve earlier names through the
	 * scope.
	 */
	public final List Bindings() throws ParseException {
		String name;
		Object sExpr;
		List<Object> allBindings;
		name = NameLiteral();
		jj_consume_token(IN);
		sExpr = Expr();
		allBindings = new ArrayList<Object>();
		allBindings.add(new Node(Node.Kind.Binding, name, sExpr));
		while (true) {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case COMMA:
				;
				break;
			default:
				jj_la1[2] = jj_gen;
				return allBindings;
			}
			jj_consume_token(COMMA);
			name = NameLiteral();
			jj_consume_token(IN);
			sExpr = Expr();
			allBindings.add(new Node(Node.Kind.Binding, name, sExpr));
		}
	}

	public final Object IfExpr() throws ParseException {
		Node sNode;
		Object sCond;
		Object result;
		jj_consume_token(IF);
		sCond = Expr();
		// The If node keeps its condition, then-branch and else-branch in that order; both
		// branches are required, and a missing THEN or ELSE throws.
		sNode = new Node(Node.Kind.If, sCond);
		jj_consume_token(THEN);
		result = Expr();
		sNode.add(result);
		jj_consume_token(ELSE);
		result = Expr();
		sNode.add(result);
		return sNode;
	}

	public final Object QuantifiedExpr() throws ParseException {
		Node sNode;
		Object result;
		List<Object> bindings;
		// SOME gives a Some node and EVERY an Every node; both then use the For layout of
		// bindings followed by the tested expression.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case SOME:
			jj_consume_token(SOME);
				sNode = new Node(Node.Kind.Some);
			break;
		case EVERY:
			jj_consume_token(EVERY);
				sNode = new Node(Node.Kind.Every);
			break;
		default:
			jj_la1[3] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		bindings = Bindings();
		sNode.addAll(bindings);
		jj_consume_token(SATISFIES);
		result = Expr();
		sNode.add(result);
		return sNode;
	}

	/**
	 * Builds one flat Or node for a chain, not a nested tree: three operands joined by OR
	 * give (Or, a, b, c). When there is no operator, the single operand is returned unwrapped.
	 * jj_2_2(2) checks two tokens, the operator and the start of another AndExpr, because OR
	 * is also a name-part kind.
	 */
	public final Object OrExpr() throws ParseException {
		List<Object> sNode = null;
		Object result;
		result = AndExpr();
		while (jj_2_2(2)) {
			jj_consume_token(OR);
			if (sNode == null) sNode = new Node(Node.Kind.Or, result);
			result = AndExpr();
			sNode.add(result);
		}
		return sNode != null ? sNode : result;
	}

	/**
	 * Same flat shape as OrExpr, with AND as the operator and And as the node kind.
	 */
	public final Object AndExpr() throws ParseException {
		List<Object> sNode = null;
		Object result;
		result = ComparisonExpr();
		while (jj_2_3(2)) {
			jj_consume_token(AND);
			if (sNode == null) sNode = new Node(Node.Kind.And, result);
			result = ComparisonExpr();
			sNode.add(result);
		}
		return sNode != null ? sNode : result;
	}

	/**
	 * Unlike OrExpr, each comparison wraps the result so far, so a chain nests to the left: a = b
	 * = c parses as (Eq, (Eq, a, b), c). Between takes AND between its bounds, giving
	 * (Between, x, low, high).
	 */
	public final Object ComparisonExpr() throws ParseException {
		Node sNode = null;
		Object result;
		result = AdditiveExpr();
		while (jj_2_4(2)) {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case BETWEEN:
				jj_consume_token(BETWEEN);
				sNode = new Node(Node.Kind.Between, result);
				result = AdditiveExpr();
				sNode.add(result);
				jj_consume_token(AND);
				result = AdditiveExpr();
				sNode.add(result);
				break;
			case IN:
				jj_consume_token(IN);
				sNode = new Node(Node.Kind.In, result);
				// A single positive unary test, which may be a bracketed interval, is taken as the
				// only child of the In node. Otherwise an LPAREN-led list of tests separated by COMMA adds
				// one child per test. Example: a group reaching RANGE before any separator is one
				// interval, while one containing COMMA becomes a list.
				if (isPositiveUnaryTest()) {
					result = PositiveUnaryTest();
					sNode.add(result);
				} else {
					switch (jj_ntk==-1?jj_ntk():jj_ntk) {
					case LPAREN:
						jj_consume_token(LPAREN);
						result = PositiveUnaryTest();
						sNode.add(result);
						label_1:
						while (true) {
							switch (jj_ntk==-1?jj_ntk():jj_ntk) {
							case COMMA:
								;
								break;
							default:
								jj_la1[4] = jj_gen;
								break label_1;
							}
							jj_consume_token(COMMA);
							result = PositiveUnaryTest();
							sNode.add(result);
						}
						jj_consume_token(RPAREN);
						break;
					default:
						jj_la1[5] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
				}
				break;
			case EQ:
			case GT:
			case LT:
			case LE:
			case GE:
			case NE:
				sNode = GeneralComp();
				sNode.add(result);
				result = AdditiveExpr();
				sNode.add(result);
				break;
			default:
				jj_la1[6] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			result = sNode;
		}
		return sNode != null ? sNode : result;
	}

	/**
	 * Keeps each operator's token image between its operands in one flat node, (Add, a, op1, b,
	 * op2, c), so evaluation must walk the operands and operators in pairs from left to right to
	 * keep left associativity.
	 */
	public final Object AdditiveExpr() throws ParseException {
		List<Object> sNode = null;
		Object result;
		Token tk;
		result = MultExpr();
		while (jj_2_5(2)) {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case PLUS:
				tk = jj_consume_token(PLUS);
				break;
			case MINUS:
				tk = jj_consume_token(MINUS);
				break;
			default:
				jj_la1[7] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			if (sNode == null) sNode = new Node(Node.Kind.Add, result);
			sNode.add(tk.image);
			result = MultExpr();
			sNode.add(result);
		}
		return sNode != null ? sNode : result;
	}

	/**
	 * Same flat layout as AdditiveExpr, with MULT and DIV as the operators and Multiply as the
	 * node kind.
	 */
	public final Object MultExpr() throws ParseException {
		List<Object> sNode = null;
		Object result;
		Token tk;
		result = PowerExpr();
		while (jj_2_6(2)) {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case MULT:
				tk = jj_consume_token(MULT);
				break;
			case DIV:
				tk = jj_consume_token(DIV);
				break;
			default:
				jj_la1[8] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			if (sNode == null) sNode = new Node(Node.Kind.Multiply, result);
			sNode.add(tk.image);
			result = PowerExpr();
			sNode.add(result);
		}
		return sNode != null ? sNode : result;
	}

	public final Object PowerExpr() throws ParseException {
		Node sNode = null;
		Object result;
		result = InstanceofExpr();
		// Uses if rather than while, so at most one power operator is taken at this level, giving
		// (Power, base, exponent); a second POWER is not consumed here.
		if (jj_2_7(2)) {
			jj_consume_token(POWER);
				sNode = new Node(Node.Kind.Power, result);
			result = InstanceofExpr();
			sNode.add(result);
		}
		return sNode != null ? sNode : result;
	}

	public final Object InstanceofExpr() throws ParseException {
		Node sNode = null;
		Object result;
		result = ArithmeticNegation();
		// The right side of INSTANCE_OF is parsed by Type, so it is a qualified name node rather than
		// an expression: (InstanceOf, value, Qname).
		if (jj_2_8(2)) {
			jj_consume_token(INSTANCE_OF);
				sNode = new Node(Node.Kind.InstanceOf, result);
			result = Type();
			sNode.add(result);
		}
		return sNode != null ? sNode : result;
	}

	public final Object ArithmeticNegation() throws ParseException {
		Node sNode = null;
		Object result;
		// Only one leading MINUS is taken. It produces a Subtract node with a single child,
		// which marks negation as opposed to the two-operand form in AdditiveExpr.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case MINUS:
			jj_consume_token(MINUS);
				sNode = new Node(Node.Kind.Subtract);
			break;
		default:
			jj_la1[9] = jj_gen;
		}
		result = PathExpr();
		if (sNode != null) {
				sNode.add(result);
				return sNode;
			}
		return result;
	}

	/**
	 * Builds (Path, base, seg1, seg2, ...). After each DOT separator, a left side that the
	 * scope maps to a Context is pushed, so the next segment's names resolve inside it. Later
	 * segments are pushed only if an earlier push happened. All pushes are popped before
	 * returning, so the scope depth on exit equals the depth on entry. Segments are parsed with
	 * inPath true, which makes QName mark them RELATIVE.
	 */
	public final Object PathExpr() throws ParseException {
		Node sNode = null;
		Object result;
		int nLevels = 0;
		result = FilterOrCallExpr(false);
		while (jj_2_9(2)) {
			jj_consume_token(DOT);
			if (result instanceof Node) {
				Context ctx = scope.getContext((Node) result);
				if (ctx != null) {scope.push(ctx); nLevels++;}
			}
			if (sNode == null) sNode = new Node(Node.Kind.Path, result);
			result = FilterOrCallExpr(true);
			if (nLevels > 0 && result instanceof Node) {
				Context ctx = scope.getContext((Node) result);
				if (ctx != null) {scope.push(ctx); nLevels++;}
			}
			sNode.add(result);
		}
		while (nLevels-- > 0) scope.pop();
		return sNode != null ? sNode : result;
	}

	/**
	 * Applies postfix operations in a loop, each wrapping the previous result: LPAREN adds a call
	 * with Args, and LBRACKET adds a filter closed by RBRACKET. So f(x)[y] becomes (Filter, (Invocation,
	 * f, Args), y).
	 */
	public final Object FilterOrCallExpr(boolean inPath) throws ParseException {
		Object result;
		Node sNode;
		List<Object> args;
		Object arg;
		result = PrimaryExpr(inPath);
		label_2:
		while (true) {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case LBRACKET:
			case LPAREN:
				;
				break;
			default:
				jj_la1[10] = jj_gen;
				break label_2;
			}
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case LPAREN:
				args = Args();
				sNode = new Node(Node.Kind.Invocation, result, args);
				result = sNode;
				break;
			case LBRACKET:
				jj_consume_token(LBRACKET);
				arg = Expr();
				jj_consume_token(RBRACKET);
				sNode = new Node(Node.Kind.Filter, result, arg);
				result = sNode;
				break;
			default:
				jj_la1[11] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		return result;
	}

	public final Object PrimaryExpr(boolean inPath) throws ParseException {
		Object result;
		// The order of checks matters. NULL and names (NAME_START) are taken first, then the
		// unary-test check, and only after that boxed or parenthesized forms. For LPAREN and LBRACKET,
		// isPositiveUnaryTest therefore decides between an interval and a parenthesized expression
		// or list.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case NULL:
			result = NullLiteral();
			break;
		case NAME_START:
			result = QName(inPath);
			break;
		default:
			jj_la1[12] = jj_gen;
			if (isPositiveUnaryTest()) {
				result = SimplePositiveUnaryTest();
				break;
			}
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case FUNCTION:
			case LBRACKET:
			case LBRACE:
				result = BoxedExpr();
				break;
			case LPAREN:
				jj_consume_token(LPAREN);
				// A parenthesized expression returns its inner tree without a wrapper node, so
				// grouping shows only in the tree shape.
				result = Expr();
				jj_consume_token(RPAREN);
				break;
			default:
				jj_la1[13] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		return result;
	}

	/**
	 * Builds (Constraint, exp) where exp is a single unary test, a qualified name, or a plain List
	 * of unary tests written as LPAREN ... RPAREN with separator COMMA. An optional trailing MULT token's
	 * image is appended as a second child.
	 */
	public final Node Constraint() throws ParseException {
		Object exp;
		Object sNode;
		List<Object> list = null;
		if (isPositiveUnaryTest()) {
			sNode = SimplePositiveUnaryTest();
			exp = sNode;
		} else {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case NAME_START:
				sNode = QName(false) ;
				exp=sNode;
				break;
			case LPAREN:
				jj_consume_token(LPAREN);
				list = new ArrayList<Object>();
				sNode = SimplePositiveUnaryTest();
				list.add(sNode);
				label_3:
				while (true) {
					switch (jj_ntk==-1?jj_ntk():jj_ntk) {
					case COMMA:
						;
						break;
					default:
						jj_la1[14] = jj_gen;
						break label_3;
					}
					jj_consume_token(COMMA);
					sNode = SimplePositiveUnaryTest();
					list.add(sNode);
				}
				jj_consume_token(RPAREN);
				exp = list;
				break;
			default:
				jj_la1[15] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		Node constraint = new Node( Node.Kind.Constraint, exp);

		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case MULT:
			Token m = jj_consume_token(MULT);
			constraint.add(m.image);
			break;
		default:
			jj_la1[16] = jj_gen;
		}
		return constraint;
	}

	/**
	 * Builds (Function, params, external, body). params maps each parameter name, in order,
	 * to a default Expr after COLON, a Constraint after CONSTRAINT, or null when neither follows.
	 * The parameter names are pushed with pushArgs before the body is parsed, so body names can
	 * resolve to them, and popped afterwards; they are pushed without their defaults, so that a
	 * name is not bound to its default while the body is parsed. An optional EXTERNAL after the
	 * closing RPAREN sets external to true.
	 */
	public final List Function() throws ParseException {
		Context params = new Context();
		boolean external = false;
		String nameLiteral ;
		String paramName;
		Object result=null;
		Node sNode;
		jj_consume_token(FUNCTION);
		jj_consume_token(LPAREN);
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case NAME_START:
			nameLiteral = NameLiteral();
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case COLON:
			case CONSTRAINT:
				switch (jj_ntk==-1?jj_ntk():jj_ntk) {
				case COLON:
					jj_consume_token(COLON);
					result = Expr();
					break;
				case CONSTRAINT:
					jj_consume_token(CONSTRAINT);
					result = Constraint();
					break;
				default:
					jj_la1[17] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				break;
			default:
				jj_la1[18] = jj_gen;
			}
			params.put(nameLiteral, result);
			label_4:
			while (true) {
				switch (jj_ntk==-1?jj_ntk():jj_ntk) {
				case COMMA:
					;
					break;
				default:
					jj_la1[19] = jj_gen;
					break label_4;
				}
				jj_consume_token(COMMA);
				paramName = NameLiteral();
				// result is reset so that a parameter without a default does not inherit the
				// previous parameter's value.
				result = null;
				switch (jj_ntk==-1?jj_ntk():jj_ntk) {
				case COLON:
				case CONSTRAINT:
					switch (jj_ntk==-1?jj_ntk():jj_ntk) {
					case COLON:
						jj_consume_token(COLON);
						result = Expr();
						break;
					case CONSTRAINT:
						jj_consume_token(CONSTRAINT);
						result = Constraint();
						break;
					default:
						jj_la1[20] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
					break;
				default:
					jj_la1[21] = jj_gen;
				}
				params.put(paramName, result);
			}
			break;
		default:
			jj_la1[22] = jj_gen;
		}
		jj_consume_token(RPAREN);
		sNode = new Node(Node.Kind.Function, params);
		Context args = new Context();
		for (String p : params.keySet()) args.put(p, null);
		scope.pushArgs(args);
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case EXTERNAL:
			jj_consume_token(EXTERNAL);
			external = true;
			break;
		default:
			jj_la1[23] = jj_gen;
		}
		result = Expr();
		sNode.add(external);	
		sNode.add(result);
		scope.pop();
		return sNode;
	}

	/**
	 * Reads a qualified name and resolves it step by step. While the looked-up value is a Context
	 * and the next two tokens are DOT and NAME_START, it consumes them, pushes that context and looks up
	 * the next part inside it. Example: a.b.c where a and a.b are contexts gives fullName [a, b,
	 * c] with two pushes, both popped before returning. The node is (Qname, fullName, value).
	 */
	public final Node QName(boolean inPath) throws ParseException {
		int nLevels = 0;
		String part;
		String ns;
		List<String> fullName = new ArrayList<String>();
		Node sNode = new Node(Node.Kind.Qname, fullName);
		Object result;
		part = Name(inPath);
		fullName.add(part);
		// The loop stops at the first part that is not a Context, leaving any further separators
		// for PathExpr to handle as path segments.
		for (result = scope.lookup(part, inPath);
				   result != null && result instanceof Context && getToken(1).kind == DOT && getToken(2).kind == NAME_START;
				   result = scope.lookup(ns, true)) {
							jj_consume_token(DOT);
							scope.push((Context)result);
							nLevels++;
							ns = Name(true);
							fullName.add(ns);
		}
		while (nLevels-- > 0) scope.pop();
		// Outside a path the full name is reported through scope.ref, and a value that resolved to
		// a Node is stored as null. Inside a path the value is always the Node.RELATIVE marker.
		if (!inPath) scope.ref(fullName);
		if (inPath) result = Node.RELATIVE; else 
		if (result instanceof Node) result = null;
		sNode.add(result);
		return sNode;
	}

	/**
	 * Joins a multi-token name only as far as the scope allows. The budget is the part count from
	 * nameParts minus the first part already consumed. Example: if the scope answers 3, the budget
	 * is 2, so two more name-part or separator tokens are appended and the loop stops even if more
	 * follow. An answer of 1 or less appends nothing.
	 */
	public final String Name(boolean inPath) throws ParseException {
		String first;
		String result;
		String sep;
		first = NameStart();
		setNameParts(nameParts(first, scope, inPath) - 1);
		result = first;
		label_5:
		while (true) {
			if (jj_2_10(1)) {
				;
			} else {
				break label_5;
			}
			// Both checks use full-length trial scans. Number and name kinds (NamePart) are tried
			// before operator-like kinds (NameSep), and both are allowed only while the budget is
			// positive. The appended text carries the single leading space from tokenValue when
			// the tokens were apart.
			if (jj_2_11(2147483647) && getNameParts() > 0) {
				sep = NamePart();
			} else if (jj_2_12(2147483647) && getNameParts() > 0) {
				sep = NameSep();
			} else {
				jj_consume_token(-1);
				throw new ParseException();
			}
			result += sep;
			decrementNameParts();
		}
		return result;
	}

	/**
	 * Unlike Name, joins every following name-part or separator token without asking the scope. It
	 * is used where a name is declared or written literally: binding names, parameter names,
	 * context keys and named arguments.
	 */
	public final String NameLiteral() throws ParseException {
		String result;
		String part;
		result = NameStart();
		label_6:
		while (true) {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case AND:
			case OR:
			case RETURN:
			case NUMBER:
			case NAME_START:
			case DOT:
			case APOS:
			case PLUS:
			case MINUS:
			case MULT:
			case DIV:
				;
				break;
			default:
				jj_la1[24] = jj_gen;
				break label_6;
			}
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case AND:
			case OR:
			case RETURN:
			case DOT:
			case APOS:
			case PLUS:
			case MINUS:
			case MULT:
			case DIV:
				part = NameSep();
				break;
			case NUMBER:
			case NAME_START:
				part = NamePart();
				break;
			default:
				jj_la1[25] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			result += part;
		}
		return result;
	}

	public final String NameStart() throws ParseException {
		Token t;
		// Every name must start with NAME_START; its image is returned without the leading-space
		// handling that later parts receive.
		t = jj_consume_token(NAME_START);
		return t.image;
	}

	public final String NamePart() throws ParseException {
		Token t;
		String result;
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case NUMBER:
			t = jj_consume_token(NUMBER);
			break;
		case NAME_START:
			t = jj_consume_token(NAME_START);
			break;
		default:
			jj_la1[26] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		result = tokenValue(t);
		// Raises the double-space error for a name part whose token had two or more special tokens
		// before it.
		if (result==null) throw new ParseException("name cannot contain double space");
		return result;
	}

	/**
	 * The Args node gets exactly one child: the accumulator built by Arg. Positional arguments
	 * give a List, named ones a LinkedHashMap in written order, and an empty call gives null.
	 * jj_2_13(1) decides whether any argument starts at all.
	 */
	public final List Args() throws ParseException {
		List<Object> list = null;
		Object args = null;
		jj_consume_token(LPAREN);
		list = new Node(Node.Kind.Args);
		if (jj_2_13(1)) {
			args = Arg(args);
			label_7:
			while (true) {
				switch (jj_ntk==-1?jj_ntk():jj_ntk) {
				case COMMA:
					;
					break;
				default:
					jj_la1[27] = jj_gen;
					break label_7;
				}
				jj_consume_token(COMMA);
				args = Arg(args);
			}
		}
		jj_consume_token(RPAREN);
		list.add(args);
		return list;
	}

	public final Object Arg(Object args) throws ParseException {
		String paramName = null;
		Object arg;
		// A full-length trial scan checks for a NameLiteral followed by COLON; only then is the
		// argument named.
		if (jj_2_14(2147483647)) {
			paramName = NameLiteral();
			jj_consume_token(COLON);
		}
		arg = Expr();
		if (paramName == null) {
			if (args instanceof List<?>) {
				((List<Object>) args).add(arg);
			} else {
				// The first positional argument creates the list. A positional argument after
				// named ones turns the map into a list of its values in insertion order plus the
				// new value, so the names are dropped: named x=1 followed by positional 2 gives
				// [1, 2].
				List<Object> argsList = new ArrayList<Object>();
				if (args != null) argsList.addAll(((Map<String, Object>) args).values());
				argsList.add(arg);
				return argsList;
			}
		} else {
			// The first named argument creates the map; a LinkedHashMap keeps arguments in the
			// order they were written.
			if (args == null) args = new LinkedHashMap<String, Object>();
			if (args instanceof Map<?,?>) {
				((Map<String, Object>) args).put(paramName, arg);
			} else {
				((List<Object>) args).add(arg);      // TODO: does this ever occur?
			}
		}
		return args;
	}

	public final Object Literal() throws ParseException {
		Object result=null;
		// NULL yields a Java null leaf; all other literal kinds go to SimpleLiteral.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case NULL:
			result = NullLiteral();
			break;
		case TRUE:
		case FALSE:
		case NUMBER:
		case STRING_LITERAL:
		case NAME_START:
			result = SimpleLiteral();
			break;
		default:
			jj_la1[28] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		return result;
	}

	public final Object SimpleLiteral() throws ParseException {
		Object result=null;
		// A NAME_START token is read as a name applied to a single string argument; see
		// InvocationWithStringLiteral.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case TRUE:
		case FALSE:
			result = BooleanLiteral();
			break;
		case NUMBER:
			result = NumberLiteral();
			break;
		case STRING_LITERAL:
			result = StringLiteral();
			break;
		case NAME_START:
			result = InvocationWithStringLiteral();
			break;
		default:
			jj_la1[29] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		return result;
	}

	/**
	 * A fresh Context is pushed before the entries are read, so later entries can refer to earlier
	 * ones by name, and it is popped after the closing RBRACE. The node is (Context, params), and
	 * the same Context object is filled in as the entries are parsed.
	 */
	public final Object FeelContext() throws ParseException {
		jj_consume_token(LBRACE);
		Context params = new Context();
		Node sNode = new Node(Node.Kind.Context);
		sNode.add(params);
		scope.push(params);
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case STRING_LITERAL:
		case NAME_START:
			ContextEntry(params);
			label_8:
			while (true) {
				switch (jj_ntk==-1?jj_ntk():jj_ntk) {
				case COMMA:
					;
					break;
				default:
					jj_la1[30] = jj_gen;
					break label_8;
				}
				jj_consume_token(COMMA);
				ContextEntry(params);
			}
			break;
		default:
			jj_la1[31] = jj_gen;
		}
		jj_consume_token(RBRACE);
		scope.pop();
		return sNode;
	}

	public final void ContextEntry(Context params) throws ParseException {
		Object object;
		String key;
		// A key is either a NameLiteral or a string literal with its first and last characters
		// removed.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case NAME_START:
			key = NameLiteral();
			break;
		case STRING_LITERAL:
			key = StringLiteral();
			break;
		default:
			jj_la1[32] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case COLON:
			jj_consume_token(COLON);
			// createEntry runs before the value is parsed, so the key is already present in the
			// pushed context while its own value is being read.
			params.createEntry(key);
			object = Expr();
			params.put(key, object);
			break;
		case CONSTRAINT:
			jj_consume_token(CONSTRAINT);
			params.createEntry(key);
			object = Constraint();
			params.put(key, object);
			break;
		default:
			jj_la1[33] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

	public final List FeelList() throws ParseException {
		Object result;
		List<Object> list = new ArrayList<Object>();
		Node sNode = new Node(Node.Kind.List, list);
		jj_consume_token(LBRACKET);
		// jj_2_15(2) checks whether an element starts before the closing RBRACKET, so an empty list
		// parses to a List node with no elements.
		if (jj_2_15(2)) {
			result = Expr();
			list.add(result);
			label_9:
			while (true) {
				switch (jj_ntk==-1?jj_ntk():jj_ntk) {
				case COMMA:
					;
					break;
				default:
					jj_la1[34] = jj_gen;
					break label_9;
				}
				jj_consume_token(COMMA);
				result = Expr();
				list.add(result);
			}
		}
		jj_consume_token(RBRACKET);
		return sNode;
	}

	public final BigDecimal NumberLiteral() throws ParseException {
		Token t;
		t = jj_consume_token(NUMBER);
		// MathContext.DECIMAL128 keeps 34 significant digits with half-even rounding, so a literal
		// with 40 significant digits is rounded to 34 when parsed.
		return new BigDecimal(t.image, MathContext.DECIMAL128);
	}

	public final String StringLiteral() throws ParseException {
		Token t;
		t = jj_consume_token(STRING_LITERAL);
		// Drops the first and last characters of the token image, so an image of 5 characters
		// yields 3. No escape sequences are processed here.
		return t.image.substring(1, t.image.length()-1);
	}

	public final Boolean BooleanLiteral() throws ParseException {
		boolean result;
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case TRUE:
			jj_consume_token(TRUE);
			result = true;
			break;
		case FALSE:
			jj_consume_token(FALSE);
			result = false;
			break;
		default:
			jj_la1[35] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		return result;
	}

	/**
	 * Produces the same shape a call would have in FilterOrCallExpr, (Invocation, Qname, (Args,
	 * [string])), where the argument is a one-element positional list.
	 */
	public final Node InvocationWithStringLiteral() throws ParseException {
		Node sNode;
		Object arg;
		sNode = QName(false);
		jj_consume_token(LPAREN);
		arg = StringLiteral();
		jj_consume_token(RPAREN);
		List<Object> args = new ArrayList<Object>();
		args.add(arg);
		arg = new Node(Node.Kind.Args, args);
		sNode = new Node(Node.Kind.Invocation, sNode, arg);
		return sNode;
	}

	public final Node NullLiteral() throws ParseException {
		jj_consume_token(NULL);
		// null is returned as the tree leaf, so a null literal shows up as a null child in its
		// parent node.
		return null;
	}

	/**
	 * Returns an empty node of the comparison kind; ComparisonExpr then adds the left and right
	 * operands as its two children.
	 */
	public final Node GeneralComp() throws ParseException {
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case EQ:
			jj_consume_token(EQ);
					return new Node(Node.Kind.Eq);
		case GT:
			jj_consume_token(GT);
					return new Node(Node.Kind.Gt);
		case LT:
			jj_consume_token(LT);
					return new Node(Node.Kind.Lt);
		case LE:
			jj_consume_token(LE);
					return new Node(Node.Kind.Le);
		case GE:
			jj_consume_token(GE);
					return new Node(Node.Kind.Ge);
		case NE:
			jj_consume_token(NE);
					return new Node(Node.Kind.Ne);
		default:
			jj_la1[36] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

	public final Object PositiveUnaryTest() throws ParseException {
		Object sNode;
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case TRUE:
		case FALSE:
		case NUMBER:
		case STRING_LITERAL:
		case NAME_START:
		case LPAREN:
		case LBRACKET:
		case RBRACKET:
		case GT:
		case LT:
		case LE:
		case GE:
			sNode = SimplePositiveUnaryTest();
			break;
		case NULL:
			sNode = NullLiteral();
			break;
		default:
			jj_la1[37] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		return sNode;
	}

	public final Object SimplePositiveUnaryTest() throws ParseException {
		Object sNode;
		Node sStart=null;
		Object sExpr;
		// An optional prefix of GT, LT, LE or GE turns one endpoint into an open-ended range node
		// with that endpoint as its only child. Without a prefix, the endpoint itself is returned.
		// EQ and NE are not accepted as prefixes here.
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case TRUE:
		case FALSE:
		case NUMBER:
		case STRING_LITERAL:
		case NAME_START:
		case GT:
		case LT:
		case LE:
		case GE:
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case GT:
			case LT:
			case LE:
			case GE:
				switch (jj_ntk==-1?jj_ntk():jj_ntk) {
				case GT:
					jj_consume_token(GT);
					sStart = new Node(Node.Kind.RangeExclInf);
					break;
				case LT:
					jj_consume_token(LT);
					sStart = new Node(Node.Kind.RangeInfExcl);
					break;
				case LE:
					jj_consume_token(LE);
					sStart = new Node(Node.Kind.RangeInfIncl);
					break;
				case GE:
					jj_consume_token(GE);
					sStart = new Node(Node.Kind.RangeInclInf);
					break;
				default:
					jj_la1[38] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				break;
			default:
				jj_la1[39] = jj_gen;
			}
			sExpr = Endpoint();
			if (sStart == null) sNode = sExpr;
				else {
					sStart.add(sExpr);
					sNode = sStart;
				}
			break;
		// LPAREN, LBRACKET and RBRACKET start a two-endpoint Interval.
		case LPAREN:
		case LBRACKET:
		case RBRACKET:
			sNode = Interval();
			break;
		default:
			jj_la1[40] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		return sNode;
	}

	public final Node Interval() throws ParseException {
		Token t1,t2;
		Node sNode;
		Object sLow;
		Object sHigh;
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case LPAREN:
			t1 = jj_consume_token(LPAREN);
			break;
		case LBRACKET:
			t1 = jj_consume_token(LBRACKET);
			break;
		case RBRACKET:
			t1 = jj_consume_token(RBRACKET);
			break;
		default:
			jj_la1[41] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		sLow = Endpoint();
		jj_consume_token(RANGE);
		sHigh = Endpoint();
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case RPAREN:
			t2 = jj_consume_token(RPAREN);
			break;
		case LBRACKET:
			t2 = jj_consume_token(LBRACKET);
			break;
		case RBRACKET:
			t2 = jj_consume_token(RBRACKET);
			break;
		default:
			jj_la1[42] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		// Only the images "[" and "]" mean inclusive ends. Any other opening or closing token
		// means exclusive, so an opening RBRACKET with a closing "]" gives RangeExclIncl. The
		// children are the low endpoint, then the high endpoint.
		if (t1.image.equals("[")) {
				if (t2.image.equals("]")) {
					sNode = new Node(Node.Kind.RangeInclIncl);
				}
				else {
					sNode = new Node(Node.Kind.RangeInclExcl);
				}
			} else {
				if (t2.image.equals("]")) {
					sNode = new Node(Node.Kind.RangeExclIncl);
				}
				else {
					sNode = new Node(Node.Kind.RangeExclExcl);
				}
			}
		sNode.add(sLow);
		sNode.add(sHigh);
		return sNode;
	}

	public final Object Endpoint() throws ParseException {
		Object sNode;
		sNode = SimpleValue();
		return sNode;
	}

	public final Object SimpleValue() throws ParseException {
		Object sNode;
		// The full-length trial scan tries SimpleLiteral first, so a name followed by LPAREN, a string
		// and RPAREN becomes an invocation; any other name falls back to QName.
		if (jj_2_16(2147483647)) {
			sNode = SimpleLiteral();
		} else {
			switch (jj_ntk==-1?jj_ntk():jj_ntk) {
			case NAME_START:
				sNode = QName(false);
				break;
			default:
				jj_la1[43] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		return sNode;
	}

	public final List<String> Type() throws ParseException {
		List<String> sNode;
		// Parsed with inPath false, so the type name is reported through scope.ref like any other
		// free name.
		sNode = QName(false);
		return sNode;
	}

    /**
     * The separator kinds include tokens that also serve as operators elsewhere (AND and OR in
     * AndExpr and OrExpr, PLUS and MINUS in AdditiveExpr, MULT and DIV in MultExpr, DOT in PathExpr).
     * Name can therefore absorb an operator token into a name when the scope's part count allows it.
     */
    public final String NameSep() throws ParseException {
        Token op;
        String result;
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case AND:
            op = jj_consume_token(AND);
            break;
        case OR:
            op = jj_consume_token(OR);
            break;
        case RETURN:
            op = jj_consume_token(RETURN);
            break;
        case DOT:
            op = jj_consume_token(DOT);
            break;
        case APOS:
            op = jj_consume_token(APOS);
            break;
        case PLUS:
            op = jj_consume_token(PLUS);
            break;
        case MINUS:
            op = jj_consume_token(MINUS);
            break;
        case MULT:
            op = jj_consume_token(MULT);
            break;
        case DIV:
            op = jj_consume_token(DIV);
            break;
        default:
            jj_la1[44] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
        }
        result = tokenValue(op);
        if (result==null) throw new ParseException("name cannot contain double space");
        return result;
    }

  /**
   * Every jj_2_n wrapper works the same way. It sets the token budget, starts the scan at the
   * current token and runs jj_3_n, which returns true on a mismatch, hence the negation.
   * LookaheadSuccess signals that the budget was used up with all tokens matched. The finally
   * block records the call through jj_save so error reporting can replay it.
   */
  private boolean jj_2_1(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_1(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(0, xla); }
  }

  private boolean jj_2_2(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_2(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(1, xla); }
  }

  private boolean jj_2_3(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_3(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(2, xla); }
  }

  private boolean jj_2_4(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_4(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(3, xla); }
  }

  private boolean jj_2_5(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_5(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(4, xla); }
  }

  private boolean jj_2_6(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_6(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(5, xla); }
  }

  private boolean jj_2_7(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_7(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(6, xla); }
  }

  private boolean jj_2_8(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_8(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(7, xla); }
  }

  private boolean jj_2_9(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_9(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(8, xla); }
  }

  private boolean jj_2_10(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_10(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(9, xla); }
  }

  private boolean jj_2_11(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_11(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(10, xla); }
  }

  private boolean jj_2_12(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_12(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(11, xla); }
  }

  private boolean jj_2_13(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_13(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(12, xla); }
  }

  private boolean jj_2_14(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_14(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(13, xla); }
  }

  private boolean jj_2_15(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_15(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(14, xla); }
  }

  private boolean jj_2_16(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_16(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(15, xla); }
  }

  /**
   * Each jj_3 routine mirrors a grammar method for lookahead only and returns true when the tokens
   * do not match. Before each alternative, jj_scanpos is reset to xsp so every alternative starts
   * scanning from the same token.
   */
  private boolean jj_3R_81() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_89()) {
    jj_scanpos = xsp;
    if (jj_3R_90()) {
    jj_scanpos = xsp;
    if (jj_3R_91()) return true;
    }
    }
    return false;
  }

  private boolean jj_3_6() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_scan_token(MULT)) {
    jj_scanpos = xsp;
    if (jj_scan_token(DIV)) return true;
    }
    if (jj_3R_25()) return true;
    return false;
  }

  private boolean jj_3R_98() {
    if (jj_3R_106()) return true;
    return false;
  }

  /**
   * Repetition pattern: after one required item, optional repeats are tried until one fails, and
   * then the scan position is reset to just before the failed attempt.
   */
  private boolean jj_3R_24() {
    if (jj_3R_25()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_6()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_72() {
    if (jj_3R_84()) return true;
    return false;
  }

  private boolean jj_3R_71() {
    if (jj_3R_83()) return true;
    return false;
  }

  private boolean jj_3R_70() {
    if (jj_3R_82()) return true;
    return false;
  }

  private boolean jj_3_1() {
    if (jj_3R_18()) return true;
    return false;
  }

  private boolean jj_3R_101() {
    if (jj_scan_token(FUNCTION)) return true;
    if (jj_scan_token(LPAREN)) return true;
    return false;
  }

  private boolean jj_3R_48() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_1()) {
    jj_scanpos = xsp;
    if (jj_3R_70()) {
    jj_scanpos = xsp;
    if (jj_3R_71()) {
    jj_scanpos = xsp;
    if (jj_3R_72()) return true;
    }
    }
    }
    return false;
  }

  private boolean jj_3_5() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_scan_token(PLUS)) {
    jj_scanpos = xsp;
    if (jj_scan_token(MINUS)) return true;
    }
    if (jj_3R_24()) return true;
    return false;
  }

  private boolean jj_3_14() {
    if (jj_3R_34()) return true;
    if (jj_scan_token(COLON)) return true;
    return false;
  }

  private boolean jj_3R_96() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_scan_token(LPAREN)) {
    jj_scanpos = xsp;
    if (jj_scan_token(LBRACKET)) {
    jj_scanpos = xsp;
    if (jj_scan_token(RBRACKET)) return true;
    }
    }
    if (jj_3R_98()) return true;
    return false;
  }

  private boolean jj_3R_35() {
    if (jj_3R_48()) return true;
    return false;
  }

  private boolean jj_3R_78() {
    if (jj_3R_79()) return true;
    return false;
  }

  private boolean jj_3R_38() {
    if (jj_3R_24()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_5()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_45() {
    if (jj_3R_34()) return true;
    return false;
  }

  /**
   * Optional pattern: if the optional part fails, the position is reset and the scan continues
   * with the required part.
   */
  private boolean jj_3R_33() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_45()) jj_scanpos = xsp;
    if (jj_3R_35()) return true;
    return false;
  }

  private boolean jj_3R_41() {
    if (jj_scan_token(LPAREN)) return true;
    return false;
  }

  private boolean jj_3R_105() {
    if (jj_scan_token(GE)) return true;
    return false;
  }

  private boolean jj_3R_40() {
    if (jj_3R_59()) return true;
    return false;
  }

  private boolean jj_3R_104() {
    if (jj_scan_token(GT)) return true;
    return false;
  }

  private boolean jj_3R_103() {
    if (jj_scan_token(LE)) return true;
    return false;
  }

  private boolean jj_3R_102() {
    if (jj_scan_token(LT)) return true;
    return false;
  }

  private boolean jj_3R_97() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_102()) {
    jj_scanpos = xsp;
    if (jj_3R_103()) {
    jj_scanpos = xsp;
    if (jj_3R_104()) {
    jj_scanpos = xsp;
    if (jj_3R_105()) return true;
    }
    }
    }
    return false;
  }

  private boolean jj_3R_88() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_97()) jj_scanpos = xsp;
    if (jj_3R_98()) return true;
    return false;
  }

  /**
   * Mirrors the In branch of ComparisonExpr. isPositiveUnaryTest runs with jj_lookingAhead true,
   * so its getToken calls read ahead from the scan position and not from the last consumed token.
   */
  private boolean jj_3R_23() {
    if (jj_scan_token(IN)) return true;
    Token xsp;
    xsp = jj_scanpos;
    jj_lookingAhead = true;
    jj_semLA = isPositiveUnaryTest();
    jj_lookingAhead = false;
    if (!jj_semLA || jj_3R_40()) {
    jj_scanpos = xsp;
    if (jj_3R_41()) return true;
    }
    return false;
  }

  private boolean jj_3R_87() {
    if (jj_3R_96()) return true;
    return false;
  }

  private boolean jj_3_13() {
    if (jj_3R_33()) return true;
    return false;
  }

  private boolean jj_3R_22() {
    if (jj_scan_token(BETWEEN)) return true;
    if (jj_3R_38()) return true;
    return false;
  }

  private boolean jj_3R_112() {
    if (jj_scan_token(LPAREN)) return true;
    return false;
  }

  private boolean jj_3R_80() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_87()) {
    jj_scanpos = xsp;
    if (jj_3R_88()) return true;
    }
    return false;
  }

  private boolean jj_3R_21() {
    if (jj_3R_39()) return true;
    if (jj_3R_38()) return true;
    return false;
  }

  private boolean jj_3_4() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_21()) {
    jj_scanpos = xsp;
    if (jj_3R_22()) {
    jj_scanpos = xsp;
    if (jj_3R_23()) return true;
    }
    }
    return false;
  }

  private boolean jj_3R_67() {
    if (jj_3R_81()) return true;
    return false;
  }

  private boolean jj_3R_66() {
    if (jj_scan_token(LPAREN)) return true;
    if (jj_3R_35()) return true;
    return false;
  }

  private boolean jj_3R_77() {
    if (jj_3R_80()) return true;
    return false;
  }

  private boolean jj_3R_65() {
    if (jj_3R_80()) return true;
    return false;
  }

  private boolean jj_3R_64() {
    if (jj_3R_43()) return true;
    return false;
  }

  private boolean jj_3R_59() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_77()) {
    jj_scanpos = xsp;
    if (jj_3R_78()) return true;
    }
    return false;
  }

  private boolean jj_3R_63() {
    if (jj_3R_79()) return true;
    return false;
  }

  private boolean jj_3R_20() {
    if (jj_3R_38()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_4()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_44() {
    // Mirrors PrimaryExpr in the same order: null, name, the semantic unary-test check, a
    // parenthesized expression, then boxed forms. The order must match, or lookahead and the real
    // parse would choose different branches.
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_63()) {
    jj_scanpos = xsp;
    if (jj_3R_64()) {
    jj_scanpos = xsp;
    jj_lookingAhead = true;
    jj_semLA = isPositiveUnaryTest();
    jj_lookingAhead = false;
    if (!jj_semLA || jj_3R_65()) {
    jj_scanpos = xsp;
    if (jj_3R_66()) {
    jj_scanpos = xsp;
    if (jj_3R_67()) return true;
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_31() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_scan_token(NAME_START)) {
    jj_scanpos = xsp;
    if (jj_scan_token(NUMBER)) return true;
    }
    return false;
  }

  private boolean jj_3R_58() {
    if (jj_scan_token(GE)) return true;
    return false;
  }

  private boolean jj_3R_57() {
    if (jj_scan_token(GT)) return true;
    return false;
  }

  private boolean jj_3R_56() {
    if (jj_scan_token(LE)) return true;
    return false;
  }

  private boolean jj_3R_55() {
    if (jj_scan_token(LT)) return true;
    return false;
  }

  private boolean jj_3R_69() {
    if (jj_3R_32()) return true;
    return false;
  }

  private boolean jj_3R_54() {
    if (jj_scan_token(NE)) return true;
    return false;
  }

  /**
   * Mirrors GeneralComp's six comparison kinds, EQ to NE.
   */
  private boolean jj_3R_39() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_53()) {
    jj_scanpos = xsp;
    if (jj_3R_54()) {
    jj_scanpos = xsp;
    if (jj_3R_55()) {
    jj_scanpos = xsp;
    if (jj_3R_56()) {
    jj_scanpos = xsp;
    if (jj_3R_57()) {
    jj_scanpos = xsp;
    if (jj_3R_58()) return true;
    }
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_53() {
    if (jj_scan_token(EQ)) return true;
    return false;
  }

  private boolean jj_3R_111() {
    if (jj_scan_token(LBRACKET)) return true;
    return false;
  }

  private boolean jj_3R_79() {
    if (jj_scan_token(NULL)) return true;
    return false;
  }

  private boolean jj_3R_46() {
    if (jj_scan_token(NAME_START)) return true;
    return false;
  }

  private boolean jj_3R_110() {
    if (jj_3R_112()) return true;
    return false;
  }

  private boolean jj_3R_109() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_110()) {
    jj_scanpos = xsp;
    if (jj_3R_111()) return true;
    }
    return false;
  }

  private boolean jj_3R_68() {
    if (jj_3R_31()) return true;
    return false;
  }

  private boolean jj_3R_47() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_68()) {
    jj_scanpos = xsp;
    if (jj_3R_69()) return true;
    }
    return false;
  }

  private boolean jj_3R_94() {
    if (jj_scan_token(EVERY)) return true;
    return false;
  }

  private boolean jj_3_3() {
    if (jj_scan_token(AND)) return true;
    if (jj_3R_20()) return true;
    return false;
  }

  private boolean jj_3R_28() {
    if (jj_3R_44()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_109()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Mirrors InvocationWithStringLiteral: a qualified name, LPAREN, a STRING_LITERAL and RPAREN.
   */
  private boolean jj_3R_76() {
    if (jj_3R_43()) return true;
    if (jj_scan_token(LPAREN)) return true;
    if (jj_3R_74()) return true;
    if (jj_scan_token(RPAREN)) return true;
    return false;
  }

  /**
   * Mirrors NameLiteral: NAME_START followed by any number of name-part or separator tokens, with no
   * scope budget.
   */
  private boolean jj_3R_34() {
    if (jj_3R_46()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_47()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_19() {
    if (jj_3R_20()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_3()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3_12() {
    if (jj_3R_32()) return true;
    return false;
  }

  private boolean jj_3_11() {
    if (jj_3R_31()) return true;
    return false;
  }

  private boolean jj_3R_86() {
    if (jj_scan_token(FALSE)) return true;
    return false;
  }

  private boolean jj_3R_85() {
    if (jj_scan_token(TRUE)) return true;
    return false;
  }

  private boolean jj_3R_75() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_85()) {
    jj_scanpos = xsp;
    if (jj_3R_86()) return true;
    }
    return false;
  }

  private boolean jj_3R_30() {
    if (jj_3R_32()) return true;
    return false;
  }

  private boolean jj_3R_29() {
    if (jj_3R_31()) return true;
    return false;
  }

  /**
   * Mirrors one step of Name's loop. getNameParts() > 0 is checked as a semantic condition before
   * each alternative, so the trial scan stops joining tokens exactly where the real loop would.
   */
  private boolean jj_3_10() {
    Token xsp;
    xsp = jj_scanpos;
    jj_lookingAhead = true;
    jj_semLA = getNameParts() > 0;
    jj_lookingAhead = false;
    if (!jj_semLA || jj_3R_29()) {
    jj_scanpos = xsp;
    jj_lookingAhead = true;
    jj_semLA = getNameParts() > 0;
    jj_lookingAhead = false;
    if (!jj_semLA || jj_3R_30()) return true;
    }
    return false;
  }

  private boolean jj_3_2() {
    if (jj_scan_token(OR)) return true;
    if (jj_3R_19()) return true;
    return false;
  }

  private boolean jj_3R_74() {
    if (jj_scan_token(STRING_LITERAL)) return true;
    return false;
  }

  private boolean jj_3R_18() {
    if (jj_3R_19()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_2()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3_9() {
    if (jj_scan_token(DOT)) return true;
    if (jj_3R_28()) return true;
    return false;
  }

  /**
   * Mirrors Name: NAME_START followed by the budget-limited continuation tokens of jj_3_10.
   */
  private boolean jj_3R_62() {
    if (jj_3R_46()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_10()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_73() {
    if (jj_scan_token(NUMBER)) return true;
    return false;
  }

  private boolean jj_3R_93() {
    if (jj_scan_token(SOME)) return true;
    return false;
  }

  private boolean jj_3R_84() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_93()) {
    jj_scanpos = xsp;
    if (jj_3R_94()) return true;
    }
    if (jj_3R_92()) return true;
    return false;
  }

  private boolean jj_3R_61() {
    if (jj_3R_28()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_9()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_36() {
    if (jj_scan_token(COMMA)) return true;
    return false;
  }

  private boolean jj_3R_116() {
    if (jj_3R_74()) return true;
    return false;
  }

  private boolean jj_3_15() {
    if (jj_3R_35()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_36()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_60() {
    if (jj_scan_token(MINUS)) return true;
    return false;
  }

  private boolean jj_3R_100() {
    if (jj_scan_token(LBRACKET)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_15()) jj_scanpos = xsp;
    if (jj_scan_token(RBRACKET)) return true;
    return false;
  }

  private boolean jj_3R_83() {
    if (jj_scan_token(IF)) return true;
    if (jj_3R_35()) return true;
    return false;
  }

  private boolean jj_3R_42() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_60()) jj_scanpos = xsp;
    if (jj_3R_61()) return true;
    return false;
  }

  private boolean jj_3R_95() {
    if (jj_scan_token(DOT)) return true;
    if (jj_3R_62()) return true;
    return false;
  }

  private boolean jj_3R_115() {
    if (jj_3R_34()) return true;
    return false;
  }

  private boolean jj_3R_114() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_115()) {
    jj_scanpos = xsp;
    if (jj_3R_116()) return true;
    }
    return false;
  }

  private boolean jj_3_8() {
    if (jj_scan_token(INSTANCE_OF)) return true;
    if (jj_3R_27()) return true;
    return false;
  }

  /**
   * Mirrors NameSep's nine separator kinds; the order of alternatives does not matter because each
   * is a single token.
   */
  private boolean jj_3R_32() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_scan_token(DOT)) {
    jj_scanpos = xsp;
    if (jj_scan_token(DIV)) {
    jj_scanpos = xsp;
    if (jj_scan_token(MINUS)) {
    jj_scanpos = xsp;
    if (jj_scan_token(APOS)) {
    jj_scanpos = xsp;
    if (jj_scan_token(PLUS)) {
    jj_scanpos = xsp;
    if (jj_scan_token(MULT)) {
    jj_scanpos = xsp;
    if (jj_scan_token(AND)) {
    jj_scanpos = xsp;
    if (jj_scan_token(OR)) {
    jj_scanpos = xsp;
    if (jj_scan_token(RETURN)) return true;
    }
    }
    }
    }
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_92() {
    if (jj_3R_34()) return true;
    return false;
  }

  private boolean jj_3R_113() {
    if (jj_3R_114()) return true;
    return false;
  }

  private boolean jj_3R_26() {
    if (jj_3R_42()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_8()) jj_scanpos = xsp;
    return false;
  }

  /**
   * Mirrors QName but without the scope check, so during lookahead any DOT followed by a name is
   * accepted, while the real QName stops at the first part that is not a Context.
   */
  private boolean jj_3R_43() {
    if (jj_3R_62()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_95()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_27() {
    if (jj_3R_43()) return true;
    return false;
  }

  private boolean jj_3_16() {
    if (jj_3R_37()) return true;
    return false;
  }

  private boolean jj_3R_99() {
    if (jj_scan_token(LBRACE)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_113()) jj_scanpos = xsp;
    if (jj_scan_token(RBRACE)) return true;
    return false;
  }

  private boolean jj_3_7() {
    if (jj_scan_token(POWER)) return true;
    if (jj_3R_26()) return true;
    return false;
  }

  private boolean jj_3R_108() {
    if (jj_3R_43()) return true;
    return false;
  }

  private boolean jj_3R_82() {
    if (jj_scan_token(FOR)) return true;
    if (jj_3R_92()) return true;
    return false;
  }

  private boolean jj_3R_25() {
    if (jj_3R_26()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_7()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_52() {
    if (jj_3R_76()) return true;
    return false;
  }

  private boolean jj_3R_107() {
    if (jj_3R_37()) return true;
    return false;
  }

  private boolean jj_3R_51() {
    if (jj_3R_75()) return true;
    return false;
  }

  private boolean jj_3R_50() {
    if (jj_3R_74()) return true;
    return false;
  }

  private boolean jj_3R_49() {
    if (jj_3R_73()) return true;
    return false;
  }

  private boolean jj_3R_106() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_107()) {
    jj_scanpos = xsp;
    if (jj_3R_108()) return true;
    }
    return false;
  }

  private boolean jj_3R_91() {
    if (jj_3R_101()) return true;
    return false;
  }

  private boolean jj_3R_90() {
    if (jj_3R_100()) return true;
    return false;
  }

  /**
   * Mirrors SimpleLiteral: number, string, boolean, or a name applied to a string.
   */
  private boolean jj_3R_37() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_49()) {
    jj_scanpos = xsp;
    if (jj_3R_50()) {
    jj_scanpos = xsp;
    if (jj_3R_51()) {
    jj_scanpos = xsp;
    if (jj_3R_52()) return true;
    }
    }
    }
    return false;
  }

  private boolean jj_3R_89() {
    if (jj_3R_99()) return true;
    return false;
  }

  /** Generated Token Manager. */
  public FEELParserTokenManager token_source;
  JavaCharStream jj_input_stream;
  /** Current token. */
  public Token token;
  /** Next token. */
  public Token jj_nt;
  /**
   * Kind of token.next, or -1 when it has not been read since the last consume; every consume
   * resets it.
   */
  private int jj_ntk;
  /**
   * jj_scanpos is the trial-scan cursor. jj_lastpos is the furthest token reached in the current
   * lookahead, and the budget is lowered only when the scan moves past it.
   */
  private Token jj_scanpos, jj_lastpos;
  /**
   * Tokens left in the current lookahead budget; running out while everything has matched ends the
   * scan as a success.
   */
  private int jj_la;
  /** Whether we are looking ahead. */
  private boolean jj_lookingAhead = false;
  /**
   * Result of the latest semantic check during a trial scan, evaluated with jj_lookingAhead set.
   */
  private boolean jj_semLA;
  /**
   * Counts consumed tokens. A choice point whose jj_la1 entry equals it failed at the current
   * position, and JJCalls use it to tell stale records from live ones.
   */
  private int jj_gen;
  /**
   * One slot per choice point (45 in all); each holds the jj_gen value at which that point last
   * found no matching alternative.
   */
  private final int[] jj_la1 = new int[45];
  /**
   * Bit j of entry i in jj_la1_0, jj_la1_1 and jj_la1_2 marks token kind j, 32+j and 64+j
   * respectively as acceptable at choice point i; each table has 45 entries, matching jj_la1.
   */
  static private int[] jj_la1_0;
  static private int[] jj_la1_1;
  static private int[] jj_la1_2;
  static {
      jj_la1_0();
      jj_la1_1();
      jj_la1_2();
   }
   private static void jj_la1_0() {
      jj_la1_0 = new int[] {0x94000000,0x0,0x0,0x80000000,0x0,0x0,0x600000,0x0,0x0,0x0,0x0,0x0,0x40000,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0xb000000,0xb000000,0x0,0x0,0x1c0000,0x180000,0x0,0x0,0x0,0x0,0x0,0x180000,0x0,0x1c0000,0x0,0x0,0x180000,0x0,0x0,0x0,0xb000000,};
   }
   private static void jj_la1_1() {
      jj_la1_1 = new int[] {0x1,0x14004,0x40000,0x1,0x40000,0x1000,0x3f000000,0xc0000000,0x0,0x80000000,0x5000,0x5000,0x200,0x15004,0x40000,0x1200,0x0,0x600000,0x600000,0x40000,0x600000,0x600000,0x200,0x8,0xc0880210,0xc0880210,0x210,0x40000,0x290,0x290,0x40000,0x280,0x280,0x600000,0x40000,0x0,0x3f000000,0x1e00d290,0x1e000000,0x1e000000,0x1e00d290,0xd000,0xe000,0x200,0xc0880000,};
   }
   private static void jj_la1_2() {
      jj_la1_2 = new int[] {0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x6,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x2,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x6,0x6,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x6,};
   }
  /**
   * One chain per trial-scan site, 16 in all, indexed as in jj_save and jj_rescan_token.
   */
  private final JJCalls[] jj_2_rtns = new JJCalls[16];
  /**
   * True only while jj_rescan_token replays lookaheads; it makes jj_scan_token record tokens for
   * the error message.
   */
  private boolean jj_rescan = false;
  /**
   * Counts successful consumes, so stale JJCalls are pruned once every 100 of them.
   */
  private int jj_gc = 0;

  /** Constructor with InputStream. */
  public FEELParser(InputStream stream) {
     this(stream, null);
  }
  /** Constructor with InputStream and supplied encoding */
  public FEELParser(InputStream stream, String encoding) {
    // A null encoding is passed on to JavaCharStream; an unsupported encoding is rethrown
    // unchecked, so this constructor declares no checked exception. Lines and columns start at 1.
    try { jj_input_stream = new JavaCharStream(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source = new FEELParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    // Every constructor and ReInit sets all choice points to -1, which never equals a jj_gen
    // value, so no stale expectations show up in the first error.
    for (int i = 0; i < 45; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(InputStream stream) {
     ReInit(stream, null);
  }
  /** Reinitialise. */
  public void ReInit(InputStream stream, String encoding) {
    // ReInit resets the token chain and lookahead records for reuse on new input; the scope and
    // the name budget keep their values until parseExpression and Name set them again.
    try { jj_input_stream.ReInit(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 45; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor. */
  public FEELParser(Reader stream) {
    jj_input_stream = new JavaCharStream(stream, 1, 1);
    token_source = new FEELParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 45; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 45; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor with generated Token Manager. */
  public FEELParser(FEELParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 45; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(FEELParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 45; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Moves to the next token, reusing one already in the chain from lookahead or fetching a new
   * one. On a match it advances jj_gen and returns the token. On a mismatch it restores the
   * previous token and throws with the expected kind. Example: on the 101st successful consume,
   * every JJCalls record older than jj_gen loses its first token and the counter restarts.
   */
  private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      if (++jj_gc > 100) {
        jj_gc = 0;
        for (int i = 0; i < jj_2_rtns.length; i++) {
          JJCalls c = jj_2_rtns[i];
          while (c != null) {
            if (c.gen < jj_gen) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  @SuppressWarnings("serial")
  static private final class LookaheadSuccess extends java.lang.Error { }
  /**
   * One preallocated instance is reused for every lookahead success; because it is an Error, it
   * passes through grammar methods that declare only ParseException and is caught in the jj_2
   * wrappers and jj_rescan_token.
   */
  final private LookaheadSuccess jj_ls = new LookaheadSuccess();
  /**
   * Moves the scan cursor one token, fetching a new one when it is at the furthest token so far,
   * and returns true on a mismatch. Example with jj_2_2(2): the budget goes from 2 to 1 on the
   * operator and to 0 on the next token; a match there throws jj_ls, so the lookahead succeeds
   * without scanning the whole AndExpr.
   */
  private boolean jj_scan_token(int kind) {
    if (jj_scanpos == jj_lastpos) {
      jj_la--;
      if (jj_scanpos.next == null) {
        jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
      } else {
        jj_lastpos = jj_scanpos = jj_scanpos.next;
      }
    } else {
      jj_scanpos = jj_scanpos.next;
    }
    if (jj_rescan) {
      int i = 0; Token tok = token;
      while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
      if (tok != null) jj_add_error_token(kind, i);
    }
    if (jj_scanpos.kind != kind) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) throw jj_ls;
    return false;
  }


/** Get the next Token. */
  public final Token getNextToken() {
    // Public advance that skips the kind check; it still clears the cached next kind and bumps
    // jj_gen so error bookkeeping stays in step.
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

/** Get the specific Token. */
  public final Token getToken(int index) {
    // Index 0 is the base token itself and 1 the next one. During lookahead the base is the scan
    // cursor, which lets isPositiveUnaryTest and nameParts peek correctly in both modes. Missing
    // tokens are fetched and linked into the chain.
    Token t = jj_lookingAhead ? jj_scanpos : token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Reads the kind of the token after token, fetching and linking it if absent, and caches it in
   * jj_ntk.
   */
  private int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private List<int[]> jj_expentries = new ArrayList<int[]>();
  private int[] jj_expentry;
  private int jj_kind = -1;
  /**
   * Holds the kinds seen along the current replayed lookahead; positions of 100 or more are
   * ignored.
   */
  private int[] jj_lasttokens = new int[100];
  private int jj_endpos;

  private void jj_add_error_token(int kind, int pos) {
    if (pos >= 100) return;
    if (pos == jj_endpos + 1) {
      jj_lasttokens[jj_endpos++] = kind;
    } else if (jj_endpos != 0) {
      jj_expentry = new int[jj_endpos];
      for (int i = 0; i < jj_endpos; i++) {
        jj_expentry[i] = jj_lasttokens[i];
      }
      for (int[] oldentry : jj_expentries) {
        if (oldentry.length == jj_expentry.length) {
          boolean isMatched = true;
          for (int i = 0; i < jj_expentry.length; i++) {
            if (oldentry[i] != jj_expentry[i]) {
              isMatched = false;
              break;
            }
          }
          if (isMatched) {
            jj_expentries.add(jj_expentry);
            break;
          }
        }
      }
      if (pos != 0) {
        jj_lasttokens[(jj_endpos = pos) - 1] = kind;
      }
    }
  }

  /** Generate ParseException. */
  public ParseException generateParseException() {
    // Gathers the expected kinds: the kind a failed consume wanted, plus, for each choice point
    // whose jj_la1 equals jj_gen, every bit set in its masks. Example: if jj_la1[7] equals jj_gen,
    // each set bit j in jj_la1_1[7] adds kind 32+j. 68 is the number of token kinds the three
    // masks cover. It then replays recorded lookaheads to add multi-token sequences.
    jj_expentries.clear();
    boolean[] la1tokens = new boolean[68];
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 45; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
          if ((jj_la1_2[i] & (1<<j)) != 0) {
            la1tokens[64+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 68; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.add(jj_expentry);
      }
    }
    jj_endpos = 0;
    jj_rescan_token();
    jj_add_error_token(0, 0);
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = jj_expentries.get(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  /** Enable tracing. */
  final public void enable_tracing() {
  }

  /** Disable tracing. */
  final public void disable_tracing() {
  }

  /**
   * Replays each recorded lookahead whose gen lies beyond jj_gen from its saved start token and
   * budget, with jj_rescan on so scanned tokens are recorded; the success Error is swallowed
   * because only the recording matters.
   */
  private void jj_rescan_token() {
    jj_rescan = true;
    for (int i = 0; i < 16; i++) {
    try {
      JJCalls p = jj_2_rtns[i];
      do {
        if (p.gen > jj_gen) {
          jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
          switch (i) {
            case 0: jj_3_1(); break;
            case 1: jj_3_2(); break;
            case 2: jj_3_3(); break;
            case 3: jj_3_4(); break;
            case 4: jj_3_5(); break;
            case 5: jj_3_6(); break;
            case 6: jj_3_7(); break;
            case 7: jj_3_8(); break;
            case 8: jj_3_9(); break;
            case 9: jj_3_10(); break;
            case 10: jj_3_11(); break;
            case 11: jj_3_12(); break;
            case 12: jj_3_13(); break;
            case 13: jj_3_14(); break;
            case 14: jj_3_15(); break;
            case 15: jj_3_16(); break;
          }
        }
        p = p.next;
      } while (p != null);
      } catch(LookaheadSuccess ls) { }
    }
    jj_rescan = false;
  }

  /**
   * Reuses the first record in the site's chain that is no longer live (gen not above jj_gen), or
   * appends a new one. gen is set to jj_gen plus the tokens the scan actually used: with a budget
   * of 2 fully used, jj_la is 0 and gen becomes jj_gen + 2.
   */
  private void jj_save(int index, int xla) {
    JJCalls p = jj_2_rtns[index];
    while (p.gen > jj_gen) {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
      p = p.next;
    }
    p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

  /**
   * Record of one trial scan: the jj_gen limit up to which it is still relevant, its start token,
   * its lookahead size, and the next record at the same site.
   */
  static final class JJCalls {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }

}

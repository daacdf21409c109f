/*
 * Evaluates FEEL expression trees made of Node objects into values. Separately, it infers a
 * Constraint type for the same trees, and it records each problem as an Issue instead of stopping.
 * interpret and validate switch over the same node kinds and recurse into children. Operators go
 * to op_* helpers, which follow three-valued logic: a null or incomparable operand gives null
 * rather than false. Both walks share one Scope: name lookups read it, while filters, paths,
 * quantifiers, contexts and function bodies push a Context before evaluating a nested expression
 * and pop it after. Exceptions raised during a walk are caught, recorded and turned into a null
 * result.
 */
package oracle.rules.dmn.feel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * FEEL interpreter.
 */
public class Interpreter {
	/**
	 * The scope stack shared by both walks. Each pushContext must be followed by a popContext, or
	 * later lookups would see stale entries.
	 */
	private Scope scope;
	/**
	 * Problems are appended in the order they are found, one per error call.
	 */
	private List<Issue> issues;

	/**
	 * Records a problem but does not stop the walk. Callers then return null, or NUMBER or BOOLEAN
	 * during validation, so the rest of the tree is still checked.
	 */
	private void error(String description, Object... detail) {
		Issue issue = new Issue(description, detail);
		issues.add(issue);
	}

	/**
	 * Inner, non-static class, so each Issue belongs to an Interpreter instance. detail holds the
	 * extra arguments as passed, such as a qualified name or an exception's text.
	 */
	public class Issue {
		public final String description;
		public final Object[] detail;

		protected Issue(String description, Object... detail) {
			this.description = description;
			this.detail = detail;
		}
	}

	/**
	 * The scope is kept by reference and changes with every push and pop. The issue list starts
	 * empty.
	 */
	public Interpreter(Scope scope) {
		this.scope = scope;
		issues = new ArrayList<Issue>();
	}

	// A map pushes its entries and a constraint its context (or an empty one), so that every
	// popContext has its push; other values become the "item" entry
	private void pushContext(Object v) {
		// A Context is pushed as the same object, so entries put into it later are visible to
		// lookups. Map keys are cast to String.
		Context context = null;
		if (v instanceof Context) {
			context = (Context) v;
		} else if (v instanceof Map<?, ?>) {
			context = new Context();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				context.put((String) e.getKey(), e.getValue());
		} else if (v instanceof Constraint) {
			context = ((Constraint) v).getContext();
			if (context == null)
				context = new Context();
		} else {
			context = new Context();
			context.put("item", v);
		}
		scope.push(context);
	}

	private void popContext() {
		scope.pop();
	}

	/**
	 * Values that are not Nodes are already evaluated and come back unchanged. A Node is
	 * dispatched on its kind, with its operands at positions 1 and up. Any exception, such as a
	 * failed cast on a malformed tree, is recorded by the catch below, and the result is null.
	 */
	public Object interpret(Object value) {
		try {
			if (!(value instanceof Node))
				return value;
			Node node = (Node) value;
			switch (node.getKind()) {
			case Qname: {
				// get(2) decides how the name resolves. null means a scope lookup, RELATIVE means
				// a relative lookup, and anything else is taken as the bound value itself.
				List<String> qname = (List<String>) node.get(1);
				Object source = node.get(2);
				Object v;
				if (source == null) {
					v = scope.lookup(qname, false);
					// A null value is an error only when the scope cannot resolve the name at all,
					// so a name bound to null passes without an issue.
					if (v == null && !scope.canLookup(qname, false)) {
						error("name not found", qname);
					}
					scope.ref(qname);
					// A scope value may itself be an unevaluated Node, so it is interpreted again.
					// A relative lookup below returns its value as found.
					v = interpret(v);
				} else if (source == Node.RELATIVE) {
					v = scope.lookup(qname, true);
				} else {
					v = source;
				}
				return v;
			}
			case Eq: {
				// Comparison with null
				if (isNullLiteral(node.get(2))) {
					return op_isNull(interpret(node.get(1)));
				} else if (isNullLiteral(node.get(1))) {
					return op_isNull(interpret(node.get(2)));
				} else {
					return op_equals(interpret(node.get(1)),
							interpret(node.get(2)));
				}
			}
			case Ne: {
				Boolean res = null;
				// Comparison with null
				if (isNullLiteral(node.get(2))) {
					res = op_isNull(interpret(node.get(1)));
				} else if (isNullLiteral(node.get(1))) {
					res = op_isNull(interpret(node.get(2)));
				} else {
					res = op_equals(interpret(node.get(1)),
							interpret(node.get(2)));
				}
				// Only a definite result is negated. An incomparable or null operand keeps the
				// result null.
				if (res == null)
					return null;
				else
					return !res;
			}
			case Lt:
				// Each ordering operator gives null when an operand is null or the two values
				// cannot be compared; see compare.
				return op_lt(interpret(node.get(1)), interpret(node.get(2)));
			case Le:
				return op_le(interpret(node.get(1)), interpret(node.get(2)));
			case Gt:
				return op_gt(interpret(node.get(1)), interpret(node.get(2)));
			case Ge:
				return op_ge(interpret(node.get(1)), interpret(node.get(2)));
			case Invocation: {
				// The callee is evaluated first. A Builtin receives already evaluated arguments,
				// as a list for positional calls or a map for named ones. An Invocable receives
				// the argument node itself, so interpretBody can bind the arguments to its
				// entries. Any other callee, null included, records "cannot call".
				Object expr = interpret(node.get(1));
				Node args = (Node) node.get(2);
				if (expr != null) {
					if (expr instanceof Builtin) {
						Builtin f = (Builtin) expr;
						Object values = interpretArgs(args);
						if (values instanceof Map<?, ?>) {
							@SuppressWarnings("unchecked")
							Map<String, Object> ctx = (Map<String, Object>) values;
							return f.evaluate(ctx);
						} else {
							@SuppressWarnings("unchecked")
							List<Object> ctx = (List<Object>) values;
							return f.evaluate(ctx);
						}
					} else if (expr instanceof Invocable) {
						return interpretBody((Invocable) expr, args);
					}
				}
				error("cannot call ", node.get(1));
				return null;
			}
			case Between: {
				// The tested value is evaluated once and used for both bounds. When the lower test
				// is false, the upper bound is never evaluated. A null from either comparison
				// fails the unboxing done by &&, and the catch turns that into null with an issue.
				Object expr = interpret(node.get(1));
				return op_ge(expr, interpret(node.get(2)))
						&& op_le(expr, interpret(node.get(3)));
			}
			case Add: {
				// Operators and operands alternate from position 2 on. Any operator other than "-"
				// adds, and the fold runs left to right: 1 - 2 + 3 is (1 - 2) + 3 = 2.
				Object res = interpret(node.get(1));
				for (int i = 2; i < node.size(); i += 2) {
					boolean add = !node.get(i).equals("-");
					Object v = interpret(node.get(i + 1));
					res = op_add(res, v, add);
				}
				return res;
			}
			case Subtract: {
				// Subtract holds a single operand and is the unary minus.
				return op_negate(interpret(node.get(1)));
			}
			case Multiply: {
				// Same layout as Add: "/" divides and any other operator multiplies, folding left
				// to right, so 8 / 2 * 3 = 12.
				Object res = interpret(node.get(1));
				for (int i = 2; i < node.size(); i += 2) {
					boolean mul = !node.get(i).equals("/");
					Object v = interpret(node.get(i + 1));
					res = op_multiply(res, v, mul);
				}
				return res;
			}
			case Power:
				return op_power(interpret(node.get(1)), interpret(node.get(2)));
			case Path: {
				// Each path element is applied to the current result. On a list it is applied to
				// every item, and list results are flattened one level: items {a:[1,2]} and {a:3}
				// give [1,2,3] for ".a".
				Object context = interpret((Node) node.get(1));
				for (int i = 2; i < node.size(); i++) {
					Node path_elem = (Node) node.get(i);
					if (context instanceof List) {
						List<?> list = (List<?>) context;
						List<Object> res = new ArrayList<Object>(list.size());
						for (Object obj : list) {
							Object v = interpretField(obj, path_elem);
							if (v instanceof List)
								res.addAll((List<?>) v);
							else
								res.add(v);
						}
						context = res;
					} else {
						context = interpretField(context, path_elem);
					}
				}
				return context;
			}
			case Filter: {
				// The filter works on a copy, so removing items never changes the source list. A
				// single non-list value is filtered as a one-item list.
				Object xs = interpret(node.get(1));
				List<?> collection;
				if (xs instanceof List) {
					collection = new ArrayList<Object>((List<?>) xs);
				} else {
					List<Object> list = new ArrayList<Object>(1);
					list.add(xs);
					collection = list;
				}
				for (int i = 0; i < collection.size(); i++) {
					// Each item is pushed while the predicate runs. A map or context exposes its
					// entries as names, and any other value is named "item".
					pushContext(collection.get(i));
					Object p = interpret(node.get(2));
					popContext();
					// A number predicate is a 1-based index and returns at once, while the first
					// item is being tested: [10,20,30][2] gives idx 1 and so 20. intValue drops
					// any fraction. An out-of-range index throws, and the catch turns that into
					// null.
					if (p instanceof BigDecimal) {
						int idx = ((BigDecimal) p).intValue() - 1;
						return collection.get(idx);
					} else if (p instanceof Boolean) {
						if (!(Boolean) p) {
							// false and null both drop the item. The i-- keeps the loop at this
							// position, which now holds the next item.
							collection.remove(i--);
						}
					} else {
						if (p == null) {
							collection.remove(i--);
						} else {
							error("unknown filter", p);
							return null;
						}
					}
				}
				// A one-item result is unwrapped, so [1,2,3][item > 2] gives 3 rather than [3]. An
				// empty result stays an empty list.
				if (collection.size() == 1)
					return collection.get(0);
				else
					return collection;
			}
			case Binding: {
				// A binding evaluates to the two-item list [name, value].
				List<Object> binding = new ArrayList<Object>(2);
				binding.add(node.get(1));
				binding.add(interpret(node.get(2)));
				return binding;
			}
			case For: {
				int size = node.size();
				// Children 1 to size-2 are binding nodes, and the last child is the body. All
				// domains are evaluated once, up front. iteration holds one index per binding.
				List<Node> xs = node.subList(1, size - 1);
				List<Binding> bindings = interpretBindings(xs);
				int[] iteration = new int[bindings.size()];
				List<Object> r = new ArrayList<Object>();
				Node body = (Node) node.get(size - 1);
				// Visits every combination in nested order. "for x in [1,2], y in [10,20] return
				// x+y" gives [11,21,12,22].
				while (more(bindings, iteration)) {
					pushContext(bindings, iteration);
					r.add(interpret(body));
					popContext();
					next(bindings, iteration);
				}
				return r;
			}
			case Some: {
				int size = node.size();
				List<Node> xs = node.subList(1, size - 1);
				List<Binding> bindings = interpretBindings(xs);
				int[] iteration = new int[bindings.size()];
				while (more(bindings, iteration)) {
					pushContext(bindings, iteration);
					// The body must yield a Boolean; anything else fails the cast and is caught.
					// Some returns true at the first true result, and both null and false keep it
					// searching. It returns false when nothing matched, including when a domain is
					// empty.
					Boolean r = (Boolean) interpret(node.get(size - 1));
					popContext();
					if (r != null && r)
						return true;
					next(bindings, iteration);
				}
				return false;
			}
			case Every: {
				int size = node.size();
				List<Node> xs = node.subList(1, size - 1);
				List<Binding> bindings = interpretBindings(xs);
				int[] iteration = new int[bindings.size()];
				while (more(bindings, iteration)) {
					pushContext(bindings, iteration);
					Boolean r = (Boolean) interpret(node.get(size - 1));
					popContext();
					// Every stops with false at the first null or false result. With no
					// combinations at all, it returns true.
					if (r == null || !r)
						return false;
					next(bindings, iteration);
				}
				return true;
			}
			case If: {
				Object condition = interpret(node.get(1));
				// Only Boolean true selects the then branch; both null and false take the else
				// branch. A non-Boolean condition fails the cast and is caught.
				if (condition != null && (Boolean) condition) {
					return interpret(node.get(2));
				} else {
					return interpret(node.get(3));
				}
			}
			case In: {
				// The tested value is evaluated once and compared with each listed item in order.
				// A null item means "is null". The result is true at the first match; null if some
				// test was null and none matched; otherwise false.
				Object expr = interpret(node.get(1));
				Boolean res = false;
				for (int i = 2; i < node.size(); i++) {
					Boolean b;
					// Comparison with null
					if (isNullLiteral(node.get(i))) {
						b = op_isNull(expr);
					} else {
						b = op_inRange(expr, interpret(node.get(i)));
					}
					if (b == null)
						res = null;
					else if (b) // exits loop prematurely
						return true;
				}
				return res;
			}
			case And: {
				// A false operand wins over null and stops the loop before later operands are
				// evaluated. true and null gives null. Or mirrors this, with true winning.
				Boolean res = true;
				for (int i = 1; i < node.size(); i++) {
					Boolean b = (Boolean) interpret(node.get(i));
					if (b == null)
						res = null;
					else if (!b)
						return false;
				}
				return res;
			}
			case Or: {
				Boolean res = false;
				for (int i = 1; i < node.size(); i++) {
					Boolean b = (Boolean) interpret(node.get(i));
					if (b == null)
						res = null;
					else if (b)
						return true;
				}
				return res;
			}
			case Context: {
				// Copies the literal context so the tree stays unchanged. The copy is then emptied
				// and refilled in the original order. The copy itself is pushed, so values put
				// into it while refilling are in scope for the entries that follow.
				Context context = new Context((Context) node.get(1));
				@SuppressWarnings("unchecked")
				List<Context.Entry> entries = new ArrayList<Context.Entry>(
						context.getEntries());
				context.clear();
				pushContext(context);
				for (Context.Entry entry : entries) {
					context.createEntry(entry.getKey());
					Object v = interpret(entry.getValue());
					context.put(entry.getKey(), v);
				}
				popContext();
				return context;
			}
			case List: {
				@SuppressWarnings("unchecked")
				List<Object> items = (List<Object>) node
						.get(1);
				// Each item is evaluated in order into a new list.
				List<Object> res = new ArrayList<Object>(items.size());
				for (Object item : items) {
					res.add(interpret(item));
				}
				return res;
			}
			case RangeExclExcl:
			case RangeExclIncl:
			case RangeInclExcl:
			case RangeInclIncl:
			case RangeExclInf:
			case RangeInclInf:
			case RangeInfExcl:
			case RangeInfIncl: {
				// One-sided kinds carry only one endpoint, so upper is null when the node has
				// fewer than three children. Endpoints are evaluated once, when the range is
				// built.
				Object lower = interpret(node.get(1));
				Object upper = node.size() >= 3 ? interpret(node.get(2))
						: null;
				return new Range(node.getKind(), lower, upper);
			}
			case Function: {
				// Position 1 holds the parameters with their defaults, position 2 the external
				// flag, and position 3 the body. An external function evaluates its body to a
				// context describing it. Otherwise the body stays unevaluated, paired with
				// scope.closeIt().
				Context parms = (Context) node.get(1);
				boolean ext = (Boolean) node.get(2);
				Node body = (Node) node.get(3);
				Context f;
				if (ext) {
					f = new ExternalFunction((Context) interpret(body));
				} else {
					f = new Function(body, scope.closeIt());
				}
				// New entries, so that the arguments of a call never change the tree's defaults.
				for (Context.Entry e : parms.getEntries()) {
					f.put(e.getKey(), e.getValue());
				}
				return f;
			}
			case InstanceOf: {
				Object v1 = interpret(node.get(1));
				// The type name is read from its qualified-name node and is never evaluated.
				Node qname = (Node) node.get(2);
				return op_instance_of(v1, qname);
			}
			case Constraint:
				// A Constraint node evaluates to a Constraint that wraps the node itself.
				return new Constraint(value);
			default:
				error("unknown node", node);
			}
			return null;
		} catch (Exception e) {
			error("interpreting " + value, e.toString());
			return null;
		}
	}

	/**
	 * Compares the inferred constraint with the expected one using eq and records an issue on
	 * mismatch. It returns nothing, so it is called only for the issues it records.
	 */
	public void validate(Object value, Constraint type) {
		Constraint c = validate(value);
		if (!c.eq(type))
			error("expected " + type, ", got " + c);
	}

	/**
	 * A Constraint is already a type and passes through. Otherwise the value is interpreted first,
	 * and a non-null result is typed from the value itself. The structural inference below runs
	 * only when interpretation gives null, and issues recorded during interpretation stay in the
	 * list.
	 */
	public Constraint validate(Object value) {
		if (value instanceof Constraint)
			return (Constraint) value;
		Object v = interpret(value);
		if (v != null)
			return new Constraint(v);
		try {
			// Reached with a non-Node only when the value is null, because any other non-Node
			// value was returned above.
			if (!(value instanceof Node))
				return new Constraint(value);
			Node node = (Node) value;
			switch (node.getKind()) {
			case Qname: {
				List<String> qname = (List<String>) node.get(1);
				Object source = node.get(2);
				if (source == null) {
					v = scope.lookup(qname, false);
					if (v == null && !scope.canLookup(qname, false)) {
						error("name not found", qname);
					}
					scope.ref(qname);
				} else if (source == Node.RELATIVE) {
					v = scope.lookup(qname, true);
				} else {
					v = source;
				}
				// The value found is validated recursively, which interprets it first.
				return validate(v);
			}
			case Eq:
			case Ne: {
				// Type-safety check for comparison
				Constraint c1 = validate(node.get(1));
				Constraint c2 = validate(node.get(2));
				if (!c1.eq(c2))
					error("incompatible types", c1.getType(), c2.getType());
				return Constraint.BOOLEAN;
			}
			case Lt:
			case Le:
			case Gt:
			case Ge: {
				// Type-safety check for comparison
				Constraint c1 = validate(node.get(1));
				Constraint c2 = validate(node.get(2));
				if (!c1.lt(c2))
					error("incompatible types", c1.getType(), c2.getType());
				return Constraint.BOOLEAN;
			}
			case Invocation: {
				// The callee's constraint must supply an argument signature through getArgs, and
				// the arguments are checked against it. The callee's constraint is returned as the
				// type of the call.
				Constraint f = validate(node.get(1));
				Context parms = f.getArgs();
				if (parms != null) {
					validateArgs((Node) node.get(2), parms);
					return f;
				}
				error("cannot call ", node.get(1));
				return f;
			}
			case Between: {
				Constraint expr = validate(node.get(1));
				// Type-safety check for between
				Constraint low = validate(node.get(2)), high = validate(node.get(3));
				// Each bound is checked against the tested value with lt.
				if (!low.lt(expr) || !high.lt(expr))
					error("incompatible types", low.getType(), expr.getType(), high.getType());
				return Constraint.BOOLEAN;
			}
			case Add: {
				// Folds the operands left to right, as interpret does, but with the Constraint
				// overloads of the op_* helpers.
				Constraint res = validate(node.get(1));
				for (int i = 2; i < node.size(); i += 2) {
					boolean add = !node.get(i).equals("-");
					Constraint c = validate(node.get(i + 1));
					res = op_add(res, c, add);
				}
				return res;
			}
			case Subtract: {
				return op_negate(validate(node.get(1)));
			}
			case Multiply: {
				Constraint res = validate(node.get(1));
				for (int i = 2; i < node.size(); i += 2) {
					boolean mul = !node.get(i).equals("/");
					Constraint c = validate(node.get(i + 1));
					res = op_multiply(res, c, mul);
				}
				return res;
			}
			case Power:
				return op_power(validate(node.get(1)), validate(node.get(2)));
			case Path: {
				Constraint f = validate((Node) node.get(1));
				for (int i = 2; i < node.size(); i++) {
					Node path_elem = (Node) node.get(i);
					f = validateField(f, path_elem);
				}
				return f;
			}
			case Filter: {
				// A numeric predicate selects one item, so the result is built from expr with the
				// flag false, as a Binding is. A boolean predicate keeps the collection's
				// constraint.
				Constraint expr = validate(node.get(1));
				Constraint pred = validate(node.get(2));
				// Type-safety check for filter
				if (pred.isNumber()) {
					return new Constraint(expr, false);
				} else if (pred.isBoolean()) {
					return expr;
				} else {
					error("unknown filter", pred);
					return expr;
				}
			}
			case Binding:
				return new Constraint(validate(node.get(2)), false);
			case For: {
				int size = node.size();
				List<Node> xs = node.subList(1, size - 1);
				// The body is validated once, with the binding constraints pushed as a map, rather
				// than once per combination.
				Map<String, Constraint> bindings = validateBindings(xs);
				Node body = (Node) node.get(size - 1);
				pushContext(bindings);
				Constraint r = validate(body);
				popContext();
				return r;
			}
			case Some:
			case Every: {
				int size = node.size();
				List<Node> xs = node.subList(1, size - 1);
				Map<String, Constraint> bindings = validateBindings(xs);
				pushContext(bindings);
				// The body of a quantifier must be BOOLEAN.
				validate(node.get(size - 1), Constraint.BOOLEAN);
				popContext();
				return Constraint.BOOLEAN;
			}
			case If: {
				// The condition must be BOOLEAN, and the else branch must equal the then branch's
				// type, which becomes the result.
				validate(node.get(1), Constraint.BOOLEAN);
				Constraint con1 = validate(node.get(2));
				// Type-safety check for if-then-else
				validate(node.get(3), con1);
				return con1;
			}
			case In: {
				Constraint expr = validate(node.get(1));
				for (int i = 2; i < node.size(); i++) {
					// Type-safety check
					op_inRange(expr, validate(node.get(i)));
				}
				return Constraint.BOOLEAN;
			}
			case And:
			case Or:
				for (int i = 1; i < node.size(); i++) {
					// Every operand of And or Or must be BOOLEAN.
					validate(node.get(i), Constraint.BOOLEAN);
				}
				return Constraint.BOOLEAN;
			case Context: {
				Context context = new Context((Context) node.get(1));
				@SuppressWarnings("unchecked")
				List<Context.Entry> entries = new ArrayList<Context.Entry>(
						context.getEntries());
				// Refills the copy in order, as interpret does, but stores constraints, so later
				// entries see the types of earlier ones.
				context.clear();
				pushContext(context);
				for (Context.Entry entry : entries) {
					context.createEntry(entry.getKey());
					Constraint c = validate(entry.getValue());
					context.put(entry.getKey(), c);
				}
				popContext();
				return new Constraint(context, false);
			}
			case List: {
				List<Object> items = (List<Object>) node.get(1);
				// The first item's constraint becomes the element type, and every later item must
				// equal it. An empty list leaves the element type null.
				Constraint type = null;
				for (Object item : items) {
					if (type == null) {
						type = validate(item);
					} else {
						// Type-safety check for list items
						validate(item, type);
					}
				}
				return new Constraint(type, true);
			}
			case RangeExclExcl:
			case RangeExclIncl:
			case RangeInclExcl:
			case RangeInclIncl:
			case RangeExclInf:
			case RangeInclInf:
			case RangeInfExcl:
			case RangeInfIncl: {
				// Endpoints are interpreted as in interpret, and the Range is wrapped as a
				// constraint.
				Object lower = interpret(node.get(1));
				Object upper = node.size() >= 3 ? interpret(node.get(2))
						: null;
				return new Constraint(new Range(node.getKind(), lower, upper),
						false);
			}
			case Function: {
				// parms is a Context, not a Node, so interpret returns it unchanged and it is
				// pushed as the body's scope. An external function is constructed and then
				// discarded, and an exception from it is recorded by the catch. Its result type
				// stays null.
				Context parms = (Context) node.get(1);
				boolean ext = (Boolean) node.get(2);
				Node body = (Node) node.get(3);
				Constraint result = null;
				if (ext) {
					new ExternalFunction((Context) interpret(body));
				} else {
					pushContext(interpret(parms));
					result = validate(body);
					popContext();
				}
				return new Constraint(new Signature(result, parms));
			}
			case InstanceOf: {
				Constraint c1 = validate(node.get(1));
				Node qname = (Node) node.get(2);
				return op_instance_of(c1, qname);
			}
			case Constraint:
				// Not reached in practice: interpret never returns null for a Constraint node, so
				// validate has already returned. With assertions off, control falls through to the
				// "unknown node" issue below.
				assert false;
			}
			error("unknown node", node);
			return null;
		} catch (Exception e) {
			error("validating " + value, e.toString());
			return null;
		}
	}

	/**
	 * Binds arguments into the function's own entries, invokes it, then restores the defaults.
	 * Positional arguments match keys by position, so matching relies on values() and keySet()
	 * following the same order. Example: for f(a,b) with defaults 1 and 2, a call f(5) sets a to
	 * 5, invoke sees a=5 and b=2, and finally restores a to 1. An extra positional argument throws
	 * outside the try, which interpret's catch records.
	 */
	private Object interpretBody(Invocable f, Node body) {
		if (!body.isKind(Node.Kind.Args)) {
			error("expecting arguments");
			return null;
		}
		Object args = body.get(1);
		List<String> qnames = new ArrayList<String>(f.keySet());
		// The entries of f hold the defaults, which they get back after the call; all the
		// arguments are interpreted before any is written, so a call among them sees the defaults.
		Object[] defaults = f.values();
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (args instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> xs = (List<Object>) args;
			for (int i = 0; i < xs.size(); i++) {
				Object v = interpret(xs.get(i));
				values.put(qnames.get(i), v);
			}
		} else if (args instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> ctx = (Map<String, Object>) args;
			for (Map.Entry<String, Object> i : ctx.entrySet()) {
				values.put(i.getKey(), interpret(i.getValue()));
			}
		}
		for (Map.Entry<String, Object> i : values.entrySet()) {
			f.put(i.getKey(), i.getValue());
		}
		try {
			return f.invoke();
		} catch (Exception e) {
			error("invocation", e);
			return null;
		} finally {
			// The restore runs even when invoke fails, so the next call starts from the defaults.
			for (int i = 0; i < qnames.size(); i++) {
				f.put(qnames.get(i), defaults[i]);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Object interpretField(Object obj, Node fn) {
		List<String> qname = (List<String>) fn.get(1);
		Object source = fn.get(2);
		if (source == Node.RELATIVE && qname.size() == 1) {
			if (obj instanceof XMLGregorianCalendar) {
				return Builtin.extract((XMLGregorianCalendar) obj, qname.get(0));
			} else if (obj instanceof Duration) {
				return Builtin.extract((Duration) obj, qname.get(0));
			}
		}
		pushContext(obj);
		Object v = interpret(fn);
		popContext();
		return v;
	}

	/**
	 * Date/time and duration components are typed as NUMBER. Everything else uses the same
	 * push-and-validate pattern as interpretField.
	 */
	private Constraint validateField(Constraint obj, Node fn) {
		List<String> qname = (List<String>) fn.get(1);
		Object source = fn.get(2);
		if (source == Node.RELATIVE && qname.size() == 1) {
			if (obj.isDateAndTime()) {
				// FIXME: add type for fields
				return Constraint.NUMBER;
			} else if (obj.isDuration()) {
				return Constraint.NUMBER;
			}
		}
		pushContext(obj);
		Constraint r = validate(fn);
		popContext();
		return r;
	}

	/**
	 * A call with no arguments gives an immutable empty list. Positional arguments keep their
	 * order in a new list. Named ones go into a HashMap, which does not keep their order.
	 */
	private Object interpretArgs(Node body) {
		if (!body.isKind(Node.Kind.Args)) {
			error("expecting arguments");
			return null;
		}
		Object args = body.get(1);
		if (args == null) {
			return Collections.emptyList();
		}
		if (args instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> xs = (List<Object>) args;
			List<Object> r = new ArrayList<Object>(xs.size());
			for (Object x : xs) {
				r.add(interpret(x));
			}
			return r;
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> xs = (Map<String, Object>) args;
			Map<String, Object> r = new HashMap<String, Object>(xs.size());
			for (Map.Entry<String, Object> i : xs.entrySet()) {
				r.put(i.getKey(), interpret(i.getValue()));
			}
			return r;
		}
	}

	/**
	 * Positional arguments are checked by position against the parameter constraints in f. A count
	 * mismatch is recorded, and the loop still runs over the given arguments. Named arguments are
	 * checked against the parameter with the same key.
	 */
	private void validateArgs(Node args, Context f) {
		if (!args.isKind(Node.Kind.Args)) {
			error("expecting arguments");
			return;
		}
		Object params = args.get(1);
		if (params == null) {
			return;
		}
		if (params instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> xs = (List<Object>) params;
			Object[] ps = f.values();
			if (xs.size() != ps.length) {
				error("wrong number of arguments");
			}
			for (int i = 0; i < xs.size(); i++) {
				validate(xs.get(i), (Constraint) ps[i]);
			}
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> xs = (Map<String, Object>) params;
			for (Map.Entry<String, Object> i : xs.entrySet()) {
				Constraint p = (Constraint) f.get(i.getKey());
				validate(i.getValue(), p);
			}
		}

	}

	@SuppressWarnings("unused")
	private static Object last(List<?> xs) {
		return xs.get(xs.size() - 1);
	}
	@SuppressWarnings("unchecked")
	private static Boolean op_equals(Object v1, Object v2) {
		// Comparison with null yields null
		if(v1==null || v2 == null) return null;
		if (v1 == v2)
			return true;
		else if (v1.equals(v2))
			return true;
		int diff = compare(v1, v2);
		if (diff > 1)
			return null;
		return (diff == 0);
	}

	@SuppressWarnings("unchecked")
	private static int compare(Object v1, Object v2) {
		if (v1 instanceof XMLGregorianCalendar) {
			v1 = ((XMLGregorianCalendar) v1).toGregorianCalendar();
		}
		if (v2 instanceof XMLGregorianCalendar) {
			v2 = ((XMLGregorianCalendar) v2).toGregorianCalendar();
		}
		if (v1.getClass().isAssignableFrom(v2.getClass())) {
			if (v1 instanceof Comparable) {
				return Integer.signum(((Comparable<Object>) v1).compareTo(v2));
			}
		} else if (v2.getClass().isAssignableFrom(v1.getClass())) {
			if (v2 instanceof Comparable) {
				// The operands are reversed here, so the sign is negated back to v1's point of view.
				return -Integer.signum(((Comparable<Object>) v2).compareTo(v1));
			}
		}
		return 2; // marks values that cannot be compared
	}

	private static Boolean op_le(Object v1, Object v2) {
		// Comparison with null
		if(v1==null || v2 == null) return null;
		// Callers treat any diff above 1 as incomparable and return null; the other ordering
		// operators do the same.
		int diff = compare(v1, v2);
		if (diff > 1)
			return null;
		return diff <= 0;
	}

	private static Boolean op_ge(Object v1, Object v2) {
		// Comparison with null
		if(v1==null || v2 == null) return null;
		int diff = compare(v1, v2);
		if (diff > 1)
			return null;
		return diff >= 0;
	}

	private static Boolean op_lt(Object v1, Object v2) {
		// Comparison with null
		if(v1==null || v2 == null) return null;
		int diff = compare(v1, v2);
		if (diff > 1)
			return null;
		return diff < 0;
	}

	private static Boolean op_gt(Object v1, Object v2) {
		// Comparison with null
		if(v1==null || v2 == null) return null;
		int diff = compare(v1, v2);
		if (diff > 1)
			return null;
		return diff > 0;
	}

	private Object op_add(Object v1, Object v2, boolean add) {
		// Concatenation applies when either side is a String and the operator is "+", with null
		// read as empty, so "a" + null gives "a". Numbers use Builtin arithmetic. A date minus a
		// date calls Builtin.subtract with the flag true, and a date plus or minus a duration is
		// handled too. Any other pair, such as null + 1, records an issue and gives null.
		if ((v1 instanceof String || v2 instanceof String) && add) {
			if (v1 == null)
				v1 = "";
			if (v2 == null)
				v2 = "";
			String s1 = v1.toString();
			String s2 = v2.toString();
			return s1 + s2;
		} else if (v1 instanceof BigDecimal && v2 instanceof BigDecimal) {
			return add ? Builtin.add((BigDecimal) v1, (BigDecimal) v2) : Builtin
					.subtract((BigDecimal) v1, (BigDecimal) v2);
		} else if (v1 instanceof XMLGregorianCalendar) {
			if (v2 instanceof XMLGregorianCalendar && !add) {
				return Builtin.subtract((XMLGregorianCalendar) v1,
						(XMLGregorianCalendar) v2, true);
			} else if (v2 instanceof Duration) {
				return add ? Builtin.add((XMLGregorianCalendar) v1,
						(Duration) v2) : Builtin.subtract(
						(XMLGregorianCalendar) v1, (Duration) v2);
			}
		}
		error("cannot " + (add ? "add" : "subtract") + " " + v1 + " and " + v2);
		return null;
	}

	private Constraint op_add(Constraint c1, Constraint c2, boolean add) {
		// Mirrors the value rules on constraints. A failure still returns NUMBER, so inference can
		// go on.
		if ((c1.isString() || c2.isString()) && add) {
			return Constraint.STRING;
		} else if (c1.isNumber() && c2.isNumber()) {
			return Constraint.NUMBER;
		} else if (c1.isDateAndTime()) {
			if (c2.isDateAndTime() && !add) {
				return Constraint.DURATION;
			} else if (c2.isDuration()) {
				return Constraint.DATE_AND_TIME;
			}
		}
		error("cannot " + (add ? "add" : "subtract") + " " + c1 + " and " + c2);
		return Constraint.NUMBER;
	}

	private Object op_negate(Object v) {
		// Only numbers can be negated.
		if (v instanceof BigDecimal) {
			return Builtin.negate((BigDecimal) v);
		} else {
			error("cannot negate " + v);
			return null;
		}
	}

	private Constraint op_negate(Constraint c) {
		if (c.isNumber()) {
			return Constraint.NUMBER;
		}
		error("cannot negate " + c);
		return Constraint.NUMBER;
	}

	private Object op_multiply(Object v1, Object v2, boolean mul) {
		// Allowed pairs are number with number, duration divided by duration, and duration times
		// or divided by a number. A number times a duration matches none of these and is recorded.
		if (v1 instanceof BigDecimal && v2 instanceof BigDecimal) {
			return mul ? Builtin
					.multiply((BigDecimal) v1, (BigDecimal) v2) : Builtin
					.divide((BigDecimal) v1, (BigDecimal) v2);
		} else if (v1 instanceof Duration) {
			if (v2 instanceof Duration && !mul) {
				return Builtin.divide((Duration) v1, (Duration) v2);
			} else if (v2 instanceof BigDecimal) {
				return mul ? Builtin.multiply((Duration) v1,
						(BigDecimal) v2) : Builtin.divide((Duration) v1,
						(BigDecimal) v2);
			}
		}
		error("cannot " + (mul ? "multiply" : "divide") + " " + v1 + " and "
				+ v2);
		return null;
	}

	private Constraint op_multiply(Constraint c1, Constraint c2, boolean mul) {
		if (c1.isNumber() && c2.isNumber()) {
			return Constraint.NUMBER;
		} else if (c1.isDuration()) {
			if (c2.isDuration() && !mul) {
				return Constraint.NUMBER;
			} else if (c2.isNumber()) {
				return Constraint.DURATION;
			}
		}
		error("cannot " + (mul ? "multiply" : "divide") + " " + c1 + " and "
				+ c2);
		return Constraint.NUMBER;
	}

	private Object op_power(Object v1, Object v2) {
		// Both base and exponent must be numbers.
		if (v1 instanceof BigDecimal && v2 instanceof BigDecimal) {
			return Builtin.power((BigDecimal) v1, (BigDecimal) v2);
		} else {
			error("cannot raise " + v1 + " to power " + v2);
			return null;
		}
	}

	private Constraint op_power(Constraint c1, Constraint c2) {
		if (c1.isNumber() && c2.isNumber()) {
			return Constraint.NUMBER;
		} else {
			error("cannot raise " + c1 + " to power " + c2);
			return Constraint.NUMBER;
		}
	}

	/**
	 * A Range is tested with the three-valued comparisons combined by op_and, and one-sided kinds
	 * use endPoints[0] only. So 5 is in [1..5], but not in [1..5). Any other value is tested by
	 * op_equals.
	 */
	static Boolean op_inRange(Object v, Object v1) {
		if (v1 instanceof Range) {
			Range r = (Range) v1;
			switch (r.kind) {
			case RangeExclExcl:
				return op_and(op_gt(v, r.endPoints[0]),
						op_lt(v, r.endPoints[1]));
			case RangeExclIncl:
				return op_and(op_gt(v, r.endPoints[0]),
						op_le(v, r.endPoints[1]));
			case RangeInclExcl:
				return op_and(op_ge(v, r.endPoints[0]),
						op_lt(v, r.endPoints[1]));
			case RangeInclIncl:
				return op_and(op_ge(v, r.endPoints[0]),
						op_le(v, r.endPoints[1]));
			case RangeExclInf:
				return op_gt(v, r.endPoints[0]);
			case RangeInclInf:
				return op_ge(v, r.endPoints[0]);
			case RangeInfExcl:
				return op_lt(v, r.endPoints[0]);
			case RangeInfIncl:
				return op_le(v, r.endPoints[0]);
			default:
				assert false;
				return null;
			}
		} else {
			return op_equals(v, v1);
		}
	}

	private Boolean op_instance_of(Object v, Node typeSpec) {
		assert typeSpec.getKind() == Node.Kind.Qname;
		List<String> qname = (List<String>) typeSpec.get(1);
		// Only single-part type names are recognized. date, time and "date and time" all accept
		// any XMLGregorianCalendar. A null value, an unknown name or a multi-part name gives
		// false.
		if (qname.size() == 1) {
			String q = qname.get(0);
			if (q.equals("string"))
				return v instanceof String;
			if (q.equals("number"))
				return v instanceof BigDecimal;
			if (q.equals("date") || q.equals("date and time")
					|| q.equals("time"))
				return v instanceof XMLGregorianCalendar;
			if (q.equals("duration"))
				return v instanceof Duration;
			if (q.equals("boolean"))
				return v instanceof Boolean;
			if (q.equals("list"))
				return v instanceof List;
			if (q.equals("context"))
				return v instanceof Context;
		}
		return false;
	}

	private Constraint op_instance_of(Constraint v, Node typeSpec) {
		assert typeSpec.getKind() == Node.Kind.Qname;
		List<String> qname = (List<String>) typeSpec.get(1);
		// Records an issue when the inferred type cannot match the name, and the result is BOOLEAN
		// either way. list and context names are not checked here.
		if (qname.size() == 1) {
			String q = qname.get(0);
			if (q.equals("string") && !v.isString() || q.equals("number")
					&& !v.isNumber() || q.equals("date") && !v.isDateAndTime()
					|| q.equals("date and time") && !v.isDateAndTime()
					|| q.equals("time") && !v.isDateAndTime()
					|| q.equals("duration") && !v.isDuration()
					|| q.equals("boolean") && !v.isBoolean()) {
				error(v + " not instance of " + q);
			}
		}
		return Constraint.BOOLEAN;
	}

	/**
	 * True while every binding index is still below its list size; next advances the rightmost
	 * index and carries into the binding on its left, so the loop walks the bindings as nested
	 * iterations and stops after the last combination, or at once when a list is empty.
	 */
	private boolean more(List<Binding> bindings, int[] iteration) {
		for (int i = 0; i < iteration.length; i++) {
			if (iteration[i] >= bindings.get(i).values.size())
				return false;
		}
		return true;
	}

	/**
	 * Increments the rightmost index that stays below its list size; every index to its right is
	 * reset to 0 on the way. The leftmost index is incremented past its size after the last
	 * combination, which ends the walk.
	 */
	private void next(List<Binding> bindings, int[] iteration) {
		for (int i = iteration.length - 1; i >= 0; i--) {
			// With domain sizes [2,3], the indices run [0,0], [0,1], [0,2], [1,0], [1,1], [1,2],
			// then [2,0], which more rejects.
			if (iteration[i] + 1 < bindings.get(i).values.size() || i == 0) {
				iteration[i]++;
				return;
			} else {
				iteration[i] = 0;
			}
		}
	}

	private void pushContext(List<Binding> bindings, int[] iteration) {
		// Builds a fresh context holding each binding's current value, one per combination.
		Context context = new Context();
		for (int i = 0; i < iteration.length; i++) {
			context.put(bindings.get(i).name, bindings.get(i).values
					.get(iteration[i]));
		}
		pushContext(context);
	}

	/**
	 * Three-valued and: false wins, so null and false gives false, and null otherwise stays null.
	 * A true c1 passes c2 through unchanged.
	 */
	private static Boolean op_and(Boolean c1, Boolean c2) {
		if (c1 == null) {
			if (c2 != null && !c2) {
				return false;
			} else {
				return null;
			}
		} else {
			if (c1) {
				return c2;
			} else {
				return false;
			}
		}
	}

	// Comparison with null
	private boolean op_isNull(Object obj1)	{
		return (null==obj1);
	}
	
	/**
	 * Tests the unevaluated child itself. A null child stands for the null literal, unlike
	 * op_isNull, which tests an evaluated value.
	 */
	private boolean isNullLiteral(Object obj1)	{
		return (null == obj1);  
	}
	
	/**
	 * One iteration variable: its name and the values it ranges over.
	 */
	private static class Binding {
		String name;
		List<Object> values;
	}

	/**
	 * Domains are evaluated in order, each in the outer scope, so a domain cannot refer to an
	 * earlier binding's variable. A non-list value, null included, is iterated as a single-item
	 * list, so "for x in 5" runs once.
	 */
	private List<Binding> interpretBindings(List<Node> bindingNodes) {
		List<Binding> bindings = new ArrayList<Binding>(bindingNodes.size());
		for (Node bindingNode : bindingNodes) {
			Binding binding = new Binding();
			bindings.add(binding);
			binding.name = (String) bindingNode.get(1);
			Object v = interpret(bindingNode.get(2));
			binding.values = v instanceof List<?> ? (List<Object>) v
					: Collections.singletonList(v);
		}
		return bindings;
	}

	private Map<String, Constraint> validateBindings(List<Node> bindingNodes) {
		// A LinkedHashMap keeps the binding order, and a repeated name keeps its last constraint.
		// Each name is bound to the constraint of its whole domain expression.
		Map<String, Constraint> bindings = new LinkedHashMap<String, Constraint>(
				bindingNodes.size());
		for (Node bindingNode : bindingNodes) {
			String name = (String) bindingNode.get(1);
			Constraint c = validate(bindingNode.get(2));
			bindings.put(name, c);
		}
		return bindings;
	}

}

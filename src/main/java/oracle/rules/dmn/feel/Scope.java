/*
 * Resolves names for evaluation by searching a stack of nested contexts innermost first, then the
 * global context, then the builtin context. push links each new context to the entry currently
 * being defined, so that entry gets child contexts, and ref records which entries an entry depends
 * on. Every context passed to push is also remembered permanently for getRefs. Visibility is
 * decided by the first name of a path, while the value is found by walking the whole path through
 * nested contexts.
 */
package oracle.rules.dmn.feel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.rules.dmn.feel.Context.Entry;

public class Scope {

  /**
   * Set only through setGlobal, so it is never null once constructed through the public
   * constructor.
   */
  private Context globalContext;
  private Context builtinContext;

  public Scope (Object global) {
    setGlobal(global);
    builtinContext = Builtin.createContext(this);
  }

  private Scope() {}

  /**
   * Innermost context is last; the lookup methods that take a topOnly flag assert it is non-empty.
   */
  private List<Context> contextStack = new ArrayList<Context>();


  /**
   * Only push adds here and nothing removes, so getRefs sees popped contexts too.
   */
  private List<Context> allContexts = new ArrayList<Context>();

  public Context getGlobal () { return globalContext; }

  /**
   * setGlobal
   * @param g Context
   */
  public void setGlobal(Object g) {
    // Any non-Context value, including null, is replaced by an empty Context.
    if (!(g instanceof Context)) {
      g = new Context();
    }
    globalContext = (Context)g;
  }

  public Context getBuiltin () { return builtinContext; }

  /**
   * Unlike push, argument contexts get no parent entry and are not recorded in allContexts.
   */
  public void pushArgs (Context c) { contextStack.add(c); }

  public void push (Context c) {
    Entry prevEntry = getCurrentEntry();
    contextStack.add(c);
    if (prevEntry != null) {
      c.setParentEntry (prevEntry);
      prevEntry.getChildContexts().add(c);
    }
    allContexts.add(c);
  }

  /**
   * The copy shares the same Context objects but has its own stack list, so later pushes and pops
   * on either scope do not affect the other; the builtin context is rebuilt bound to the copy, and
   * allContexts starts empty.
   */
  public Scope closeIt () {
    Scope s = new Scope();
    s.globalContext = globalContext;
    s.builtinContext = Builtin.createContext(s);
    s.contextStack = new ArrayList<Context>(contextStack);
    return s;
  }

  public Context pop() {
    assert !contextStack.isEmpty();
    Context c = contextStack.remove(contextStack.size() - 1);
    // The popped context's own pop is also called, so push and pop calls must stay paired.
    c.pop();
    return c;
  }

  public Context top () { return last(contextStack); }

  /**
   * With topOnly, a name absent from the top context yields null rather than falling through to
   * global or builtin.
   */
  public Object lookup(List<String> names, boolean topOnly) {
    if (_canLookup(names, topOnly))
      return _lookup(names);
    if (topOnly)
      return null;
    if (_canLookup(getGlobal(), names))
      return _lookup(getGlobal(), names);
    // Builtin is the last resort and is not checked for visibility here.
    return _lookup(getBuiltin(), names);
  }

  public Entry getEntry(List<String> names, boolean topOnly) {
    if (_canLookup(names, topOnly))
      return _getEntry(names);
    if (topOnly)
      return null;
    if (_canLookup(getGlobal(), names))
      return _getEntry(getGlobal(), names);
    return _getEntry(getBuiltin(), names);
  }

  /**
   * The innermost context that has a current entry wins.
   */
  public Entry getCurrentEntry () {
    for (int i = contextStack.size() - 1; i >= 0; --i)
      if (contextStack.get(i).getCurrentEntry() != null)
        return contextStack.get(i).getCurrentEntry();
    return null;
  }

  public Object lookup (String n, boolean topOnly) { return lookup(Collections.singletonList(n), topOnly); }

  /**
   * Only the first name is recorded, since the rest of a path names members of that entry's value;
   * returns false when no entry is being defined.
   */
  public boolean ref(List<String> names) {
    List<String> top = names.subList(0, 1);
    if (_canLookup(top, false) || _canLookup(getGlobal(), top))
      return _ref(top);
    return false;
  }

  public boolean canLookup (List<String> names, boolean topOnly) {
    if (_canLookup(names, topOnly))
      return true;
    if (topOnly)
      return false;
    return _canLookup(getGlobal(), names) || _canLookup(getBuiltin(), names);
  }

  public boolean canLookup (String n, boolean topOnly) {
    List<String> names = Collections.singletonList(n);
    if (_canLookup(names, topOnly))
      return true;
    if (topOnly)
      return false;
    return _canLookup(getGlobal(), names) || _canLookup(getBuiltin(), names);
  }

  // returns the largest number of leading names whose concatenation can be looked up, or 0
  public int nameParts (List<String> names, boolean topOnly) {
    int n = names.size();
    while (n > 0 && !canLookup(concat(names, n), topOnly))
      n--;
    return n;
  }

  private Object _lookup (List<String> names) {
    for (int i = contextStack.size() - 1; i >= 0; --i) {
      Context c = contextStack.get(i);
      Object v = _lookup(c, names);
      // A visible entry whose value is null still ends the search, so it shadows same-named
      // entries in outer contexts.
      if (v != null || _canLookup(c, names))
        return v;
    }
    return null;
  }

  private Entry _getEntry (List<String> names) {
    for (int i = contextStack.size() - 1; i >= 0; --i) {
      Context c = contextStack.get(i);
      Entry e = _getEntry(c, names);
      if (e != null || _canLookup(c, names))
        return e;
    }
    return null;
  }

  private boolean _canLookup (List<String> names, boolean topOnly) {
    assert !contextStack.isEmpty();
    if (topOnly) {
      if (_canLookup(last(contextStack), names))
        return true;
    }
    else {
      for (int i = contextStack.size() - 1; i >= 0; --i) {
        Context c = contextStack.get(i);
        if (_canLookup(c, names))
          return true;
      }
    }
    return false;
  }

  private boolean _ref (List<String> names) {
    assert !names.isEmpty();
    Entry curEntry = getCurrentEntry();
    return curEntry != null && curEntry.getRefs().add(_getEntry(names));
  }

  /**
   * Each name but the last must resolve to a Context; for ["a","b"], a non-Context value under "a"
   * makes the result null.
   */
  private Object _lookup(Context c, List<String> names) {
    Object res = null;
    for (String name : names) {
      if (c == null)
        return null;
      res = _lookup(c, name);
      if (res instanceof Context) {
        c = (Context)res;
      }
      else
        c = null;
    }
    return res;
  }

  private Entry _getEntry(Context c, List<String> names) {
    Entry res = null;
    for (String name : names) {
      if (c == null)
        return null;
      res = _getEntry(c, name);
      if (res != null && res.getValue() instanceof Context) {
        c = (Context)res.getValue();
      }
      else
        c = null;
    }
    return res;
  }

  private Object _lookup(Context c, String name) {
    return c.get(name);
  }

  private Entry _getEntry(Context c, String name) {
    return c.getEntry(name);
  }

  /** checks for visibility, not whether null (the name is present in the context) */
  private boolean _canLookup(Context c, String name) {
    if (c == null)
      return false;
    Entry v = c.getEntry(name);
    return v != null && v.isVisible();
  }

  private boolean _canLookup(Context c, List<String> names) {
    return _canLookup(c, names.get(0));
  }

  /**
   * Evaluates the script in this scope and accepts either a Context result or a non-empty list
   * whose first element is a Context.
   */
  public Context getContext(Node script) {
    Object v = new Interpreter(this).interpret(script);
    if (v instanceof Context) {
      return (Context)v;
    }
    else if (v instanceof List) {
      List vl = (List)v;
      if (!vl.isEmpty() && vl.get(0) instanceof Context) {
        return (Context)vl.get(0);
      }
    }
    return null;
  }

  private static <T> T last(List<T> l) {
    return l.isEmpty() ? null : l.get(l.size()-1);
  }

  /**
   * Unions the entries of every context ever pushed, including ones already popped.
   */
  public Set<Entry> getRefs() {
    Set<Entry> res = new HashSet<Entry>();
    for (Context c : allContexts) {
      res.addAll(c.getEntries());
    }
    return res;
  }

  private String concat (List<String> names, int num) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < num; ++i)
      sb.append(names.get(i));
    return sb.toString();
  }
}

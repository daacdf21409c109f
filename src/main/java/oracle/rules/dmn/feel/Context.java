/*
 * An insertion-ordered map from names to Entry objects, so keySet, values and toString follow the
 * order in which keys were first added. Each entry holds a value, a visibility flag, references to
 * other entries, child contexts and a parent entry, and these parents form the tree walked by
 * getQName and getRefs. Entries newly created here get _parentEntry as their parent. createEntry
 * registers a hidden entry and makes it current, put makes an entry visible, and pop clears the
 * current one.
 */
package oracle.rules.dmn.feel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Context 
{
  public int size() {return _context.size();}
  public boolean isEmpty() {return _context.isEmpty();}
  public boolean containsKey(String key) {return _context.containsKey(key);}
  /**
   * Scans every entry linearly, treating a null value as equal to a null argument.
   */
  public boolean containsValue(Object value) 
  {
    for(Entry entry : _context.values())
    {
      if(entry.value == null ? value == null : entry.value.equals(value))
        return true;
    }
    return false;
  }
  public Object get(String key)
  {
    Entry entry = _context.get(key);
    if(entry == null) return null;
    return entry.value;
  }
  
  public Entry getEntry(String key) { return _context.get(key); }
  public Collection<Entry> getEntries() { return _context.values(); }
  /**
   * Throws NullPointerException for an absent key, and returns null while the entry's refs were
   * never created through Entry.getRefs().
   */
  public Collection<Entry> getRefs(String key) { return _context.get(key).refs; }

  public Set<String> keySet()
  {
    return _context.keySet();
  }
  
  /**
   * Values come in keySet() order, so position i matches the i-th key.
   */
  public Object[] values()
  {
    Object[] array = new Object[_context.size()];
    int i = 0;
    for(String key : keySet()) array[i++] = get(key);
    return array;
  }
  
  public Collection<Context> getChildContexts(String key)
  {
    Entry entry = _context.get(key);
    if(entry == null) return null;
    return entry.childContexts;
  }
  
  /**
   * An existing entry is reused, keeping its parent, refs and child contexts, and only its value
   * changes. Only a new key gets _parentEntry as its parent.
   */
  public Entry put(String key, Object value) 
  {
    Entry entry = _context.get(key);
    
    if(entry == null)
      entry = new Entry(key, value, _parentEntry);
    else
      entry.value = value;

    entry.visible = true;
    _context.put(key, entry);
    return entry;
  }
  
  /**
   * Replaces any entry under the same key and returns the previous one, or null, unlike put(key,
   * value), which returns the stored entry.
   */
  public Entry put(Entry entry) 
  {
    entry.visible = true; 
    return _context.put(entry.key, entry); 
  }
  
  /**
   * Reusing an entry hides it again until put is called; the assert checks that it was created
   * under the same parent entry.
   */
  public Entry createEntry(String key)
  {
    _currentEntry = _context.get(key);
    
    if(_currentEntry == null)
      _currentEntry = new Entry(key, null, _parentEntry);
    else
    {
      assert(_currentEntry.parent == _parentEntry);
      _currentEntry.visible = false;
    }

    _context.put(key, _currentEntry);
    return _currentEntry;
  }
  
  public void createEntry(Entry entry) 
  { 
    entry.visible = false;
    _currentEntry = entry;
    _context.put(entry.key, entry); 
  }

  /**
   * Entry objects are shared with the other context, so a later put on a shared key changes the
   * value seen by both.
   */
  public void putAll(Context context)
  {
    _context.putAll(context._context);
  }

  public void clear()
  {
    _context.clear();
  }

  public Context()
  {
    _context = new LinkedHashMap<String, Entry>();
  }
  
  /**
   * A shallow copy: the entries are shared and the current entry is not carried over.
   */
  public Context(Context context)
  {
    _context = new LinkedHashMap<String, Entry>(context._context);
    _parentEntry = context._parentEntry;
  }

  /**
   * Example: entries a=1 and b=null print as {a : 1, b : null}. The trailing ", " is cut only when
   * at least one entry was written, so an empty context prints {}.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append("{");
    
    for(Entry entry : getEntries())
    {
      sb.append(entry.key).append(" : ");
      Object value = entry.value; 
      if(value == null) sb.append("null");
      else sb.append(value.toString());
      if(!entry.childContexts.isEmpty())
        sb.append(entry.childContexts.toString());
      sb.append(", ");
    }
    
    if(sb.length() > 1)
     sb.setLength(sb.length() - 2);
    
    sb.append("}");
    
    return sb.toString();
  }
  
  /**
   * Starts only from entries that have a parent, and gathers each of them together with everything
   * reachable through refs and child contexts.
   */
  public Set<Entry> getRefs()
  {
    Set<Entry> refs = new HashSet<Entry>();
    
    for(Entry entry : getEntries())
    {
      if(entry.parent != null)
        entry.getRefs(true, refs);
    }
    
    return refs;
  }
  
  /**
   * Checks only the direct parent: if c's parent b is absent but its grandparent a is present, c
   * stays in the set.
   */
  public static void removeContainedEntries(Set<Entry> refs)
  {
    Iterator<Entry> iterator = refs.iterator();
    
    while(iterator.hasNext())
    {
      Entry entry = iterator.next();
      
      if(refs.contains(entry.parent))
        iterator.remove();
    }
  }
  
  public Entry getCurrentEntry() { return _currentEntry; }
  public void setParentEntry(Entry parentEntry) { _parentEntry = parentEntry; }
  
  void pop() { _currentEntry = null; }

  private Map<String, Entry> _context;
  
  // Entry most recently created through createEntry().
  private Entry _currentEntry;
  
  // Parent assigned to entries newly created in this context.
  private Entry _parentEntry;
  
  /**
   * A node in the entry tree, whose parent link gives its qualified name and whose refs and child
   * contexts are followed by getRefs.
   */
  public static class Entry
  {
    Entry(String key, Object value, Entry parent)
    {
      this.key = key;
      this.value = value;
      this.parent = parent;
    }
    
    /**
     * Example: c under b under a yields [a, b, c], because the parent's path is inserted ahead of
     * the key.
     */
    public List<String> getQName()
    {
      List<String> qname = new ArrayList<String>(1);
      qname.add(key);
      
      if(parent != null)
        qname.addAll(0, parent.getQName());
      
      return qname;
    }
    
    public Set<Entry> getRefs(boolean removeDups)
    {
      Set<Entry> refs = new HashSet<Entry>();
      getRefs(removeDups, refs);
      return refs;
    }
    
    /**
     * With removeDups true, an entry already in the set stops the walk, which ends cycles. Since
     * recursive calls always pass true, getRefs(false) leaves the start entry out unless a cycle
     * leads back to it.
     */
    private void getRefs(boolean removeDups, Set<Entry> refs)
    {
      if(removeDups && !refs.add(this)) return;
      
      if(this.refs != null)
      {
        for(Entry ref : this.refs)
          ref.getRefs(true, refs);
      }
      
      for(Context context : childContexts)
      {
        for(Entry entry : context.getEntries())
          entry.getRefs(true, refs);
      }
    }
    
    @Override
    public String toString()
    {
      return getQName().toString();
    }

    public String getKey() { return key; }
    public Object getValue() { return value; }
    /**
     * Created on first use so that callers can add references to it.
     */
    public Collection<Entry> getRefs()
    {
      if(refs == null) refs = new HashSet<Entry>();
      return refs;
    }
    public Collection<Context> getChildContexts() { return childContexts; }
    public Entry getParent() { return parent; }
    public boolean isVisible() { return visible; }
    
    private String             key;
    private Object             value;
    private Collection<Entry>  refs;
    /**
     * Starts empty so toString and getRefs can iterate it without a null check.
     */
    private Collection<Context> childContexts = new HashSet<Context>(1);
    private Entry              parent;
    private boolean            visible;
  }
}

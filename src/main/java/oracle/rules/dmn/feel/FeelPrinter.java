package oracle.rules.dmn.feel;

import java.util.ArrayList;
import java.util.List;

/**
 * FEEL language printer for following data structures:
 * 
 * (1) Java primitive objects, list and context objects holding FEEL data.
 * 
 * (2) Node based AST.
 * 
 * Aimed for documentation and testing purposes but also useful for
 * debugging.
 */
public class FeelPrinter
{
  // XML tags.
  private static final String listTag = "list";
  private static final String nameTag = "name";
  private static final String valueTag = "value";
  private static final String itemTag = "item";
  private static final String entryTag = "entry";

  /**
   * Return <code>object</code> as nested element tags (XML).
   * Starts element tree from <code>rootTag</code>.
   * <p>
   * Aimed for representing data as XML.
   * 
   * @param object Top level FEEL object.
   * @param rootTag Tag name which is inserted as a top level tag in result XML
   *     string. Set <code>null</code> if omit the tag.
   * @return XML string describing <code>object</code>.
   */
  public static String xmlData(Object object, String rootTag)
  {
    StringBuilder outputString = new StringBuilder();
    xmlData(object, outputString, 0, rootTag);
    return outputString.toString();
  }

  /**
   * @param object Top level FEEL object.
   * @return String describing FEEL data.
   */
  public static String feelData(Object object)
  {
    StringBuilder outputString = new StringBuilder();
    feelData(object, outputString, 0, false, true);
    return outputString.toString();
  }

  /**
   * Return XML from <code>object</code> which can be a piece of AST
   * or context entry data (result of evaluation). Starts element tree
   * from <code>rootTag</code>.
   * <p>
   * Aimed for representing AST data as XML.
   * 
   * @param object Top level FEEL object.
   * @param rootTag Tag name which is inserted as a top level tag in result XML
   *     string unless it should be taken from some node in AST.
   *     Set <code>null</code> if omit the tag.
   * @return XML string describing <code>object</code>.
   */
  public static String xmlAST(Object object, String rootTag)
  {
    StringBuilder outputString = new StringBuilder();
    xmlAST(object, outputString, 0, rootTag);
    return outputString.toString();
  }

  /**
   * Return FEEL text from <code>object</code> which can be a piece of AST
   * or context entry data (result of evaluation).
   * 
   * @param object Top level FEEL object.
   * @return String describing <code>object</code>.
   */
  public static String feelAST(Object object)
  {
    StringBuilder outputString = new StringBuilder();
    feelData(object, outputString, 0, true, true);
    return outputString.toString();
  }

  /**
   * Append <code>object</code> as nested element tags (XML) in <code>buffer</code>.
   * FEEL atom values appear as elements content. Nodes use their kind as
   * element tag and context entries are written as name-value elements.
   * <p>
   * <code>String</code> values appear without quotes.
   * </p> 
   * @param object Top level FEEL object.
   * @param buffer FEEL data (XML) for <code>object</code> is appended in it.
   * @param nestCount Number of element nests shown with indentation spaces.
   * @param tag Element tag name which can't be fetched from parent context.
   *     Set <code>null</code> to omit the tag.
   */
  private static void xmlAST(Object object, StringBuilder buffer, int nestCount, String tag)
  {
    boolean compositeChild = hasCompositeChild(object, 0); 
    if(object instanceof Node)
    {
      final Node node = (Node)object;
      String tagName = node.getKind().toString();
      
      int end = node.size();
      if(node.isKind(Node.Kind.Qname)) end--;
      List children = node.subList(1, end);
      buffer.append(startTag(tagName));
      
      for(Object child : children)
      {
        if(child == null) continue;
        xmlAST(child, buffer, nestCount+1, null);
      }
      buffer.append(endTag(tagName));
    }
    else if(object instanceof List)
    {
      for(Object item : (List)object)
      {
        if(item == null) continue;
        if(compositeChild)
        {
          buffer.append('\n');
          spaces(buffer, nestCount+1);
        }
        xmlAST(item, buffer, nestCount+1, tag != null ? tag : itemTag);
      }

      if(compositeChild)
      {
        buffer.append('\n');
        spaces(buffer, nestCount);
      }
    }
    else
    {
      if(tag != null) buffer.append(startTag(tag));

      if(object instanceof Context)
      {
        for(Context.Entry entry : ((Context)object).getEntries())
        {
          if(compositeChild)
          {
            buffer.append('\n');
            spaces(buffer, nestCount+1);
          }
          
          buffer.append(startTag(entryTag));
          buffer.append(startTag(nameTag)).append(entry.getKey()).append(endTag(nameTag));
          xmlAST(entry.getValue(), buffer, nestCount+1, valueTag);

          if(compositeChild)
          {
            buffer.append('\n');
            spaces(buffer, nestCount+1);
          }

          buffer.append(endTag(entryTag));
        }

        if(compositeChild)
        {
          buffer.append('\n');
          spaces(buffer, nestCount);
        }
      }
      else buffer.append(String.valueOf(object).replace("&", "&amp;").replace("<", "&lt;"));

      if(tag != null) buffer.append(endTag(tag));
    }
  }

  /**
   * Append list <code>contents</code> as FEEL strings in <code>buffer</code>.
   * 
   * @param contents FEEL object list for displaying.
   * @param buffer List is appended as a <code>String</code>.
   * @param nestCount Number of element nests shown with indentation spaces.
   * @param ast <code>true</code> when data is for AST.
   * @param multiline <code>true</code> to put each item on its own line.
   */
  private static void feelListItems(List contents, StringBuilder buffer, int nestCount, boolean ast, boolean multiline)
  {
    boolean items = false;
    for(Object item : contents)
    {
      if(multiline)
      {
        buffer.append('\n');
        spaces(buffer, nestCount+1);
      }
      feelData(item, buffer, nestCount+1, ast, multiline);
      buffer.append(", ");
      items = true;
    }

    // Remove last separator.
    if(items) buffer.setLength(buffer.length()-2);
    
    if(multiline)
    {
      buffer.append('\n');
      spaces(buffer, nestCount);
    }
  }
  
  /**
   * Append context <code>entries</code> as name-value pairs in <code>buffer</code>.
   * 
   * @param entries FEEL object list for displaying.
   * @param buffer Entries are appended in name-value pairs in it.
   * @param nestCount Number of element nests shown with indentation spaces.
   * @param ast <code>true</code> when data is for AST.
   */
  private static void feelContextEntries(Context entries, StringBuilder buffer,
                                          int nestCount, boolean ast, boolean multiline)
  {
    boolean hasEntries = false;
    for(Context.Entry entry : entries.getEntries())
    {
      String name = entry.getKey();
      boolean composite = multiline && (ast || !name.startsWith("$"));
      
      if(multiline)
      {
        buffer.append('\n');
        spaces(buffer, nestCount+1);
      }
      
      buffer.append(entry.getKey()).append(": ");
      feelData(entry.getValue(), buffer, nestCount+1, ast, composite);
      buffer.append(", ");
      
      hasEntries = true;
    }
    
    // Remove last separator.
    if(hasEntries) buffer.setLength(buffer.length()-2);

    if(multiline)
    {
      buffer.append('\n');
      spaces(buffer, nestCount);
    }
  }

  /**
   * Append <code>object</code> as FEEL strings in <code>buffer</code>.
   * 
   * @param object Java FEEL object.
   * @param buffer FEEL data for <code>object</code> is appended in it.
   * @param nestCount Number of element nests shown with indentation spaces.
   * @param ast <code>true</code> when data is for AST.
   */
  private static void feelData(Object object, StringBuilder buffer,
      int nestCount, boolean ast, boolean multiline)
  {
    boolean compositeChild = hasCompositeChild(object, 0); 
    if(!compositeChild) multiline = false;
    
    if(object instanceof Instance)
    {
      buffer.append(((Instance)object).getName()).append("(");
      feelContextEntries((Instance)object, buffer, nestCount, ast, multiline);
      buffer.append(")");
    }
    else if(object instanceof Function)
    {
      buffer.append("function (");
      List argNames = new ArrayList(((Function)object).keySet());
      feelListItems(argNames, buffer, nestCount, ast, multiline);
      buffer.append(")");
    }
    else if(object instanceof List)
    {
      buffer.append("[");
      feelListItems((List)object, buffer, nestCount, ast, multiline);
      buffer.append("]");
    }
    else if(object instanceof Context)
    {
      buffer.append("{");
      feelContextEntries((Context)object, buffer, nestCount, ast, multiline);
      buffer.append("}");
    }
    else if(object instanceof String)
      buffer.append('\"').append(object).append('\"');
    else buffer.append(object);
  }

  /**
   * Append <code>object</code> as nested element tags (XML) in <code>buffer</code>.
   * FEEL atom values appear as elements content and context entries are put
   * inside element content using entry name in element tag. <code>List</code>
   * items use the tag of the element context which <code>xmlData</code> is
   * called from, otherwise the list is wrapped in a list tag.
   * 
   * @param object Top level FEEL object.
   * @param buffer FEEL data (XML) for <code>object</code> is appended in it.
   * @param nestCount Number of element nests shown with indentation spaces.
   * @param tag Element tag name which can't be fetched from parent context.
   *     Set <code>null</code> if first <code>object</code> comes from scalar-like FEEL
   *     object list (that starts a new list to build) or context (context entry name
   *     is used as tag).
   */
  private static void xmlData(Object object, StringBuilder buffer, int nestCount, String tag)
  {
    boolean compositeChild = hasCompositeChild(object, 0); 
    if(object instanceof List)
    {
      if(tag == null) buffer.append(startTag(listTag));
      for(Object item : (List)object)
      {
        if(item == null) continue;
        if(compositeChild)
        {
          buffer.append('\n');
          spaces(buffer, nestCount+1);
        }
        xmlData(item, buffer, nestCount+1, tag);
      }
      
      if(tag == null)
      {
	    if(compositeChild)
	    {
	      buffer.append('\n');
	      spaces(buffer, nestCount);
	    }
        buffer.append(endTag(listTag));
      }
    }
    else
    {
      if(tag != null) buffer.append(startTag(tag));

      if(object instanceof Context)
      {
        for(Context.Entry entry : ((Context)object).getEntries())
        {
          if(compositeChild)
          {
            buffer.append('\n');
            spaces(buffer, nestCount+1);
          }
          xmlData(entry.getValue(), buffer, nestCount+1, entry.getKey());
        }
        
        if(compositeChild)
        {
          buffer.append('\n');
          spaces(buffer, nestCount);
        }
      }
      else buffer.append(String.valueOf(object).replace("&", "&amp;").replace("<", "&lt;"));

      if(tag != null) buffer.append(endTag(tag));
    }
  }
  
  private static String startTag(String name)
  {
    return "<"+name+">";
  }
  
  private static String endTag(String name)
  {
    return "</"+name+">";
  }
  
  private static void spaces(StringBuilder output, int x)
  {
    for(int i=0; i<x; i++)
      output.append("  ");
  }

  // Context and lists sub-objects can be checked and written
  // in multiple lines if they contain sub-objects.
  private static boolean hasCompositeChild(Object object, int nestCount)
  {
    if(nestCount > 1) return true;
    
    if(object instanceof Context)
    {
      for(Context.Entry entry : ((Context)object).getEntries())
      {
        if(hasCompositeChild(entry.getValue(), nestCount+1))
          return true;
      }
    }
    else if(object instanceof List)
    {
      for(Object item : (List)object)
      {
        if(hasCompositeChild(item, nestCount+1))
          return true;
      }
    }
    
    return false;
  }
}

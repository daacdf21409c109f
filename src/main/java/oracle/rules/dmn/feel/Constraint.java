/*
 * Describes the static type a FEEL expression can take, such as a datatype name, a list of allowed
 * values, a range, a context of sub-expression constraints or a function signature, with a flag
 * marking that a list of such values is expected. The five constants cover the atomic types, and
 * the isX methods test getType() against the same type strings. The Object constructor infers a
 * constraint from a sample value. The copying constructors share the source's field references
 * rather than duplicating them.
 */
package oracle.rules.dmn.feel;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

public class Constraint
{
  /**
   * Each constant has only a datatype name, and many is false.
   */
  public static final Constraint BOOLEAN    = new Constraint("boolean", false); 
  public static final Constraint STRING     = new Constraint("string", false);
  public static final Constraint NUMBER     = new Constraint("number", false);
  public static final Constraint DATE_AND_TIME   = new Constraint("date and time", false);
  public static final Constraint DURATION   = new Constraint("duration", false);

  private String  datatype;

  private Node defaultValue;
  private boolean many;
  
  private Context   context;               //to capture sub-expressions in context
  private List      values;                //to capture values
  private Range     range;                 //to capture range
  private Signature signature;             //to capture functions
  private Object object;

  protected Constraint(String datatype, Node defaultValue)
  {
    this.datatype = datatype;
    this.defaultValue = defaultValue;
  }
  
  protected Constraint(String datatype, boolean many)
  {
    this.datatype = datatype;
    this.many = many;
  }

  protected Constraint(List values, Node defaultValue)
  {
    this.values = values;
    this.defaultValue = defaultValue;
  }
  
  protected Constraint(List values, boolean many)
  {
    this.values = values;
    this.many = many;
  }

  protected Constraint(Range range, Node defaultValue)
  {
    this.range = range;
    this.defaultValue = defaultValue;
  }
  
  protected Constraint(Range range, boolean many)
  {
    this.range = range;
    this.many = many;
  }
  
  protected Constraint(Context context, boolean many)
  {
    this.context = context;
    this.many = many;
  }
  
  protected Constraint(Signature signature)
  {
    // The result's constraint first, since copy would overwrite the signature set before it.
    copy(signature.getResult());
    this.signature = signature;
  }
  
  /**
   * Takes every field of cons and then overrides the list flag, so new Constraint(NUMBER, true)
   * describes a list of numbers.
   */
  protected Constraint(Constraint cons, boolean many)
  {
    copy(cons);
    
    this.many = many;
  }
  
  /**
   * Example: a sample [[5]] holding a BigDecimal unwraps to 5, with many true and datatype
   * "number". An empty list stops the unwrapping and is kept as the object. A value of any type
   * not listed below, such as an Integer, leaves datatype null.
   */
  protected Constraint(Object object)
  {
    // Unwrap nested lists down to their first element.
    while(object instanceof List)
    {
      List values = (List)object;
      if(!values.isEmpty())
      {
        object = values.get(0);
        many = true;
      }
      else
        break;
    }
    
    if(object instanceof Context)
      this.context = (Context)object;
    else
    {
      this.object = object;
      
      if(this.object instanceof BigDecimal)
        datatype = "number";
      else if(this.object instanceof String)
        datatype = "string";
      else if(this.object instanceof Boolean)
        datatype = "boolean";
      else if(this.object instanceof XMLGregorianCalendar)
        datatype = "date and time";
      else if(this.object instanceof Duration)
        datatype = "duration";
    }
  }
  
  /**
   * Copies references only, so the values list, range, context and signature are shared with cons.
   */
  private void copy(Constraint cons)
  {
    this.datatype     = cons.datatype;
    this.defaultValue = cons.defaultValue;
    this.context      = cons.context;
    this.values       = cons.values;
    this.range        = cons.range;
    this.signature    = cons.signature;
    this.object       = cons.object;
    this.many         = cons.many;
  }

  public String getType()
  {
    return datatype;
  }
  
  /**
   * Returns null for any constraint not built from a signature.
   */
  public Context getArgs()
  {
    if(signature !=null)
      return signature.getArgs();
    else
      return null;
  }
  
  public Context getContext()
  {
    return context;
  }

  public boolean lt(Constraint constraint)
  {
    return false;
  }
  
  public boolean eq(Constraint constraint)
  {
    return false;
  }
  
  // A context, list or function constraint has no type, and is none of these.
  public boolean isBoolean() {return "boolean".equals(getType());} 
  public boolean isString()  {return "string".equals(getType());}
  public boolean isNumber()  {return "number".equals(getType());}
  public boolean isDateAndTime(){return "date and time".equals(getType());}
  public boolean isDuration(){return "duration".equals(getType());}
}

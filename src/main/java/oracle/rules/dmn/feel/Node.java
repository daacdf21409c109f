/*
 * An AST node stored as a list whose element 0 is its Kind and whose remaining elements are
 * operands. The constructor adds the kind first, so getKind and isKind read index 0.
 */
package oracle.rules.dmn.feel;

import java.util.ArrayList;

public class Node extends ArrayList
{  
  public Node(Kind kind, Object... data)
  {
    add(kind);

    for(Object item : data)
      add(item);
  }

  public boolean isKind(Kind kind)
  {
    // An identity comparison suffices because Kind values are enum constants.
    return get(0) == kind;
  }

  public Kind getKind()
  {
    return (Kind)get(0);
  }

  public enum Kind
  {
    And,
    Or,
    Add,
    Subtract,
    Power,
    Multiply,
    Divide,
    Invocation,
    Lt,
    Le,
    Eq,
    Ne,
    Gt,
    Ge,
    Between,
    In,
    InstanceOf,
    Path,
    Filter,
    Qname,
    Args,
    RangeInclIncl,
    RangeInclExcl,
    RangeExclIncl,
    RangeExclExcl,
    RangeInfIncl,
    RangeInfExcl,
    RangeInclInf,
    RangeExclInf,
    Context,
    List,
    If,
    For,
    Some,
    Every,
    Binding,
    Function,
    DecisionFunction,
    Decision,
    InputData,
    KnowledgeSource,
    Constraint,
    ConstrainedExpr
  }
  
  public static Object RELATIVE = "relative"; 
}

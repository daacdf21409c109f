package oracle.rules.dmn.feel;

import java.util.ArrayList;
import java.util.List;

public class Function extends Invocable
{
  Function(Node body, Scope scope)
  {
    super();
    _body = body;
    _scope = scope;
  }
  
  public Node getBody() { return _body; }
  public Scope getScope() { return _scope; }
  
  @Override
  Object invoke(Object... args)
  {
    List keys = new ArrayList(keySet());
    // The arguments hold for this call only: the entries get their defaults back after it.
    Object[] defaults = values();
    
    try
    {
      for(int i=0; i<args.length; i++)
        put((String)keys.get(i), args[i]);

      return invoke();
    }
    finally
    {
      for(int i=0; i<keys.size(); i++)
        put((String)keys.get(i), defaults[i]);
    }
  }
  
  @Override
  Object invoke()
  {
    Scope scope = getScope();
    
    // The body is interpreted over a copy of this call's arguments, so that the calls it makes
    // and the functions it returns keep them.
    Context args = new Context();
    for(String key : keySet())
      args.put(key, get(key));
    scope.push(args);
    
    try
    {
      return new Interpreter(getScope()).interpret(getBody());
    }
    finally
    {
      scope.pop();
    }
  }
  
  private Node _body;
  private Scope _scope;
}

/*
 * Binds a FEEL external function to a static Java method through reflection. The body's "java"
 * context names the class and a "method signature" such as max(int, int), and the constructor
 * resolves both once. invoke calls the method with a null receiver. The argument-less form passes
 * the function's own entry values in key order.
 */
package oracle.rules.dmn.feel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExternalFunction extends Invocable
{
  ExternalFunction(Context body) throws ClassNotFoundException, NoSuchMethodException
  {
    super();
    _body = body;
    
    Context javaBody = (Context)body.get("java");
    _class = Class.forName((String)javaBody.get("class"));
    
    String signature = (String)javaBody.get("method signature");
    // The name is the text before the first "(", so "valueOf(double)" gives "valueOf"; without any
    // "(", substring throws.
    String name = name(signature);
    Class[] argTypes = argTypes(signature);
    _method = _class.getMethod(name, argTypes);
  }
  
  public Context getBody() { return _body; }
  
  @Override
  Object invoke(Object... args) throws IllegalAccessException, InvocationTargetException
  {
    return _method.invoke(null, args);
  }
  
  @Override
  Object invoke() throws IllegalAccessException, InvocationTargetException
  {
    return invoke(values());
  }
  
  private String name(String signature)
  {
    return signature.substring(0, signature.indexOf("("));
  }
  
  private Class<?>[] argTypes(String signature) throws ClassNotFoundException
  {
    // Example: "max(int, long)" gives "int, long", then int.class and long.class. Non-primitive
    // types need fully qualified names such as java.lang.String.
    signature = signature.substring(signature.indexOf("(")+1, signature.indexOf(")")).trim();
    // No type names between the parentheses is no argument, and a name may have spaces around it.
    String[] typeNames = signature.isEmpty() ? new String[0] : signature.split(",");
    Class[] argTypes = new Class[typeNames.length];
    
    for(int i=0; i<typeNames.length; i++)
    {
      String typeName = typeNames[i].trim();
      // Class.forName knows no primitive type.
      for(Class primitive : PRIMITIVES)
        if(primitive.getName().equals(typeName))
          argTypes[i] = primitive;
      if(argTypes[i] == null)
        argTypes[i] = Class.forName(typeName);
    }
    
    return argTypes;
  }
  
  private static final Class[] PRIMITIVES = {boolean.class, byte.class, char.class, short.class,
    int.class, long.class, float.class, double.class};

  private Context _body;
  private Class _class;
  private Method _method;
}

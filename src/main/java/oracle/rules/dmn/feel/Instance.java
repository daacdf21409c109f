/*
 * A Context carrying a name, which FeelPrinter prints as name(entries).
 */
package oracle.rules.dmn.feel;

public class Instance extends Context
{
  public Instance(String name)
  {
    super();
    
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }
  
  private String name;
}

package W;

import CI.EF;

import T.TG;

/**
 * Exception messages for pivot table and pivot fields
 */

public class QS extends TG 
{
  /**
   * Constructor
   * 
   * @param ex the exception type
   */
  public QS(EF.EType ex)
  {
    super(ex);
  }

  /**
   * Shared by every EType initializer below; the first one to run loads the class and the rest
   * reuse it.
   */
  static Class resourceClass;

  /**
   * Error - multiple fields not allowed
   */
  public static final EF.EType eNoMultipleFields = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741851);

  /**
   * Error - a field is required
   */
  public static final EF.EType eFieldRequired = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741852);

  /**
   * These codes continue the same numbering and resource class as the constants above.
   */
  public static final EF.EType eCannotGroup = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741855);
  public static final EF.EType eCannotUngroup = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741856);
  public static final EF.EType eCannotShowHideDetail = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741857);
  public static final EF.EType eCannotReorder = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741858);
    
  public static final EF.EType eCannotHide = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741859);

  /**
   * Loads the named class
   * 
   * @param name the class name
   * @return the class
   */
  static Class classFor(String name)
  {
    try
      {
        return Class.forName(name);
      }
    catch (ClassNotFoundException e)
      {
        // A missing resource class is rethrown as an error with the original exception as cause,
        // so class initialization fails loudly instead of leaving null types.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
}

package W;

import app.core.ResourceException;

/**
 * Exception messages for page fields
 */

public class RB extends JC 
{
  /**
   * Constructor
   * 
   * @param et the exception type
   */
  public RB(ResourceException.EType et)
  {
    super(et);
  }

  /**
   * Loaded lazily by the first EType below and reused by the others.
   */
  static Class resourceClass;

  /**
   * Error - generic error
   */
  public static final ResourceException.EType eGeneric = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741832);

  /**
   * Error - cannot move data field to page axis
   */
  public static final ResourceException.EType eCannotMoveDataToPage = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741831);

  /**
   * Error - data field not available
   */
  public static final ResourceException.EType eDataFieldNotAvailable = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741833);

  /**
   * Loads the named class
   * 
   * @param name the class name
   * @return the class
   */
  static Class classFor(String name)
  {
    // A missing class surfaces as NoClassDefFoundError carrying the ClassNotFoundException as its
    // cause.
    try
      {
        return Class.forName(name);
      }
    catch (ClassNotFoundException e)
      {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
}

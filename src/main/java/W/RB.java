package W;

import CI.EF;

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
  public RB(EF.EType et)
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
  public static final EF.EType eGeneric = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741832);

  /**
   * Error - cannot move data field to page axis
   */
  public static final EF.EType eCannotMoveDataToPage = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741831);

  /**
   * Error - data field not available
   */
  public static final EF.EType eDataFieldNotAvailable = new EF.EType(resourceClass == null ? (resourceClass = classFor("W.XJ")) : resourceClass, 1073741833);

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

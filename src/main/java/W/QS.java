/*
 * Defines an exception for pivot table operations and the error types it can be raised with. Each
 * error type pairs the same resource class with its own numeric code. Static initialization runs
 * top to bottom, so the first constant loads the class through classFor and stores it in
 * resourceClass, and each later constant reuses that stored Class.
 */
package W;

import app.core.ResourceException;

import T.SheetException;

/**
 * Exception messages for pivot table and pivot fields
 */

public class QS extends SheetException 
{
  /**
   * Constructor
   * 
   * @param ex the exception type
   */
  public QS(ResourceException.EType ex)
  {
    super(ex);
  }

  /**
   * Holds the result of classFor. It stays null until the first error type constant below is
   * initialized.
   */
  static Class resourceClass;

  /**
   * Error - multiple fields not allowed
   */
  public static final ResourceException.EType eNoMultipleFields = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741851);

  /**
   * Error - a field is required
   */
  public static final ResourceException.EType eFieldRequired = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741852);

  /**
   * These error types use the same cached resource class as the ones above and differ only in
   * their code.
   */
  public static final ResourceException.EType eCannotGroup = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741855);
  public static final ResourceException.EType eCannotUngroup = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741856);
  public static final ResourceException.EType eCannotShowHideDetail = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741857);
  public static final ResourceException.EType eCannotReorder = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741858);
    
  public static final ResourceException.EType eCannotHide = new ResourceException.EType(resourceClass == null ? (resourceClass = classFor("app.pivot.PivotResources")) : resourceClass, 1073741859);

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
        // A missing class is rethrown as an unchecked NoClassDefFoundError with the original
        // exception as its cause. Because the constants call this during static initialization,
        // the failure stops QS from initializing.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }
}

/*
 * Exception for pivot operations whose cause is one of the EType constants below, each pairing the
 * class app.pivot.PivotResources with a numeric id. The first constant to initialize loads that
 * class by name and caches it in resourcesClass, and every later constant reuses the cached class.
 * If the class cannot be found, initialization fails with NoClassDefFoundError.
 */
package W;

import app.core.ResourceException;

import T.RangeException;

/**
* Exception for pivot table operations; error types are resolved against the XJ resources.
*/
public class JC extends RangeException{
	/**
	 * These conditionals run in declaration order during static initialization, so only this first
	 * constant actually loads the class and all constants end up holding the same Class object. A
	 * new constant written with a different class name would still receive the cached class,
	 * because the name is only read while the field is null.
	 */
	public static final ResourceException.EType eAllItemsHidden = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741841);
	public static final ResourceException.EType eCannotChangeThisPart = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741829);
	public static final ResourceException.EType eNoFormulasAllowed = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741828);
	public static final ResourceException.EType eNoNullName = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741827);
	public static final ResourceException.EType eNotAnItem = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741830);
	public static final ResourceException.EType ePartialChange = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741826);
	public static final ResourceException.EType eMustUngroup = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741845);
	public static final ResourceException.EType eFieldUsedMultipleTimes = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741865);
	public static final ResourceException.EType eCannotUseCustomSubtotals = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741864);
	public static final ResourceException.EType eBadFormula = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741847);
	public static final ResourceException.EType eTooManyItems = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741860);
	public static final ResourceException.EType eTooManyColumnItems = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741861);
	public static final ResourceException.EType eTooManyRowsColumns = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741867);
	public static final ResourceException.EType eCircularFields = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741868);
	public static final ResourceException.EType eFieldNotInPageArea = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741870);
	public static final ResourceException.EType eFieldNotCalcField = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741871);
	public static final ResourceException.EType eFieldNotCalcItem = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741872);
	public static final ResourceException.EType eItemFormulaWithIndexName = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741869);
	public static final ResourceException.EType ePivotRangesOverlap = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741874);
	public static final ResourceException.EType eNotOverwritingValues = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741875);
	public static final ResourceException.EType eCantMoveItemsWhenSorting = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741876);
	public static final ResourceException.EType eEndingLessThanStart = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741838);
	public static final ResourceException.EType eIncrementNotPositive = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741839);
	public static final ResourceException.EType eCannotSummarizeCalcField = new ResourceException.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("app.pivot.PivotResources")) : JC.resourcesClass, 1073741877);

	/**
	 * Declared after the constants and without an initializer, so static initialization keeps the
	 * value they stored. Writing = null here would run after them and clear the cached class once
	 * they are built.
	 */
	static Class resourcesClass;

	/**
	 * Hands the error type unchanged to RangeException; the constants above are the types this
	 * class defines.
	 */
	public JC(ResourceException.EType _t){
		super(_t);
	}
	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError with the original as its cause.
	 * Because that is an Error, a failure inside the static initializers propagates as is rather
	 * than wrapped in ExceptionInInitializerError, and any later use of JC throws
	 * NoClassDefFoundError.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch (ClassNotFoundException ex){
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	/**
	 * Unlike loadClass, this swallows a missing class: the stack trace goes to standard error and
	 * null is returned, so a caller must check for null before using the result.
	 */
	static Class loadClassQuietly(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		return null;
	}
}

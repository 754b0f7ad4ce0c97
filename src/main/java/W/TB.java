/*
 * Error types for pivot formulas and data sources, each tied to a message in one resources class
 * that is loaded once and shared by every constant in the class.
 */
package W;

import app.core.ResourceException;
import app.shape.ErrorTypes;

/**
 * A pivot formula or data source that cannot be used. eBadFormula and eGeneric come from the
 * bases.
 */
public class TB extends ErrorTypes
{
	/**
	 * Wraps one of the types declared below, or one inherited from the bases, as an error object.
	 */
	public TB(ResourceException.EType type)
	{
		super(type);
	}

	/**
	 * Null until the first constant below is initialized; static fields initialize in text order,
	 * so the first constant loads the class and each later one reuses it.
	 */
	static Class resourcesClass;

	/**
	 * Each type pairs the shared resources class with its own message number.
	 */
	public static final ResourceException.EType eNoCustomTotalsAndCalcItems = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741848);
	public static final ResourceException.EType eNoComplexSummariesAndCalcItems = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741849);
	public static final ResourceException.EType eTwiceEnteredFieldsAndCalcItems = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741850);
	public static final ResourceException.EType eInvalidDataSource = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741853);
	public static final ResourceException.EType eInvalidSourceReference = new ResourceException.EType(resourcesClass == null ? (resourcesClass = JC.loadClass("app.pivot.PivotResources")) : resourcesClass, 1073741873);
}

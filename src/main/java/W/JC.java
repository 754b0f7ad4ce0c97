package W;

import CI.EF;

import T.TD;

/**
* Exception for pivot table operations; error types are resolved against the XJ resources.
*/
public class JC extends TD{
	public static final EF.EType eAllItemsHidden = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741841);
	public static final EF.EType eCannotChangeThisPart = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741829);
	public static final EF.EType eNoFormulasAllowed = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741828);
	public static final EF.EType eNoNullName = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741827);
	public static final EF.EType eNotAnItem = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741830);
	public static final EF.EType ePartialChange = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741826);
	public static final EF.EType eMustUngroup = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741845);
	public static final EF.EType eFieldUsedMultipleTimes = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741865);
	public static final EF.EType eCannotUseCustomSubtotals = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741864);
	public static final EF.EType eBadFormula = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741847);
	public static final EF.EType eTooManyItems = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741860);
	public static final EF.EType eTooManyColumnItems = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741861);
	public static final EF.EType eTooManyRowsColumns = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741867);
	public static final EF.EType eCircularFields = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741868);
	public static final EF.EType eFieldNotInPageArea = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741870);
	public static final EF.EType eFieldNotCalcField = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741871);
	public static final EF.EType eFieldNotCalcItem = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741872);
	public static final EF.EType eItemFormulaWithIndexName = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741869);
	public static final EF.EType ePivotRangesOverlap = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741874);
	public static final EF.EType eNotOverwritingValues = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741875);
	public static final EF.EType eCantMoveItemsWhenSorting = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741876);
	public static final EF.EType eEndingLessThanStart = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741838);
	public static final EF.EType eIncrementNotPositive = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741839);
	public static final EF.EType eCannotSummarizeCalcField = new EF.EType(
		JC.resourcesClass == null ? (JC.resourcesClass = loadClass("W.XJ")) : JC.resourcesClass, 1073741877);

	static Class resourcesClass;

	public JC(EF.EType _t){
		super(_t);
	}
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch (ClassNotFoundException ex){
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	static Class loadClassQuietly(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		return null;
	}
}

package app.pivot;

import CI.Z;
import CI.DB;
import CI.FB;
import CI.CB;
import app.core.LocalizedResources;
import app.core.LockableGroup;

@SuppressWarnings("all")

public class PivotResources extends LocalizedResources implements LocalizedResources.UIClassGroup {
	
	protected final static String[] resourceKeys = {
		"rscPivot",	"rscDefaultName", "rscPartialChange", "rscNoNullName",
		"rscNoFormulasAllowed", "rscCannotChangeThisPart", "",	"rscCannotMoveDataToPage",
		"rscIllegalPivot", "rscDataFieldNotAvailable", "rscDuplicateFieldName", "rscDuplicateItemName",
		"rscInvalidFieldName", "rscInvalidItemName", "rscEndingLessThanStart", "rscIncrementNotPositive",
		"rscMustBeFieldGrid", "rscAllItemsHidden",
		"rscPageWrapCountInvalid", "rscDuplicateName", "rscInvalidName", "rscErrorMustUngroup",
		"rscDuplicateCalcName", "", "rscNoCustomTotalsAndCalcItems", "rscNoComplexSummariesAndCalcItems",
		"rscTwiceEnteredFieldsAndCalcItems", "rscNoMultipleFields",
		"rscFieldRequired", "rscInvalidF1DataSource", "rscExternalQueryFailed", "rscCannotGroup",
		"rscCannotUngroup", "rscCannotShowHideDetail", "rscCannotReorder", "rscCannotHide",
		"rscTooManyItems", "rscTooManyColumnItems",
		"rscDateRangeSeparator", "rscCannotAddCalcItems", "rscCannotUseCustomSubtotals", "rscFieldUsedMultipleTimes",
		"rscInvalidPivotRange", "rscTooManyRowsColumns", "rscCircularFields", "rscItemFormulaWithIndexName",
		"rscFieldNotInPageArea", "rscFieldNotCalcField",
		"rscFieldNotCalcItem", "rscInvalidSourceReference", "rscPivotRangesOverlap", "rscNotOverwritingValues",
		"rscCantMoveItemsWhenSorting", "rscCannotSummarizeCalcField", "rscPageAreaCursor", "rscRowAreaCursor",
		"rscColumnAreaCursor", "rscDataAreaCursor",
		"rscDeleteFieldCursor", "rscDragFieldCursor", "rscPageAllItemsTitle", "rscPageMultipleItemsTitle",
		"rscDateTypeTitles", "rscBaseItemPrevious", "rscBaseItemNext", "rscDropRowFields",
		"rscDropColumnFields", "rscDropPageFields",
		"rscDropDataItems"
	};

	protected final static String[] extraKeys = {
	};
	
	private final static String[] resourceValues = new String[] {
		"", "", "", "",
		"", "", "", "",
		"", "", "", "",
		"", "", "", "",
		"", "",
		"", "", "", "",
		"", "", "", "",
		"", "",
		"", "", "", "",
		"", "", "", "",
		"", "",
		"", "", "", "",
		"", "", "", "",
		"", "",
		"", "", "", "",
		"", "", "", "",
		"", "",
		"", "", "", "",
		"", "", "", "",
		"", "",
		""
	};

private static int classIndex = I();

private static FB createLocalizedInstance =
	new FB(4);

static Class resourcesClass;

public String getResourceData(int id) {
	int item = findIndex(id, 1073741824);
	return item >= 0 ? resourceValues[item] : null;
}

public PivotResources() {
	super(classIndex);
}

/**
 * Returns the instance of PivotResources for the user interface locale of a group.
 * If there is no PivotResources instance for the locale, a new one is created.
 * @param group The group to store the instance of PivotResources, may be null.
 */

public static PivotResources getResources(LockableGroup group) {
	return getResources(group, group != null ? group.getUILocale() : 0);
}

/**
 * Returns the PivotResources instance for the given user interface locale,
 * creating and caching it if needed.
 * @param group The group to store the instance of PivotResources, may be null.
 * @param m_lcidUI The locale identifier, 0 for the default locale.
 * @return The PivotResources instance for the locale.
 */

public static PivotResources getResources(LockableGroup group, int m_lcidUI) {
	if (m_lcidUI == 0)
		m_lcidUI = CB.getDefault();
	DB object = null;
	PivotResources result;
	if ((object = group != null ? group.getLocaleObj(classIndex, 0, m_lcidUI) : null) == null) {
		synchronized (createLocalizedInstance) {
			if ((object = createLocalizedInstance.get(0, m_lcidUI)) == null) {
				try {
					if (resourcesClass == null)
						resourcesClass = loadClass("");
					result = (PivotResources) Z.createLocalizedInstance(resourcesClass, m_lcidUI);
				}
				catch (Throwable e) {
					result = new PivotResources();
				}
				result.m_lcidUI = m_lcidUI;
				createLocalizedInstance.add(result);
			}
			else
				result = (PivotResources) object;
		}
		if (group != null) {
			group.addLocaleObj(result);
		}
	}
	else
		result = (PivotResources) object;
		
	return result;
}

static Class loadClass(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
}
}

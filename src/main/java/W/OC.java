/*
 * Declares the operations on one pivot table field: reading and renaming it, moving it between
 * areas and positions, reading and replacing its field, summary and data settings, managing
 * calculated items, grouping, and selecting page items. The checkCan methods declare
 * ResourceException so a caller can test an action before showing a dialog or making a change.
 * Formulas are handled in two forms, a normalized one and a local one.
 */
package W;

import app.pivot.PivotFieldContainer;
import app.pivot.PivotTable;
import app.core.ResourceException;

public interface OC
{
    public boolean hasCalculatedItem();

    public XB addCalculatedItem(String name, String formula)
        throws ResourceException;
    public XB addCalculatedItemLocal(String name, String formula)
        throws ResourceException;
    public void deleteCalculatedItem(String name)
        throws ResourceException;
    public int getCalculatedItemCount();
    public XB getCalculatedItem(int index);
    public int getItemCount();
    public XB getItem(int index)
        throws ResourceException;
    /**
     * Looks an item up by its source value instead of by position, and unlike the index overload
     * declares no exception.
     */
    public XB getItem(String sourceItemVal);
    public XB getPage()
        throws ResourceException;
    public String getName();
    public String getSourceName();
    public boolean isDataField();  // false if is row or column field
    public String getFormula();  // get user definition as string
    public String getFormulaLocal();  // get user definition as string
    public boolean isInner();
    public boolean isGrouped();
    public boolean isCalculated();
    public boolean isDeleted();
    public boolean isNumeric();
    public WD getField();
    public void setName(final String name) throws ResourceException;
    public PivotFieldContainer getArea();
    public int getPosition();//    getter returns the position of the field from the left (or from the top) within the area
    public void setPosition(final int newPosition) throws ResourceException;
    public boolean isSummary();
    public int getSummaryCount();
    public OC getSummary(final int summaryIndex) throws ResourceException;
    public AB getFieldSettings();
    public void setFieldSettings(final AB settings) throws ResourceException;
    public PivotTable.EArea getOrientation();
    public TC getFieldGroupDef();
    public TC createFieldGroupDef() throws ResourceException;
    public void applyFieldGroupDef(final TC groupDef) throws ResourceException;
    public void checkCanShowFieldSettings() throws ResourceException;
    public void checkCanAddCalculatedItem() throws ResourceException;
    public void checkCanShowDateGroupDialog() throws ResourceException;
    public void checkCanShowNumericGroupDialog() throws ResourceException;
    public void checkCanShowItemFilterDlg() throws ResourceException;
	public boolean canAddToArea(final Q_2 area);  // predicts if a field can be moved to an area
	public void hide() throws ResourceException;   // move field to hidden area
	public void ungroup() throws ResourceException;
    /**
     * Takes the normalized formula text; setFormulaLocal takes the localized form, matching
     * getFormula and getFormulaLocal.
     */
    public void setFormula(final String normalizedFormula) throws ResourceException;
    public void setFormulaLocal(final String localizedFormula) throws ResourceException;
    public ZA getSummaryFieldSettings();
    public void setSummaryFieldSettings(final ZA settings) throws ResourceException;
    public YJ getDataFieldSettings();
    public void setDataFieldSettings(final YJ settings) throws ResourceException;
    public XB[] getPageItems()
        throws ResourceException;
    public void setPage(final XB pageFieldSpecifier) throws ResourceException;
    /**
     * Overload of setPage that takes a normalized formula string instead of an item.
     */
    public void setPage(final String normalizedFormula) throws ResourceException;
}

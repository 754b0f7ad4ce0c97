/*
 * Abstract subclass of JD that declares what its subclasses must supply: matching another GB or a
 * field and PivotItem2 pair, checking line items and criteria against an XF or OJ, marking items
 * used, and naming. isEnabled and isHidden return false unless overridden.
 */
package W;

import app.pivot.PivotItem2;
import CI.JD;

abstract public class GB extends JD
{
    protected boolean isEnabled()
    {
        return false;
    }

    abstract void finishRead();

    protected boolean isHidden()
    {
        return false;
    }

    abstract A_2 getAbstractField();

    abstract boolean isUnused();

    abstract boolean appliesToLineItems(XF pivotTable, int fieldIndex, int itemIndex);

    abstract boolean matches(GB pivot_item);

    abstract boolean anyMatch(A_2 abstract_field, PivotItem2 value_item);

    abstract void setItemsUsed();

    abstract boolean hitItems(XF pivotTable);

    abstract CI.R_2 getName(XF pivotTable);

    abstract boolean meetsCriteria(OJ lineItems,
        SD.Record referenced_record, int field_index);
}

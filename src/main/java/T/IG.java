package T;

import app.shape.Worksheet;
import app.core.LockableGroup;
import CI.SI;
import CI.UD;

public abstract class IG extends CI.FJ implements B_2 {

    protected IG(LockableGroup g) {
        m_group = g;
    }

    protected IG(IG that, SI copyContext) {
        super(that, copyContext);
        m_group = (LockableGroup) that.m_group.getDstCopy(copyContext);
    }

    public LockableGroup getGroup() {
        return m_group;
    }

    public void getLock() {
        m_group.getLock();
    }

    public void releaseLock() {
        m_group.releaseLock();
    }

    protected void copyFrom(CI.X_2 aThat, SI copyContext) {
        IG that = (IG) aThat;
        m_areas.copy(that.m_areas, copyContext);

        m_colHeaderSelected = that.m_colHeaderSelected;
        m_rowHeaderSelected = that.m_rowHeaderSelected;
        m_topLeftHeaderSelected = that.m_topLeftHeaderSelected;
        super.copyFrom(aThat, copyContext);
        sheets.shallowCopy(that.sheets, copyContext);
    }

// **********************************************************
// For internal notification of changes only

    /**
     * Change notification hook; does nothing here.
     * @param nType the kind of change.
     * @param nStart the index of the first changed area, or -1.
     */
    void I(int nType, int nStart) {
    }

    protected abstract void checkNeedsHooked( );

    protected abstract void invalidate( );

// **********************************************************
// Editing
    public EK newArea() {
        m_colHeaderSelected = false;
        m_rowHeaderSelected = false;
        m_topLeftHeaderSelected = false;
        EK a = new EK();
        m_areas.add(a);
        return a;
    }

    private boolean moveSheetToFront(Worksheet aSheet) {
        int last = sheets.getSize();
        while(last-- > 0) {
            if (sheets.get(last) == aSheet) {
                sheets.move(0, 1, last);
                sheets.setObject(0, aSheet);
                return true;
            }
        }
        return false;
    }

    public void add(int nRow, int nCol) {
        checkNeedsHooked();
        newArea().set(nRow, nCol);
        I(_add, m_areas.getSize() - 1);
        invalidate();
    }

    public void add(int nRow1, int nCol1, int nRow2, int nCol2) {
        checkNeedsHooked();
        newArea().set(nRow1, nCol1, nRow2, nCol2);
        I(_add, m_areas.getSize() - 1);
        invalidate();
    }

    public void add(EK.Array aAreas) {
        checkNeedsHooked();
        int nStart = m_areas.getSize();

        int cmax = aAreas.getSize();
        for(int c = 0; c < cmax; c++) {
            EK a = newArea();
            GK aThat = aAreas.get(c);
            a.copy(aThat);
        }
        I(_add, nStart);
        invalidate();
    }

    public void add(Worksheet aSheet) {
        checkNeedsHooked();
        _add(aSheet);
        invalidate();
    }

    public void _add(Worksheet aSheet) {
        boolean b = moveSheetToFront(aSheet);
        if (!b) {
            sheets.insert(0, aSheet);
        }
    }

    public void add(HK aCell) {
        checkNeedsHooked();
        newArea().set(aCell);
        I(_add, m_areas.getSize() - 1);
        invalidate();
    }

    public void add(HK aStartCell, HK aEndCell) {
        checkNeedsHooked();
        newArea().set(aStartCell, aEndCell);
        I(_add, m_areas.getSize() - 1);
        invalidate();
    }

    public void add(GK aArea) {
        checkNeedsHooked();
        newArea().copy(aArea);
        I(_add, m_areas.getSize() - 1);
        invalidate();
    }

    public CI.R_2 areasToText(CI.E_2 conv, boolean bRowRelative, boolean bTextEndAllRows, String sRefDelim) {
        checkNeedsHooked();
        CI.R_2 aRet = new CI.R_2();
        AG.areasToText(m_areas, aRet, bRowRelative, bTextEndAllRows, null, conv, sRefDelim);
        return aRet;
    }

    public CI.R_2 areasToText(CI.E_2 conv, String sRefDelim) {
        return areasToText(conv, false, false, sRefDelim);
    }

    public void clear() {
        checkNeedsHooked();
        _clear();
        I(_reset, -1);
        invalidate();
    }

    public void _clear() {
        sheets.clear();
        m_areas.clear();
        m_colHeaderSelected = false;
        m_rowHeaderSelected = false;
        m_topLeftHeaderSelected = false;
    }

    public void clearAreas() {
        checkNeedsHooked();
        m_areas.clear();
        I(_reset, -1);
        invalidate();
    }

    protected void I(int nRow1, int nCol1, int nRow2, int nCol2, UD ud) {
        newArea().set(nRow1, nCol1, nRow2, nCol2);
        I(_add, m_areas.getSize() - 1);
        invalidate();
    }

    protected void I(UD ud) {
        m_areas.clear();
        I(_reset, -1);
        invalidate();
    }

    public boolean clearHeaders() {
        checkNeedsHooked();
        boolean b = m_colHeaderSelected | m_rowHeaderSelected | m_topLeftHeaderSelected;

        m_colHeaderSelected = false;
        m_rowHeaderSelected = false;
        m_topLeftHeaderSelected = false;
        invalidate();
        return b;
    }

    public void clearSheets() {
        checkNeedsHooked();
        sheets.clear();
        invalidate();
    }

    /**
     * Returns the area at the given index.
     * @param index the index of the area to return
     * @return the area at index
     */
    public GK getAreaConst(int index) {
        checkNeedsHooked();
        return m_areas.get(index);
    }

    /**
     * Copies the area at the given index into aArea.
     * @param index the index of the area to copy
     * @param aArea receives the area
     */
    public void getArea(int index, EK aArea) {
        checkNeedsHooked();
        GK aThis = m_areas.get(index);
        aArea.copy(aThis);
    }

    public YE getArea(YE aRet, int index) {
        checkNeedsHooked();

        YE aParam = aRet;

        if (aRet == null) {
            aRet = aParam = new YE(getGroup());
        }
        aRet._clear();

        int c = sheets.getSize();
        while (c-- > 0) {
            aRet._add(sheets.get(c));
        }

        GK aThisArea = m_areas.get(index);
        aRet.newArea().copy(aThisArea);
        aRet.invalidate();

        return aParam;
    }

    /**
     * Returns the number of areas held by this reference.
     * @return int the number of areas stored by this reference
     */
    public int getAreaCount() {
        checkNeedsHooked();
        return m_areas.getSize();
    }

    public EK.Array getAreas() {
        checkNeedsHooked();
        return m_areas;
    }

    public Worksheet[] getSheets() {
        int c = getSheetCount();
        Worksheet[] sResult = new Worksheet[c];
        System.arraycopy(sheets.getObjects(), 0, sResult, 0, sResult.length);
        return sResult;
    }

    /**
     * Returns the sheet at the given index.
     * @param index index of the sheet this method should return
     * @return the sheet at index
     */
    public Worksheet getSheet(int index) {
        checkNeedsHooked();
        return sheets.get(index);
    }

    /**
     * Returns the number of sheets held by this reference.
     * @return int the number of sheets stored by this reference
     */
    public int getSheetCount() {
        checkNeedsHooked();
        return sheets.getSize();
    }

    /**
     * This method returns true if any header is selected.
     * @return boolean true if the column header, the row header or the top left corner is selected.
     */
    public boolean isAnyHeaderSelected() {
        return m_colHeaderSelected | m_rowHeaderSelected | m_topLeftHeaderSelected;
    }

    /**
     * This method returns true if the entire column header is selected.
     * @return boolean true if the grid's column header is selected.
     */
    public boolean isColHeaderSelected() {
        return m_colHeaderSelected;
    }

    /**
     * This method returns true if the entire row header is selected.
     * @return boolean true if the grid's row header is selected
     */
    public boolean isRowHeaderSelected() {
        return m_rowHeaderSelected;
    }

    /**
     * This method returns true if the upper left corner of the grid is selected.
     * @return boolean true if the grid's upper left corner is selected.
     */
    public boolean isTopLeftHeaderSelected() {
        return m_topLeftHeaderSelected;
    }

    /**
     * Delete a particular area from this reference.
     * @param index the index of the area to delete.
     */
    public void removeArea(int index) {
        checkNeedsHooked();
        m_areas.delete(index, 1);
        I(_delete, index);
    }

    /**
     * Removes the sheet at the given index.
     * @param index the index of the sheet to be removed.
     */
    public void removeSheet(int index) {
        checkNeedsHooked();
        sheets.delete(index, 1);
    }

    /**
     * Replaces all areas with a copy of the given area.
     * @param aArea the area this reference will refer to
     */
    public void set(GK aArea) {
        checkNeedsHooked();
        m_areas.clear();
        newArea().copy(aArea);
        I(_reset, -1);
        invalidate();
    }

    /**
     * Sets the particular area to reference only a single cell.
     * An index equal to the area count appends a new area.
     * @param aCell the cell the area will refer to
     * @param index the index of the area to set
     */
    public void setArea(int index, KK aCell) {
        checkNeedsHooked();
        if (index == getAreaCount()) {
            newArea().set(aCell.getRow(), aCell.getCol(), aCell.getRow(), aCell.getCol());
            I(_add, index);
        } else {
            m_areas.get(index).set(aCell.getRow(), aCell.getCol(), aCell.getRow(), aCell.getCol());
            I(_update, index);
        }
        invalidate();
    }

    /**
     * Sets the particular area to a copy of the given area.
     * An index equal to the area count appends a new area.
     * @param aArea the area to copy
     * @param index the index of the area to set
     */
    public void setArea(int index, GK aArea) {
        checkNeedsHooked();
        if (index == getAreaCount()) {
            newArea().copy(aArea);
            I(_add, index);
        } else {
            m_areas.get(index).copy(aArea);
            I(_update, index);
        }
        invalidate();
    }

    /**
     * This method sets the current column header selection.
     * @param bSelected if TRUE the column header is currently selected.
     * If this is TRUE all areas are cleared first.
     */
    public void setColHeaderSelected(boolean bSelected) {
        checkNeedsHooked();
        if (bSelected) {
            clearAreas();
        }
        m_colHeaderSelected = bSelected;
        invalidate();
    }

    /**
     * This method sets the current row header selection.
     * If this is TRUE all areas are cleared first.
     * @param bSelected if TRUE the row header is currently selected.
     */
    public void setRowHeaderSelected(boolean bSelected) {
        checkNeedsHooked();
        if (bSelected) {
            clearAreas();
        }
        m_rowHeaderSelected = bSelected;
        invalidate();
    }

    /**
     * This method sets the current top left corner (whole grid selection).
     * If this is TRUE all areas are cleared first.
     * @param bSelected if TRUE the grid panel's top left corner is currently selected
     */
    public void setTopLeftHeaderSelected(boolean bSelected) {
        checkNeedsHooked();
        if (bSelected) {
            clearAreas();
        }
        m_topLeftHeaderSelected = bSelected;
        invalidate();
    }

//  Kinds of change passed to I(int, int)
    final int _reset = 0;
    final int _update = 1;
    final int _add = 2;
    final int _delete = 3;

    private final LockableGroup m_group;

    /**
     * the areas referred to by this
     */
    private final EK.Array m_areas = new EK.Array();
    /**
     * the sheets referred to by this
     */
    private final Worksheet.Array sheets = new Worksheet.Array();
    /**
     * is the column header of the sheet selected
     */
    private boolean m_colHeaderSelected = false;
    /**
     * is the row header of the sheet selected
     */
    private boolean m_rowHeaderSelected = false;
    /**
     * is the top left corner of the sheet selected
     */
    private boolean m_topLeftHeaderSelected = false;
}

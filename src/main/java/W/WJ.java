/*
 * Classifies a cell selection against the pivot ranges on its sheet and carries out pivot edits on
 * that selection. checkSSRange records how the selection overlaps pivot areas and caches the pivot
 * range that holds it entirely. onValidate clears the growable rules array and passes this object,
 * area by area, to the pivot ranges' getRules; updateSSRange rebuilds the selection's areas from
 * the stored rules. The private helpers validate, start a PivotLineIterator over the selected
 * lines, and query or change fields and items, ending each edit with getPivotRange().Z(). The
 * inner API class runs these helpers under the range lock, and SSAPI is the hook object over the
 * same range.
 */
package W;

import app.pivot.PivotFieldContainer;
import app.pivot.PivotItem2;
import app.pivot.PivotLineIterator;
import app.pivot.PivotRangeException;
import CI.D_2;
import app.core.ResourceException;

import P.PI;

import T.AG;
import T.DH;
import T.GK;
import T.PE;
import T.RZ;
import app.shape.Worksheet;
import T.YE;
import app.shape.AdvancedFilterTarget;

import U.I_2;

import java.util.Arrays;

public class WJ extends PE 
                implements R_2 
{
    /**
     * Created on first use by Z() and reset at the end of every updateSSRange, so no collected
     * state carries over from one rebuild to the next.
     */
    private HS hash;
    /**
     * Shared result buffer for collectItems, which clears and refills it on each call. An array
     * returned earlier is therefore overwritten by the next call, so callers must use it first, as
     * getItems does by converting it at once.
     */
    private final transient PivotItem2.Array itemCache = new PivotItem2.Array();

// API-related
// Regular
    private API api;
// Hook
    private SSAPI hookApi;

// Rules
    private CS[] rules = new CS[4];
    /**
     * Number of live entries at the front of rules. setRule raises it when writing at or past the
     * end, and clearRules sets it back to zero while keeping the array's capacity.
     */
    private int ruleCount = 0;

// Cache

// if pivot area covers all SSRange
    private XF pivotRange = null;

    public WJ(YE xssRange)
    {
        super(xssRange);
    }

    /**
     * Builds only a WJ over the scope's copy of the selection range; rules, the cached pivot range
     * and the API object are filled in afterwards by copyFrom.
     */
    public CI.KB createCopy(CI.SI scope)
    {
        return new WJ((YE) getSSRange().getDstCopy(scope));
    }

    /**
     * Copies per-scope state from another WJ: the API object only when the source had created one,
     * every live rule cloned for the scope, and the cached pivot range mapped for the same scope.
     */
    public void copyFrom(CI.X_2 source, CI.SI scope)
    {
        WJ src = (WJ) source;

        // getAPI() creates this copy's API lazily, so the source's API is copied into it only when
        // the source actually had one.
        if (src.api != null)
            src.api.setDstCopy(getAPI(), scope);

        this.ruleCount = src.ruleCount;
        // The array takes the source's capacity rather than its count, so slots from ruleCount
        // upward stay null and later appends grow the array at the same point as in the source.
        this.rules = new CS[src.rules.length];
        int iCount = this.ruleCount;
        for (int i = 0; i < iCount; i++)
            this.rules[i] = (CS) src.rules[i].clone(scope);
        super.copyFrom(source, scope);

        // The cached pivot range is passed through CI.JC.getDstCopy with the same scope as the
        // rules instead of being assigned directly.
        this.pivotRange = 
            (XF) CI.JC.getDstCopy(src.pivotRange, scope);
    }

    /**
     * Always true in this class, so showCellDetail uses the container lookup at the cell and
     * hideSelection sends item selections through hideSelectedItems. Because the method is
     * protected, a subclass can return false to select the simpler first-selected-field paths.
     */
    protected boolean I()
    {
        return true;
    }

    // 0: no pivot range touched, 1: partly over a pivot range, 2: inside a pivot range
    public short checkSSRange()
    {
        // Cleared first so that a selection no longer inside any pivot range leaves the cache null
        // for onValidate and getPivotRange.
        this.pivotRange = null;

        int iAnswer = 0;

        YE xssRange = getSSRange();
        // Selections spanning several sheets, or none, are never classified and give 0.
        if (xssRange.getSheetCount() == 1)
        {
            // Only the two bounding corners are tested for containment. For a selection of rows
            // 2–3 and columns 2–3 against an area covering rows 1–10 and columns 1–4, both corners
            // lie inside, so the answer is 2.
            int r1 = xssRange.getRow1();
            int c1 = xssRange.getCol1();
            int r2 = xssRange.getRow2();
            int c2 = xssRange.getCol2();
            Worksheet xsheet = xssRange.getSheet(0);
            int hookCount = xsheet.getPivotRangeCount();
            // The outer loop stops at the first pivot range that gives a nonzero answer. All areas
            // of that pivot range are still examined, so a later area holding both corners can
            // raise 1 to 2 and set the cache.
            for (int i = 0; (i < hookCount) && (iAnswer == 0); i++)
            {
                XF pivot = xsheet.getPivotRangeImpl(i);
                if (pivot != null)
                {
                    AG apiRef = pivot.f();
                    int iCount = apiRef.getAreaCount();
                    for (int j = 0; j < iCount; j++)
                    {
                        GK ref = apiRef.getAreaConst(j);
                        if      (ref.contains(r1, c1) && ref.contains(r2, c2))
                        {
                            this.pivotRange = pivot;
                            iAnswer = 2;
                        }
                        else if (ref.intersects(r1, c1, r2, c2))
                        {
                            // When the bounding box only overlaps the area, each real area of the
                            // selection is tested. A multi-area selection whose gap covers the
                            // pivot area therefore does not count as touching it.
                            int areaCount = xssRange.getAreaCount();
                            for (int k = 0; (k < areaCount) && (iAnswer == 0); k++)
                            {
                                if (ref.intersects(xssRange.getAreaConst(k)))
                                    iAnswer = 1;
                            }
                        }
                    }
                }
            }
        }
        return (short) iAnswer;
    }

    /**
     * Rebuilds the rule list from scratch. When checkSSRange cached a containing pivot range, only
     * that one is asked, once per selection area. Otherwise every pivot range on the single sheet
     * is asked for every area. A multi-sheet selection with no cached pivot range ends with no
     * rules.
     */
    public void onValidate()
    {
        // Without this, rules from an earlier validation would remain next to the ones gathered
        // below.
        clearRules();

        YE xssRange = getSSRange();
        if (this.pivotRange != null)
        {
            for (int i = 0; i < xssRange.getAreaCount(); i++)
                this.pivotRange.getRules(this, xssRange.getAreaConst(i));
        }
        else
        {
            if (xssRange.getSheetCount() == 1)
            {
                Worksheet xsheet = xssRange.getSheet(0);
                for (int i = 0; i < xsheet.getPivotRangeCount(); i++)
                {
                    XF pivot = xsheet.getPivotRangeImpl(i);
                    for (int j = 0; j < xssRange.getAreaCount(); j++)
                        pivot.getRules(this, xssRange.getAreaConst(j));
                }
            }
        }
    }

    HS Z()
    {
        if (this.hash == null)
            this.hash = new HS();
        return this.hash;
    }

    /**
     * Rebuilds the selection's areas from the rules. The areas are cleared, each rule is collected
     * into the range through the shared hash in index order, checkHooks then runs once on the
     * complete result, and the hash is reset for the next rebuild.
     */
    public void updateSSRange()
    {
        HS hash = Z();
        YE xssRange = getSSRange();
        xssRange.clearAreas();
        for (int i = 0; i < getRuleCount(); i++)
            hash.collect(getRule(i), xssRange);
        xssRange.checkHooks();
        hash.reset();
    }

    public void checkLegal()
    {
    }

    /**
     * Acquires a line iterator over this selection's group. Every caller then calls start() before
     * reading field-title state or calling next().
     */
    protected PivotLineIterator C()
    {
        return PivotLineIterator.acquire(getSSRange().getGroup(), this);
    }

    /**
     * For example, selecting fields 2 through 4 gives 2. The detail, ungroup and move checks
     * reject any span above 1, so they accept at most two adjacent fields.
     */
    private int getSelectedFieldSpan(PivotLineIterator context)
    {
        int iResult = 0;
        if (context.isFieldTitles())
        {
            iResult = context.getLastSelectedFieldIndex() - context.getFirstSelectedFieldIndex();
        }
        return iResult;
    }

    /**
     * For a summary field the items are collected for the field returned by the pivot range's q()
     * instead of for f. Exactly one distinct item must be selected; zero or several raise
     * eCannotReorder. collectItems itself throws eFieldRequired when the field is missing from the
     * selection or field titles are selected.
     */
    private PivotItem2 getSingleItem(WD f)
        throws QS
    {
        PivotItem2.Array arrayItem = collectItems(f.isSummary() ?
                ((WD)getPivotRange().q()) : f);
        if ((arrayItem == null) || (arrayItem.getSize() != 1))
            throw new QS(QS.eCannotReorder);

        return arrayItem.I(0);
    }

    /**
     * Each of these has-queries validates, then acquires and starts its own iterator, so they can
     * be called in any order. The line-based ones return false as soon as the selection is on
     * field titles, without reading any lines.
     */
    private boolean hasFieldTitle()
    {
        validate();

        PivotLineIterator context = C();
        context.start();
        return context.isFieldTitles();
    }

    /**
     * True only when the selection is not on field titles and the iterator yields at least one
     * line.
     */
    private boolean hasDataLine()
    {
        validate();

        PivotLineIterator context = C();
        context.start();
        return !context.isFieldTitles() && context.next();
    }

    /**
     * Stops at the first matching line; an empty selection gives false.
     */
    private boolean hasBlankLine()
    {
        validate();

        PivotLineIterator context = C();
        context.start();
        if (context.isFieldTitles())
            return false;

        while (context.next())
        {
            // 14: blank line
            if (context.getItemType() == 14)
                return true;
        }
        return false;
    }

    /**
     * Same scan as hasBlankLine, stopping at the first line of type 13.
     */
    private boolean hasGrandTotal()
    {
        validate();

        PivotLineIterator context = C();
        context.start();
        if (context.isFieldTitles())
            return false;

        while (context.next())
        {
            // 13: grand total
            if (context.getItemType() == 13)
                return true;
        }
        return false;
    }

    /**
     * hideFieldDetail and canShowHideDetailAt call this together with hasBlankLine and
     * hasGrandTotal, so they accept only selections whose lines are all of type 0.
     */
    private boolean hasSubtotal()
    {
        validate();

        PivotLineIterator context = C();
        context.start();
        if (context.isFieldTitles())
            return false;

        while (context.next())
        {
            // any type other than plain (0), blank line or grand total
            if ((context.getItemType() != 0)  &&
                (context.getItemType() != 14) &&
                (context.getItemType() != 13))
                return true;
        }
        return false;
    }

    /**
     * Casts the field's container to OJ, maps the selection's top-left cell through J, and asks Z
     * for an item relative to f from there. Only that corner cell matters, whatever the size of
     * the selection. A null result makes moveItemToEnd leave the item where it is.
     */
    private PivotItem2 findEndItem(WD f)
    {
        PivotFieldContainer vwi = f.VI();
        OJ eiArea = (OJ) vwi;

        YE xssRange = getSSRange();
        CD mapping = eiArea.Z(f,
                eiArea.J(xssRange.getRow1(),
                         xssRange.getCol1()));
        return (mapping != null) ? 
            mapping : 
            null;
    }

    /**
     * Same lookup as findEndItem, but through C. canMoveField uses a non-null result to allow
     * moves toward the end or the next item, and moveItemToNext takes its position as the target.
     */
    private PivotItem2 findNextItem(WD f)
    {
        PivotFieldContainer vwi = f.VI();
        OJ eiArea = (OJ) vwi;

        YE xssRange = getSSRange();
        CD mapping = eiArea.C(f, 
                eiArea.J(xssRange.getRow1(), 
                         xssRange.getCol1()));
        return (mapping != null) ? 
            mapping : 
            null;
    }

    /**
     * Same lookup through B. canMoveField uses it for moves toward the beginning or the previous
     * item, and moveItemToPrevious takes its position.
     */
    private PivotItem2 findPreviousItem(WD f)
    {
        PivotFieldContainer vwi = f.VI();
        
        OJ eiArea = (OJ) vwi;

        YE xssRange = getSSRange();
        CD mapping = eiArea.B(f, 
                eiArea.J(xssRange.getRow1(), 
                         xssRange.getCol1()));
        return (mapping != null) ? 
            mapping : 
            null;
    }

    /**
     * With field titles selected, the whole field moves through YI. Otherwise the single selected
     * item gets position 0, summary items included, whereas the other three moves send summary
     * items through YS.
     */
    private void moveItemToBeginning(WD f)
        throws D_2, JC, QS, ResourceException
    {
        if (hasFieldTitle())
            f.YI();
        else
            getSingleItem(f).setPosition(0);
    }

    /**
     * With field titles selected, the field moves through iI. Otherwise a summary item moves
     * itself through YS.iI, and any other item takes the position of the item found by
     * findEndItem, staying put when none is found.
     */
    private void moveItemToEnd(WD f)
        throws D_2, JC, QS, ResourceException
    {
        if (hasFieldTitle())
            f.iI();
        else
        {
            PivotItem2 n = getSingleItem(f);
            if (n.isSummary())
                ((YS)n).iI();
            else
            {
                PivotItem2 mApiRef = findEndItem(f);
                if (mApiRef != null)
                    n.setPosition(mApiRef.getPosition());
            }
        }
    }

    /**
     * Same pattern as moveItemToEnd, using zI and the item found by findNextItem.
     */
    private void moveItemToNext(WD f)
        throws D_2, JC, QS, ResourceException
    {
        if (hasFieldTitle())
            f.zI();
        else
        {
            PivotItem2 n = getSingleItem(f);
            if (n.isSummary())
                ((YS)n).zI();
            else
            {
                PivotItem2 mApiRef = findNextItem(f);
                if (mApiRef != null)
                    n.setPosition(mApiRef.getPosition());
            }
        }
    }

    /**
     * Same pattern as moveItemToEnd, using cI and the item found by findPreviousItem.
     */
    private void moveItemToPrevious(WD f)
        throws D_2, JC, QS, ResourceException
    {
        if (hasFieldTitle())
            f.cI();
        else
        {
            PivotItem2 n = getSingleItem(f);
            if (n.isSummary())
                ((YS)n).cI();
            else
            {
                PivotItem2 mApiRef = findPreviousItem(f);
                if (mApiRef != null)
                    n.setPosition(mApiRef.getPosition());
            }
        }
    }

    /**
     * Returns the distinct items of field f across the selected lines, in order of first
     * appearance. For lines whose items are a, b, a, c the result is [a, b, c]. Duplicates are
     * dropped by a linear find, so cost grows with the square of the number of distinct items, and
     * the returned array is the shared itemCache.
     */
    private PivotItem2.Array collectItems(WD f)
        throws QS
    {
        validate();

        PivotItem2.Array arrayResult = this.itemCache;
        arrayResult.clear();
        PivotLineIterator context = C();
        context.start();
        int find = context.getFieldIndex(f);
        // Both checks run before any line is read, so a failed check leaves the buffer cleared.
        if ((find < 0) || (context.isFieldTitles()))
            throw new QS(QS.eFieldRequired);

        while (context.next())
        {
            PivotItem2 n = context.getItem(find);
            if (arrayResult.find(n) == -1)
                arrayResult.add(n);
        }
        return arrayResult;
    }

    /**
     * Summary fields are rejected. When f.jI() holds, the operation moves to the field one
     * position before f in its container: for f at position 3 it acts on the field at position 2.
     * It returns silently if f or that field reports Z(), or if f is at position 0. Every path
     * that changes anything ends with one getPivotRange().Z().
     */
    private void hideFieldDetail(WD f)
        throws QS, JC
    {
        validate();

        if (f.isSummary())
            throw new QS(QS.eCannotShowHideDetail);

        if (f.jI())
        {
            WD thisField = f;
            if (f.Z())
                return;
            int position = f.getPosition();
            if (position == 0)
                return;
            f = ((CB) thisField).VI().getField2(position - 1);
            if (f.Z())
                return;
        }

        PivotLineIterator context = C();
        context.start();
        if (context.isFieldTitles())
        {
            // A selection of more than two adjacent field titles cannot be applied to one field.
            if (getSelectedFieldSpan(context) > 1)
                throw new QS(QS.eCannotShowHideDetail);

            CB xPDField = (CB) f;
            int iCount = xPDField.getDisplayedItemCount();
            for (int i = 0; i < iCount; i++)
                xPDField.getItemAt(i).I(true);
        }
        else
        {
            int find = context.getFieldIndex(f);
            // Detail is hidden only on plain lines. Blank lines, subtotals and grand totals abort
            // before any item is changed.
            if ((find < 0) || hasBlankLine() || hasSubtotal() || hasGrandTotal())
                throw new QS(QS.eCannotShowHideDetail);

            // Each line changes both the field's item, through setShowDetail(false), and the line
            // itself, through D(true).
            while (context.next())
            {
                PivotItem2 mapping = context.getItem(find);
                mapping.setShowDetail(false);
                SD item = context.getLineItem();
                item.D(true);
            }
        }

        getPivotRange().Z();
    }

    /**
     * Mirrors hideFieldDetail with the flags reversed. Unlike it, this method rejects a field
     * reporting Z() outright instead of moving to the previous field, does not check for blank,
     * subtotal or grand-total lines, and casts each line's item to CD before calling I(false).
     */
    private void showFieldDetail(WD f)
        throws QS, JC
    {
        validate();

        if (f.Z() || f.isSummary())
            throw new QS(QS.eCannotShowHideDetail);
        
        PivotLineIterator context = C();
        context.start();
        if (context.isFieldTitles()) 
        {
            if (getSelectedFieldSpan(context) > 1)
                throw new QS(QS.eCannotShowHideDetail);

            CB xPDField = (CB) f;
            int iCount = xPDField.getDisplayedItemCount();
            for (int i = 0; i < iCount; i++)
                xPDField.getItemAt(i).I(false);
        }
        else
        {
            int find = context.getFieldIndex(f);
            if (find < 0)
                throw new QS(QS.eCannotShowHideDetail);

            while (context.next())
            {
                CD mapping = (CD) context.getItem(find);
                mapping.I(false);
                SD item = context.getLineItem();
                item.D(false);
            }
        }

        getPivotRange().Z();
    }

    /**
     * Answers only when pivot.NI() is true; then the layout returned by m().C(1) decides, and a
     * null layout counts as outside.
     */
    private boolean isInDataLabelArea(int iRow,
                                      int iCol)
    {
        boolean bResult = false;

        XF pivot = getPivotRange();
        if (pivot.NI())
        {
            FC dataHandler = pivot.m();
            PivotFieldContainer.LayoutInfo container = dataHandler.C(1);
            bResult = (container != null) && container.getLayoutRange().contains(iRow, iCol);
        }

        return bResult;
    }

    /**
     * The cheapest test runs first: the cell must lie in the selection range before the three line
     * scans each start an iterator. API.canShowHideDetail and showCellDetail share this predicate,
     * so both give the same answer.
     */
    private boolean canShowHideDetailAt(int iRow,
                                        int iCol)
    {
        return getSSRange().contains(iRow, iCol) &&
               !hasBlankLine() &&
               !hasSubtotal() &&
               !hasGrandTotal() &&
               !isInDataLabelArea(iRow, iCol);
    }

    /**
     * There are two outcomes. If the container at the cell reports field type 4, the sheet
     * returned by pivot.F(iRow, iCol) is returned and no detail flags change. Otherwise a field is
     * created for that cell, its detail is shown, and the pivot's own sheet is returned.
     */
    private Worksheet showCellDetail(int iRow,
                              int iCol)
        throws QS, ResourceException
    {
        validate();

        if (!canShowHideDetailAt(iRow, iCol))
            throw new QS(QS.eCannotShowHideDetail);

        XF pivot = getPivotRange();

        if (I())
        {
            PivotFieldContainer vwi = pivot.I(iRow, iCol);
            if (vwi == null)
                throw new QS(QS.eCannotShowHideDetail);

            if (vwi.getFieldType() == 4)
                return pivot.F(iRow, iCol);
            
            WD f = vwi.createField(iRow, iCol);
            showFieldDetail(f);
        }
        else
        {
            // Only reached when I() is false. It ignores the cell and uses the first selected
            // field of the selection.
            PivotLineIterator context = C();
            context.start();

            int firstSelectedFieldIndex = context.getFirstSelectedFieldIndex();
            WD field = context.getField(firstSelectedFieldIndex);
            showFieldDetail(field);
        }
        return pivot.getSheet();
    }

    /**
     * The order matters. Detail is first switched off on every displayed item of yPos, then
     * showFieldDetail runs over the selected lines, and only after that is xPos moved into yPos's
     * container, with xPos's current container and -1 as arguments. If yPos has no container, the
     * move is skipped but the pivot range is still refreshed.
     */
    private void showInnerFieldDetail(WD yPos,
                                      WD xPos)
        throws D_2, JC, QS, ResourceException
    {
        validate();

        int iCount = yPos.getDisplayedItemCount();
        for (int i = 0; i < iCount; i++)
            yPos.getAbstractItem(i).setShowDetail(false);

        showFieldDetail(yPos);

        PivotFieldContainer yArea = yPos.VI();
        if (yArea != null)
            yArea.moveField(xPos.VI(),
                xPos,
                -1);

        getPivotRange().Z();
    }

    /**
     * hideSelectedItems calls this as appendItems(keyArray, treePath), so the first argument is
     * copied, in order, onto the end of the second.
     */
    private void appendItems(PivotItem2.Array treePath,
                             PivotItem2.Array keyArray)
    {
        int iCount = treePath.getSize();
        for (int i = 0; i < iCount; i++)
            keyArray.add(treePath.I(i));
    }

    /**
     * Decides whether the collected items may be hidden. Each item's owning field is the data
     * field for summary items and E() for the others. Items from two or more owners are always
     * allowed. Items from a single non-data field are allowed only when their count differs from
     * that field's visible-item count.
     */
    private boolean canHideItems(PivotItem2.Array keyArray)
    {
        FC.DataField dataField = getPivotRange().m().N();
        WD lastKnown = null;

        int iCount = keyArray.getSize();
        for (int i = 0; i < iCount; i++)
        {
            PivotItem2 n = keyArray.I(i);
            if (n.isSummary())
            {
                if (lastKnown == null)
                    lastKnown = dataField;
                else if (lastKnown != dataField)
                    return true;
            }
            else
            {
                CD refItem = (CD) n;
                if (lastKnown == null)
                    lastKnown = refItem.E();
                else if (lastKnown != refItem.E())
                    return true;
            }
        }

        // An empty list, or one made only of summary items, is always allowed.
        if ((lastKnown == null) || 
            (lastKnown == dataField))
            return true;

        try
        {
            // For example, a field with 3 visible items and all 3 collected gives false, and
            // hideSelectedItems throws eCannotHide. Collecting 2 of the 3 gives true.
            return ((CB) lastKnown).countVisibleItems() != iCount;
        }
        catch (JC ignore)
        {
            return false;
        }
    }

    /**
     * Summary items are hidden through the data container's Z, and all others through
     * setIsHidden(true), in the order of keyArray.
     */
    private void hideItems(PivotItem2.Array keyArray)
        throws D_2, ResourceException
    {
        FC m = getPivotRange().m();

        int iCount = keyArray.getSize();
        for (int i = 0; i < iCount; i++)
        {
            PivotItem2 n = keyArray.I(i);
            if (n.isSummary())
                m.Z((YS)n);
            else
            {
                CD mapping = (CD) n;
                mapping.setIsHidden(true);
            }
        }
    }

    /**
     * Applies the settings of the lines collected without items. For a line with H() or K(), the
     * field at level P() has an automatic subtotal switched off entirely; a custom subtotal loses
     * only the entry at V() - 2 (V() = 3 clears entry 1) and falls back to none once no custom
     * entry remains. Lines with N() clear blank rows on their field, and lines with L() call
     * pivot.I(false) or pivot.Z(false) depending on master.L().
     */
    private void removeLineSubtotals(SD.Array ranges,
                                     OJ master)
        throws ResourceException
    {
        XF pivot = getPivotRange();

        int iCount = ranges.getSize();
        for (int i = 0; i < iCount; i++)
        {
            SD range = ranges.I(i);

            if (range.H() || range.K())
            {
                CB field = 
                    (CB) master.getField2(range.P());

                if (field.getSubtotalType() == AB.ESubtotalType.eAutomatic)
                    field.setSubtotalType(AB.ESubtotalType.eNone);
                else
                {
                    field.setCustomSubtotal(range.V() - 2, false);
                    if (!field.hasCustomSubtotal())
                        field.setSubtotalType(AB.ESubtotalType.eNone);
                }
            }
            else
            {
                if (range.N())
                {
                    CB field = (CB) master.getField2(range.P());
                    field.setBlankRows(false);
                }
                else if (range.L())
                {
                    if (master.L())
                        pivot.I(false);
                    else
                        pivot.Z(false);
                }
            }
        }
    }

    /**
     * Requires exactly one sheet and one area. It walks the selected lines, building key paths
     * that run from outer levels down to the last selected field and appending each finished path
     * to treePath; lines whose E() is false go to lineArray. The hide is checked as a whole, then
     * items are hidden and line settings removed.
     */
    private void hideSelectedItems(PivotLineIterator context)
        throws D_2, QS, ResourceException
    {
        YE xssRange = getSSRange();
        if (xssRange.getSheetCount() == 0)
            throw new QS(QS.eGeneric);

        if (xssRange.getSheetCount() > 1)
            throw new QS(QS.eNoMultipleSheets);

        if (xssRange.getAreaCount() > 1)
            throw new QS(QS.eOnlyOneArea);

        context.start();
        XF pivot = getPivotRange();
        PivotFieldContainer pArea = context.getPivotArea();
        FC master = pivot.m();

        // A selection in no container, or in the data container m(), cannot be hidden. A selection
        // in l() is accepted but changes nothing.
        if ((pArea == null) || (pArea == master))
            throw new QS(QS.eCannotHide);

        if (pArea == pivot.l())
            return;

        OJ eiArea = (OJ) pArea;
        int lastSelectedFieldIndex = context.getLastSelectedFieldIndex();
        // Starting at the selected index means the first line of an open path never counts as a
        // level change.
        int lastLineLevel = lastSelectedFieldIndex;
        int lastLineIndex = -1;
        int startLevel = -1;

        SD lastLine = null;
        SD.Array lineArray = new SD.Array();
        PivotItem2.Array treePath = new PivotItem2.Array();
        PivotItem2.Array keyArray = new PivotItem2.Array();
        boolean bValidated = false;
        boolean bFirst = true;

        // collect the key paths of the selected items and the lines without items
        while (context.next())
        {
            SD lineItem = context.getLineItem();
            lastLineIndex = context.getLineItemIndex();
            PivotItem2 node = lineItem.J(lastSelectedFieldIndex);

            // While no path is open, every line may start one, and its level becomes startLevel,
            // the shallowest level the path may reach.
            boolean bIsOn = !bValidated;
            if (bValidated)
            {
                int currentLevel = lineItem.P();

                // A line shallower than the selected field, at a level different from the previous
                // line, changes the outer part of the path. The loop walks keyArray backwards,
                // deleting items until it meets one owned by the field at currentLevel (summary
                // items match master.N()); it keeps that item and then appends the line's item at
                // currentLevel.
                if ((currentLevel < lastSelectedFieldIndex) &&
                    (currentLevel != lastLineLevel))
                {
                    WD up = pArea.getField2(currentLevel);
                    int pathCount = keyArray.getSize();
                    for (int i = pathCount; i-- > 0; )
                    {
                        PivotItem2 pathItem = keyArray.I(i);
                        if (pathItem.isSummary())
                        {
                            if (up == master.N())
                                break;
                        }
                        else
                        {
                            CD test = (CD) pathItem;
                            if (up == test.E())
                                break;
                        }

                        keyArray.delete(i, 1);
                    }

                    keyArray.add(lineItem.J((currentLevel)));
                    // A level no deeper than that of the line that opened the path closes the
                    // path: keyArray moves into treePath and is cleared. This same line opens a
                    // new path only if its own E() holds.
                    if (currentLevel <= lastLine.P())
                    {
                        bValidated = false;
                        appendItems(keyArray, treePath);
                        keyArray.clear();
                        bIsOn = lineItem.E();
                    }
                }
                else if (((lineItem.E()) && 
                          (lastSelectedFieldIndex >= lineItem.P())) &&
                         (lastSelectedFieldIndex >= startLevel))
                    keyArray.add(node);
            }
            else
                startLevel = lineItem.P();

            if (bIsOn)
            {
                // The first line is taken even when it is deeper than the selected field.
                if ((lastSelectedFieldIndex >= lineItem.P()) || bFirst)
                {
                    if (lineItem.E())
                    {
                        bValidated = true;
                        lastLine = lineItem;
                        keyArray.add(node);
                    }
                    else
                        lineArray.add(lineItem);
                }
            }

            lastLineLevel = lineItem.P();
            bFirst = false;
        }

        // A path still open after the last selected line is completed by looking past the
        // selection in eiArea. lineLevel takes the next line's level, then follows strictly
        // falling levels not below startLevel. Example: selected index 2, startLevel 0, next
        // levels 1 then 0 give lineLevel 0; a next level of 2 stops at once. If the selection
        // ended on the area's last line, lineLevel is 0.
        if (bValidated)
        {
            int lineLevel = -1;
            int iCount = eiArea.c();

            if (lastLineIndex != iCount - 1)
            {
                for (int i = lastLineIndex + 1; i < iCount; i++)
                {
                    int currentLevel = eiArea.D(i).P();
                    if (lineLevel < 0)
                        lineLevel = currentLevel;
                    else if ((currentLevel < lineLevel) &&
                             (currentLevel >= startLevel))
                        lineLevel = currentLevel;
                    else
                        break;

                    if (lineLevel == lastSelectedFieldIndex)
                        break;
                }
            }
            else
                lineLevel = 0;

            // Same trim-and-append as inside the loop, using the last selected line's item at
            // lineLevel.
            if ((lineLevel < lastSelectedFieldIndex) &&
                (lineLevel >= startLevel))
            {
                WD up = pArea.getField2(lineLevel);
                int pathCount = keyArray.getSize();
                for (int i = pathCount; i-- > 0; )
                {
                    PivotItem2 pathItem = keyArray.I(i);
                    if (pathItem.isSummary())
                    {
                        if (up == master.N())
                            break;
                    }
                    else
                    {
                        CD test = (CD) pathItem;
                        if (up == test.E())
                            break;
                    }

                    keyArray.delete(i, 1);
                }

                keyArray.add(
                    eiArea.D(lastLineIndex).J((lineLevel)));
            }
            appendItems(keyArray, treePath);
        }

        // The check covers all paths together before anything changes, so a refused hide leaves
        // both items and line settings untouched.
        if (!canHideItems(treePath))
            throw new QS(QS.eCannotHide);

        hideItems(treePath);
        // Line settings change only after every item has been hidden.
        removeLineSubtotals(lineArray, eiArea);
    }

    /**
     * On field titles, every field from the first to the last selected index, inclusive, is hidden
     * through fI, with no span limit. On lines, hideSelectedItems does the work when I() is true,
     * which it always is here. Otherwise the item at the first selected field of every line is
     * hidden. The pivot range is refreshed once at the end.
     */
    private void hideSelection()
        throws D_2, QS, ResourceException
    {
        validate();

        PivotLineIterator context = C();
        context.start();
        if (context.isFieldTitles())
        {
            int lastSelectedFieldIndex = context.getLastSelectedFieldIndex();
            int firstSelectedFieldIndex = context.getFirstSelectedFieldIndex();
            for (int i = firstSelectedFieldIndex; i <= lastSelectedFieldIndex; i++)
            {
                WD f = context.getField(i);
                f.fI();
            }
        }
        else
        {
            if (I()) 
                hideSelectedItems(context);
            else
            {
                int firstSelectedFieldIndex = context.getFirstSelectedFieldIndex();
                while (context.next())
                {
                    PivotItem2 node = context.getItem(firstSelectedFieldIndex);
                    if (node.isSummary())
                        ((YS) node).fI();
                    else
                        node.setVisibility(false);
                }
            }
        }

        getPivotRange().Z();
    }

    /**
     * Never changes anything, and gives false whenever a rule below fails. A summary field
     * qualifies only when m().O() is not 1. On field titles, at most two adjacent fields may be
     * selected and f must be the first, then f.canMove decides. On lines, the container type must
     * be 1 or 2, and exactly one line of type 0 must be selected before the direction-specific
     * lookup.
     */
    private boolean canMoveField(TJ.EMoveType offset, WD f)
    {
        validate();

        PivotLineIterator context = C();
        XF pivot = getPivotRange();
        context.start();
        PivotFieldContainer pArea = context.getPivotArea();
        if (pArea != null)
        {
            if ((!f.isSummary() || 
                 (pivot.m().O() != 1)))
            {
                // A summary field's index comes from the iterator's data-field index when
                // pivot.NI() holds, and otherwise from m().B(f); other fields use their index in
                // the selection.
                int find = f.isSummary() ?
                    (pivot.NI() ? context.getDataFieldIndex() : 
                                  pivot.m().B(f)) :
                    context.getFieldIndex(f);

                if (context.isFieldTitles()) 
                {
                    if (getSelectedFieldSpan(context) > 1)
                        return false;

                    if (find != context.getFirstSelectedFieldIndex())
                        return false;

                    return f.canMove(offset);
                }
                else if ((pArea.getFieldType() != 1) &&
                         (pArea.getFieldType() != 2))
                    return false;
                else
                {
                    boolean bResult = false;
                    // An empty selection leaves the result false.
                    if (context.next())
                    {
                        PivotItem2 node = context.getItem(find);
                        if (context.getItemType() != 0)
                            return false;
                        // A second line makes the answer false even if both lines share one item,
                        // which is stricter than the one-distinct-item rule in getSingleItem.
                        if (context.next())
                            return false;
                        if (!node.isSummary())
                        {
                            // Offsets other than these four give false for non-summary items.
                            if ((offset == TJ.EMoveType.eToBeginning) || 
                                (offset == TJ.EMoveType.eToPrevious))
                                bResult = findPreviousItem(f) != null;
                            else if ((offset == TJ.EMoveType.eToEnd) || 
                                     (offset == TJ.EMoveType.eToNext))
                                bResult = findNextItem(f) != null;
                        }
                        else
                            bResult = ((YS) node).canMove(offset);
                    }
                    return bResult;
                }
            }
        }
        return false;
    }

    /**
     * An offset other than the four known ones changes nothing but still refreshes the pivot
     * range.
     */
    private void moveField(TJ.EMoveType offset, WD f)
        throws D_2, JC, QS, ResourceException
    {
        validate();

        if (offset == TJ.EMoveType.eToBeginning)
            moveItemToBeginning(f);
        else if (offset == TJ.EMoveType.eToEnd)
            moveItemToEnd(f);
        else if (offset == TJ.EMoveType.eToPrevious)
            moveItemToPrevious(f);
        else if (offset == TJ.EMoveType.eToNext)
            moveItemToNext(f);

        getPivotRange().Z();
    }

    /**
     * Consumes the remaining lines of context, so the caller must pass an iterator that has been
     * started but not yet advanced. Returns the distinct S() values of the items at index find, in
     * order of first appearance.
     */
    private WZ.Array collectDateGroups(PivotLineIterator context,
                                       int find)
    {
        WZ.Array dateGrouping = new WZ.Array();
        while (context.next())
        {
            CD mapping = (CD) context.getItem(find);
            WZ dateGroup = mapping.S();
            if (dateGrouping.find(dateGroup) == -1)
                dateGrouping.add(dateGroup);
        }
        return dateGrouping;
    }

    /**
     * Refuses fields with a non-null OI(), fields reporting Z(), summary fields, fields in l() and
     * field-title selections. At least two distinct groups must be selected: lines giving g1, g1,
     * g2 yield 2 and the list goes to the field's engine, while g1, g1 yields 1 and raises
     * eCannotGroup.
     */
    private void groupField(WD f)
        throws QS, ResourceException
    {
        validate();

        if (   (f.OI() != null)
            || f.Z()
            || f.isSummary()
            || (f.VI() == getPivotRange().l()))
            throw new QS(QS.eCannotGroup);

        PivotLineIterator context = C();
        context.start();
        if (context.isFieldTitles())
            throw new QS(QS.eCannotGroup);
        
        int find = context.getFieldIndex(f);
        if (find < 0)
            throw new QS(QS.eCannotGroup);

        WZ.Array dateGrouping = collectDateGroups(context, find);
        if (dateGrouping.getSize() <= 1)
            throw new QS(QS.eCannotGroup);
        
        CB xPDField = (CB) f;
        xPDField.getEngine().I(dateGrouping);
    }

    /**
     * A field with a non-null OI() is ungrouped through GI without looking at the selection.
     * Otherwise the field must be in the selection, and this is checked before the field-title
     * test. A field-title span above 1 returns silently, while a smaller span calls GI. On lines,
     * one distinct group is enough, compared with the two that groupField needs.
     */
    private void ungroupField(WD f)
        throws QS, ResourceException
    {
        validate();
        
        CB xPDField = null;
        
        if (f.Z() || f.isSummary())
            throw new QS(QS.eCannotUngroup);
        else
            xPDField = (CB) f;
        
        if (f.OI() != null) 
            xPDField.GI();
        else
        {
        
            PivotLineIterator context = C();
            context.start();
            int find = context.getFieldIndex(f);
            if (find < 0)
                throw new QS(QS.eCannotUngroup);
            
            if (context.isFieldTitles())
            {
                if (getSelectedFieldSpan(context) > 1)
                    return;
                
                xPDField.GI();
            }
            else
            {
                WZ.Array dateGrouping = collectDateGroups(context, find);
                if (dateGrouping.getSize() < 1)
                    throw new QS(QS.eCannotUngroup);
                
                xPDField = (CB) f;
                xPDField.getEngine().Z(dateGrouping);
            }
        }
    }

    /**
     * True only when this selection is controlling and rule 0 is not marked noData.
     */
    boolean B()
    {
        validate();

        return (isControlling() && 
                !getRule(0).isNoData());
    }

    /**
     * True only when this selection is controlling and rule 0 is not marked noHeader.
     */
    boolean D()
    {
        validate();

        return (isControlling() && 
                !getRule(0).isNoHeader());
    }

    /**
     * Validity check used by setPivotSelectionType. When not controlling, or when rule 0 has type
     * 5 or 6, only (false, false) passes. Otherwise any request with at least one flag set passes.
     * Example: controlling with type 3 and (true, false) gives true, while (false, false) gives
     * false and the caller throws eGeneric.
     */
    boolean I(boolean bHeader,
              boolean bData)
    {
        boolean bResult = !(bHeader | bData);
        validate();

        if (isControlling())
        {
            CS pivotSSRange = getRule(0);

            switch (pivotSSRange.getType())
            {
                case 5:
                case 6:
                    break;

                default:
                    bResult = bHeader | bData;
                    break;
            }
        }

        return bResult;
    }

    void Z(boolean bHeader,
           boolean bData)
    {
        validate();

        if (isControlling())
        {
            CS pivotSSRange = getRule(0);

            switch (pivotSSRange.getType())
            {
                case 5:
                case 6:

                    return;
            }

            pivotSSRange.setNoHeader(!bHeader);
            pivotSSRange.setNoData(!bData);
            invalidateSSRange();
        }
    }

    /**
     * Reads the array directly, so indices from ruleCount up to the capacity return null.
     */
    public CS getRule(int i)
    {
        return this.rules[i];
    }

    public int getRuleCount()
    {
        return this.ruleCount;
    }

    /**
     * Writing at or past ruleCount raises the count by one and doubles the capacity through
     * getDstCopy when full. With capacity 4 and 4 rules, addRule raises the count to 5, grows the
     * array to 8 and stores the rule at index 4. Writing below ruleCount replaces a rule in place.
     */
    public void setRule(int i,
                              CS pivotSSRange)
    {
        if ((i >= this.ruleCount) && (++this.ruleCount > this.rules.length))
            getDstCopy();
        this.rules[i] = pivotSSRange;
    }

    public void addRule(CS pivotSSRange)
    {
        setRule(this.ruleCount, pivotSSRange);
    }

    /**
     * Superclass state is cleared first, then the rules and the cached pivot range are dropped.
     */
    public void clear()
    {
        super.clear();
        clearRules();
        this.pivotRange = null;
    }

    /**
     * Filling with null releases the old rules while keeping the capacity reached so far.
     */
    public void clearRules()
    {
        Arrays.fill(this.rules, null);
        this.ruleCount = 0;
    }

    /**
     * Doubles the capacity and keeps every entry in place, so 4 becomes 8 and then 16.
     */
    protected void getDstCopy()
    {
        CS[] resize = new CS[this.rules.length * 2];
        System.arraycopy(this.rules, 0, resize, 0, this.rules.length);
        this.rules = resize;
    }

    /**
     * Validates before returning the cache, which only checkSSRange and copyFrom set and which
     * checkSSRange leaves null unless one pivot area holds the whole selection.
     */
    public final XF getPivotRange()
    {
        validate();
        return this.pivotRange;
    }

    /**
     * Returns the one field shared by all rules, compared by identity. It is null when there are
     * no rules and raises eNoMultipleFields when any two rules differ; rules on fields A, A, B
     * fail at the third rule.
     */
    public WD getField()
        throws QS
    {
        validate();

        WD fhost = null;
        int iCount = getRuleCount();
        for (int i = 0; i < iCount; i++)
        {
            if (fhost == null)
                fhost = (WD) getRule(i).getField();
            else if (fhost != (WD) getRule(i).getField())
                throw new QS(QS.eNoMultipleFields);
        }
        return fhost;
    }

    /**
     * Created once per WJ on first request and then returned on every later call.
     */
    public AdvancedFilterTarget getSSRangeAPI()
    {
        if (this.hookApi == null)
            this.hookApi = new SSAPI(getSSRange());
        return this.hookApi;
    }

    /**
     * Created once per WJ on first request; copyFrom also relies on this to obtain the target API.
     */
    public API getAPI()
    {
        if (this.api == null)
            this.api = new API();
        return this.api;
    }

    /**
     * Returns the WJ that owns the given API object, or null for null; any TJ that is not this
     * class's API makes the cast throw ClassCastException.
     */
    public static WJ fromAPI(TJ apiRef)
    {
        return (apiRef != null) ?
            (((API) apiRef).I()) : 
            null;
    }

    /**
     * Hook object handed out by getSSRangeAPI; createCopy builds its counterpart inside the
     * scope's copy of the owning WJ, over the scope's copy of the range.
     */
    protected class SSAPI extends YE.HookAPIImpl 
    {
        protected SSAPI(YE xssRange)
        {
            super(xssRange);
        }

        protected CI.KB createCopy(CI.SI scope)
        {
            return ((WJ)getDstCopy(scope)).new SSAPI(
                (YE) owner.getDstCopy(scope));
        }

        protected void copyFrom(CI.X_2 source,
                         CI.SI scope)
        {
            super.copyFrom(source, scope);
        }

        public void setCellFormat(T.KC fmt)
        {

        }

        public T.KC getCellFormat(int iRow,
                                  int iCol)
        {
            return null;
        }

        public T.KC getCellFormat()
        {
            return null;
        }

        public void advancedFilter(RZ rzCriteria,
                                   boolean bUnique,
                                   boolean bBottom,
                                   RZ rzCopyTo)
        {

        }

        public I_2 autoFilter()
        {
            return null;
        }

        public String getEntry()
        {
            return null;
        }

        public int setEntry(CI.R_2 e)
        {
            return 0;
        }

        public int setEntry(CI.R_2 e,
                                        PI p)
            throws QS, ResourceException
        {
            return 0;
        }
    }

    /**
     * Each method takes the range lock, delegates to owner and releases the lock. Mutating methods
     * first reject a pivot range whose OI() is true and a missing field, then create a JA context,
     * run the change, and call context.I() and then context.Z(). If the change throws, only the
     * lock release in finally runs.
     */
    public class API extends CI.FJ
                     implements TJ
    {
        /**
         * Fixed at construction to the enclosing WJ. createCopy builds the new API inside the
         * scope's WJ, so a copy is bound to that WJ.
         */
        private final WJ owner;

        protected API()
        {
            super();
            this.owner = WJ.this;
        }

        protected CI.KB createCopy(CI.SI scope)
        {
            return ((WJ)getDstCopy(scope)).new API();
        }

        protected void copyFrom(CI.X_2 source,
                         CI.SI scope)
        {
            super.copyFrom(source, scope);
        }

        /**
         * Every public method pairs this with releaseLock on the same range.
         */
        public void getLock()
        {
            this.owner.getSSRange().getLock();
        }

        public void releaseLock()
        {
            this.owner.getSSRange().releaseLock();
        }

        protected WJ I()
        {
            return this.owner;
        }

        public boolean containsBlankLine()
        {
            getLock();

            boolean bResult = this.owner.hasBlankLine();

            releaseLock();
            return bResult;
        }

        public boolean containsDataLine()
        {
            getLock();

            boolean bResult = this.owner.hasDataLine();

            releaseLock();
            return bResult;
        }

        public boolean containsFieldTitle()
        {
            getLock();

            boolean bResult = this.owner.hasFieldTitle();

            releaseLock();
            return bResult;
        }

        public boolean containsGrandTotal()
        {
            getLock();

            boolean bResult = this.owner.hasGrandTotal();

            releaseLock();
            return bResult;
        }

        public boolean containsSubtotal()
        {
            getLock();

            boolean bResult = this.owner.hasSubtotal();

            releaseLock();
            return bResult;
        }

        /**
         * A null field from the owner gives a null API object instead of an exception.
         */
        public OC getField()
            throws QS
        {
            getLock();

            WD field = this.owner.getField();
            OC fieldAPI = (field != null) ?
                field.getFieldAPI() : 
                null;

            releaseLock();
            return fieldAPI;
        }

        /**
         * Converted at once, because the owner's item buffer is overwritten by the next
         * collectItems call.
         */
        public XB[] getItems(OC field)
            throws QS
        {
            getLock();
            try
            {
                PivotItem2.Array dataItems = this.owner.collectItems(WD.fromAPI(field));
                XB[] itemAPIs = CD.I(dataItems);

                return itemAPIs;
            }
            finally
            {
                releaseLock();
            }
        }

        public void group(OC field)
            throws PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                if (field == null)
                    throw new QS(QS.eFieldRequired);

                XF pivotRange = this.owner.getPivotRange();
                // group and ungroup build the context from pivotRange.F(), whereas the other
                // mutators pass the pivot range itself.
                JA context = JA.I(pivotRange.F(),
                                          pivotRange.getBook());

                this.owner.groupField(WD.fromAPI(field));
                context.I();
                context.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        public void ungroup(OC field)
            throws PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                if (field == null)
                    throw new QS(QS.eFieldRequired);

                XF pivotRange = this.owner.getPivotRange();
                JA context = JA.I(pivotRange.F(),
                                          pivotRange.getBook());

                this.owner.ungroupField(WD.fromAPI(field));
                context.I();
                context.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Same predicate that showCellDetail enforces, so a true answer here means that check will
         * pass.
         */
        public boolean canShowHideDetail(int iRow,
                                         int iCol)
        {
            getLock();

            boolean bResult = this.owner.canShowHideDetailAt(iRow, iCol);

            releaseLock();
            return bResult;
        }

        public void hideDetail(OC field)
            throws PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                if (field == null)
                    throw new QS(QS.eFieldRequired);

                XF pivotRange = this.owner.getPivotRange();
                JA context = JA.I(pivotRange,
                                          pivotRange.getBook());

                this.owner.hideFieldDetail(WD.fromAPI(field));
                context.I();
                context.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        public void showDetail(OC field)
            throws PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                if (field == null)
                    throw new QS(QS.eFieldRequired);

                XF pivotRange = this.owner.getPivotRange();
                JA context = JA.I(pivotRange,
                                          pivotRange.getBook());

                this.owner.showFieldDetail(WD.fromAPI(field));
                context.I();
                context.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Takes no field and does no null check; the cell coordinates go straight to
         * showCellDetail, whose worksheet is returned as the result.
         */
        public DH showDetail(int iRow,
                             int iCol)
            throws PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                
                XF pivotRange = this.owner.getPivotRange();
                JA context = JA.I(pivotRange,
                                          pivotRange.getBook());

                Worksheet result = this.owner.showCellDetail(iRow, iCol);

                context.I();
                context.Z();
                return result;
            }
            finally
            {
                releaseLock();
            }
        }

        public void showInnerDetail(OC yAxis,
                                    OC xAxis)
            throws D_2, JC, PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                if ((yAxis == null) || 
                    (xAxis == null))
                    throw new QS(QS.eFieldRequired);
                // A calculated field on the second axis is refused with RB before any context is
                // created.
                if (xAxis.isCalculated())
                    throw new RB(RB.eGeneric);

                XF pivotRange = this.owner.getPivotRange();
                JA context = JA.I(pivotRange,
                                          pivotRange.getBook());

                this.owner.showInnerFieldDetail(WD.fromAPI(yAxis),
                                                WD.fromAPI(xAxis));

                context.I();
                context.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * A null field raises PivotRangeException here rather than QS, and OI() is not checked,
         * because nothing is changed.
         */
        public boolean canMove(TJ.EMoveType offset,
                               OC field)
            throws PivotRangeException
        {
            getLock();
            try
            {
                if (field == null)
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

                boolean bResult = this.owner.canMoveField(offset, WD.fromAPI(field));

                return bResult;
            }
            finally
            {
                releaseLock();
            }
        }

        public void move(TJ.EMoveType offset,
                         OC field)
            throws D_2, JC, PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                if (field == null)
                    throw new QS(QS.eFieldRequired);

                XF pivotRange = this.owner.getPivotRange();
                JA context = JA.I(pivotRange,
                                          pivotRange.getBook());

                this.owner.moveField(offset, WD.fromAPI(field));
                context.I();
                context.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Takes no field and acts on the whole current selection through hideSelection.
         */
        public void hide()
            throws D_2, PivotRangeException, QS, ResourceException
        {
            getLock();
            try
            {
                if (this.owner.getPivotRange().OI())
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

                XF pivotRange = this.owner.getPivotRange();
                JA context = JA.I(pivotRange,
                                          pivotRange.getBook());

                this.owner.hideSelection();
                context.I();
                context.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean isPivotDataSelection()
        {
            getLock();

            boolean bResult = this.owner.B();

            releaseLock();
            return bResult;
        }

        public boolean isPivotLabelSelection()
        {
            getLock();

            boolean bResult = this.owner.D();

            releaseLock();
            return bResult;
        }
        
        /**
         * Reports whether the owner is controlling, without validating first, unlike B() and D().
         */
        public boolean isPivotSelection()
        {
            getLock();

            boolean bResult = this.owner.isControlling();

            releaseLock();
            return bResult;
        }

        /**
         * The label flag is passed as bHeader and the data flag as bData, so (true, false) leaves
         * noHeader false and sets noData true on rule 0 when the owner's checks allow the change.
         */
        public void setPivotSelectionType(boolean bLabelOnly,
                                          boolean bDataOnly)
            throws QS
        {
            getLock();
            try
            {
                if (!this.owner.I(bLabelOnly, bDataOnly))
                    throw new QS(QS.eGeneric);

                this.owner.Z(bLabelOnly, bDataOnly);
            }
            finally
            {
                releaseLock();
            }
        }
    }
}

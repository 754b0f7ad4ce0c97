/*
 * Manages the page fields of a pivot table. They sit in a grid of slots in the rows just above the
 * pivot body, each slot three columns wide, with the field name in the first cell and the chosen
 * item in the second. resetSelection works out that grid from the pivot bounds and stores
 * layoutInfo, which createField, updateCellText and clearCells then use to map between field
 * positions and cells. addAnchors puts a shape and an Anchor on each slot, kept in anchors at the
 * field's own index, and every add, move or remove of a field drops those anchors first.
 * Anchor.onEntry turns text typed into a slot into a rename, a field move or an item choice.
 */
package app.pivot;

import W.WJ;
import W.CD;
import W.CS;
import W.CB;
import W.JC;
import W.RB;
import W.WD;
import W.YB;
import CI.R_2;
import CI.SI;
import CI.X_2;
import app.core.EncryptionException;
import CI.S_2;
import CI.KB;
import app.core.ResourceException;
import CI.GS;

import T.EK;
import T.AG;
import app.shape.ZJ;
import T.AS;
import T.N_2;
import T.RangeException;
import T.ED;
import app.shape.Worksheet;
import app.shape.WorkbookComponent;

public class PivotPageArea extends PivotFieldContainer implements WorkbookComponent {
  /**
   * Null until resetSelection finds room above the pivot, and set back to null when it does not;
   * while null, createField matches no cell.
   */
  private LayoutInfo layoutInfo = null;
  public PivotPageArea(W.XF pivotRange) {
    super(pivotRange, 1073741891);
  }
  protected KB createCopy(SI context) {
    return new PivotPageArea((W.XF)getPivot().getDstCopy(context));
  }
  protected void copyFrom(X_2 other, SI context) {
    PivotPageArea pageArea = (PivotPageArea)other;
    ED ctxt = (ED)context;
    // The anchor count and list are copied before the superclass copy; Anchor.getClonedAnchor
    // later looks up these cloned anchors by index.
    pageFieldCount = pageArea.pageFieldCount;
    anchors.copy(pageArea.anchors, context);
    super.copyFrom(other, context);
  }
  public void resetFields() {
    resetIndexes();
    int c = getFieldCount2();
    // Walks the fields from last to first, clearing each hit flag, and resets item flags only on
    // cells where Z() is false, which are then treated as CB.
    while (--c >= 0) {
      WD cell = getField2(c);
      cell.clearHit();
      if (!cell.Z()) {
        ((CB)cell).resetItemFlags();
      }
    }
  }
  /**
   * Number of fields the current anchors were built for; removeAnchors and clearCells do nothing
   * while it is zero. It is set by preAllocate, copyFrom and addAnchors, not by adding or removing
   * fields.
   */
  private int pageFieldCount;
  public void preAllocate(int count) {
    super.preAllocate(count);
    this.pageFieldCount = count;
  }
  /**
   * Caption shown in an item cell when no current item is chosen; it is built from the pivot's
   * resources on first use and then cached.
   */
  private R_2 addLabel = null;
  public R_2 getAddLabel() {
    if (addLabel == null) {
      addLabel = new R_2(
        PivotResources.getResources(getPivot().D()).getString(1073741884));
    }
    return addLabel;
  }
  /**
   * With no current item on the field, any item passes unless item.I() is true while the pivot's
   * d() is false; once the field has a current item, only that same object passes.
   */
  public boolean isEnabledFor(CB field, CD item) {
    CD rodz = field.resolveCurrentItem();
    return ((rodz == null) &&
              ((!item.I() || getPivot().d())))
            || (rodz != null) && (rodz == item);
  }
  public void resetSelection()
    throws EncryptionException, ResourceException {
    super.resetSelection();
    W.XF pivot = getPivot();
    EK bounds = pivot.getBounds();
    int n = pageRowCount();
    int m = pageColumnCount();
    boolean columnar = !isOverThenDown();
    int r1, c1, r2, c2;
    // The grid ends two rows above the pivot's first row and starts n rows higher, leaving one
    // blank row before the body: with bounds row 10 and n = 2, r1 = 7 and r2 = 8. With n below 1
    // the grid collapses to the single row row1 - 2.
    r1 = ((n >= 1) ? (bounds.getRow1() - 1 - n) : (bounds.getRow1() - 2));
    c1 = bounds.getCol1();
    r2 = bounds.getRow1() - 2;
    c2 = bounds.getCol2();
    // When the pivot is too close to the top for the grid, the selection is parked at row -1 and
    // layoutInfo is cleared, so no page cells are laid out.
    if (r1 < 0) {
      setSelectionAreas(-1, c1, -1, c2);
      setSelectionRange(-1, c1, -1, c2);
      layoutInfo = null;
    } else {
      int c = getFieldCount2();
      for (int i = 0; i < c; i++) {
        // Here columnar means down-then-over: slots fill n rows before moving three columns right,
        // otherwise m slots fill a row before the next row starts. With columnar and n = 2, slot 3
        // lands at row r1 + 1, column c1 + 3.
        int r = r1 + (columnar ? (i%n) : (i/m));
        int col = c1 + 3*(columnar ? (i/n) : (i%m));
        addArea(r, col);
        // c2 grows to cover the item cell of the rightmost slot, and is then capped at column 255.
        if (c2 < col + 1) {
          c2 = col + 1;
        }
      }
      if (c2 > 255) {
        c2 = 255;
      }
      setSelectionAreas(r1, c1, r2, c2);
      setSelectionRange(r1, c1, r2, c2);
      layoutInfo = this.newLayoutInfo(getSelectionArea(),
                                  true,
                                  pivot.getLayoutStyle(),
                                  1, 3, columnar);
    }
  }
  /**
   * Works out where the page fields go.
   */
  protected void updateLayout() {
    try {
      resetSelection();
    } catch (ResourceException e) {
      // the layout stays as it was
    }
  }
  /**
   * The row is ignored; every row shares the single layout computed by resetSelection.
   */
  public LayoutInfo getLayoutInfo(int row) {
    return layoutInfo;
  }
  public int getItemCount() {
    return 1;
  }
  final private int pageRowCount() {
    return getPivot().BI();
  }
  final private int pageColumnCount() {
    return getPivot().DI();
  }
  final private boolean isOverThenDown() {
    return getPivot().Q();
  }
  protected int getAnchorCount() {
    return anchors.getSize();
  }
  protected Anchor getAnchor(int i) {
    return (Anchor)anchors.getObject(i);
  }
  public void offsetAnchors(int r, int c) {
    int n = getAnchorCount();
    for (int i = 0; i < n; i++) {
      getAnchor(i).offset(r, c);
    }
  }
  /**
   * The tested area runs one row past the selection, so a range touching the blank row just above
   * the pivot body also counts as covered; with no fields nothing is covered.
   */
  public boolean isCovered(EK range) {
    return (getFieldCount2() > 0) &&
           range.intersects(
              getSelectionArea().getRow1(), getSelectionArea().getCol1(),
              getSelectionArea().getRow2() + 1, getSelectionArea().getCol2());
  }
  public boolean containsArea(EK r) {
    return false;
  }
  /**
   * A range touches this area when its top-left cell is the name or item cell of some page field;
   * compareArea and indexOfArea return that field's index.
   */
  public boolean touchesArea(EK range) {
    return createField(range.getRow1(), range.getCol1()) != null;
  }
  public int compareArea(EK range) {
    return indexOfField(createField(range.getRow1(), range.getCol1()));
  }
  public int indexOfArea(EK range) {
    return indexOfField(createField(range.getRow1(), range.getCol1()));
  }
  /**
   * Returns the field whose name cell or item cell is at row, col; a slot's third column, cells
   * outside the layout range, and any cell before a layout exists all give null. The flag here
   * holds isOverThenDown() itself, so its true branch is the across-then-down order that
   * resetSelection uses when its own flag is false. Across-then-down with m = 2, field 3 owns row
   * r1 + 1, columns c1 + 3 and c1 + 4.
   */
  public WD createField(int row, int col) {
    if (layoutInfo == null) {
      return null;
    }
    EK r = layoutInfo.getLayoutRange();
    if (r.contains(row, col)) {
      int c = getFieldCount2();
      int n = pageRowCount();
      int m = pageColumnCount();
      boolean columnar = isOverThenDown();
      for (int i = 0; i < c; i++) {
        int X, Y;
        if (columnar) {
          X = i/m;
          Y = i%m;
        } else {
          X = i%n;
          Y = i/n;
        }
        // each page field takes a name cell and an item cell, three columns per slot
        if (r.getRow1() + X == row
            && ((r.getCol1() + Y*3 == col)
                || (r.getCol1() + Y*3 + 1 == col)))
          return getField2(i);
      }
    }
    return null;
  }
  public void addField2(WD cell)
    throws EncryptionException, JC, ResourceException {
    // Anchors are dropped before the field list changes because each anchor is tied to its field
    // by position; a newly added page field starts with this area as its container and no current
    // item.
    removeAnchors();
    super.addField2(cell);
    cell.Z(this);
    ((CB)cell).setCurrentItem((CD)null);
  }
  public void moveField(PivotFieldContainer pivotPart,
                            WD pivotCell,
                            int index,
                            boolean removeUsed)
    throws EncryptionException, JC, ResourceException {
    removeAnchors();
    // The previous container must be read before the move. A field that comes from no container
    // and has no items gets its default item list loaded.
    PivotFieldContainer oldContainer = pivotCell.VI();
    // The superclass is always called with removeUsed false; clearing the moved cell is done here
    // only after the field is attached to this area and its current item is reset.
    super.moveField(pivotPart, pivotCell, index, false);
    CB field = (CB)pivotCell;
    field.Z(this);
    if (oldContainer == null) {
      if (field.getItemCount() == 0) {
        field.refreshItemsDefault();
      }
    }
    field.setCurrentItem((CD)null);
    if (removeUsed) {
      pivotCell.clear();
    }
    getPivot().Z();
  }
  public void removeField(WD pivotCell, boolean delete)
    throws EncryptionException, ResourceException {
    // Anchors go first, then the field is detached from this area; it is cleared only when delete
    // is set.
    removeAnchors();
    super.removeField(pivotCell, false);
    pivotCell.Z((PivotFieldContainer)null);
    if (delete) {
      pivotCell.clear();
    }
  }
  public short getFieldType() {
    return 3;
  }
  public boolean containsCell(int row, int col) {
    // Beyond the superclass test, the cell must lie in one of the slot areas or one column to the
    // right of one, the item cell; the loop stops at the first match.
    boolean result = super.containsCell(row, col);
    if (result) {
      result = false;
      AG areaList = getAreas();
      int c = areaList.getAreaCount();
      while (--c >= 0) {
        EK r = areaList.getArea(c);
        if (result = r.contains(row, col)
            || r.contains(row, col - 1)) {
          break;
        }
      }
    }
    return result;
  }
  public void addAnchors()
    throws ResourceException {
    // Rebuilds one shape and one anchor per field from the areas laid out by resetSelection, so a
    // layout must exist for every field. pageFieldCount takes the current count before the loop,
    // and with no fields the pivot gets B(0, 0). Each shape sits on the item cell, and each anchor
    // spans the name and item cells and is stored at the field's index.
    Worksheet sheet = getPivot().getSheet();
    AG areaList = getAreas();
    removeAnchors();
    int c = pageFieldCount = getFieldCount2();
    if (pageFieldCount == 0) {
        getPivot().B(0, 0);
    }
    for (c = 0; c < pageFieldCount; c++) {
      EK range = areaList.getArea(c);
      getField2(c).createShape(sheet,
                            range.getRow1(),
                            range.getCol1() + 1,
                            range.getRow1(),
                            range.getCol1() + 1,
                            false);
      Anchor anchor = new Anchor(sheet,
                                range.getRow1(),
                                range.getCol1(),
                                range.getRow1(),
                                range.getCol1() + 1,
                                c);
      anchor.insertAnchor(sheet, false);
      anchors.add(anchor);
    }
  }
  public void removeAnchors()
    throws ResourceException {
    // Nothing was anchored while the count is zero.
    if (pageFieldCount == 0) {
      return;
    }
    Worksheet sheet = getPivot().getSheet();
    // Shapes and anchors are removed, and the list cleared, only when the sheet has a drawing;
    // each field's shape is matched to the anchor at the same index.
    if ((sheet != null) && sheet.hasDrawing()) {
      int c = getFieldCount2();
      while (--c >= 0) {
        WD field = getField2(c);
        if (field.getShape() != null) {
          field.clearShape();
          Anchor anchor = getAnchor(c);
          if ((anchor != null) && anchor.isOnSheet()) {
            anchor.deleteAnchor(sheet, false);
          }
        }
      }
      anchors.clear();
    }
  }
  public void updateCellText() {
    // Writes each field's name into its slot's first cell and its selection into the next cell,
    // using the same slot mapping as createField. The name is skipped past column 255 and the item
    // cell from column 255 on, so nothing lands past column 255. layoutInfo must be set whenever
    // fields exist.
    int c = getFieldCount2();
    if (c > 0) {
      W.KB formats = getPivot().KI();
      Worksheet wksheet = getSheet2();
      EK range = layoutInfo.getLayoutRange();
      boolean columnar = isOverThenDown();
      int n = pageRowCount();
      int m = pageColumnCount();
      for (int i = 0; i < c; i++) {
        int row, col;
        if (columnar) {
          row = (range.getRow1() + i/m);
          col = (range.getCol1() + (i % m)*3);
        } else {
          row = (range.getRow1() + i%n);
          col = (range.getCol1() + (i/n)*3);
        }
        CB field = (CB)getField2(i);
        if (col <= 255) {
          AS cellFmt =
            formats.getFieldFormat(row, col, field);
          wksheet.setTextAndFormat(
            row, col, field.getName(), cellFmt, false);
        }
        GS valueFormat;
        if (col < 255) {
          boolean alignCenter = false;
          valueFormat = null;
          R_2 text = getScratchBuffer();
          // Without a current item, the cell shows the pivot's y() text when the field's
          // hidden-items flag is set and d() is false, and the add label otherwise.
          if (field.resolveCurrentItem() == null) {
            if (field.isHiddenItemsFlag() && !getPivot().d()) {
              text.init(getPivot().y());
            } else {
              text.init(getAddLabel());
            }
          } else {
            CD item = field.resolveCurrentItem();
            text.init(item.getName());
            // For numeric items the format is cloned, given horizontal alignment 1 and passed
            // through newFormat; date-time items also take the book's value format 14.
            alignCenter = item.S().isNumeric();
            if (alignCenter && (item.S() instanceof DateTimeValue)) {
              valueFormat = getBook2().getValueFormat(14);
            }
          }
          AS cellFmt =
            formats.getFieldFormat(row, col + 1, field, valueFormat);
          if (alignCenter) {
            cellFmt = (AS)cellFmt.clone(getBook2().getNullCopyInfo());
            cellFmt.setHorizontalAlignment((short)1);
            cellFmt = getBook2().newFormat(cellFmt);
          }
          wksheet.setTextAndFormat(
            row, col+1, text, cellFmt, false);
        }
      }
    }
  }
  public void clearCells()
    throws EncryptionException, ResourceException {
    // Clears the name and item cells of as many slots as were anchored, but only when a layout
    // exists, and removes the anchors first. A ResourceException on one slot is ignored, so the
    // other slots are still cleared.
    if (pageFieldCount != 0) {
      if (layoutInfo != null) {
        removeAnchors();
        EK range = layoutInfo.getLayoutRange();
        Worksheet wksheet = getPivot().getSheet();
        boolean columnar = isOverThenDown();
        int n = pageRowCount();
        int m = pageColumnCount();
        for (int i = 0; i < pageFieldCount; i++) {
          int row, col;
          if (columnar) {
            row = i/m;
            col = i % m;
          } else {
            row = i%n;
            col = (i/n);
          }
          try {
            wksheet.clearRange(range.getRow1() + row,
                                            range.getCol1() + col*3,
                                            range.getRow1() + row,
                                            range.getCol1() + col*3 + 1,
                                            (short)7);
          } catch (app.core.ResourceException ignored) {
          }
        }
      }
    }
  }
  protected boolean selectRange(int r1, int c1, int r2, int c2) {
    return false;
  }
  public boolean handleEvent(int row, int col, ZJ entry) {
    return false;
  }
  public boolean checkItems(WD.Array cells, CD.Array items) {
    // For each cell that belongs to this area, at most one of its items may pass F() while failing
    // I() and B(), and that item must be the entry of items at the cell's own index; a field with
    // no such item is accepted. Cells of other containers are skipped, and empty input gives true.
    for (int i = 0; i < cells.getSize(); i++) {
      CB field = (CB)cells.I(i);
      if (field.VI() == this) {
        CD item = null;
        for (int j = 0; j < field.getItemCount(); j++) {
          CD item1 = field.getItemAt(j);
          if (item1.F()
                &&  !item1.I() && !item1.B()) {
            if ((item != null) || (item1 != items.I(i))) {
              return false;
            }
            item = item1;
          }
        }
      }
    }
    return true;
  }
  public void layoutFields(
    WJ options, EK visibleRange) {
    // Nothing is added unless the visible range meets the selection. For each slot, a fully
    // visible area adds a title rule for its field, and a visible item cell adds a data-items rule
    // whose filter names the current item, or no item when none is chosen.
    if (visibleRange.intersects(getSelectionArea())) {
      AG areas = getAreas();
      int n = areas.getAreaCount();
      for (int i = 0; i < n; i++) {
        EK range = areas.getArea(i);
        if (visibleRange.contains(range)) {
          options.addRule(
            CS.createFieldTitleRule(getPivot(), getField2(i)));
        }
        if (visibleRange.contains(range.getRow1(), range.getCol1() + 1)) {
          CB field = (CB)getField2(i);
          CD item = field.resolveCurrentItem();
          CS rule =
            CS.createDataItemsRule(getPivot(), false, false, false);
          YB filter = new YB(rule, field, true);
          if (item != null) {
            filter.addItem(item);
          }
          rule.addFilter(filter);
          options.addRule(rule);
        }
      }
    }
  }
  /**
   * Sheet anchor over one slot's name and item cells; index is the position of its field, and of
   * the anchor itself in anchors.
   */
  public class Anchor extends T.R_2 {
    private final int index;
    public KB newInstance(SI context) {
      ED ctxt = (ED)context;
      // Copies between sheets and undo put the new anchor on the context's destination sheet,
      // while other copies keep this anchor's sheet; the anchor is attached to the copy of the
      // outer area.
      Worksheet dstSheet = ctxt.isCopyBetweenSheets() || ctxt.isUndo()
                           ? ctxt.getDstSheet()
                           : getSheet();
      return ((PivotPageArea)PivotPageArea.this.getDstCopy(context))
            .new Anchor(dstSheet, getRow1(), getCol1(), getRow2(), getCol2(), index);
    }
    public W.XF getPivotRange() {
      return PivotPageArea.this.getPivot();
    }
    public N_2 getClonedAnchor(SI context) {
      ED ctxt = (ED)context;
      // Relies on the copied area already holding its anchors, which copyFrom copies, and picks
      // the one at this anchor's index.
      return (Anchor)((PivotPageArea)PivotPageArea.this.getDstCopy(context))
        .anchors.getObject(index);
    }
    public boolean onEntry(
      int row,
      int col,
      ZJ entry,
      boolean backgroundThread)
      throws EncryptionException, JC,
             RB, ResourceException {
      // Only entries inside this anchor are handled; formulas, and text that comes out empty, are
      // rejected.
      if (!contains(row, col)) {
        return false;
      }
      if (entry.isFormula()) {
        throw new JC(JC.eNoFormulasAllowed); // cannot evaluate formulas
      }
      R_2 text = PivotPageArea.this.getScratchBuffer();
      W.XF pivotRange = getPivotRange();
      entry.getValue().getText(text, pivotRange.D());
      if (text.isEmpty()) {
        throw new JC(JC.eNoNullName);
      }
      CB field = (CB)PivotPageArea.this.createField(row, col);
      pivotRange.Z();
      // In the name cell, text that names no field renames this one unless it matches the name of
      // pivotRange.q(); text naming another field moves that field into this slot's position.
      if (col == getCol1()) {
        int n = pivotRange.Z(text);
        if (n == -1) {
          if (pivotRange.q().getName().compare(
                pivotRange.D(), text, true) == 0) {
            throw new RB(RB.eCannotMoveDataToPage);
          }
          field.setName(text);
        } else {
          int index = PivotPageArea.this.indexOfField(field);
          CB dest = pivotRange.S(n);
          if (dest != field) {
            PivotPageArea.this.moveField(null, dest, index);
          }
        }
      } else {
        // In the item cell, a known item becomes the current one and the add label clears the
        // choice. Other text renames the current item when pivotRange.I accepts it, and is an
        // error when no item is chosen.
        int n = field.findItemIndex(text);
        if (n == -1) {
          if (text.compare(pivotRange.D(),
                            PivotPageArea.this.getAddLabel(), true) == 0) {
            field.setCurrentItem((CD)null);
          } else {
            CD item = field.resolveCurrentItem();
            if (item != null) {
              if (pivotRange.I(item.getName().toString(), text.toString())) {
                item.setName(text);
              }
            } else {
              throw new JC(JC.eNotAnItem);
            }
          }
        } else {
          field.setCurrentItemIndex(n);
        }
      }
      return true;
    }
    public void checkShear(N_2.Params params)
      throws RangeException {
      // Any partial change to the anchored range is refused.
      throw new JC(JC.ePartialChange);
    }
    protected Anchor(Worksheet sheet,
                      int row1,
                      int col1,
                      int row2,
                      int col2,
                      int index) {
      super(sheet, row1, col1, row2, col2, ePivotRangePage, 255);
      this.index = index;
    }
  }
  /**
   * Anchors in field order, rebuilt by addAnchors and emptied by removeAnchors.
   */
  private final S_2 anchors = new S_2(Anchor.class);
  public void add(WD pivotCell) {
    try {
      // A ResourceException while adding the field is ignored.
      addField2(pivotCell);
    } catch (app.core.ResourceException e) {
    }
  }
}

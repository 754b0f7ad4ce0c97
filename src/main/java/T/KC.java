/*
 * Collects the cell formatting of one or more rectangular areas, on one or more worksheets, into
 * seven sub-format objects: alignment, fill, font, number, border, protection and validation. Any
 * property on which the visited cells disagree is marked undefined. The same object can later
 * write its defined or edited values back onto ranges. The inner FmtIter drives both directions:
 * its read methods walk cells through setRow, setCol, applyRow and nextCell and feed each format
 * to loadAll, loadBorders or clearDifferent. Its apply methods call values2Indexes and then
 * applyRange. The walk position, range bounds and borderSkip live on the outer object and are
 * overwritten by every walk.
 */
package T;

import app.shape.KG;
import app.shape.RowColInfo;
import app.shape.MergedCell;
import app.shape.Workbook;
import app.shape.Worksheet;
import CI.BD;
import CI.DD;
import app.core.KeywordMap;
import app.core.LockableGroup;
import CI.LZ;
import CI.MZ;
import CI.SI;

import P.PI;
import P.Y_2;

/**
 * Holds the collected or edited formatting together with the cursor state used while reading
 * ranges; the sub-format fields are created by createFormats in every public constructor, and by
 * copyFrom for copies.
 */
public class KC
  extends P.BI_2
  implements P.CI_2, CI.HZ
{
  /**
   * One walker per object, so reads and applies on the same KC share the cursor fields below and
   * must not run at the same time.
   */
  FmtIter iter = new FmtIter();
  /**
   * Book whose font, validation and value-format tables are used when mapping values; setSheet
   * replaces it with the sheet's own book.
   */
  protected UI book;
  Worksheet sheet;
  /**
   * Cell whose values are loaded in full by the first area of a read; later cells only narrow the
   * result.
   */
  int activeRow;
  int activeCol;
  /**
   * Bounds of the range currently being read or applied; inside borders and edge borders are told
   * apart by comparing curRow and curCol with these.
   */
  int row1;
  int col1;
  int row2;
  int col2;
  /**
   * Cursor of the walk; curRowObj is null for a row with no stored row object, and then curCell is
   * null too.
   */
  int curRow;
  int curCol;
  KG curRowObj;
  DC curCell;
  /**
   * Format of the cell at the cursor, or a temporary format from the sheet when no cell is stored
   * there.
   */
  AS curFormat;
  /**
   * Scratch font reused by mapFont until the book keeps it as a new font entry.
   */
  P.T_2 tmpFont;
  SL tmpValidation;
  /**
   * Set by values2Indexes and passed along when header formats and ranges are rewritten.
   */
  boolean anyUsed;
  private H_2 alignFormat;
  private KZ borderFormat;
  private WJ fillFormat;
  private ZS fontFormat;
  private DD numberFormat;
  private FE protectionFormat;
  private JL validationFormat;
  // Bits 1, 2, 4, 8: clear the top, left, bottom or right border of the neighbouring cells
  int borderSkip;
  /**
   * Colors that are only stored and returned by setFG/getFG and setBG/getBG here.
   */
  private P.SZ fgColor;
  private P.SZ bgColor;
  
  /**
   * Walks sheets, areas and cells for reading and applying; it reaches the outer object's fields
   * and sub-formats directly.
   */
  class FmtIter
    extends ES
  {
    FmtIter()
    {
      super();
    }
    
    /**
     * Only widens the use flags of dst by OR, never clears them and never touches values, so a
     * format that is left unchanged still records which categories the collected format uses.
     */
    public void dontChangeFormat(AS dst) {
      dst.m_bUseAlignmentAndWrap |= isAlignmentUsed();
      dst.m_bUseBorder |= borderFormat.isUsed();
      dst.m_bUseFont |= isFontUsed();
      dst.m_bUseFormat |= isValueFormatUsed();
      dst.m_bUseLockedAndHidden |= protectionFormat.isUsed();
      dst.m_bUsePattern |= isBrushUsed();
    }
    
    /**
     * Reads a block spanning sheet1..sheet2 with the same row and column bounds on each sheet; the
     * top-left cell of the first sheet acts as the active cell.
     */
    void read(Workbook obj, int sheet1, int row1_, int col1_, int sheet2, int row2_, int col2_)
      throws app.core.ResourceException
    {
      UI book = (UI)obj;
      WS.checkRowsAndCols(row1_, col1_, row2_, col2_);
      book.checkSheets(sheet1, sheet2);
      // Sets the sheet, and with it book, before init so that the reset acts on the first sheet's
      // book.
      setSheet(book.getSheetImpl(sheet1));
      
      init();
      book.J();
      for (int sheetIdx = sheet1; sheetIdx <= sheet2; sheetIdx++) {
        setSheet(book.getSheetImpl(sheetIdx));
        // Only the first sheet loads values in full; every later sheet can only mark properties
        // undefined where it differs.
        readRange(row1_, col1_, row2_, col2_, row1_, col1_, 
          sheetIdx == sheet1);
      }
    }
    
    /**
     * Reads the formatting of a user selection over every sheet that wbs iterates, or only the
     * font of selected text inside the active cell.
     */
    void read(SheetAction wbs)
      throws app.core.ResourceException
    {
      wbs.start();
      book = (UI)wbs.book;
      init();
      book.J();
      RG sel = wbs.selection;
      activeRow = sel.getActiveRow();
      activeCol = sel.getActiveCol();
      Worksheet sht = sel.J.getSheet();
      if (!sel.hasTextSelection(sht)) {
        // Stays true until the first area, or the first selected header, has loaded values in
        // full; with no areas at all the first header takes that role.
        boolean isFirstArea = true;
        while (wbs.getNext()) {
          setSheet(wbs.sheet);
          for (int i = 0; i < sel.getAreaCount(); i++) {
            GK area = sel.getAreaConst(i);
            readRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), 
              activeRow, activeCol, isFirstArea);
            isFirstArea = false;
          }
          
          // Resets the range to the single cell (0,0) and drops the cell, so the header formats
          // below are compared as if they stood alone at that cell.
          row2 = (curRow = row1 = 0);
          col2 = (curCol = col1 = 0);
          curCell = null;
          
          if (sel.isTopLeftHeaderSelected()) {
            load(sheet.topLeftHeaderFormat, isFirstArea);
            isFirstArea = false;
          }
          if (sel.isRowHeaderSelected()) {
            load(sheet.rowHeaderFormat, isFirstArea);
            isFirstArea = false;
          }
          if (sel.isColHeaderSelected()) {
            load(sheet.colHeaderFormat, isFirstArea);
            isFirstArea = false;
          }
        }
      } else {
        // Text selected inside the active cell: only the font of the selected text counts
        setSheet(sht);
        book.S();
        row1 = row2 = activeRow;
        col1 = col2 = activeCol;
        setRow(activeRow);
        setCol(activeCol);
        // sel.C and sel.B bound the selected characters passed to loadFont.
        loadFont(sel.C, sel.B);
      }
    }
    
    /**
     * Same walk as the selection read, but over the sheets and areas of objs, with the active cell
     * given by the caller.
     */
    void read(YE objs, int activeRow_, int activeCol_)
      throws app.core.ResourceException
    {
      book = objs.getSheet(0).m_book;
      init();
      book.J();
      boolean isFirstArea = true;
      for (int sheetIndex = 0; sheetIndex < objs.getSheetCount(); sheetIndex++) {
        setSheet(objs.getSheet(sheetIndex));
        for (int i = 0; i < objs.getAreaCount(); i++) {
          GK area = objs.getAreaConst(i);
          readRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), 
            activeRow_, activeCol_, isFirstArea);
          isFirstArea = false;
        }
        
        // Resets the range to the single cell (0,0) before the header formats are merged in.
        row2 = (curRow = row1 = 0);
        col2 = (curCol = col1 = 0);
        curCell = null;
        
        if (objs.isTopLeftHeaderSelected()) {
          load(sheet.topLeftHeaderFormat, isFirstArea);
          isFirstArea = false;
        }
        if (objs.isRowHeaderSelected()) {
          load(sheet.rowHeaderFormat, isFirstArea);
          isFirstArea = false;
        }
        if (objs.isColHeaderSelected()) {
          load(sheet.colHeaderFormat, isFirstArea);
          isFirstArea = false;
        }
      }
    }
    
    /**
     * Takes the top-left cell of the first area as the active cell, or (0,0) when objs has no
     * areas.
     */
    void read(YE objs)
      throws app.core.ResourceException
    {
      if (objs.getAreaCount() > 0) {
        GK area = objs.getAreaConst(0);
        read(objs, area.getRow1(), area.getCol1());
      } else {
        read(objs, 0, 0);
      }
    }

    /**
     * values2Indexes must run before applyRange, because it resets the font and validation index
     * maps that mapFont and changeFormat rely on.
     */
    void apply(Worksheet sht, int row1_, int col1_, int row2_, int col2_)
      throws app.core.ResourceException
    {
      setSheet(sht);
      WS.checkRowsAndCols(row1_, col1_, row2_, col2_);
      values2Indexes();
      applyRange(row1_, col1_, row2_, col2_);
    }
    
    /**
     * Prepares the values only once, on the first sheet, so the index maps filled by mapFont carry
     * over to the other sheets of the same workbook.
     */
    void apply(Workbook objs, int sheet1, int row1_, int col1_, int sheet2, int row2_, int col2_)
      throws app.core.ResourceException
    {
      WS.checkRowsAndCols(row1_, col1_, row2_, col2_);
      for (int sheetIdx = sheet1; sheetIdx <= sheet2; sheetIdx++) {
        setSheet((Worksheet)objs.getSheet(sheetIdx));
        if (sheetIdx == sheet1) {
          values2Indexes();
        }
        applyRange(row1_, col1_, row2_, col2_);
      }
    }
    
    /**
     * Returns the book font that results from merging the collected font properties into font. The
     * merge is computed only while font carries the unused-index flag. The resulting index is then
     * stored on font, so every later cell with the same source font reuses it. Example: with 5
     * fonts in the book, a result that matches none of them comes back as index 5, which is at
     * least the count of 5. That means the book now holds tmpFont, so the reference is dropped.
     */
    P.T_2 mapFont(P.T_2 font) {
      if (font.isUnusedIndexFlag()) {
        if (tmpFont == null) {
          tmpFont = new P.T_2(book.getGroup());
        }
        tmpFont.copy(font);
        // Overlays the collected font properties onto the copy of the cell's font.
        KC.this.getFont(tmpFont);
        int fontCount = book.getFontCount();
        int newIndex = book.m_fonts.makeNewIndex(tmpFont);
        font.setLegacyNewIndex(newIndex);
        // a newly added font is kept by the book, so a fresh temporary one is needed next time
        if (newIndex >= fontCount) {
          tmpFont.setLegacyNewIndex(newIndex);
          tmpFont = null;
        }
      }
      return book.getFont(font.getLegacyNewIndex());
    }

    /**
     * Rewrites one cell format dst from the collected values. A category is written only when it
     * is used, and a property only when it is defined. A nonzero borderSkip switches the method to
     * the neighbour-clearing mode used by applyRange.
     */
    public void changeFormat(AS dst)
    {
      // Neighbour mode only clears the border sides named by the bits and returns. For example,
      // borderSkip 4 clears the bottom style of the row above a range that gets a new top border.
      if (borderSkip != 0) {
        if ((borderSkip & 0x1) != 0)
          dst.m_border.m_nTopStyle = 0;
        if ((borderSkip & 0x2) != 0)
          dst.m_border.m_nLeftStyle = 0;
        if ((borderSkip & 0x4) != 0)
          dst.m_border.m_nBottomStyle = 0;
        if ((borderSkip & 0x8) != 0)
          dst.m_border.m_nRightStyle = 0;
        return;
      }
      if (isFontUsed()) {
        dst.setFont(mapFont(dst.m_font));
        dst.m_bUseFont = true;
        
        // Rich-text runs in J's text are remapped one by one. A copy of the run set is made only
        // when the first run font actually changes, so untouched cells keep their original run
        // object.
        if (J != null) {
          PI src = J.getTextRuns();
          if (src != null) {
            PI dest = null;
            int nRuns = src.getNumFonts();
            // Walks the run fonts from the last index down to 0.
            while (nRuns-- > 0) {
              P.T_2 srcFont = src.getFont(nRuns);
              P.T_2 newFont = mapFont(srcFont);
              if (newFont != srcFont) {
                if (dest == null) {
                  dest = new PI();
                  dest.copy(src);
                }
                dest.setFont(nRuns, newFont);
              }
            }
            
            if (dest != null) {
              dest.cleanup();
              J.setTextRuns(dest);
            }
          }
        }
      }
      
      if (isAlignmentUsed()) {
        // Each alignment property is written only where every read cell agreed, or where a caller
        // set it.
        if (isDefineProp((short)9))
          dst.setHorizontalAlignment(
            getHorizontalAlignment());
        if (isDefineProp((short)40))
          dst.setIndent(align().getIndent());
        if (isDefineProp((short)10))
          dst.m_eVAlignment = getVerticalAlignment();
        if (isDefineProp((short)11)) {
          dst.m_bWrap = isWordWrap();
          dst.m_bShrinkToFit = alignFormat.isShrinkToFit();
        }
        if (isDefineProp((short)12))
          dst.m_eOrientation = getOrientation();
        if (isDefineProp((short)17))
          dst.m_eReadingOrder = getReadingOrder();
        if (isMergeDefined())
          dst.m_bMergeCells = align().isMergeCells();
        dst.m_bUseAlignmentAndWrap = true;
      }
      if (isBrushUsed()) {
        // Cleared whenever the fill is written; it is restored below only when the pivot property
        // is both used and defined.
        dst.m_isPivotRangeButton = false;
        if (isDefineProp((short)13))
          dst.m_nFillPattern = ((byte)getPattern());
        if (isDefineProp((short)14))
          dst.m_nFGColor = getPatternFGIndex();
        if (isDefineProp((short)15))
          dst.m_nBGColor = getPatternBGIndex();
        dst.m_bUsePattern = true;
      }
      if (isValueFormatUsed()) {
        if (isDefineProp((short)16))
          dst.m_valueFormat = getValueFormatObject();
        dst.m_bUseFormat = true;
      }
      
      if (fillFormat.isUseProp(VJ.ePivotRangeButton)) {
        if (fillFormat.isDefineProp(VJ.ePivotRangeButton))
          dst.m_isPivotRangeButton = fillFormat.isPivotRangeButton();
      }
      
      if (validationFormat.isUsed()) {
        SL src = dst.validation;
        // Validation rules are shared through the book's rule table, using the same unused-index
        // caching as mapFont. A rule or text that is not defined keeps the cell's own value.
        if (src.isUnusedIndexFlag()) {
          if (tmpValidation == null)
            tmpValidation = new SL();
          tmpValidation.m_formula = (
            validationFormat.isDefined(FL.eRule) ? validationFormat
            .getRuleFormula() : src.m_formula);
          tmpValidation.ruleText = (
            validationFormat.isDefined(FL.eText) ? validationFormat
            .getText() : src.ruleText);
          int nValidationRules = book.getValidationRuleCount();
          int target = book.m_validationRules.makeNewIndex(tmpValidation);
          src.setLegacyNewIndex(target);
          // A target index at or beyond the old count means the book kept tmpValidation, so a new
          // one is built next time.
          if (target >= nValidationRules) {
            tmpValidation = null;
          }
        }
        dst.validation = book.getValidationRule(src.getLegacyNewIndex());
      }
      
      // Only border sides flagged as changed are written. For rows 3 to 5 of a range, row 3 takes
      // its top from Top and its bottom from InsideHoriz. Row 4 has its top cleared and its bottom
      // from InsideHoriz. Row 5 has its top cleared and its bottom from Bottom.
      if ((borderFormat.isUsed()) && (borderFormat.isChanged())) {
        if (D == C.getRow1())
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderTop)) {
            dst.m_border.m_nTopStyle = ((byte)borderFormat.getStyle(HZ.eBorderTop).getValue());
            dst.m_border.m_nTopColor = new P.SZ(borderFormat.getColorIndex(HZ.eBorderTop));
          }
        } else {
          // Inside the range a horizontal line is held only as the bottom of the upper cell, so a
          // changed inside line clears the top of the lower one.
          if (borderFormat.isChangedAndDefined(HZ.eBorderInsideHoriz))
          {
            dst.m_border.m_nTopStyle = ((byte)HZ.eBorderNone.getValue()); }
        }
        if (D < C.getRow2())
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderInsideHoriz)) {
            dst.m_border.m_nBottomStyle = ((byte)borderFormat.getStyle(HZ.eBorderInsideHoriz).getValue());
            
            dst.m_border.m_nBottomColor = new P.SZ(borderFormat.getColorIndex(
              HZ.eBorderInsideHoriz));
          }
        } else if (borderFormat.isChangedAndDefined(HZ.eBorderBottom)) {
          dst.m_border.m_nBottomStyle = ((byte)borderFormat.getStyle(HZ.eBorderBottom).getValue());
          
          dst.m_border.m_nBottomColor = new P.SZ(
            borderFormat.getColorIndex(HZ.eBorderBottom));
        }
        // Columns follow the row logic: left from Left only on the first column, otherwise
        // cleared, and right from InsideVert except on the last column, which takes Right.
        if (F == C.getCol1())
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderLeft)) {
            dst.m_border.m_nLeftStyle = ((byte)borderFormat.getStyle(HZ.eBorderLeft).getValue());
            dst.m_border.m_nLeftColor = new P.SZ(
              borderFormat.getColorIndex(
              HZ.eBorderLeft));
          }
        } else {
          if (borderFormat.isChangedAndDefined(HZ.eBorderInsideVert))
          {
            dst.m_border.m_nLeftStyle = ((byte)HZ.eBorderNone.getValue());
          }
        }
        if (F < C.getCol2())
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderInsideVert)) {
            dst.m_border.m_nRightStyle = ((byte)borderFormat.getStyle(HZ.eBorderInsideVert).getValue());
            
            dst.m_border.m_nRightColor = new P.SZ(borderFormat.getColorIndex(HZ.eBorderInsideVert));
          }
        } else if (borderFormat.isChangedAndDefined(HZ.eBorderRight)) {
          dst.m_border.m_nRightStyle = ((byte)borderFormat.getStyle(HZ.eBorderRight).getValue());
          
          dst.m_border.m_nRightColor = new P.SZ(borderFormat.getColorIndex(HZ.eBorderRight));
        }
        
        // Both diagonals share one style and one color slot; if both are defined, the down
        // diagonal's style and color overwrite the up one's while both direction flags end up set.
        if (borderFormat.isChangedAndDefined(HZ.eBorderDiagUp)) {
          dst.m_border.m_nDiagonalStyle = ((byte)borderFormat.getStyle(HZ.eBorderDiagUp).getValue());
          
          dst.m_border.m_bDiagonalUp = true;
          dst.m_border.m_nDiagonalColor = new P.SZ(
            borderFormat.getColorIndex(HZ.eBorderDiagUp));
        }
        if (borderFormat.isChangedAndDefined(HZ.eBorderDiagDown)) {
          dst.m_border.m_nDiagonalStyle = ((byte)borderFormat.getStyle(HZ.eBorderDiagDown).getValue());
          
          dst.m_border.m_bDiagonalDown = true;
          dst.m_border.m_nDiagonalColor = new P.SZ(
            borderFormat.getColorIndex(HZ.eBorderDiagDown));
        }
        dst.m_bUseBorder = true;
      }
      if (protectionFormat.isUsed()) {
        if (protectionFormat.isDefined(DE.eHidden))
          dst.m_bHidden = protectionFormat.isHidden();
        if (protectionFormat.isDefined(DE.eLocked))
          dst.m_bLocked = protectionFormat.isLocked();
        dst.m_bUseLockedAndHidden = true;
      }
    }
    

    /**
     * Merges the formats of one rectangle into the collected values. The first area loads full
     * values from the active cell, then the top and left borders from the top-left cell, then the
     * bottom and right borders from the bottom-right cell. After that every cell is compared
     * through clearDifferent. The first and last rows are walked by applyRow and the rows between
     * them by nextCell.
     */
    void readRange(int row1_, int col1_, int row2_, int col2_, int activeRow_, int activeCol_, boolean isFirstArea)
      throws app.core.ResourceException
    {
      book.S();
      row1 = row1_;
      col1 = col1_;
      row2 = row2_;
      col2 = col2_;
      // The caller's active cell may lie outside this area; its values are loaded first and then
      // narrowed by the area's cells.
      activeRow = activeRow_;
      activeCol = activeCol_;
      
      if (isFirstArea) {
        setRow(activeRow_);
        setCol(activeCol_);
        loadAll();
        setRow(row1_);
        setCol(col1_);
        loadBorders();
        setRow(row2_);
        setCol(col2_);
        loadBottomRightBorders();
      }
      
      // Leaves curRow at row1_. For a one-row range the increment below overshoots row2_, so that
      // row is not compared again. For two rows it lands on row2_, and only the last-row pass
      // below runs.
      applyRow(row1_);
      if (++curRow < row2_) {
        setRow(curRow);
        if (col2_ > col1_) {
          do {
            curCol = col1_;
            {
              // Visits each stored cell of the row up to col2_, then continues past the stored
              // cells as the loop below.
              int last = curRowObj != null ? curRowObj.getSize() - 1 : -1;
              if (last > col2_)
                last = col2_;
              cols: {
                while (curCol <= last) {
                  setCol(curCol);
                  if (curCol == col2_) {
                    clearDifferent();
                    break cols;
                  }
                  // A format is compared only while its D() is false, and F() is called on it
                  // after the comparison.
                  if (!curFormat.D()) {
                    clearDifferent();
                    curFormat.F();
                  }
                  curCol += 1;
                }
                
                for (;;) {
                  setCol(curCol);
                  if (curCol == col2_) {
                    clearDifferent();
                    break;
                  }
                  if (!curFormat.D()) {
                    clearDifferent();
                    curFormat.F();
                  }
                  // Past the stored cells, columns that share one column info are visited once by
                  // jumping to the column after its span. The jump is capped at col2_, so the last
                  // column is always compared.
                  RowColInfo colInfo = sheet
                    .getColInfo(curCol);
                  curCol = (colInfo.getLastRC() + 1);
                  if (curCol > col2_)
                    curCol = col2_;
                }
              }
            }
          } while (nextCell());
        } else {
          // A single-column range compares only col1_ on each middle row.
          do {
            setCol(col1_);
            clearDifferent();
          } while (nextCell());
        }
      }
      // nextCell returns false with curRow equal to row2_, so the last row is compared here. It is
      // skipped for a one-row range, where curRow has already passed row2_.
      if (curRow == row2_) {
        applyRow(row2_);
      }
      
      // A collected merge flag survives only if the first area is exactly one existing merged
      // cell; any further area, or a mismatch in bounds, makes it undefined.
      if ((isMergeDefined()) && (align().isMergeCells())) {
        if (isFirstArea) {
          EK area = sheet
            .getMergedCell(row1_, col1_);
          if ((area == null) || (area.getRow1() != row1_) || (area
            .getCol1() != col1_) || (area.getRow2() != row2_) || (area
            .getCol2() != col2_))
          {
            alignFormat.setDefineProp(
              KC.this.I((short)34), false);
          }
        }
        else {
          alignFormat.setDefineProp(
            KC.this.I((short)34), false);
        }
      }
    }
    
    /**
     * Applies the collected format to a selection on every sheet that wbs iterates, or applies the
     * font to the selected characters of the active cell.
     */
    void apply(SheetAction wbs)
      throws app.core.ResourceException
    {
      wbs.checkLocked((short)32);
      wbs.start();
      RG sel = wbs.selection;
      Worksheet sht = sel.J
        .getSheet();
      if (!sel.hasTextSelection(sht)) {
        // Merging is refused with a SheetException when headers are selected, when an area covers
        // whole rows or columns, or when any two areas intersect. All of these checks run before
        // any cell is changed.
        if ((isAlignmentUsed()) && (isMergeDefined()) && (align().isMergeCells())) {
          if ((sel.isTopLeftHeaderSelected()) || (sel.isRowHeaderSelected()) || (sel.isColHeaderSelected())) {
            throw new SheetException();
          }
          
          for (int i = 0; i < sel.getAreaCount(); i++) {
            GK area = sel.getAreaConst(i);
            if ((area.isWholeRows()) || (area.isWholeCols())) {
              throw new SheetException();
            }
            for (int j = i + 1; j < sel.getAreaCount(); j++) {
              EK check = new EK();
              check.copy(area);
              if (check.intersect(sel
                .getAreaConst(j)))
                throw new SheetException();
            }
          }
        }
        wbs.start();
        while (wbs.getNext()) {
          setSheet(wbs.sheet);
          // Index maps are reset for each sheet of the selection before its areas are rewritten.
          values2Indexes();
          for (int i = 0; i < sel.getAreaCount(); i++) {
            GK area = sel.getAreaConst(i);
            applyRange(area
              .getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
          }
          
          row2 = (curRow = row1 = 0);
          col2 = (curCol = col1 = 0);
          
          // Header formats are replaced through the inherited I, and the sheet is invalidated only
          // if at least one header was changed.
          boolean sendEvent = false;
          if (sel.isTopLeftHeaderSelected()) {
            sheet.topLeftHeaderFormat = I(sheet, sheet.topLeftHeaderFormat, anyUsed);
            sendEvent = true;
          }
          if (sel.isRowHeaderSelected()) {
            sheet.rowHeaderFormat = I(sheet, sheet.rowHeaderFormat, anyUsed);
            sendEvent = true;
          }
          if (sel.isColHeaderSelected()) {
            sheet.colHeaderFormat = I(sheet, sheet.colHeaderFormat, anyUsed);
            sendEvent = true;
          }
          if (sendEvent) {
            sheet.invalidateAll(false, false);
          }
        }
      } else {
        values2Indexes();
        int row = sel.getActiveRow();
        int col = sel.getActiveCol();
        DC activeCell = sht.getCell(row, col);
        int len = sht.getEntry(row, col).length();
        // The base font is the run font at the first selected character when the cell has rich
        // text, and otherwise curFormat's font.
        P.T_2 fmtFont = curFormat.m_font;
        PI fmtRuns = activeCell.getTextRuns();
        PI newRuns = new PI();
        if (fmtRuns != null) {
          newRuns.copy(fmtRuns);
          fmtFont = newRuns.getFont(newRuns
            .findFontForPos(sel.C));
        } else {
          newRuns.setFont(fmtFont);
        }
        // Covers sel.B - sel.C + 1 characters starting at sel.C; for example C = 2 and B = 4 give
        // 3 characters, 2 to 4, within a text of length len.
        newRuns.setFont(
          mapFont(fmtFont), sel.C, sel.B
          - sel.C + 1, len);
        newRuns.cleanup();
        activeCell.setTextRuns(newRuns);
        sht.updateRows(row, row, false, true);
      }
    }
    
    /**
     * Same as the selection apply, over the sheets and areas of obj; the merge checks and their
     * SheetExceptions come first, before anything is written.
     */
    void apply(YE obj)
      throws app.core.ResourceException
    {
      obj.checkLocked((short)32);
      if ((isAlignmentUsed()) && (isMergeDefined()) && (align().isMergeCells())) {
        if ((obj.isTopLeftHeaderSelected()) || (obj.isRowHeaderSelected()) || (obj.isColHeaderSelected())) {
          throw new SheetException();
        }
        
        for (int sel = 0; sel < obj.getAreaCount(); sel++) {
          GK area = obj.getAreaConst(sel);
          obj.getSheetCount();
          if ((area.isWholeRows()) || (area.isWholeCols())) {
            throw new SheetException();
          }
          for (int i = sel + 1; i < obj.getAreaCount(); i++) {
            EK check = new EK();
            check.copy(area);
            if (check.intersect(obj.getAreaConst(i)))
              throw new SheetException();
          }
        }
      }
      boolean firstSheet = true;
      for (int sheetIndex = 0; sheetIndex < obj.getSheetCount(); sheetIndex++) {
        setSheet(obj.getSheet(sheetIndex));
        // Values are prepared once, on the first sheet only, as in the workbook apply.
        if (firstSheet) {
          values2Indexes();
          firstSheet = false;
        }
        for (int sel = 0; sel < obj.getAreaCount(); sel++) {
          GK area = obj.getAreaConst(sel);
          applyRange(area
            .getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
        }
        
        row2 = (curRow = row1 = 0);
        col2 = (curCol = col1 = 0);
        
        boolean sendEvent = false;
        if (obj.isTopLeftHeaderSelected()) {
          sheet.topLeftHeaderFormat = I(sheet, sheet.topLeftHeaderFormat, anyUsed);
          sendEvent = true;
        }
        if (obj.isRowHeaderSelected()) {
          sheet.rowHeaderFormat = I(sheet, sheet.rowHeaderFormat, anyUsed);
          sendEvent = true;
        }
        if (obj.isColHeaderSelected()) {
          sheet.colHeaderFormat = I(sheet, sheet.colHeaderFormat, anyUsed);
          sendEvent = true;
        }
        if (sendEvent) {
          sheet.invalidateAll(false, false);
        }
      }
    }
    
    /**
     * Applies the collected format to one rectangle of the current sheet. It writes the cell
     * formats through the inherited I, clears the facing borders of neighbouring cells when an
     * outer border changes, and then rebuilds merged cells when merging is defined. borderSkip is
     * back at 0 on every normal return.
     */
    void applyRange(int row1_, int col1_, int row2_, int col2_)
      throws app.core.ResourceException
    {
      if ((isAlignmentUsed()) && (isMergeDefined())) {
        // A defined merge requires the range to pass the sheet's lock check for operation 4.
        sheet.checkLocked(row1_, col1_, row2_, col2_, (short)4);
        
        P.RTree.Iterator anchorIter = sheet.m_anchorsEx
          .getIterator(null, row1_, col1_, row2_, col2_);
        while (anchorIter.next()) {
          // an anchor that handles the formatting itself ends the operation
          if (((O_2)anchorIter.get()).onFormat(row1_, col1_, row2_, col2_, KC.this)) {
            anchorIter.release();
            borderSkip = 0;
            return;
          }
        }
      }
      // With merging on, an array formula that reaches outside the range is rejected. So is one
      // that begins at the range's top-left cell. For a range covering rows 0 to 1 and columns 0
      // to 1, an array over rows 1 to 3 throws, because it reaches past row 1. An array covering
      // exactly that range also throws, because it starts at (0,0).
      if (alignFormat.isMergeCells()) {
        VI cellIter = new VI(sheet, row1_, col1_, row2_, col2_);
        if (cellIter.getFirst()) {
          do {
            RZ formula = cellIter.m_cell.getFormula();
            if ((formula != null) && 
              (formula.isArrayFormula())) {
              int arrayRow1 = formula.getArrayRow1();
              int arrayCol1 = formula.getArrayCol1();
              int arrayRow2 = formula.getArrayRow2();
              int arrayCol2 = formula.getArrayCol2();
              if ((arrayRow2 >= row1_) && (arrayRow1 <= row2_) && (arrayCol2 >= col1_) && (arrayCol1 <= col2_) && ((arrayRow1 < row1_) || (arrayRow2 > row2_) || (arrayCol1 < col1_) || (arrayCol2 > col2_) || ((arrayRow1 == row1_) && (arrayCol1 == col1_))))
              {
                throw new RangeException(RangeException.ePartialArrayFormula);
              }
            }
          }
          while (cellIter.getNext());
        }
      }
      
      // The check-every-format flag is on only during the main rewrite, and only when borders
      // changed; it is switched off before the neighbour passes.
      m_bCheckEveryFormat = ((borderFormat.isUsed()) && (borderFormat.isChanged()));
      row1 = row1_;
      col1 = col1_;
      row2 = row2_;
      col2 = col2_;
      I(sheet, row1_, col1_, row2_, col2_, anyUsed);
      m_bCheckEveryFormat = false;
      // Each outer border that changed clears the facing side of the adjacent row or column. The
      // row above gets bit 4 (bottom), the column to the left bit 8 (right), the row below bit 1
      // (top) and the column to the right bit 2 (left).
      if ((borderFormat.isUsed()) && (borderFormat.isChanged())) {
        if (row1_ > 0)
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderTop)) {
            borderSkip = 4;
            I(sheet, row1_ - 1, col1_, row1_ - 1, col2_, false);
          }
        }
        if (col1_ > 0)
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderLeft)) {
            borderSkip = 8;
            I(sheet, row1_, col1_ - 1, row2_, col1_ - 1, false);
          }
        }
        // The row below is only touched while row2_ is under 1073741823, and the column to the
        // right only while col2_ is under 32767.
        if (row2_ < 1073741823)
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderBottom)) {
            borderSkip = 1;
            I(sheet, row2_ + 1, col1_, row2_ + 1, col2_, false);
          }
        }
        if (col2_ < 32767)
        {
          if (borderFormat.isChangedAndDefined(HZ.eBorderRight)) {
            borderSkip = 2;
            I(sheet, row1_, col2_ + 1, row2_, col2_ + 1, false);
          }
        }
      }
      if ((isAlignmentUsed()) && (isMergeDefined())) {
        // Merged-cell anchors are first chained through setNextHit and the iterator is released;
        // only then are they deleted, so the anchor tree is not modified during iteration.
        N_2 head = null;
        
        P.RTree.Iterator anchorIter = sheet.m_anchors.getIterator(N_2.eMergedCell, row1_, col1_, row2_, col2_);
        while (anchorIter.next()) {
          N_2 anchor = (N_2)anchorIter.get();
          anchor.setNextHit(head);
          head = anchor;
        }
        anchorIter.release();
        
        for (N_2 anchor = head; anchor != null; anchor = anchor.getNextHit())
          anchor.deleteAnchor(sheet, false);
        Q_2.clearAnchorHits(head);
        
        // Clears every cell but the top-left one before the new merged cell is inserted. For rows
        // 2 to 4 and columns 1 to 3, the first call clears columns 2 to 3 on all rows and the
        // second clears rows 3 to 4. Only (2,1) is left as it was.
        if (alignFormat.isMergeCells()) {
          if (col2_ > col1_) {
            sheet.clearRange(row1_, col1_ + 1, row2_, col2_, (short)6);
          }
          if (row2_ > row1_) {
            sheet.clearRange(row1_ + 1, col1_, row2_, col2_, (short)6);
          }
          
          MergedCell area = new MergedCell(sheet, row1_, col1_, row2_, col2_);
          area.insertAnchor(sheet, false);
        }
      }
      borderSkip = 0;
    }
  }
  
  /**
   * Maps border-style keywords, matched without regard to case, to style numbers; any unknown
   * keyword yields -1.
   */
  public static final class BorderTypeMap extends KeywordMap {
    private static final BorderTypeMap instance = new BorderTypeMap();
    
    public int invalidValue() {
      return -1;
    }
    
    public boolean isCaseSensitive() {
      return false;
    }
    
    public BorderTypeMap() {
      addKeyword("none", 0);
      addKeyword("continuous", 7);
      addKeyword("continuous1", 1);
      addKeyword("continuous2", 2);
      addKeyword("continuous3", 5);
      
      addKeyword("dash", 3);
      addKeyword("dot", 4);
      addKeyword("double", 6);
    }
  }
  
  /**
   * Copy constructor used by createCopy; the sub-formats are filled in later by copyFrom.
   */
  protected KC(KC src, SI table)
  {
    super(src, table);
  }
  
  private void createFormats() {
    alignFormat = new H_2(this);
    fillFormat = new WJ(this);
    fontFormat = new ZS(this);
    numberFormat = new DD(this);
    borderFormat = new KZ(this);
    protectionFormat = new FE(this, false);
    validationFormat = new JL(this);
  }
  
  /**
   * Each reading constructor creates the sub-formats first, because the read calls init and loads
   * values into them.
   */
  public KC(SheetAction wbs) throws app.core.ResourceException
  {
    createFormats();
    getCellFormats(wbs);
  }
  
  public KC(YE objs) throws app.core.ResourceException {
    createFormats();
    getCellFormats(objs);
  }
  
  public KC(YE objs, int row1, int col1)
    throws app.core.ResourceException
  {
    createFormats();
    getCellFormats(objs, row1, col1);
  }
  
  public KC(UI book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
    throws app.core.ResourceException
  {
    createFormats();
    getCellFormats(book, sheet1, row1, col1, sheet2, row2, col2);
  }
  
  /**
   * Creates an empty format bound to book, with nothing read yet.
   */
  public KC(UI book) {
    createFormats();
    this.book = book;
    init();
  }
  
  public short getBottomBorder() {
    return borderFormat.getStyle(HZ.eBorderBottom).getValue();
  }
  
  /**
   * Every border color getter passes the stored color through P.UI.stripAValue before returning
   * it.
   */
  public int getBottomBorderColor() {
    return P.UI.stripAValue(borderFormat.getColor(HZ.eBorderBottom));
  }
  
  public void getCellFormats(Workbook objs, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
    throws app.core.ResourceException
  {
    iter.read(objs, sheet1, row1, col1, sheet2, row2, col2);
  }
  
  public void getCellFormats(SheetAction wbs) throws app.core.ResourceException {
    iter.read(wbs);
  }
  
  public void getCellFormats(YE objs) throws app.core.ResourceException {
    iter.read(objs);
  }
  
  public void getCellFormats(YE objs, int row1, int col1)
    throws app.core.ResourceException
  {
    iter.read(objs, row1, col1);
  }
  
  public LockableGroup getGroup() {
    return book.getGroup();
  }
  
  public short getHorizontalInsideBorder() {
    return borderFormat.getStyle(HZ.eBorderInsideHoriz).getValue();
  }
  
  public int getHorizontalInsideBorderColor() {
    return P.UI.stripAValue(borderFormat.getColor(HZ.eBorderInsideHoriz));
  }
  
  public short getLeftBorder()
  {
    return borderFormat.getStyle(HZ.eBorderLeft).getValue();
  }
  
  public int getLeftBorderColor()
  {
    return P.UI.stripAValue(borderFormat.getColor(HZ.eBorderLeft));
  }
  
  public P.UI getPalette()
  {
    return book.getPalette();
  }
  
  public short getRightBorder()
  {
    return borderFormat.getStyle(HZ.eBorderRight).getValue();
  }
  
  public int getRightBorderColor()
  {
    return P.UI.stripAValue(borderFormat.getColor(HZ.eBorderRight));
  }
  
  public short getTopBorder()
  {
    return borderFormat.getStyle(HZ.eBorderTop).getValue();
  }
  
  public int getTopBorderColor()
  {
    return P.UI.stripAValue(borderFormat.getColor(HZ.eBorderTop));
  }
  
  public short getVerticalInsideBorder()
  {
    return borderFormat.getStyle(HZ.eBorderInsideVert).getValue();
  }
  
  public int getVerticalInsideBorderColor()
  {
    return P.UI.stripAValue(borderFormat.getColor(HZ.eBorderInsideVert));
  }
  
  /**
   * Resets each sub-format before the base part, so a read starts from a clean state.
   */
  public void init()
  {
    alignFormat.init();
    fillFormat.init();
    fontFormat.init();
    numberFormat.init();
    borderFormat.init();
    protectionFormat.init();
    validationFormat.init();
    super.init();
  }
  
  public boolean isLocked() {
    return protectionFormat.isLocked();
  }
  
  public boolean isMergeCells()
  {
    return alignFormat.isMergeCells();
  }
  
  public boolean isUndefined(short prop)
    throws app.core.ResourceException
  {
    return super.isUndefined(prop);
  }
  
  /**
   * Orders formats by the base part first, then border, protection and validation; the first
   * nonzero result decides.
   */
  public int compare(CI.X_2 b, SI sourceTable)
  {
    int result = super.compare(b, sourceTable);
    if (result != 0)
      return result;
    KC otherFormat = (KC)b;
    result = borderFormat.compare(otherFormat.borderFormat, sourceTable);
    if (result != 0)
      return result;
    result = protectionFormat.compare(otherFormat.protectionFormat, sourceTable);
    if (result != 0)
      return result;
    return validationFormat.compare(otherFormat.validationFormat, sourceTable);
  }
  
  protected CI.KB createCopy(SI newTable) {
    return new KC(this, newTable);
  }
  
  /**
   * Clones each sub-format into newTable before the base copy, then points book at the copy of the
   * other format's book in that table.
   */
  protected void copyFrom(CI.X_2 other, SI newTable) {
    KC otherCellFmt = (KC)other;
    borderFormat = (KZ)WS.clone(otherCellFmt.borderFormat, newTable);
    protectionFormat = (FE)WS.clone(otherCellFmt.protectionFormat, newTable);
    validationFormat = (JL)WS.clone(otherCellFmt.validationFormat, newTable);
    numberFormat = (DD)WS.clone(otherCellFmt.numberFormat, newTable);
    fontFormat = (ZS)WS.clone(otherCellFmt.fontFormat, newTable);
    fillFormat = (WJ)WS.clone(otherCellFmt.fillFormat, newTable);
    alignFormat = (H_2)WS.clone(otherCellFmt.alignFormat, newTable);
    
    super.copyFrom(other, newTable);
    book = ((UI)WS.getDstCopy(otherCellFmt.book, newTable));
  }
  
  public void setAllDefined(boolean allDefined)
  {
    super.setAllDefined(allDefined);
    alignFormat.setAllDefined(allDefined);
    fillFormat.setAllDefined(allDefined);
    fontFormat.setAllDefined(allDefined);
    numberFormat.setAllDefined(allDefined);
    borderFormat.setAllDefined(allDefined);
    protectionFormat.setAllDefined(allDefined);
    validationFormat.setAllDefined(allDefined);
  }
  
  /**
   * True when the base part or any of the border, protection or validation parts has a defined
   * property.
   */
  public boolean isAnythingDefined()
  {
    return (super.isAnythingDefined()) || (borderFormat.isDefined()) || (protectionFormat
      .isDefined()) || (validationFormat.isDefined());
  }
  
  /**
   * Each border setter of this form wraps any exception from the border part in a
   * ResourceException.
   */
  public void setBottomBorder(short borderStyle)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setStyle(HZ.eBorderBottom, borderStyle);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setBottomBorderColor(int value)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setColor(HZ.eBorderBottom, value);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setCellFormats(Workbook objs, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
    throws app.core.ResourceException
  {
    iter.apply(objs, sheet1, row1, col1, sheet2, row2, col2);
  }
  
  public void setCellFormats(DH ref, int row1, int col1, int row2, int col2)
    throws app.core.ResourceException
  {
    iter.apply((Worksheet)ref, row1, col1, row2, col2);
  }
  
  public void setCellFormats(SheetAction wbs)
    throws app.core.ResourceException
  {
    iter.apply(wbs);
  }
  
  public void setCellFormats(YE objs)
    throws app.core.ResourceException
  {
    iter.apply(objs);
  }
  
  /**
   * Failures of the pattern setter are ignored, so an unusable pattern index leaves the fill as it
   * was.
   */
  public void setPattern(short patternIndex)
  {
    try {
      fillFormat.setPattern(patternIndex);
    }
    catch (CI.MC localMC) {}
  }
  
  public void setHorizontalInsideBorder(short borderStyle)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setStyle(HZ.eBorderInsideHoriz, borderStyle);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  /**
   * Unlike the other color setters, this one and setLeftBorderColor do not wrap exceptions.
   */
  public void setHorizontalInsideBorderColor(int value)
  {
    borderFormat.setColor(HZ.eBorderInsideHoriz, value);
  }
  
  public void setLeftBorder(short borderStyle)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setStyle(HZ.eBorderLeft, borderStyle);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setLeftBorderColor(int value)
  {
    borderFormat.setColor(HZ.eBorderLeft, value);
  }
  
  public void setLocked(boolean value)
  {
    protectionFormat.setLocked(value);
  }
  
  public void setMergeCells(boolean value)
  {
    alignFormat.setMergeCells(value);
  }
  
  public void setPivotRangeButton(boolean value)
  {
    fillFormat.setPivotRangeButton(value);
  }
  
  public void setRightBorder(short borderStyle)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setStyle(HZ.eBorderRight, borderStyle);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setRightBorderColor(int value)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setColor(HZ.eBorderRight, value);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setTopBorder(short borderStyle)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setStyle(HZ.eBorderTop, borderStyle);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setTopBorderColor(int value)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setColor(HZ.eBorderTop, value);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setUndefined(short prop, boolean undefined)
    throws app.core.ResourceException
  {
    super.setUndefined(prop, undefined);
  }
  
  public void setVerticalInsideBorder(short borderStyle)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setStyle(HZ.eBorderInsideVert, borderStyle);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public void setVerticalInsideBorderColor(int value)
    throws app.core.ResourceException
  {
    try
    {
      borderFormat.setColor(HZ.eBorderInsideVert, value);
    } catch (Exception ex) {
      throw new app.core.ResourceException(ex);
    }
  }
  
  public String toString()
  {
    return super.toString();
  }
  
  /**
   * Marks every category as used, so an apply writes all defined properties.
   */
  public void useAllFormats()
  {
    alignFormat.useAll();
    fillFormat.useAll();
    fontFormat.useAll();
    numberFormat.useAll();
    borderFormat.useAll();
    protectionFormat.useAll();
    validationFormat.useAll();
  }
  
  /**
   * Prepares the values for an apply. It sets anyUsed when the font, the alignment or a defined
   * hidden flag will be written. It resets the font and validation maps that mapFont and
   * changeFormat fill, and swaps the number format for the book's own value-format object.
   */
  public void values2Indexes()
  {
    super.values2Indexes();
    anyUsed = ((isFontUsed()) || (isAlignmentUsed()) || ((protectionFormat.isUsed()) && (protectionFormat
      .isDefined(DE.eHidden))));
    
    borderFormat.values2Indexes();
    
    if (isFontUsed()) {
      book.m_fonts.setNewIndexToUnused();
    }
    
    if (validationFormat.isUsed()) {
      book.m_validationRules.setNewIndexToUnused();
    }
    
    if (numberFormat.isDefineProp(BD.eFormat)) {
      numberFormat.setValueFormatObject(book
        .newValueFormat(numberFormat
        .getValueFormatObject()));
    }
  }
  
  public G_2 align()
  {
    return alignFormat;
  }
  
  public HZ border()
  {
    return borderFormat;
  }
  
  public BD number()
  {
    return numberFormat;
  }
  
  public DE protection()
  {
    return protectionFormat;
  }
  
  public P.A_2 getAlignFormat()
  {
    return alignFormat;
  }
  
  public KZ getBorderFormat()
  {
    return borderFormat;
  }
  
  protected P.R_2 getFillFormat()
  {
    return fillFormat;
  }
  
  public Y_2 getFontFormat()
  {
    return fontFormat;
  }
  
  public DD getNumberFormat()
  {
    return numberFormat;
  }
  
  /**
   * Merges a header format. A first load takes all values and borders from srcFmt; otherwise
   * srcFmt only narrows the collected values.
   */
  void load(AS srcFmt, boolean allValues)
  {
    curFormat = srcFmt;
    if (allValues) {
      loadAll();
      loadBorders();
      loadBottomRightBorders();
    }
    else {
      clearDifferent();
    }
  }
  
  /**
   * Sets every property defined and then loads it from curFormat. The validation rule is loaded
   * relative to curRow and curCol. A ResourceException stops the loading quietly, leaving the
   * properties not yet reached at their earlier values.
   */
  void loadAll() {
    try {
      setAllDefined(true);
      setFont(curFormat.m_font, curCell == null ? null : 
        curCell.getTextRuns());
      setAlignment(curFormat.getHorizontalAlignment(), curFormat.m_eVAlignment, 
        curFormat.m_eOrientation, curFormat.m_bWrap, curFormat.m_eReadingOrder);
      
      alignFormat.setMergeCells(curFormat.m_bMergeCells);
      alignFormat.setShrinkToFit(curFormat.m_bShrinkToFit);
      
      alignFormat.setIndent(curFormat.getIndent());
      
      fillFormat.setPivotRangeButton(curFormat.m_isPivotRangeButton);
      
      setPattern((short)curFormat.m_nFillPattern, curFormat.m_nFGColor, curFormat.m_nBGColor);
      
      setValueFormat(curFormat.m_valueFormat);
      setValueFormatSampleValue(curCell);
      
      SL validation = curFormat.validation;
      validationFormat.setRule(validation.m_formula, curRow, curCol);
      validationFormat.setText(validation.ruleText);
      protectionFormat.setHidden(curFormat.m_bHidden);
      protectionFormat.setLocked(curFormat.m_bLocked);
    }
    catch (app.core.ResourceException ex) {}
  }
  
  /**
   * Uses and defines nothing but the font of characters textStart to textEnd of the current cell.
   */
  void loadFont(int textStart, int textEnd) {
    setAllUsed(false);
    setAllDefined(false);
    setFont(curFormat.m_font, curCell == null ? null : 
      curCell.getTextRuns(), textStart, textEnd);
  }
  
  /**
   * Loads the top and left edges from the current cell. If an edge has no style and a neighbour
   * exists, it falls back to the neighbour's facing side. The inside borders are taken from the
   * cell's bottom and right and are defined only for ranges with more than one row or column.
   * Finally all changed flags are cleared, so loaded values are never written back unless edited.
   */
  void loadBorders()
  {
    try
    {
      borderFormat.setStyleAndColorIndex(HZ.eBorderTop, 
        (short)curFormat.m_border.m_nTopStyle, curFormat.m_border.m_nTopColor
        .getIndex());
      borderFormat.setStyleAndColorIndex(HZ.eBorderLeft, 
        (short)curFormat.m_border.m_nLeftStyle, curFormat.m_border.m_nLeftColor
        .getIndex());
      // a missing border may be drawn by the neighbouring cell
      if ((borderFormat.getStyle(HZ.eBorderTop) == HZ.eBorderNone) && 
        (curRow > 0)) {
        AS neighbor = neighborFormat(curRow - 1, curCol);
        borderFormat.setStyleAndColorIndex(HZ.eBorderTop, 
          (short)neighbor.m_border.m_nBottomStyle, neighbor.m_border.m_nBottomColor
          .getIndex());
      }
      if ((borderFormat.getStyle(HZ.eBorderLeft) == HZ.eBorderNone) && 
        (curCol > 0)) {
        AS neighbor = neighborFormat(curRow, curCol - 1);
        borderFormat.setStyleAndColorIndex(HZ.eBorderLeft, 
          (short)neighbor.m_border.m_nRightStyle, neighbor.m_border.m_nRightColor
          .getIndex());
      }
      borderFormat.clear(HZ.eBorderInsideHoriz);
      borderFormat.clear(HZ.eBorderInsideVert);
      
      borderFormat.setDefined(HZ.eBorderInsideHoriz, row2 > row1);
      if (row2 > row1)
        borderFormat.setStyleAndColorIndex(HZ.eBorderInsideHoriz, 
          (short)curFormat.m_border.m_nBottomStyle, curFormat.m_border.m_nBottomColor
          .getIndex());
      borderFormat.setDefined(HZ.eBorderInsideVert, col2 > col1);
      if (col2 > col1) {
        borderFormat.setStyleAndColorIndex(HZ.eBorderInsideVert, 
          (short)curFormat.m_border.m_nRightStyle, curFormat.m_border.m_nRightColor
          .getIndex());
      }
      
      borderFormat.setAllChanged(false);
    }
    catch (CI.MC localException) {}
  }
  
  /**
   * Mirrors loadBorders for the bottom and right edges of the current cell, using the top and left
   * sides of the cells below and to the right as a fallback.
   */
  void loadBottomRightBorders()
  {
    try
    {
      borderFormat.setStyleAndColorIndex(HZ.eBorderBottom, 
        (short)curFormat.m_border.m_nBottomStyle, curFormat.m_border.m_nBottomColor
        .getIndex());
      borderFormat.setStyleAndColorIndex(HZ.eBorderRight, 
        (short)curFormat.m_border.m_nRightStyle, curFormat.m_border.m_nRightColor
        .getIndex());
      if ((borderFormat.getStyle(HZ.eBorderBottom) == HZ.eBorderNone) && 
        (curRow < 1073741823)) {
        AS neighbor = neighborFormat(curRow + 1, curCol);
        borderFormat.setStyleAndColorIndex(HZ.eBorderBottom, 
          (short)neighbor.m_border.m_nTopStyle, neighbor.m_border.m_nTopColor
          .getIndex());
      }
      if ((borderFormat.getStyle(HZ.eBorderRight) == HZ.eBorderNone) && 
        (curCol < 32767)) {
        AS neighbor = neighborFormat(curRow, curCol + 1);
        borderFormat.setStyleAndColorIndex(HZ.eBorderRight, 
          (short)neighbor.m_border.m_nLeftStyle, neighbor.m_border.m_nLeftColor
          .getIndex());
      }
      borderFormat.setAllChanged(false);
    }
    catch (CI.MC localException) {}
  }
  
  // Marks every property as undefined where the current cell differs from the collected values
  void clearDifferent()
  {
    // The outer edges of the range use the neighbour fallback of loadBorders. An inner top or left
    // side counts only when it has a style, because inside lines are stored as bottom and right
    // sides. Exceptions end the comparison quietly.
    try
    {
      addFont(curFormat.m_font, curCell == null ? null : 
        curCell.getTextRuns());
      addAlignment(curFormat.getHorizontalAlignment(), curFormat.m_eVAlignment, 
        curFormat.m_eOrientation, curFormat.m_bWrap, curFormat.m_eReadingOrder);
      
      if (alignFormat.isMergeCells() != curFormat.m_bMergeCells) {
        alignFormat.setDefineProp(G_2.eMergeCells, false);
      }
      if (alignFormat.getIndent() != curFormat.getIndent())
      {
        alignFormat.setDefineProp(G_2.eIndent, false);
      }
      
      if (fillFormat.isPivotRangeButton() != curFormat.m_isPivotRangeButton)
      {
        fillFormat.setDefineProp(VJ.ePivotRangeButton, false);
      }
      
      addPattern((short)curFormat.m_nFillPattern, curFormat.m_nFGColor, curFormat.m_nBGColor);
      
      addValueFormat(curFormat.m_valueFormat);
      
      SL validation = curFormat.validation;
      // A rule or text stays defined only if both are null, or both are non-null and equal.
      if ((validationFormat.isDefined(FL.eRule)) && (((
        validationFormat.getRuleFormula() != null) != (
        validation.m_formula != null)) || ((
        validationFormat.getRuleFormula() != null) && (!validationFormat
        .getRuleFormula().equals(validation.m_formula)))))
      {
        validationFormat.setDefined(FL.eRule, false);
      }
      if ((validationFormat.isDefined(FL.eText)) && (((
        validationFormat.getText() != null) != (
        validation.ruleText != null)) || ((validationFormat
        .getText() != null) && (!validationFormat
        .getText().equals(validation.ruleText)))))
      {
        validationFormat.setDefined(FL.eText, false);
      }
      
      if (protectionFormat.isHidden() != curFormat.m_bHidden) {
        protectionFormat.setDefined(DE.eHidden, false);
      }
      if (protectionFormat.isLocked() != curFormat.m_bLocked) {
        protectionFormat.setDefined(DE.eLocked, false);
      }
      
      P.E_2 b = curFormat.m_border;
      if (curRow == row1) {
        short topStyle = (short)b.m_nTopStyle;
        P.SZ topColor = b.m_nTopColor;
        if ((topStyle == 0) && (curRow > 0)) {
          AS neighbor = neighborFormat(curRow - 1, curCol);
          topStyle = (short)neighbor.m_border.m_nBottomStyle;
          topColor = neighbor.m_border.m_nBottomColor;
        }
        if ((!borderFormat.isSameStyle(HZ.eBorderTop, topStyle)) || 
          (borderFormat.getColorIndex(HZ.eBorderTop) != topColor.getIndex()))
        {
          borderFormat.setDefined(HZ.eBorderTop, false);
        }
      } else if ((b.m_nTopStyle != 0) && (
        (!borderFormat.isSameStyle(
        HZ.eBorderInsideHoriz, (short)b.m_nTopStyle)) || 
        (borderFormat.getColorIndex(HZ.eBorderInsideHoriz) != b.m_nTopColor
        .getIndex())))
      {
        borderFormat.setDefined(HZ.eBorderInsideHoriz, false);
      }
      
      if (curRow < row2) {
        if ((!borderFormat.isSameStyle(
          HZ.eBorderInsideHoriz, (short)b.m_nBottomStyle)) || 
          (borderFormat.getColorIndex(HZ.eBorderInsideHoriz) != b.m_nBottomColor
          .getIndex()))
        {
          borderFormat.setDefined(HZ.eBorderInsideHoriz, false);
        }
      } else {
        short bottomStyle = (short)b.m_nBottomStyle;
        P.SZ bottomColor = b.m_nBottomColor;
        if ((bottomStyle == 0) && (curRow < 1073741823)) {
          AS neighbor = neighborFormat(curRow + 1, curCol);
          bottomStyle = (short)neighbor.m_border.m_nTopStyle;
          bottomColor = neighbor.m_border.m_nTopColor;
        }
        if ((!borderFormat.isSameStyle(HZ.eBorderBottom, bottomStyle)) || 
          (borderFormat.getColorIndex(HZ.eBorderBottom) != bottomColor.getIndex()))
        {
          borderFormat.setDefined(HZ.eBorderBottom, false);
        }
      }
      
      if (curCol == col1) {
        short leftStyle = (short)b.m_nLeftStyle;
        P.SZ leftColor = b.m_nLeftColor;
        if ((leftStyle == 0) && (curCol > 0)) {
          AS neighbor = neighborFormat(curRow, curCol - 1);
          leftStyle = (short)neighbor.m_border.m_nRightStyle;
          leftColor = neighbor.m_border.m_nRightColor;
        }
        if ((!borderFormat.isSameStyle(HZ.eBorderLeft, leftStyle)) || 
          (borderFormat.getColorIndex(HZ.eBorderLeft) != leftColor.getIndex()))
        {
          borderFormat.setDefined(HZ.eBorderLeft, false);
        }
      }
      else if ((b.m_nLeftStyle != 0) && (
        (!borderFormat.isSameStyle(
        HZ.eBorderInsideVert, (short)b.m_nLeftStyle)) || 
        (borderFormat.getColorIndex(HZ.eBorderInsideVert) != b.m_nLeftColor
        .getIndex()))) {
        borderFormat.setDefined(HZ.eBorderInsideVert, false);
      }
      
      if (curCol < col2) {
        if ((!borderFormat.isSameStyle(
          HZ.eBorderInsideVert, (short)b.m_nRightStyle)) || 
          (borderFormat.getColorIndex(HZ.eBorderInsideVert) != b.m_nRightColor
          .getIndex())) {
          borderFormat.setDefined(HZ.eBorderInsideVert, false);
        }
      }
      else {
        short rightStyle = (short)b.m_nRightStyle;
        P.SZ rightColor = b.m_nRightColor;
        if ((rightStyle == 0) && (curCol < 32767)) {
          AS neighbor = neighborFormat(curRow, curCol + 1);
          rightStyle = (short)neighbor.m_border.m_nLeftStyle;
          rightColor = neighbor.m_border.m_nLeftColor;
        }
        if ((!borderFormat.isSameStyle(HZ.eBorderRight, rightStyle)) || 
          (borderFormat.getColorIndex(HZ.eBorderRight) != rightColor.getIndex()))
        {
          borderFormat.setDefined(HZ.eBorderRight, false);
        }
      }
      
      // A diagonal stays defined only if this cell has that direction set and the same shared
      // diagonal style and color.
      if ((!borderFormat.isSameStyle(
        HZ.eBorderDiagUp, (short)b.m_nDiagonalStyle)) || (
        (!b.m_bDiagonalUp) || 
        (borderFormat.getColorIndex(HZ.eBorderDiagUp) != b.m_nDiagonalColor
        .getIndex())))
      {
        borderFormat.setDefined(HZ.eBorderDiagUp, false);
      }
      if ((!borderFormat.isSameStyle(
        HZ.eBorderDiagDown, (short)b.m_nDiagonalStyle)) || (
        (!b.m_bDiagonalDown) || 
        (borderFormat.getColorIndex(HZ.eBorderDiagDown) != b.m_nDiagonalColor
        .getIndex())))
      {
        borderFormat.setDefined(HZ.eBorderDiagDown, false);
      }
    }
    catch (app.core.ResourceException localEF) {}
  }
  
  /**
   * Must be called before setCol, because setCol reads the row object it stores.
   */
  void setRow(int rowIndex) {
    curRow = rowIndex;
    curRowObj = sheet.getRow(rowIndex);
  }
  
  /**
   * A cell that is not stored, in a row that is stored, also leaves curCell null, since getCell's
   * result is assigned; in both cases the sheet's temporary format for the position is used.
   */
  void setCol(int colIndex)
  {
    curCol = colIndex;
    if (curRowObj != null) {
      curCell = curRowObj.getCell(colIndex);
      if (curCell != null) {
        curFormat = curCell.getFormat();
        return;
      }
    } else {
      curCell = null;
    }
    curFormat = sheet.getTmpFormat(curRow, curCol, 0);
  }
  
  /**
   * Like setCol but without moving the cursor; the sheet's temporary format is requested with 1
   * rather than 0 as its third argument.
   */
  AS neighborFormat(int row, int col) {
    DC cell = sheet.getCell(row, col);
    return cell == null ? sheet.getTmpFormat(row, col, 1) : cell
      .getFormat();
  }
  
  /**
   * Compares every column of one row. Stored cells come first, then one column per column-info
   * span. For example, with col2 = 10 and a span from column 3 to 12, column 3 is compared and
   * curCol is capped to 9, so column 10 is compared next and the loop ends.
   */
  void applyRow(int rowIndex) {
    setRow(rowIndex);
    curCol = col1;
    if (curRowObj != null) {
      int last = curRowObj.getSize() - 1;
      if (last > col2)
        last = col2;
      while (curCol <= last) {
        setCol(curCol);
        clearDifferent();
        curCol += 1;
      }
    }
    // A row whose stored cells already reach past col2 needs no span jumps.
    if (curCol > col2)
      return;
    do {
      setCol(curCol);
      clearDifferent();
      if (curCol == col2)
        break;
      curCol = sheet.getColInfo(curCol)
        .getLastRC();
      if (curCol + 1 > col2)
        curCol = col2 - 1;
    } while (curCol++ < col2);
  }
  
  /**
   * Advances curRow to the next row that needs comparing and returns true, or returns false once
   * curRow reaches row2. A row is returned when it has stored cells in the column range or when
   * its row info's format S() is false. Rows sharing one row-info span are skipped, but a stored
   * row with cells in range inside the span stops the skip.
   */
  boolean nextCell()
  {
    if ((curRowObj == null) || (!curRowObj
      .isInRange(col1, col2))) {
      sheet.getRowInfo(curRow - 1).getFormat().A();
    }
    rows:
    while (++curRow < row2)
    {
      setRow(curRow);
      if ((curRowObj != null) && (curRowObj
        .isInRange(col1, col2))) {
        return true;
      }
      
      RowColInfo rowInfo = 
        sheet.getRowInfo(curRow);
      if (!rowInfo.getFormat().S()) {
        return true;
      }
      
      // rows sharing the same row info are skipped unless they hold cells in the range
      int lastRow = rowInfo.getLastRC();
      if (lastRow > row2 - 1)
        lastRow = row2 - 1;
      int rowCount = sheet.getRowCount();
      do {
        if (curRow >= lastRow)
          continue rows;
        // Beyond the last stored row no row can hold cells, so the walk jumps to the end of the
        // span.
        if (++curRow >= rowCount) {
          curRow = lastRow;
          continue rows;
        }
        curRowObj = sheet.getUncheckedRow(curRow);
      } while ((curRowObj == null) || (!curRowObj.isInRange(col1, col2)));
      return true;
    }
    return false;
  }
  
  /**
   * Keeps book in step with the sheet, so lookups always use the sheet's own book.
   */
  public void setSheet(Worksheet sht) {
    sheet = sht;
    book = sht.m_book;
  }
  
  public boolean isAlignmentUsed()
  {
    return alignFormat.isUsed();
  }
  
  /**
   * Reports false instead of failing when the merge property cannot be resolved.
   */
  private boolean isMergeDefined()
  {
    try
    {
      return alignFormat.isDefineProp(
        I((short)34));
    }
    catch (CI.MC localMC) {
      return false;
    }
  }
  
  public UI getBook()
  {
    return book;
  }
  
  /**
   * Maps numeric property ids to the property keys of the sub-formats; paired ids such as 20 and
   * 26 resolve to the same border side, and ids not listed fall to the base class.
   */
  protected LZ.EProperty I(short prop)
    throws CI.MC
  {
    switch (prop) {
    case 18: 
      return FL.eRule;
    case 19: 
      return FL.eText;
    case 20: 
    case 26: 
      return HZ.eBorderTop;
    case 21: 
    case 27: 
      return HZ.eBorderLeft;
    case 22: 
    case 28: 
      return HZ.eBorderBottom;
    case 23: 
    case 29: 
      return HZ.eBorderRight;
    case 24: 
    case 30: 
      return HZ.eBorderInsideVert;
    case 25: 
    case 31: 
      return HZ.eBorderInsideHoriz;
    case 32: 
      return DE.eHidden;
    case 33: 
      return DE.eLocked;
    case 34: 
      return G_2.eMergeCells;
    case 35: 
    case 37: 
      return HZ.eBorderDiagUp;
    case 36: 
    case 38: 
      return HZ.eBorderDiagDown;
    case 39: 
      return VJ.ePivotRangeButton;
    case 40: 
      return G_2.eIndent;
    }
    
    return super.I(prop);
  }
  
  /**
   * Returns the sub-format that owns a property id, consistent with I: border ids go to the border
   * part, 34 and 40 to alignment, 39 to fill.
   */
  protected MZ Z(short prop)
  {
    switch (prop) {
    case 18: 
    case 19: 
      return validationFormat;
    case 20: 
    case 21: 
    case 22: 
    case 23: 
    case 24: 
    case 25: 
    case 26: 
    case 27: 
    case 28: 
    case 29: 
    case 30: 
    case 31: 
    case 35: 
    case 36: 
    case 37: 
    case 38: 
      return borderFormat;
    case 32: 
    case 33: 
      return protectionFormat;
    case 34: 
    case 40: 
      return alignFormat;
    case 39: 
      return fillFormat;
    }
    
    return super.Z(prop);
  }
  
  public void setFG(P.SZ col) {
    fgColor = col;
  }
  
  public P.SZ getFG() {
    return fgColor;
  }
  
  public void setBG(P.SZ col) {
    bgColor = col;
  }
  
  public P.SZ getBG() {
    return bgColor;
  }
}

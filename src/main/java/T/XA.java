package T;

import Z.Unparser;
import app.shape.Worksheet;

/**
 * The layout of one pane of a sheet view: its rectangle N (with the header bands it owns) and
 * the rows and columns it shows. It paints the pane: headers, cells with their formats, grid
 * lines, the sheet's drawing and the selection.
 */
public class XA {
    // Colours of the view's own parts, as actual RGB values.
    static final int HEADER = P.UI.getActualRGB(0xE8, 0xE8, 0xE8);
    static final int HEADER_SELECTED = P.UI.getActualRGB(0xC8, 0xD2, 0xE0);
    static final int HEADER_LINE = P.UI.getActualRGB(0x9E, 0x9E, 0x9E);
    static final int GRID = P.UI.getActualRGB(0xD0, 0xD7, 0xE5);
    static final int WINDOW = P.UI.getActualRGB(0xFF, 0xFF, 0xFF);
    static final int TEXT = P.UI.getActualRGB(0x00, 0x00, 0x00);
    static final int SELECTION = P.UI.getActualRGB(0x31, 0x6A, 0xC5);

    public final KL m_view;
    /** Pixels per inch of the pane at the view's zoom. */
    public int m_dpi;
    final int pane;
    final P.QZ N = new P.QZ();
    final EE m_rowList;
    final EE m_colList;

    XA(KL view, int pane) {
        this.m_view = view;
        this.pane = pane;
        m_rowList = new EE(view, pane, true);
        m_colList = new EE(view, pane, false);
    }

    /**
     * Puts the row and column at a pixel into cell, -1 where there is none; beyond takes the
     * next index past the last cell shown, headerToFirst takes the first index in a header band.
     */
    void I(int x, int y, HK cell, boolean beyond, boolean headerToFirst) {
        cell.setRow(m_rowList.indexAt(y, beyond, headerToFirst));
        cell.setCol(m_colList.indexAt(x, beyond, headerToFirst));
    }

    // ------------------------------------------------------------------------
    // Painting.
    // ------------------------------------------------------------------------

    /**
     * Paints the pane, clipped to its rectangle: the cells, the drawing over them, the selection
     * and the header bands.
     */
    void paint(P.L_2 dc) {
        if (N.getWidth() <= 0 || N.getHeight() <= 0) {
            return;
        }
        DK dk = m_view.getSheetViewInfo();
        dc.saveClipArea();
        dc.setClipRect(N.left, N.top, N.getWidth(), N.getHeight());
        dc.setFill(WINDOW);
        dc.fillRect(m_colList.P, m_rowList.P, N.right - m_colList.P, N.bottom - m_rowList.P);
        dc.setClipRect(m_colList.P, m_rowList.P, N.right - m_colList.P, N.bottom - m_rowList.P);
        if (dk.isShowGridLines()) {
            paintGrid(dc);
        }
        paintCells(dc);
        paintDrawing(dc);
        paintSelection(dc);
        dc.setClipRect(N.left, N.top, N.getWidth(), N.getHeight());
        paintHeaders(dc);
        dc.restoreClipArea();
    }

    private void paintGrid(P.L_2 dc) {
        dc.setPen(GRID);
        for (int i = 0; i < m_colList.z; i++) {
            dc.line(m_colList.J[i].Z - 1, m_rowList.P, m_colList.J[i].Z - 1, N.bottom);
        }
        for (int i = 0; i < m_rowList.z; i++) {
            dc.line(m_colList.P, m_rowList.J[i].Z - 1, N.right, m_rowList.J[i].Z - 1);
        }
    }

    // The pixel rectangle of the cells, when they start in the pane.
    private boolean cellRect(int row1, int col1, int row2, int col2, P.QZ rect) {
        int left = m_colList.P + m_colList.offsetOf(col1);
        int top = m_rowList.P + m_rowList.offsetOf(row1);
        rect.set(left, top, left + m_colList.sizeOf(col1, col2), top + m_rowList.sizeOf(row1, row2));
        return rect.right > m_colList.P && rect.bottom > m_rowList.P;
    }

    private void paintCells(P.L_2 dc) {
        Worksheet sheet = m_view.getSheet();
        dc.setScale(m_view.getSheetViewInfo().getScale());
        P.QZ rect = new P.QZ();
        for (int r = 0; r < m_rowList.z; r++) {
            int row = m_rowList.J[r].C;
            for (int c = 0; c < m_colList.z; c++) {
                int col = m_colList.J[c].C;
                EK merged = sheet.getMergedCell(row, col);
                if (merged != null) {
                    // A merged range paints once, from its top left cell or where it enters the
                    // pane.
                    boolean first = (row == merged.getRow1() || r == 0) && (col == merged.getCol1() || c == 0);
                    if (!first) {
                        continue;
                    }
                    cellRect(merged.getRow1(), merged.getCol1(), merged.getRow2(), merged.getCol2(), rect);
                    dc.setFill(WINDOW);
                    dc.fillRect(rect.left, rect.top, rect.getWidth() - 1, rect.getHeight() - 1);
                    paintCell(dc, sheet, merged.getRow1(), merged.getCol1(), rect);
                } else {
                    rect.set(m_colList.J[c].start, m_rowList.J[r].start, m_colList.J[c].Z, m_rowList.J[r].Z);
                    paintCell(dc, sheet, row, col, rect);
                }
            }
        }
    }

    /**
     * Paints a cell's fill, text and borders in its rectangle (the grid line is its last pixel
     * row and column), with the format of a conditional format that holds laid over its own.
     */
    private void paintCell(P.L_2 dc, Worksheet sheet, int row, int col, P.QZ rect) {
        DC cell = sheet.getCell(row, col);
        AS format = sheet.applyConditionalFormats(cell, row, col, sheet.getTmpFormat(cell, row, col, 0));
        if (format == null) {
            return;
        }
        if (format.m_nFillPattern != 0) {
            if (format.m_nFillPattern == 1) {
                dc.setFill(format.m_nFGColor.getIndex());
            } else {
                dc.setFill(2, format.m_nFGColor.getIndex(), format.m_nBGColor.getIndex());
            }
            dc.fillRect(rect.left, rect.top, rect.getWidth() - 1, rect.getHeight() - 1);
        }
        // A formula's value is worked out when its text is asked for.
        if (cell != null) {
            paintText(dc, sheet, cell, format, row, col, rect);
        }
        paintBorders(dc, format.m_border, rect);
    }

    private void paintText(P.L_2 dc, Worksheet sheet, DC cell, AS format, int row, int col, P.QZ rect) {
        String text;
        try {
            text = sheet.getFormattedText(row, col);
        } catch (app.core.ResourceException e) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        dc.setFont(format.getFont());
        int width = rect.getWidth() - 1;
        java.util.List<String> lines = format.m_bWrap ? wrap(dc, text, width - 4) : java.util.Arrays.asList(text.split("\n"));
        int lineHeight = dc.getTextHeight();
        int height = lineHeight * lines.size();
        int top;
        switch (format.m_eVAlignment) {
        case 0:
            top = rect.top + 1;
            break;
        case 1:
            top = rect.top + (rect.getHeight() - 1 - height) / 2;
            break;
        default:
            top = rect.bottom - 2 - height;
            break;
        }
        short align = format.getHorizontalAlignment();
        if (align == 0) {
            // General: numbers to the right, logical and error values in the middle, text left.
            align = (short) (cell.isNumber() ? 3 : (cell.isLogical() || cell.isError()) ? 2 : 1);
        }
        dc.saveClipArea();
        dc.setClipRect(rect.left, rect.top, width, rect.getHeight() - 1);
        for (int i = 0; i < lines.size(); i++) {
            char[] chars = lines.get(i).toCharArray();
            int w = dc.getTextWidth(chars, 0, chars.length);
            int x;
            if (align == 3) {
                x = rect.right - 3 - w;
            } else if (align == 2 || align == 6) {
                x = rect.left + (width - w) / 2;
            } else {
                x = rect.left + 2 + format.getIndent() * 8;
            }
            dc.drawText(chars, 0, chars.length, x, top + lineHeight * i + dc.getTextAscent());
        }
        dc.restoreClipArea();
    }

    // The text broken at spaces into lines no wider than width.
    private static java.util.List<String> wrap(P.L_2 dc, String text, int width) {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && dc.getTextWidth(next) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(next);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    // Thin styles draw one pixel, medium and thick ones more.
    private static int borderWidth(int style) {
        switch (style) {
        case 0:
            return 0;
        case 5:
            return 3;
        case 2:
        case 8:
        case 10:
        case 12:
        case 13:
            return 2;
        default:
            return 1;
        }
    }

    private void paintBorders(P.L_2 dc, P.E_2 border, P.QZ rect) {
        int right = rect.right - 1;
        int bottom = rect.bottom - 1;
        int w = borderWidth(border.m_nTopStyle);
        if (w > 0) {
            dc.setFill(border.m_nTopColor.getIndex());
            dc.fillRect(rect.left - 1, rect.top - 1, rect.getWidth() + 1, w);
        }
        w = borderWidth(border.m_nBottomStyle);
        if (w > 0) {
            dc.setFill(border.m_nBottomColor.getIndex());
            dc.fillRect(rect.left - 1, bottom - w / 2, rect.getWidth() + 1, w);
        }
        w = borderWidth(border.m_nLeftStyle);
        if (w > 0) {
            dc.setFill(border.m_nLeftColor.getIndex());
            dc.fillRect(rect.left - 1, rect.top - 1, w, rect.getHeight() + 1);
        }
        w = borderWidth(border.m_nRightStyle);
        if (w > 0) {
            dc.setFill(border.m_nRightColor.getIndex());
            dc.fillRect(right - w / 2, rect.top - 1, w, rect.getHeight() + 1);
        }
    }

    /**
     * The sheet's drawing, placed from the sheet's top left corner (which lies before the first
     * row and column the pane shows) and scaled with the view.
     */
    private void paintDrawing(P.L_2 dc) {
        Worksheet sheet = m_view.getSheet();
        if (sheet.getDrawingImpl().getShapeCount() == 0) {
            return;
        }
        int left = (int) sheet.m_colInfo.getLPosPixels(m_colList.Z(), (short) 0);
        int top = (int) sheet.m_rowInfo.getLPosPixels(m_rowList.Z(), (short) 0);
        int scale = m_view.getSheetViewInfo().getScale();
        P.YZ saved = dc.getTransform();
        dc.translate(m_colList.P, m_rowList.P);
        if (scale != 100 && dc.getGraphics() instanceof java.awt.Graphics2D) {
            ((java.awt.Graphics2D) dc.getGraphics()).scale(scale / 100.0, scale / 100.0);
        }
        dc.translate(-left, -top);
        dc.setScale(100);
        m_view.getDrawingPainter().paint(dc);
        dc.setTransform(saved);
    }

    /**
     * The selected areas are tinted, the area of the active cell is framed, the active cell
     * itself stays clear.
     */
    private void paintSelection(P.L_2 dc) {
        RG sel = m_view.getSelection();
        if (!sel.isShowableSelection() || m_view.getSheetViewInfo().getShowSelections() == 0) {
            return;
        }
        P.QZ rect = new P.QZ();
        P.QZ active = new P.QZ();
        cellRect(sel.getActiveRow(), sel.getActiveCol(), sel.getActiveRow(), sel.getActiveCol(), active);
        float opacity = dc.setOpacity(0.2f);
        dc.setFill(SELECTION);
        for (int i = 0; i < sel.getAreaCount(); i++) {
            GK area = sel.getAreaConst(i);
            if (area.getRow1() == area.getRow2() && area.getCol1() == area.getCol2()) {
                continue;
            }
            if (cellRect(area.getRow1(), area.getCol1(), Math.min(area.getRow2(), last(m_rowList)),
                    Math.min(area.getCol2(), last(m_colList)), rect)) {
                fillExcept(dc, rect, active);
            }
        }
        dc.setOpacity(opacity);
        dc.setFill(TEXT);
        for (int i = 0; i < sel.getAreaCount(); i++) {
            GK area = sel.getAreaConst(i);
            if (!area.contains(sel.getActiveRow(), sel.getActiveCol())) {
                continue;
            }
            if (cellRect(area.getRow1(), area.getCol1(), Math.min(area.getRow2(), last(m_rowList)),
                    Math.min(area.getCol2(), last(m_colList)), rect)) {
                frame(dc, rect.left - 1, rect.top - 1, rect.right, rect.bottom, 2);
            }
            break;
        }
        frame(dc, active.left - 1, active.top - 1, active.right, active.bottom, 1);
    }

    // The last index the list shows.
    private static int last(EE list) {
        return list.z > 0 ? list.J[list.z - 1].C : list.G;
    }

    // Fills the cells of rect, leaving the cell of hole clear where it lies inside.
    private static void fillExcept(P.L_2 dc, P.QZ rect, P.QZ hole) {
        int right = rect.right - 1;
        int bottom = rect.bottom - 1;
        int hl = Math.max(hole.left, rect.left);
        int hr = Math.min(hole.right - 1, right);
        int ht = Math.max(hole.top, rect.top);
        int hb = Math.min(hole.bottom - 1, bottom);
        if (hl >= hr || ht >= hb) {
            dc.fillRect(rect.left, rect.top, right - rect.left, bottom - rect.top);
            return;
        }
        dc.fillRect(rect.left, rect.top, right - rect.left, ht - rect.top);
        dc.fillRect(rect.left, hb, right - rect.left, bottom - hb);
        dc.fillRect(rect.left, ht, hl - rect.left, hb - ht);
        dc.fillRect(hr, ht, right - hr, hb - ht);
    }

    private static void frame(P.L_2 dc, int left, int top, int right, int bottom, int width) {
        dc.fillRect(left, top, right - left, width);
        dc.fillRect(left, bottom - width, right - left, width);
        dc.fillRect(left, top, width, bottom - top);
        dc.fillRect(right - width, top, width, bottom - top);
    }

    /**
     * The column header band above the cells of a top pane, the row header band left of the
     * cells of a left pane, and the corner where they meet. Headers of selected rows and columns
     * are marked.
     */
    private void paintHeaders(P.L_2 dc) {
        Worksheet sheet = m_view.getSheet();
        RG sel = m_view.getSelection();
        P.T_2 font = m_view.getBook().getDefaultFont();
        dc.setScale(m_view.getSheetViewInfo().getScale());
        dc.setFont(font);
        dc.setTextColor(TEXT);
        boolean colBand = m_rowList.O < m_rowList.P;
        boolean rowBand = m_colList.O < m_colList.P;
        if (colBand) {
            for (int i = 0; i < m_colList.z; i++) {
                EE.Item item = m_colList.J[i];
                String text = sheet.getColText(item.C);
                header(dc, item.start, m_rowList.O, item.Z, m_rowList.P, text != null ? text : colName(item.C),
                        isSelected(sel, item.C, false));
            }
        }
        if (rowBand) {
            for (int i = 0; i < m_rowList.z; i++) {
                EE.Item item = m_rowList.J[i];
                String text = sheet.getRowText(item.C);
                header(dc, m_colList.O, item.start, m_colList.P, item.Z, text != null ? text : Integer.toString(item.C + 1),
                        isSelected(sel, item.C, true));
            }
        }
        if (colBand && rowBand) {
            String text = sheet.getTopLeftText();
            header(dc, m_colList.O, m_rowList.O, m_colList.P, m_rowList.P, text != null ? text : "", false);
        }
    }

    private static boolean isSelected(RG sel, int index, boolean row) {
        for (int i = 0; i < sel.getAreaCount(); i++) {
            GK area = sel.getAreaConst(i);
            if (row ? index >= area.getRow1() && index <= area.getRow2() : index >= area.getCol1() && index <= area.getCol2()) {
                return true;
            }
        }
        return false;
    }

    private static void header(P.L_2 dc, int left, int top, int right, int bottom, String text, boolean selected) {
        dc.setFill(selected ? HEADER_SELECTED : HEADER);
        dc.fillRect(left, top, right - left, bottom - top);
        dc.setPen(HEADER_LINE);
        dc.line(right - 1, top, right - 1, bottom - 1);
        dc.line(left, bottom - 1, right - 1, bottom - 1);
        char[] chars = text.toCharArray();
        int w = dc.getTextWidth(chars, 0, chars.length);
        dc.saveClipArea();
        dc.setClipRect(left, top, right - left, bottom - top);
        dc.drawText(chars, 0, chars.length, left + (right - left - w) / 2,
                top + (bottom - top - dc.getTextHeight()) / 2 + dc.getTextAscent());
        dc.restoreClipArea();
    }

    // A, B, ... Z, AA, AB ...
    static String colName(int col) {
        StringBuilder name = new StringBuilder();
        Unparser.appendCol(name, col, false);
        return name.toString();
    }
}

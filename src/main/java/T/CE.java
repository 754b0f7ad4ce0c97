package T;

import app.shape.PageSetup;
import app.shape.Worksheet;
import app.core.ResourceException;

/**
 * The print job of a sheet view. It prints the print area of the shown sheet (else its used
 * cells) at the page setup's scale, or at the scale that fits the fit-to pages, cut into pages at
 * the printable size and at the manual page breaks. Each page repeats the print titles, shows the
 * headings and grid lines when the setup asks for them, is centred when asked, and carries the
 * header and footer. Pages go down, then across, unless the setup orders them left to right.
 * Sizes are in twips at 100 %; the device draws them at the print scale.
 */
public class CE extends N.PrintDocument {
    private final KL view;
    private final Worksheet sheet;
    private final PageSetup setup;
    // First index of each page column and row, and one past the last.
    private int[] colStarts;
    private int[] rowStarts;
    // The range printed and the repeated title rows and columns (-1 for none).
    private int firstRow;
    private int firstCol;
    private int lastRow;
    private int lastCol;
    private int titleRow1 = -1;
    private int titleRow2 = -1;
    private int titleCol1 = -1;
    private int titleCol2 = -1;
    private double scale = 1;

    public CE(KL view, boolean preview, Object printService) {
        super(view.getAdapter(), view, view.getSheet().getPrintInfo(), preview, printService);
        this.view = view;
        this.sheet = view.getSheet();
        this.setup = sheet.getPrintInfo();
    }

    public void getLock() {
        view.getLock();
    }

    public void releaseLock() {
        view.releaseLock();
    }

    // The book's name, or the sheet's for a book without one; without a printer the pages go to
    // a file of that name.
    public String getJobName() {
        String name = view.getBook().getName();
        return name != null ? name : sheet.getName();
    }

    // Sizes in twips; hidden rows and columns have none.
    private int rowTwips(int row) {
        return sheet.isRowHidden(row) ? 0 : sheet.getRowHeight(row);
    }

    private int colTwips(int col) {
        return sheet.isColHidden(col) ? 0 : (int) sheet.convertColWidth(sheet.getColWidth(col), true);
    }

    private int sizeOf(int first, int last, boolean rows) {
        int size = 0;
        for (int i = first; i <= last && i >= 0; i++) {
            size += rows ? rowTwips(i) : colTwips(i);
        }
        return size;
    }

    // Heading sizes: the row numbers' column and the column letters' row.
    private int headingWidth() {
        return setup.isShowRowHeading() ? 720 : 0;
    }

    private int headingHeight() {
        return setup.isShowColHeading() ? sheet.getRowHeight(0) : 0;
    }

    /**
     * Indexes where pages start: a page is full when the next index does not fit in extent, and
     * a manual break starts a page before its index.
     */
    private int[] breaks(int first, int last, int extent, int[] manual, boolean rows) {
        java.util.ArrayList starts = new java.util.ArrayList();
        manual = manual.clone();
        java.util.Arrays.sort(manual);
        int used = 0;
        starts.add(Integer.valueOf(first));
        for (int i = first; i <= last; i++) {
            int s = rows ? rowTwips(i) : colTwips(i);
            boolean manualBreak = i > first && java.util.Arrays.binarySearch(manual, i) >= 0;
            if (manualBreak || (used + s > extent && used > 0)) {
                starts.add(Integer.valueOf(i));
                used = 0;
            }
            used += s;
        }
        starts.add(Integer.valueOf(last + 1));
        int[] result = new int[starts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) starts.get(i)).intValue();
        }
        return result;
    }

    // The area of a print name's text, or null.
    private EK region(String text) {
        try {
            return view.getBook().getRegion(text, sheet.getSheetNumber(), 0, 0, view.getGroup().getBasicLocaleInfo());
        } catch (ResourceException e) {
            return null;
        }
    }

    /**
     * Reads the print range and titles from the book's print names: the print area, else the
     * used cells; title rows and columns are the whole rows and columns among the titles.
     */
    private boolean findRange() throws ResourceException {
        CI.E_2 locale = view.getGroup().getBasicLocaleInfo(536870912);
        String area = view.getBook().getPrintArea(sheet, locale);
        EK range = area.length() > 0 ? region(area) : null;
        if (range != null) {
            firstRow = range.getRow1();
            firstCol = range.getCol1();
            lastRow = Math.min(range.getRow2(), sheet.getLastRow());
            lastCol = Math.min(range.getCol2(), sheet.getLastCol());
        } else {
            firstRow = 0;
            firstCol = 0;
            lastRow = sheet.getLastRow();
            lastCol = sheet.getLastCol();
        }
        titleRow1 = titleRow2 = titleCol1 = titleCol2 = -1;
        String titles = view.getBook().getPrintTitles(sheet, locale);
        for (String part : titles.length() > 0 ? titles.split(",") : new String[0]) {
            EK t = region(part);
            if (t != null && t.isWholeRows()) {
                titleRow1 = t.getRow1();
                titleRow2 = t.getRow2();
            } else if (t != null && t.isWholeCols()) {
                titleCol1 = t.getCol1();
                titleCol2 = t.getCol2();
            }
        }
        return lastRow >= firstRow && lastCol >= firstCol;
    }

    /**
     * Pages across times pages down; none for an empty sheet. Fit to page takes the largest
     * scale (at most 100 %) at which the range, with the headings and titles on each page, fits
     * the pages asked for across and down (0 leaves that direction free).
     */
    public int getNumPages(P.L_2 dc) {
        try {
            if (!findRange()) {
                return 0;
            }
        } catch (ResourceException e) {
            return 0;
        }
        P.QZ page = getPrintRect();
        int pageWidth = page.getWidth() * 20;
        int pageHeight = page.getHeight() * 20;
        int titlesWidth = headingWidth() + (titleCol1 >= 0 ? sizeOf(titleCol1, titleCol2, false) : 0);
        int titlesHeight = headingHeight() + (titleRow1 >= 0 ? sizeOf(titleRow1, titleRow2, true) : 0);
        if (setup.isFitToPage()) {
            scale = 1;
            int width = sizeOf(firstCol, lastCol, false);
            int height = sizeOf(firstRow, lastRow, true);
            if (setup.getFitWidth() > 0 && width > 0) {
                scale = Math.min(scale, (double) setup.getFitWidth() * pageWidth / (width + (double) setup.getFitWidth() * titlesWidth));
            }
            if (setup.getFitHeight() > 0 && height > 0) {
                scale = Math.min(scale, (double) setup.getFitHeight() * pageHeight / (height + (double) setup.getFitHeight() * titlesHeight));
            }
            scale = Math.max(scale, 0.1);
        } else {
            scale = setup.getScale() / 100.0;
        }
        // Rounding may leave a hair too little room; a twip in a thousand is given back.
        int extentX = (int) (pageWidth / scale * 1.001) - titlesWidth;
        int extentY = (int) (pageHeight / scale * 1.001) - titlesHeight;
        colStarts = breaks(firstCol, lastCol, extentX, setup.getColBreaks().getBreaks(), false);
        rowStarts = breaks(firstRow, lastRow, extentY, setup.getRowBreaks().getBreaks(), true);
        return (colStarts.length - 1) * (rowStarts.length - 1);
    }

    // The printable part of the paper, in points.
    public P.QZ getPrintRect() {
        P.QZ rect = new P.QZ();
        rect.set(getLeftMargin(), getTopMargin(), getPaperWidth() - getRightMargin(), getPaperHeight() - getBottomMargin());
        return rect;
    }

    public P.QZ getPrintClipRect() {
        return getPrintRect();
    }

    /**
     * Prints the sheet; nothing to print (an empty sheet) is an error.
     */
    public void filePrint(boolean showDialog) throws CI.KF {
        getLock();
        try {
            if (getNumPages(null) == 0) {
                throw new CI.KF(CI.KF.eNothingToPrint);
            }
        } finally {
            releaseLock();
        }
        try {
            filePrint(showDialog, true);
        } catch (CI.KF e) {
            throw e;
        } catch (ResourceException e) {
            throw new CI.KF(e);
        }
    }

    /**
     * Prints a page: its header and footer, then (at the print scale) the title corner, the
     * title rows and columns, the page's cells and the headings.
     */
    public void print(P.L_2 dc, int page) {
        getLock();
        try {
            int across = colStarts.length - 1;
            int down = rowStarts.length - 1;
            int colPage = setup.isLeftToRight() ? page % across : page / down;
            int rowPage = setup.isLeftToRight() ? page / across : page % down;
            int col1 = colStarts[colPage];
            int col2 = colStarts[colPage + 1] - 1;
            int row1 = rowStarts[rowPage];
            int row2 = rowStarts[rowPage + 1] - 1;
            P.QZ rect = getPrintRect();
            printHeaderFooter(dc, page, rect);
            boolean titleRows = titleRow1 >= 0 && row1 > titleRow2;
            boolean titleCols = titleCol1 >= 0 && col1 > titleCol2;
            int width = headingWidth() + (titleCols ? sizeOf(titleCol1, titleCol2, false) : 0) + sizeOf(col1, col2, false);
            int height = headingHeight() + (titleRows ? sizeOf(titleRow1, titleRow2, true) : 0) + sizeOf(row1, row2, true);
            // Origin and centring offsets in twips at 100 %.
            int x = (int) (rect.left * 20 / scale);
            int y = (int) (rect.top * 20 / scale);
            if (setup.isHCenter()) {
                x += Math.max(0, (int) (rect.getWidth() * 20 / scale) - width) / 2;
            }
            if (setup.isVCenter()) {
                y += Math.max(0, (int) (rect.getHeight() * 20 / scale) - height) / 2;
            }
            int scaleSaved = dc.getScale();
            dc.setScale((int) Math.round(scale * 100));
            int cellsX = x + headingWidth();
            int cellsY = y + headingHeight();
            int[] cols = indexes(titleCols ? titleCol1 : 0, titleCols ? titleCol2 : -1, col1, col2);
            int[] rows = indexes(titleRows ? titleRow1 : 0, titleRows ? titleRow2 : -1, row1, row2);
            boolean grid = setup.isShowGridLines();
            int top = cellsY;
            for (int r = 0; r < rows.length; r++) {
                int h = rowTwips(rows[r]);
                int left = cellsX;
                for (int c = 0; c < cols.length; c++) {
                    int w = colTwips(cols[c]);
                    if (w > 0 && h > 0) {
                        printCell(dc, rows[r], cols[c], left, top, w, h, grid);
                    }
                    left += w;
                }
                if (setup.isShowRowHeading() && h > 0) {
                    printHeading(dc, Integer.toString(rows[r] + 1), x, top, headingWidth(), h);
                }
                top += h;
            }
            if (setup.isShowColHeading()) {
                int left = cellsX;
                for (int c = 0; c < cols.length; c++) {
                    int w = colTwips(cols[c]);
                    if (w > 0) {
                        printHeading(dc, XA.colName(cols[c]), left, y, w, headingHeight());
                    }
                    left += w;
                }
            }
            dc.setScale(scaleSaved);
        } finally {
            releaseLock();
        }
        super.print(dc, page);
    }

    // The title indexes, then the page's.
    private static int[] indexes(int title1, int title2, int first, int last) {
        int titles = Math.max(0, title2 - title1 + 1);
        int[] result = new int[titles + last - first + 1];
        for (int i = 0; i < titles; i++) {
            result[i] = title1 + i;
        }
        for (int i = first; i <= last; i++) {
            result[titles + i - first] = i;
        }
        return result;
    }

    /**
     * The header in the top margin at the header margin, the footer in the bottom margin at the
     * footer margin, each in its left, centre and right sections; &P is the page number (from
     * the first page number), &N the number of pages, &A the sheet's name, &F the book's, &D the
     * date, &T the time and && an ampersand.
     */
    private void printHeaderFooter(P.L_2 dc, int page, P.QZ rect) {
        int scaleSaved = dc.getScale();
        dc.setScale(100);
        dc.setFont(view.getBook().getDefaultFont());
        dc.setTextColor(XA.TEXT);
        int headerY = (int) (setup.getHeaderMargin() * 72) + dc.getTextAscent();
        int footerY = getPaperHeight() - (int) (setup.getFooterMargin() * 72) - dc.getTextDescent();
        printSections(dc, setup.getFullHeaderString(), page, rect, headerY);
        printSections(dc, setup.getFullFooterString(), page, rect, footerY);
        dc.setScale(scaleSaved);
    }

    private void printSections(P.L_2 dc, String text, int page, P.QZ rect, int baseline) {
        String[] sections = {"", "", ""};
        int section = 1;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < text.length()) {
                char code = Character.toUpperCase(text.charAt(++i));
                int next = code == 'L' ? 0 : code == 'C' ? 1 : code == 'R' ? 2 : -1;
                if (next >= 0) {
                    sections[section] += part;
                    part.setLength(0);
                    section = next;
                } else {
                    part.append(code(code, page));
                }
            } else {
                part.append(c);
            }
        }
        sections[section] += part;
        for (int s = 0; s < 3; s++) {
            if (sections[s].length() == 0) {
                continue;
            }
            char[] chars = sections[s].toCharArray();
            int w = dc.getTextWidth(chars, 0, chars.length);
            int x = s == 0 ? rect.left : s == 1 ? (rect.left + rect.right - w) / 2 : rect.right - w;
            dc.drawText(chars, 0, chars.length, x, baseline);
        }
    }

    private String code(char code, int page) {
        switch (code) {
        case 'P':
            return Integer.toString(setup.getStartPageNumber() + page);
        case 'N':
            return Integer.toString((colStarts.length - 1) * (rowStarts.length - 1));
        case 'A':
            return sheet.getName();
        case 'F':
            return view.getBook().getName();
        case 'D':
            return java.text.DateFormat.getDateInstance().format(new java.util.Date());
        case 'T':
            return java.text.DateFormat.getTimeInstance().format(new java.util.Date());
        case '&':
            return "&";
        default:
            return "";
        }
    }

    private void printHeading(P.L_2 dc, String text, int x, int y, int width, int height) {
        int left = dc.twips2DeviceX(x);
        int top = dc.twips2DeviceY(y);
        int right = dc.twips2DeviceX(x + width);
        int bottom = dc.twips2DeviceY(y + height);
        dc.setPen(XA.TEXT);
        dc.frameRect(left, top, right - left, bottom - top);
        dc.setFont(view.getBook().getDefaultFont());
        dc.setTextColor(XA.TEXT);
        char[] chars = text.toCharArray();
        dc.drawText(chars, 0, chars.length, (left + right - dc.getTextWidth(chars, 0, chars.length)) / 2, bottom - dc.getTextDescent() - 1);
    }

    private void printCell(P.L_2 dc, int row, int col, int x, int y, int width, int height, boolean grid) {
        int left = dc.twips2DeviceX(x);
        int top = dc.twips2DeviceY(y);
        int right = dc.twips2DeviceX(x + width);
        int bottom = dc.twips2DeviceY(y + height);
        if (grid) {
            dc.setPen(XA.GRID);
            dc.frameRect(left, top, right - left + 1, bottom - top + 1);
        }
        DC cell = sheet.getCell(row, col);
        if (cell == null) {
            return;
        }
        String text;
        try {
            text = sheet.getFormattedText(row, col);
        } catch (ResourceException e) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        dc.setFont(sheet.applyConditionalFormats(cell, row, col, sheet.getTmpFormat(cell, row, col, 0)).getFont());
        char[] chars = text.toCharArray();
        int textX = cell.isNumber() ? right - 2 - dc.getTextWidth(chars, 0, chars.length) : left + 2;
        dc.saveClipArea();
        dc.setClipRect(left, top, right - left, bottom - top);
        dc.drawText(chars, 0, chars.length, textX, bottom - dc.getTextDescent() - 1);
        dc.restoreClipArea();
    }
}

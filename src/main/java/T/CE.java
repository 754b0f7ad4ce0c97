package T;

import app.shape.Worksheet;
import app.core.ResourceException;

/**
 * The print job of a sheet view: the used cells of the shown sheet, cut into pages of the
 * printable size across and then down, each cell's formatted text in its font, with the grid
 * lines when the page setup asks for them.
 */
public class CE extends N.PrintDocument {
    private final KL view;
    private final Worksheet sheet;
    // First index of each page column and row, and one past the last.
    private int[] colStarts;
    private int[] rowStarts;

    public CE(KL view, boolean preview, Object printService) {
        super(view.getAdapter(), view, view.getSheet().getPrintInfo(), preview, printService);
        this.view = view;
        this.sheet = view.getSheet();
    }

    public void getLock() {
        view.getLock();
    }

    public void releaseLock() {
        view.releaseLock();
    }

    // Sizes in twips, from the view's pixels at its zoom.
    private int rowTwips(int row) {
        return toTwips(view.rowPixels(row), view.getBook().getRowUnit());
    }

    private int colTwips(int col) {
        return toTwips(view.colPixels(col), view.getBook().getDefaultFontUnit());
    }

    private int toTwips(int pixels, int unit) {
        return (int) ((long) pixels * 1440 * 100 / ((long) unit * view.getSheetViewInfo().getScale()));
    }

    private static int[] breaks(int last, int extent, java.util.function.IntUnaryOperator size) {
        java.util.ArrayList starts = new java.util.ArrayList();
        int used = extent;
        for (int i = 0; i <= last; i++) {
            int s = size.applyAsInt(i);
            if (used + s > extent && used > 0) {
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

    // Pages across times pages down; none for an empty sheet.
    public int getNumPages(P.L_2 dc) {
        int lastRow = sheet.getLastRow();
        int lastCol = sheet.getLastCol();
        if (lastRow < 0 || lastCol < 0) {
            return 0;
        }
        P.QZ page = getPrintRect();
        colStarts = breaks(lastCol, page.getWidth() * 20, this::colTwips);
        rowStarts = breaks(lastRow, page.getHeight() * 20, this::rowTwips);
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

    public void print(P.L_2 dc, int page) {
        getLock();
        try {
            int across = colStarts.length - 1;
            int col1 = colStarts[page % across];
            int col2 = colStarts[page % across + 1] - 1;
            int row1 = rowStarts[page / across];
            int row2 = rowStarts[page / across + 1] - 1;
            P.QZ rect = getPrintRect();
            boolean grid = sheet.getPrintInfo().isShowGridLines();
            int y = rect.top * 20;
            for (int row = row1; row <= row2; row++) {
                int height = rowTwips(row);
                int x = rect.left * 20;
                for (int col = col1; col <= col2; col++) {
                    int width = colTwips(col);
                    if (width > 0 && height > 0) {
                        printCell(dc, row, col, x, y, width, height, grid);
                    }
                    x += width;
                }
                y += height;
            }
        } finally {
            releaseLock();
        }
        super.print(dc, page);
    }

    private void printCell(P.L_2 dc, int row, int col, int x, int y, int width, int height, boolean grid) {
        int left = dc.twips2DeviceX(x);
        int top = dc.twips2DeviceY(y);
        int right = dc.twips2DeviceX(x + width);
        int bottom = dc.twips2DeviceY(y + height);
        if (grid) {
            dc.frameRect(left, top, right - left, bottom - top);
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
        dc.setFnt(sheet.getTmpFormat(cell, row, col, 0).getFont(), 72, 100);
        char[] chars = text.toCharArray();
        int textX = cell.isNumber() ? right - 2 - dc.getTextWidth(chars, 0, chars.length) : left + 2;
        dc.saveClipArea();
        dc.setClipRect(left, top, right - left, bottom - top);
        dc.drawText(chars, 0, chars.length, textX, bottom - dc.getTextDescent() - 1);
        dc.restoreClipArea();
    }
}

package T;

import CI.R_2;
import CI.SI;
import CI.X_2;
import app.shape.ErrorTypes;
import app.shape.Worksheet;

/**
 * Static checks of rows, columns and arguments, and A1 text of cells and areas (T.AreaFormatter
 * and app.shape.SheetUtil are this class).
 */
public class WS {
    private WS() {}

    public static void checkRow(final int row) throws ErrorTypes {
        if (row < 0 || row > GK.MAX_ROW)
            throw new ErrorTypes(ErrorTypes.eBadRC);
    }

    public static void checkCol(final int col) throws ErrorTypes {
        if (col < 0 || col > GK.MAX_COL)
            throw new ErrorTypes(ErrorTypes.eBadRC);
    }

    /** Both rows must be valid and in order. */
    public static void checkRows(final int row1, final int row2) throws ErrorTypes {
        checkRow(row1);
        checkRow(row2);
        if (row1 > row2)
            throw new ErrorTypes(ErrorTypes.eBadRC);
    }

    public static void checkCols(final int col1, final int col2) throws ErrorTypes {
        checkCol(col1);
        checkCol(col2);
        if (col1 > col2)
            throw new ErrorTypes(ErrorTypes.eBadRC);
    }

    public static void checkRowAndCol(final int row, final int col) throws ErrorTypes {
        checkRow(row);
        checkCol(col);
    }

    public static void checkRowsAndCols(final int row1, final int col1, final int row2, final int col2) throws ErrorTypes {
        checkRows(row1, row2);
        checkCols(col1, col2);
    }

    /** Shift types 1 to 4: cells right or down, whole rows or whole columns. */
    public static void checkShiftType(final short shiftType) throws CI.MC {
        if (shiftType < 1 || shiftType > 4)
            throw new CI.MC();
    }

    /** A three-state setting: 0 off, 1 on, 2 automatic. */
    public static void checkOffOnAuto(final short setting) throws CI.MC {
        if (setting < 0 || setting > 2)
            throw new CI.MC();
    }

    /** Outline levels run from 0 to 7. */
    public static void checkOutlineLevel(final int level, final boolean collapsed) throws CI.MC {
        if (level < 0 || level > 7)
            throw new CI.MC();
    }

    public static X_2 clone(final X_2 object, final SI si) {
        return CI.JC.clone(object, si);
    }

    public static Object getDstCopy(final Object object, final SI si) {
        return CI.JC.getDstCopy(object, si);
    }

    /** Appends a cell such as B3, with '$' before the absolute parts. */
    public static void formatRCNr(final int row, final int col, final boolean rowAbs, final boolean colAbs, final R_2 buffer) {
        final StringBuilder b = new StringBuilder();
        Z.Unparser.appendCell(b, row, col, rowAbs, colAbs);
        buffer.append(b.toString());
    }

    /**
     * Appends an area such as $A$1:$C$10, with '$' before the corners' absolute parts. Without
     * forceArea an area of one cell is written as that cell.
     */
    public static void formatArea(final int row1, final int col1, final int row2, final int col2, final boolean row1Abs, final boolean col1Abs,
                                  final boolean row2Abs, final boolean col2Abs, final boolean forceArea, final R_2 buffer) {
        formatRCNr(row1, col1, row1Abs, col1Abs, buffer);
        if (forceArea || row1 != row2 || col1 != col2) {
            buffer.append(':');
            formatRCNr(row2, col2, row2Abs, col2Abs, buffer);
        }
    }

    /** The same, after the sheet's name and '!'. */
    public static void formatArea(final DH sheet, final int row1, final int col1, final int row2, final int col2, final boolean row1Abs,
                                  final boolean col1Abs, final boolean row2Abs, final boolean col2Abs, final boolean forceArea, final R_2 buffer) {
        buffer.append(Z.Unparser.sheetPrefix(Worksheet.fromAPI(sheet), null));
        formatArea(row1, col1, row2, col2, row1Abs, col1Abs, row2Abs, col2Abs, forceArea, buffer);
    }
}

package T;

import app.shape.IconSetCriteria;
import app.shape.ValueRange;
import app.shape.Worksheet;
import CI.JD;
import CI.SI;

/**
 * A conditional format: a condition and the custom format (GD) that cells meeting it are shown
 * with. Types: 0 none, 1 the cell value compared by the operator (1 between, 2 not between,
 * 3 equal, 4 not equal, 5 greater, 6 less, 7 greater or equal, 8 less or equal) with formula 1
 * (and 2), 2 formula 1 is true, 3 colour scale, 4 data bar, 6 icon set.
 */
public class QB extends JD {
    private final Worksheet sheet;
    private short type;
    private short operator;
    private RZ formula1;
    private RZ formula2;
    private GD customFormat;
    private CB colorScale;
    private QD databar;
    private IconSetCriteria iconSet;

    public QB(Worksheet sheet) {
        this.sheet = sheet;
    }

    // A copy between sheets belongs to the destination sheet.
    public CI.KB newInstance(SI copyContext) {
        Worksheet dst = sheet;
        if (copyContext instanceof ED) {
            ED edit = (ED)copyContext;
            if (edit.isUndo() || edit.isCopyBetweenSheets()) {
                dst = edit.getDstSheet();
            }
        }
        return new QB(dst);
    }

    public void copy(CI.X_2 source, SI copyContext) {
        QB that = (QB)source;
        type = that.type;
        operator = that.operator;
        formula1 = that.formula1 == null ? null : (RZ)that.formula1.clone(copyContext);
        formula2 = that.formula2 == null ? null : (RZ)that.formula2.clone(copyContext);
        // a custom format moves with a sheet copy; otherwise it is shared
        customFormat = that.customFormat == null || !(copyContext instanceof ED) ? that.customFormat
            : (GD)that.customFormat.clone(copyContext);
        colorScale = that.colorScale;
        databar = that.databar;
        iconSet = that.iconSet;
    }

    public Worksheet getSheet() {
        return sheet;
    }

    public short getType() {
        return type;
    }

    public void setType(short value) {
        type = value;
    }

    public short getOperator() {
        return operator;
    }

    public void setOperator(short value) {
        operator = value;
    }

    public GD getCustomFormat() {
        return customFormat;
    }

    public void setCustomFormat(GD format) {
        customFormat = format;
    }

    public void setFormula1(String text, int row, int col) throws app.core.ResourceException {
        formula1 = parse(text, row, col);
    }

    public void setFormula2(String text, int row, int col) throws app.core.ResourceException {
        formula2 = parse(text, row, col);
    }

    /** The text of formula 1 seen from the cell row, col; null when there is none. */
    public String getFormula1(int row, int col) {
        return unparse(formula1, row, col);
    }

    public String getFormula2(int row, int col) {
        return unparse(formula2, row, col);
    }

    private String unparse(RZ formula, int row, int col) {
        if (formula == null) {
            return null;
        }
        UI book = sheet.m_book;
        book.getLock();
        try {
            return book.getCalcEngine().unparse(formula, book, sheet, row, col, book.getGroup().getBasicLocaleInfo()).toString();
        } finally {
            book.releaseLock();
        }
    }

    // Formulas are read relative to the cell row, col; a null text clears the formula.
    private RZ parse(String text, int row, int col) throws app.core.ResourceException {
        if (text == null) {
            return null;
        }
        UI book = sheet.m_book;
        book.getLock();
        try {
            return book.getCalcEngine().parse(text, book, sheet, row, col, -12288, null,
                book.getGroup().getBasicLocaleInfo());
        } finally {
            book.releaseLock();
        }
    }

    public CB getColorScale() {
        if (colorScale == null) {
            colorScale = new CB();
        }
        return colorScale;
    }

    public QD getDatabar() {
        if (databar == null) {
            databar = new QD();
        }
        return databar;
    }

    public IconSetCriteria getIconSet() {
        if (iconSet == null) {
            iconSet = new IconSetCriteria();
        }
        return iconSet;
    }

    public boolean isEmpty() {
        return type == 0;
    }

    public boolean equals(QB other) {
        return other != null && type == other.type && operator == other.operator
            && same(formula1, other.formula1) && same(formula2, other.formula2)
            && (customFormat == null ? other.customFormat == null : customFormat.equals(other.customFormat))
            // scales, bars and icon sets are the same only when shared, as copies share them
            && colorScale == other.colorScale && databar == other.databar && iconSet == other.iconSet;
    }

    private static boolean same(RZ a, RZ b) {
        return a == null ? b == null : a.equals(b);
    }

    public void setFormulasAsUsed() {
        if (formula1 != null) {
            formula1.setUsed();
        }
        if (formula2 != null) {
            formula2.setUsed();
        }
    }

    /**
     * Whether the cell at row, col (cell may be null for an empty one) meets the condition. Only
     * value and formula conditions select a format; scales, bars and icon sets never do.
     */
    public boolean matches(DC cell, int row, int col) {
        if (formula1 == null) {
            return false;
        }
        QZ engine = sheet.m_book.getCalcEngine();
        if (type == 2) {
            return engine.evaluate(formula1, sheet, row, col, false).isTrue();
        }
        if (type != 1) {
            return false;
        }
        CI.AS value = new CI.AS();
        if (cell != null) {
            value.copy(cell);
        }
        int c1 = compare(value, engine.evaluate(formula1, sheet, row, col, false));
        switch (operator) {
            case 1:
            case 2:
                if (formula2 == null) {
                    return false;
                }
                int c2 = compare(value, engine.evaluate(formula2, sheet, row, col, false));
                boolean between = c1 >= 0 && c2 <= 0 || c1 <= 0 && c2 >= 0;
                return operator == 1 ? between : !between;
            case 3:
                return c1 == 0;
            case 4:
                return c1 != 0;
            case 5:
                return c1 > 0;
            case 6:
                return c1 < 0;
            case 7:
                return c1 >= 0;
            case 8:
                return c1 <= 0;
            default:
                return false;
        }
    }

    // Orders values as the sheet does: numbers (an empty cell as 0), then texts without regard to
    // case, then logicals, then errors.
    private static int compare(CI.AS value, ValueRange result) {
        CI.AS other = new CI.AS();
        result.getValue(other);
        int rank = rank(value);
        int otherRank = rank(other);
        if (rank != otherRank) {
            return rank < otherRank ? -1 : 1;
        }
        if (rank == 1) {
            return value.getText().compareToIgnoreCase(other.getText());
        }
        return Double.compare(value.getNumber(), other.getNumber());
    }

    private static int rank(CI.AS value) {
        switch (value.getType()) {
            case CI.AS.eText:
                return 1;
            case CI.AS.eLogical:
                return 2;
            case CI.AS.eError:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Puts the defined parts of the custom format (font, borders, fill) into a cell's format,
     * which must be the caller's own copy.
     */
    public void applyTo(AS format) {
        GD custom = customFormat;
        if (custom == null) {
            return;
        }
        if (custom.isFontDefined()) {
            P.T_2 font = new P.T_2(sheet.m_book.getGroup());
            font.copy(format.m_font);
            if (custom.isFontSizeDefined()) {
                font.m_nHeight = custom.getFontSizeTwips();
            }
            if (custom.isFontStyleDefined()) {
                if (custom.isFontItalicDefined()) {
                    font.m_bItalic = custom.isFontItalic();
                }
                if (custom.isFontBoldDefined()) {
                    font.m_bBold = custom.isFontBold();
                }
            }
            if (custom.isFontStrikeoutDefined()) {
                font.m_bStrikeout = custom.isFontStrikeout();
            }
            if (custom.isFontUnderlineDefined()) {
                font.m_bUnderline = custom.getFontUnderline() != 0;
            }
            if (custom.isFontColorDefined()) {
                font.setColor(new P.SZ(custom.getFontColor()));
            }
            format.m_font = font;
            format.m_bUseFont = true;
        }
        if (custom.isBorderDefined()) {
            P.E_2 border = custom.getBorder();
            P.E_2 result = new P.E_2();
            result.copy(format.m_border);
            if (custom.isTopBorderDefined()) {
                result.m_nTopStyle = border.m_nTopStyle;
                result.m_nTopColor = border.m_nTopColor;
            }
            if (custom.isLeftBorderDefined()) {
                result.m_nLeftStyle = border.m_nLeftStyle;
                result.m_nLeftColor = border.m_nLeftColor;
            }
            if (custom.isBottomBorderDefined()) {
                result.m_nBottomStyle = border.m_nBottomStyle;
                result.m_nBottomColor = border.m_nBottomColor;
            }
            if (custom.isRightBorderDefined()) {
                result.m_nRightStyle = border.m_nRightStyle;
                result.m_nRightColor = border.m_nRightColor;
            }
            format.m_border = result;
            format.m_bUseBorder = true;
        }
        if (custom.isPatternDefined()) {
            if (custom.isFillPatternDefined()) {
                format.m_nFillPattern = custom.getFillPattern();
            } else if (format.m_nFillPattern == 0) {
                // a colour alone fills the cell solid
                format.m_nFillPattern = 1;
            }
            if (custom.isPatternFGDefined()) {
                format.m_nFGColor = custom.getFGColor();
            }
            if (custom.isPatternBGDefined()) {
                format.m_nBGColor = custom.getBGColor();
            }
            format.m_bUsePattern = true;
        }
    }

    /**
     * An array of {@link QB}s.
     */
    public static class Array extends CI.S_2 {
        private QB[] items;

        public Array() {
            super(QB.class);
        }

        public CI.KB newInstance(SI copyContext) {
            return new Array();
        }

        protected void setItems(Object[] array) {
            super.setItems(array);
            items = (QB[])array;
        }

        public QB get(int index) {
            return items[index];
        }
    }
}

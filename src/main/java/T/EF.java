package T;

/**
 * A document (file) type with its numeric code, as read results and export hints carry it.
 * Codes 3 to 6 are comma separated text, as the range writer produces it; 11 to 14 the legacy
 * Excel binary formats; 15 to 18 the Office Open XML workbook.
 */
public final class EF {
    private static final EF[] s_types = {
        new EF(3, true, false, false), // text, stored values
        new EF(4, true, false, true), // text, displayed values
        new EF(5, true, true, false), // unicode text, stored values
        new EF(6, true, true, true), // unicode text, displayed values
        new EF(11, false, false, false), // Excel 97-2003
        new EF(12, false, false, false), // Excel 97-2003 template
        new EF(13, false, false, false), // Excel 5/95
        new EF(14, false, false, false), // Excel 5/95 template
        new EF(15, false, false, false), // Excel 2007 workbook (.xlsx)
        new EF(16, false, false, false), // Excel 2007 template (.xltx)
        new EF(17, false, false, false), // Excel 2007 macro-enabled workbook (.xlsm)
        new EF(18, false, false, false), // Excel 2007 macro-enabled template (.xltm)
    };

    private final short code;
    private final boolean text;
    private final boolean unicode;
    private final boolean displayed;

    private EF(int code, boolean text, boolean unicode, boolean displayed) {
        this.code = (short) code;
        this.text = text;
        this.unicode = unicode;
        this.displayed = displayed;
    }

    /** Returns the type of a code, or null for a code that names no type. */
    public static EF forCode(short code) {
        for (int i = 0; i < s_types.length; i++)
            if (s_types[i].code == code)
                return s_types[i];
        return null;
    }

    /** True for the text types, the only ones a range can be written as. */
    public boolean I() {
        return text;
    }

    /** True for the unicode text types. */
    public boolean Z() {
        return unicode;
    }

    /**
     * True when cells are written as stored rather than displayed: the range writer takes this as
     * its useDisplayFormat flag, whose set branch writes the cell's own text (the stored value).
     */
    public boolean C() {
        return !displayed;
    }

    /** True for the legacy Excel binary types. */
    public boolean isLegacyExcel() {
        return code >= 11 && code <= 14;
    }
}

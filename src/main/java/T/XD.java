package T;

import app.shape.ValueRange;
import app.shape.Worksheet;
import CI.GC;
import CI.JD;
import CI.KB;
import CI.LC;
import CI.SI;
import CI.X_2;

/**
 * A defined name of a book: a name with the formula it stands for. A name with a sheet (m_sheet)
 * is known only on that sheet; one without is known in the whole book. Built-in names (print
 * area, print titles, filter ranges ...) are stored under their standard names.
 */
public class XD extends JD implements LC {
    /** The standard names of the built-in names, by their number in the legacy file format. */
    private static final String[] s_builtinNames = {
        "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database", "Criteria",
        "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate",
        "Sheet_Title", "_FilterDatabase"
    };

    UI m_book;
    public Worksheet m_sheet;
    private String name;
    private RZ m_formula;
    private boolean hidden;
    private boolean function;
    private int functionGroup;
    private boolean proc;
    /** Mark used while names are matched between books (see IF.fixupSheetRefs). */
    boolean I;

    // index bookkeeping of LC; -1 unused, -2 used, -3 not yet initialised
    private int legacyNewIndex = -3;
    private int applicationIndex = -1;
    private int copyIndex = -1;

    XD() {
    }

    XD(UI book, String name, Worksheet sheet, RZ formula) {
        m_book = book;
        this.name = name;
        m_sheet = sheet;
        m_formula = formula;
    }

    public static String builtinName(int n) {
        return s_builtinNames[n];
    }

    public String getName() {
        return name;
    }

    public RZ getFormula() {
        return m_formula;
    }

    public void setFormula(RZ formula) {
        m_formula = formula;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isFunction() {
        return function;
    }

    public void setFunction(boolean function) {
        this.function = function;
    }

    public void setFunctionGroup(int functionGroup) {
        this.functionGroup = functionGroup;
    }

    public boolean isProc() {
        return proc;
    }

    public void setProc(boolean proc) {
        this.proc = proc;
    }

    /**
     * Puts the areas the name refers to on sheet into area. A name that does not evaluate to a
     * region of that sheet leaves area empty.
     */
    public void collectAreas(Worksheet sheet, AG area) {
        area.clear();
        if (m_formula == null)
            return;
        QZ engine = m_book.getCalcEngine();
        ValueRange value = engine.evaluate(m_formula, sheet, 0, 0, false);
        if (value == null)
            return;
        if (!value.getRegion(area) || area.m_sheet != sheet)
            area.clear();
        engine.release(value);
    }

    public KB newInstance(SI si) {
        XD copy = new XD();
        copy.m_book = (UI) m_book.getDstCopy(si);
        copy.m_sheet = m_sheet == null ? null : (Worksheet) m_sheet.getDstCopy(si);
        return copy;
    }

    public void copy(X_2 source, SI si) {
        XD src = (XD) source;
        name = src.name;
        m_formula = src.m_formula == null ? null : src.m_formula.clone(si);
        hidden = src.hidden;
        function = src.function;
        functionGroup = src.functionGroup;
        proc = src.proc;
    }

    public int getAnyIndex() {
        if (isLegacyNewIndexDefined())
            return legacyNewIndex;
        return applicationIndex >= 0 ? applicationIndex : copyIndex;
    }

    public boolean isUsedIndexFlag() {
        return legacyNewIndex == -2;
    }

    public void setUsedIndexFlag() {
        legacyNewIndex = -2;
    }

    public boolean isUnusedIndexFlag() {
        return legacyNewIndex == -1;
    }

    public void setUnusedIndexFlag() {
        legacyNewIndex = -1;
    }

    public boolean isUninitializedIndexFlag() {
        return legacyNewIndex == -3;
    }

    public void setUninitializedIndexFlag() {
        legacyNewIndex = -3;
    }

    public boolean isCopyIndex() {
        return copyIndex >= 0;
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public void setCopyIndex(int index, SI si) {
        copyIndex = index;
    }

    public void setCopyIndex(int index, X_2 source, SI si) {
        copyIndex = index;
    }

    public void prepareForCopy(GC collection, SI si) {
        copyIndex = collection.find(this);
    }

    public void prepareForCopy(GC collection, int index, SI si) {
        copyIndex = index;
    }

    public boolean isApplicationIndex() {
        return applicationIndex >= 0;
    }

    public int getApplicationIndex() {
        return applicationIndex;
    }

    public void setApplicationIndex(int index) {
        applicationIndex = index;
    }

    public boolean isLegacyNewIndexCompatible() {
        return legacyNewIndex != -1;
    }

    public boolean isLegacyNewIndexDefined() {
        return legacyNewIndex >= 0;
    }

    public int getLegacyNewIndex() {
        return legacyNewIndex;
    }

    public void setLegacyNewIndex(int index) {
        legacyNewIndex = index;
    }
}

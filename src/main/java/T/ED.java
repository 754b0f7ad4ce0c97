package T;

import CI.SI;
import app.graphics.DrawingGroup;
import app.shape.Worksheet;

import java.util.IdentityHashMap;

/**
 * Copy context of a copy from one sheet to another (or to the same sheet). A context made over
 * another one shares that one's copies and undo state. Between beginIteration and endIteration
 * the copies made are kept apart, so each pass over the same source makes new ones.
 */
public class ED extends app.shape.BookCopyContext {
    private static int lastSourceHandle;

    private final SI base;
    private Worksheet srcSheet;
    private Worksheet dstSheet;
    private boolean copyEntireBook;
    private Object subset;
    private IdentityHashMap iterationCopies;

    public ED() {
        this((SI)null);
    }

    /** A context over the given one. */
    public ED(final SI base) {
        this.base = base;
        if (base instanceof ED) {
            final ED other = (ED)base;
            srcSheet = other.srcSheet;
            dstSheet = other.dstSheet;
            copyEntireBook = other.copyEntireBook;
        }
        subset = base != null ? base.getSubset() : null;
    }

    public ED(final Worksheet srcSheet, final Worksheet dstSheet) {
        this((SI)null);
        mapSheet(srcSheet, dstSheet);
    }

    /** The context for copying a sheet for the sake of its drawing only. */
    public static ED getCopyInfo(final SI si, final Object drawing) {
        final ED info = new ED(si);
        info.subset = DrawingGroup.COPY_SUBSET;
        return info;
    }

    /** A new handle, unique in the run, for a source of formula events. */
    public static synchronized int newSourceHandle() {
        return ++lastSourceHandle;
    }

    /** Sets the sheets the copy goes from and to. */
    public void mapSheet(final Worksheet srcSheet, final Worksheet dstSheet) {
        this.srcSheet = srcSheet;
        this.dstSheet = dstSheet;
    }

    public Worksheet getSrcSheet() {
        return srcSheet;
    }

    public Worksheet getDstSheet() {
        return dstSheet;
    }

    public UI getDstBook() {
        return dstSheet != null ? dstSheet.m_book : null;
    }

    public boolean isCopyBetweenSheets() {
        return srcSheet != null && dstSheet != null && srcSheet != dstSheet;
    }

    public boolean isCopyBetweenBooks() {
        return srcSheet != null && dstSheet != null && srcSheet.m_book != dstSheet.m_book;
    }

    /** Books have a calc engine each, so a copy between books is one between calc engines. */
    public boolean isCopyBetweenCalcEngines() {
        return isCopyBetweenBooks() && srcSheet.m_book.getCalcEngine() != dstSheet.m_book.getCalcEngine();
    }

    public boolean isCopyEntireBook() {
        return copyEntireBook;
    }

    public void setCopyEntireBook() {
        copyEntireBook = true;
    }

    public Object getSubset() {
        return subset;
    }

    // UNDO: a plain copy is no undo; the undo contexts say otherwise.

    public boolean isUndoSave() {
        return base != null && base.isUndoSave();
    }

    public boolean isUndoRollback() {
        return base != null && base.isUndoRollback();
    }

    /** Whether the undo covers only what is not cell data. */
    public boolean isUndoNonCell() {
        return base instanceof ED && ((ED)base).isUndoNonCell();
    }

    /** Whether the undo covers only the cells of its region. */
    public boolean isUndoRegion() {
        return getUndoRegion() != null;
    }

    public AG getUndoRegion() {
        return base instanceof ED ? ((ED)base).getUndoRegion() : null;
    }

    // COPIES

    public void beginIteration() {
        iterationCopies = new IdentityHashMap();
    }

    public void endIteration() {
        iterationCopies = null;
    }

    public Object getDstCopy(final Object source) {
        if (iterationCopies != null && iterationCopies.containsKey(source))
            return iterationCopies.get(source);
        return base != null ? base.getDstCopy(source) : super.getDstCopy(source);
    }

    public void setDstCopy(final Object source, final Object destination) {
        if (iterationCopies != null)
            iterationCopies.put(source, destination);
        else if (base != null)
            base.setDstCopy(source, destination);
        else
            super.setDstCopy(source, destination);
    }

    public void reset() {
        iterationCopies = null;
        if (base != null)
            base.reset();
        else
            super.reset();
    }
}

package T;

import app.shape.Worksheet;
import CI.JS;

/**
 * An edit the user can undo and redo, made before the change: it keeps a copy of what the
 * change may touch (the selected sheets, or the whole book for a global edit) and the
 * selection, and swaps them back in on undo and redo.
 */
public class TK extends N.PI {
    protected final UI book;
    protected final KL view;
    private final Worksheet[] sheets;
    private Object[] saved;
    private RG savedSelection;
    private TK secondary;

    /**
     * An edit of the view's book. With sheets null the whole book is kept.
     */
    protected TK(UI book, KL view, String name, Worksheet[] sheets) {
        super(name);
        this.book = book;
        this.view = view;
        this.sheets = sheets;
        saved = save();
    }

    private static String name(KL view, int id) {
        return GG.getResources(view.getGroup()).getString(id);
    }

    // The selected sheets of the view, or all sheets.
    private static Worksheet[] sheetsOf(KL view, boolean all) {
        UI book = view.getBook();
        java.util.ArrayList list = new java.util.ArrayList();
        for (int i = 0; i < book.getSheetCount(); i++) {
            if (all || view.getBookViewInfo().isSheetSelected(i)) {
                list.add(book.getSheetImpl(i));
            }
        }
        return (Worksheet[]) list.toArray(new Worksheet[list.size()]);
    }

    // An edit of the cells of the selection on the selected sheets.
    public static TK getRegionEdit(KL view, int id) {
        return new TK(view.getBook(), view, name(view, id), sheetsOf(view, false));
    }

    // An edit of the selected sheets, other than of their cells (all sheets when asked).
    public static TK getNonCellEdit(KL view, int id, boolean allSheets) {
        return new TK(view.getBook(), view, name(view, id), sheetsOf(view, allSheets));
    }

    public static TK getSheetEdit(KL view, String name) {
        return new TK(view.getBook(), view, name, sheetsOf(view, false));
    }

    // An edit of the whole book.
    public static TK getGlobalEdit(KL view, int id) {
        return new TK(view.getBook(), view, name(view, id), null);
    }

    public static TK getGlobalEdit(KL view, String name) {
        return new TK(view.getBook(), view, name, null);
    }

    public static TK getGlobalEdit(UI book) {
        return new TK(book, null, "", null);
    }

    // Undone and redone together with this one, after it.
    public void setSecondaryUndo(TK edit) {
        secondary = edit;
    }

    // Sheet copies take an ED over the undo context: the pivot tables ask it for their sheets.
    private Object[] save() {
        ED context = new ED(new JS(book));
        if (view != null) {
            savedSelection = view.getSelection().clone(view.getSheetViewInfo());
        }
        if (sheets == null) {
            return new Object[] { book.clone(context) };
        }
        Object[] copies = new Object[sheets.length];
        for (int i = 0; i < sheets.length; i++) {
            copies[i] = sheets[i].clone(context);
        }
        return copies;
    }

    // Puts the kept state back and keeps the state it replaced for the way back.
    private void swap() {
        RG selection = savedSelection;
        Object[] current = save();
        JS rollback = new JS(book);
        rollback.setUndoRollback();
        ED context = new ED(rollback);
        book.beginUpdate();
        try {
            if (sheets == null) {
                book.copy((CI.X_2) saved[0], context);
            } else {
                for (int i = 0; i < sheets.length; i++) {
                    // references to the kept sheet are to this one again
                    context.setDstCopy(saved[i], sheets[i]);
                    sheets[i].copy((CI.X_2) saved[i], context);
                }
            }
            // the cells put back changed as an edited cell does: the next read recalculates
            book.m_relatedBooks.getNewChangeCount();
        } finally {
            book.endUpdate();
        }
        saved = current;
        if (selection != null && view.getBook() == book) {
            view.getSelection().silentCopy(selection, null);
            view.invalidateSelection();
        }
        book.modified(true);
    }

    public void undo() {
        super.undo();
        swap();
        if (secondary != null) {
            secondary.undo();
        }
    }

    public void redo() {
        super.redo();
        swap();
        if (secondary != null) {
            secondary.redo();
        }
    }

    public void die() {
        super.die();
        saved = null;
        savedSelection = null;
        if (secondary != null) {
            secondary.die();
        }
    }
}

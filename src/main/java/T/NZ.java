package T;

import app.core.GroupLocal;
import app.core.LockableGroup;
import app.shape.Worksheet;
import CI.S_2;

/**
 * What the books of one group share: the list of the books, one calc engine (references between
 * the books are calculated together), the clipboard and the view that has the focus.
 */
public final class NZ {
    private static final GroupLocal s_caches = new GroupLocal() {
        protected Object initialValue(LockableGroup group) {
            return new NZ(group);
        }
    };

    private final S_2 books = new S_2(UI.class);
    private final QZ calcEngine;
    private IZ currentBookListener;
    public final Clipboard clipboard = new Clipboard();

    private NZ(LockableGroup group) {
        calcEngine = new CalcEngine();
        calcEngine.init(this, group);
    }

    /** The cache of group, made on the first request. */
    static NZ getCache(LockableGroup group) {
        return (NZ) s_caches.get(group);
    }

    void addBook(UI book) {
        books.add(book);
    }

    /** Takes the book out; a clipboard on one of its sheets is cancelled. */
    void removeBook(UI book) {
        books.remove(book);
        for (int i = 0; i < book.getSheetCount(); i++)
            clipboard.cancelFor(book.getSheetImpl(i));
    }

    public int getBookCount() {
        return books.getSize();
    }

    public UI getBook(int i) {
        return (UI) books.getObject(i);
    }

    public QZ getCalcEngine() {
        return calcEngine;
    }

    public IZ getCurrentBookListener() {
        return currentBookListener;
    }

    /** Called by a view when it gets the focus, and with null when it loses it. */
    public void setCurrentBookListener(IZ listener) {
        currentBookListener = listener;
    }

    /**
     * The cells cut or copied for a later paste: mode 0 when empty, 1 after a copy, 2 after a
     * cut; the sheet and area they came from and the view the copy was made in.
     */
    public static final class Clipboard {
        private int mode;
        private Worksheet sheet;
        private final EK area = new EK();
        private KL view;

        public void copy(Worksheet sheet, int r1, int c1, int r2, int c2) {
            set(1, sheet, r1, c1, r2, c2);
        }

        public void cut(Worksheet sheet, int r1, int c1, int r2, int c2) {
            set(2, sheet, r1, c1, r2, c2);
        }

        private void set(int mode, Worksheet sheet, int r1, int c1, int r2, int c2) {
            this.mode = mode;
            this.sheet = sheet;
            area.set(r1, c1, r2, c2);
        }

        public void cancel() {
            mode = 0;
            sheet = null;
            view = null;
        }

        /** Cancels the clipboard when it holds cells of sheet. */
        void cancelFor(Worksheet sheet) {
            if (mode != 0 && this.sheet == sheet)
                cancel();
        }

        public int getMode() {
            return mode;
        }

        public Worksheet getSheet() {
            return sheet;
        }

        public int getRow1() {
            return area.getRow1();
        }

        public int getCol1() {
            return area.getCol1();
        }

        public int getRow2() {
            return area.getRow2();
        }

        public int getCol2() {
            return area.getCol2();
        }

        public int getNrRows() {
            return area.getNrRows();
        }

        public int getNrCols() {
            return area.getNrCols();
        }

        /** The view the cells were copied or cut in. */
        public KL I() {
            return view;
        }

        public void I(KL view) {
            this.view = view;
        }
    }
}

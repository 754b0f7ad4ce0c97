/*
 * Worksheet keeps per-sheet view state, such as the active cell, zoom, sheet index, selection and
 * merge caches, for a sheet that belongs to a workbook, and takes part in the copy framework. The
 * nested Array keeps a typed view of the sheet slots and uses a custom strategy: outside undo, it
 * reuses existing targets of the same class and renumbers each copy to its slot. During undo, it
 * builds a new instance for every slot. The inner view-info collection stores Row entries by sheet
 * index, and its first entry is created for the owning worksheet. Copying that collection clones
 * entries when both sides share a workbook and otherwise rebuilds them from this workbook's
 * sheets.
 */
package app.shape;
import T.DH;
import T.EK;
import app.core.InstanceFactory;
import CI.JD;
import app.core.SheetBase;
import CI.SI;
import CI.S_2;
import CI.KB;
import CI.OD;
import CI.X_2;

public class Worksheet extends SheetBase implements DH, WorkbookComponent {
    RowColMerges[] rangeCacheA;
    RowColMerges[] rangeCacheB;
    private EK range = new EK();
    int activeRow;
    int activeColumn;
    public final Workbook m_book;
    int zoom;
    int sheetIndex;
    boolean selected;
    RangeSelection selection = new RangeSelection();

    public static class Array extends S_2 {
        private Worksheet[] sheets;

        public static class CustomStrategy extends KB.ArrayStrategy {
            @Override
            public void deepNewInstance(Object[] objects, Object[] objects2, int i, OD objectBaseMemberSet,
                    int i2, SI copyContext) {
                Worksheet[] sheetArr = (Worksheet[]) objects;
                Worksheet[] sheetArr2 = (Worksheet[]) objects2;
                // A null context takes this reuse path too, so calling the strategy outside any
                // copy operation still works.
                if (copyContext == null || !copyContext.isUndo()) {
                    for (int i3 = 0; i3 < i; i3++) {
                        Worksheet sheet = sheetArr[i3];
                        if (sheet == null) {
                            sheetArr2[i3] = null;
                        } else {
                            Worksheet worksheet = sheetArr2[i3];
                            Object dstCopy = sheet.getDstCopy(copyContext);
                            // When the slot already holds this sheet's destination copy, nothing
                            // is done, and that copy's sheetIndex is left as it was.
                            if (worksheet != dstCopy) {
                                // Reuse an existing target of the same class, otherwise create a fresh copy
                                if (worksheet != null && worksheet.getClass() == sheet.getClass()) {
                                    // The existing target keeps its identity in the destination
                                    // array; only its state is brought over from the source.
                                    sheet.copyState(worksheet, copyContext, false);
                                    worksheet.applyState(sheet, copyContext);
                                } else {
                                    worksheet = (Worksheet) sheet.newInstance(copyContext);
                                    sheetArr2[i3] = worksheet;
                                }
                                // The index follows the slot, so a copy placed in slot 2 gets
                                // sheetIndex 2 whatever the source's index was.
                                worksheet.sheetIndex = i3;
                            }
                        }
                    }
                    return;
                }
                // On undo, every slot is replaced through InstanceFactory, without reuse, null
                // checks or renumbering.
                for (int i4 = 0; i4 < i; i4++) {
                    objects2[i4] = InstanceFactory.newInstance(sheetArr[i4], copyContext);
                }
            }
        }

        public Array() {
            super(Worksheet.class, new CustomStrategy());
        }

        // Each entry gives the new position of the sheet at that index; the high bit is ignored
        void reorder(int[] iArr) {
            // For example, iArr {2,0,1} moves sheet 0 to position 2, sheet 1 to 0 and sheet 2 to
            // 1. Positions no entry targets end up null, and a later duplicate target overwrites
            // an earlier one.
            Worksheet[] sheetArr = new Worksheet[this.sheets.length];
            for (int i = 0; i < iArr.length; i++) {
                sheetArr[0x7fffffff & iArr[i]] = this.sheets[i];
            }
            // The result is written back into the existing array rather than replacing the
            // reference, so the array given to setItems still holds the sheets.
            System.arraycopy(sheetArr, 0, this.sheets, 0, this.sheets.length);
        }

        @Override
        protected void setItems(Object[] objects) {
            super.setItems(objects);
            // This is a typed alias of the same array handed to the base class; get and reorder
            // read through it.
            this.sheets = (Worksheet[]) objects;
        }

        public Worksheet get(int i) {
            return this.sheets[i];
        }

        @Override
        public KB newInstance(SI copyContext) {
            return new Array();
        }
    }

    private final class SheetViewInfoCollection extends JD {
        private final S_2 store = new S_2(Row.class);

        // Entries are stored at the index of the sheet they belong to
        Row add2(Row dk) {
            // A second entry for the same sheet index replaces the first.
            this.store.growAndSetObject(dk.getSheet().getIndex(), dk);
            return dk;
        }

        void remove(Row dk) {
            // Clearing a slot does not shrink the store, so size() still counts it.
            this.store.setObject(dk.getSheet().getIndex(), null);
        }

        @Override
        public KB newInstance(SI copyContext) {
            // Binding the new collection to the owner's destination copy makes its outer worksheet
            // the copy, not the source.
            return ((Worksheet) Worksheet.this.getDstCopy(copyContext)).new SheetViewInfoCollection();
        }

        Row getRow2(int i) {
            return (Row) this.store.getObject(i);
        }

        Row getFirst() {
            return getRow2(0);
        }

        int size() {
            return this.store.getSize();
        }

        @Override
        public void copy(X_2 other, SI copyContext) {
            SheetViewInfoCollection sheetViewInfoCollection = (SheetViewInfoCollection) other;
            if (copyContext.isUndo()) {
                this.store.copy(sheetViewInfoCollection.store, copyContext);
                return;
            }
            // Slot 0 is copied in place and is assumed to exist on both sides.
            getRow2(0).copy(sheetViewInfoCollection.getRow2(0), copyContext);
            if (sheetViewInfoCollection.owner().m_book == Worksheet.this.m_book) {
                for (int i = 1; i < sheetViewInfoCollection.size(); i++) {
                    Row row2 = sheetViewInfoCollection.getRow2(i);
                    this.store.growAndSetObject(i, row2 == null ? null : row2.clone(copyContext));
                }
                // For example, if the source has 3 slots and this store has 5, slots 3 and 4 are
                // nulled, and the size stays 5.
                for (int size = sheetViewInfoCollection.size(); size < size(); size++) {
                    this.store.setObject(size, null);
                }
                return;
            }
            // Copying from another workbook: rebuild the entries from this workbook's sheets
            for (int i2 = 1; i2 < Worksheet.this.m_book.getSheetCount(); i2++) {
                app.shape.Worksheet sheet = Worksheet.this.m_book.getSheet(i2);
                if (sheet == null) {
                    this.store.growAndSetObject(i2, null);
                } else {
                    Worksheet.this.addSheetViewInfo(sheet);
                }
            }
        }

        SheetViewInfoCollection() {
            add2(new Row(Worksheet.this, Worksheet.this.m_book.viewOptions));
        }

        private Worksheet owner() {
            return Worksheet.this;
        }
    }
}

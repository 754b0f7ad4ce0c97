/*
 * An LC is a KB that also carries index flags and copy, application and legacy indexes, and can be
 * prepared for copying within a GC collection. LC.ArrayStrategy copies arrays in two passes.
 * deepNewInstance gives each slot an object of the source item's class, then deepCopy copies each
 * source item into its slot. Undo works through undoSnapshot: in save mode the first save keeps
 * the source entries, in rollback mode the saved objects are put back, and isDisposable reports
 * which entries that snapshot still holds.
 */
package CI;

import java.util.Arrays;

public interface LC extends KB {
    LC.ArrayStrategy s_arrayStrategy = new LC.ArrayStrategy();

    int getAnyIndex();

    boolean isUsedIndexFlag();

    void setUsedIndexFlag();

    boolean isUnusedIndexFlag();

    void setUnusedIndexFlag();

    boolean isUninitializedIndexFlag();

    void setUninitializedIndexFlag();

    boolean isCopyIndex();

    int getCopyIndex();

    void setCopyIndex(int index, SI si);

    void setCopyIndex(int index, X_2 source, SI si);

    void prepareForCopy(GC collection, SI si);

    void prepareForCopy(GC collection, int index, SI si);

    boolean isApplicationIndex();

    int getApplicationIndex();

    void setApplicationIndex(int index);

    boolean isLegacyNewIndexCompatible();

    boolean isLegacyNewIndexDefined();

    int getLegacyNewIndex();

    void setLegacyNewIndex(int index);

    public static class ArrayStrategy extends S_2.StrategyImpl implements GC.Strategy {
        protected LC[] undoSnapshot;

        public ArrayStrategy() {
        }

        public OD.Strategy getInstanceCopy() {
            return new LC.ArrayStrategy();
        }

        /**
         * Returning false lets deepNewInstance empty the destination first when no undo is in
         * progress; subclasses override this to choose.
         */
        protected boolean keepsDestination() {
            return true;
        }

        public void deepNewInstance(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si) {
            LC[] sources = (LC[])((LC[])source);
            LC[] destinations = (LC[])((LC[])destination);
            GC collection = (GC)od;
            LC.ArrayStrategy sourceStrategy = (LC.ArrayStrategy)collection.getStrategy();
            boolean rollback = si != null && si.isUndoRollback();
            boolean undoSave = si != null && si.isUndoSave();
            // The destination is cleared only when the subclass allows it and the SI is in neither
            // rollback nor save mode.
            if(!this.keepsDestination() && !rollback && !undoSave) {
                this.clearDestination(sources, destinations, arrayExtent, si);
            }

            for(int index = 0; index < arrayExtent; ++index) {
                LC item = sources[index];
                if(item == null) {
                    destinations[index] = null;
                } else if(rollback) {
                    destinations[index] = sourceStrategy.undoSnapshot[index];
                } else {
                    LC existing = destinations[index];
                    // In undo save the item is not prepared; only ordinary copies call
                    // prepareForCopy.
                    if(!undoSave) {
                        item.prepareForCopy(collection, index, si);
                    }

                    if(existing == null || existing.getClass() != item.getClass()) {
                        destinations[index] = (LC)item.newInstance(si);
                    }
                }
            }

            this.saveUndo(source, destination, arrayExtent, od, si);
        }

        protected void clearDestination(LC[] sources, LC[] destinations, int arrayExtent, SI si) {
            Arrays.fill(destinations, (Object)null);
        }

        public void deepCopy(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si) {
            LC[] sources = (LC[])((LC[])source);
            LC[] destinations = (LC[])((LC[])destination);
            boolean undoSave = si != null && si.isUndoSave();
            // This fills the slots first, and then each non-null source item is copied into the
            // object now in its slot.
            this.deepNewInstance(source, destination, arrayExtent, od, adaptedConfiguration, si);

            for(int index = 0; index < arrayExtent; ++index) {
                LC item = sources[index];
                if(item != null) {
                    destinations[index].copy(item, si);
                }
            }

            // deepNewInstance has already called saveUndo, so once a snapshot exists this second
            // call does nothing.
            this.saveUndo(source, destination, arrayExtent, od, si);
        }

        protected void saveUndo(Object[] source, Object[] destination, int arrayExtent, OD od, SI si) {
            // The snapshot is taken only once per strategy. It is sized to the whole destination
            // array and holds the first arrayExtent source entries; later saves keep that first
            // snapshot.
            if(si != null && si.isUndoSave() && this.undoSnapshot == null) {
                this.undoSnapshot = new LC[destination.length];
                System.arraycopy(source, 0, this.undoSnapshot, 0, arrayExtent);
            }

        }

        public boolean isUndoCopy() {
            return this.undoSnapshot != null;
        }

        public boolean isDisposable(X_2 candidateEntry, int index) {
            if(index < 0) {
                throw new AssertionError();
            } else {
                // An entry is disposable unless the snapshot holds that same object at that index;
                // with no snapshot, or with an index past its length (index 5 with length 3), the
                // answer is true.
                return this.undoSnapshot == null || index >= this.undoSnapshot.length || candidateEntry != this.undoSnapshot[index];
            }
        }
    }
}

/*
 * Describes a pivot item and adds two helpers: Array, a typed list that accepts duplicates, and
 * API, an abstract wrapper that reaches an item through the pivot range lock. Each API getter
 * calls getLock, reads from getItem() and then calls releaseLock. Every setter refuses to act
 * while the range's OI() is true and throws PivotRangeException; the visibility, detail, position
 * and formula setters also run the change inside a JA operation built on the range and its book,
 * calling I() after success and Z() in a finally block. Subclasses supply the item, the range and
 * the group.
 */
package app.pivot;

import W.XB;
import W.JA;
import CI.E_2;
import CI.R_2;
import CI.SI;
import app.core.CoreObject;
import app.core.EncryptionException;
import app.core.LockableGroup;
import CI.S_2;
import CI.JD;
import CI.KB;
import app.core.ResourceException;

public interface PivotItem2 extends CoreObject {
    /**
     * List of items that allows duplicates and keeps a typed copy of its backing array for I(int).
     */
    class Array extends S_2 {
        private PivotItem2[] items;

        public boolean allowDups() {
            return true;
        }

        public Array() {
            super(PivotItem2.class);
        }

        public KB newInstance(SI copyContext) {
            return new Array();
        }

        /**
         * The typed view is refreshed whenever the backing objects are replaced, so I(int) reads
         * the current set. The objects must really be a PivotItem2 array or the cast fails.
         */
        protected void setItems(Object[] objects) {
            super.setItems(objects);
            this.items = ((PivotItem2[]) objects);
        }

        public PivotItem2 I(int i) {
            // The index is not range-checked here, so an out-of-range i throws
            // ArrayIndexOutOfBoundsException.
            return this.items[i];
        }
    }

    abstract class API extends JD implements XB {
        final R_2 nameBuffer;

        protected abstract PivotItem2 getItem();

        protected abstract W.XF getPivotRange();

        protected abstract LockableGroup getGroup();

        public API() {
            this.nameBuffer = new R_2();
        }

        public void releaseLock() {
            // releaseLock and getLock map to the range's S() and J(); each getLock must be matched
            // by a release on every path.
            getPivotRange().S();
        }

        public void getLock() {
            getPivotRange().J();
        }

        public String getName() {
            getLock();
            // toString turns the item's R_2 name into a String while the lock is still held.
            String name = getItem().getName().toString();
            releaseLock();
            return name;
        }

        public String getSourceName() {
            getLock();
            String name = getItem().getSourceName().toString();
            releaseLock();
            return name;
        }

        public boolean isCalculated() {
            getLock();
            boolean isCalculated = getItem().isCalculated();
            releaseLock();
            return isCalculated;
        }

        public boolean isSummary() {
            getLock();
            boolean isSummary = getItem().isSummary();
            releaseLock();
            return isSummary;
        }

        public boolean isVisible() {
            getLock();
            boolean isVisible = getItem().isVisible();
            releaseLock();
            return isVisible;
        }

        public boolean isShowingDetail() {
            getLock();
            boolean isShowDetail = getItem().isShowingDetail();
            releaseLock();
            return isShowDetail;
        }

        public int getPosition() {
            getLock();
            int position = getItem().getPosition();
            releaseLock();
            return position;
        }

        public String getFormulaLocal() {
            getLock();
            String formula = getItemFormula(getGroup().getBasicLocaleInfo());
            releaseLock();
            return formula;
        }

        public String getFormula() {
            getLock();
            // getFormula and getFormulaLocal differ only in the locale info passed: this one asks
            // the group with a fixed flag value, the local variant with the default.
            String formula = getItemFormula(getGroup().getBasicLocaleInfo(536870912));
            releaseLock();
            return formula;
        }

        private String getItemFormula(E_2 basicLocaleInfo) {
            return getItem().getFormula(basicLocaleInfo);
        }

        /**
         * Callers already hold the range lock. If setFormula throws, I() is skipped but Z() still
         * runs in the finally block.
         */
        private void applyFormula(String name,
                                  E_2 basicLocaleInfo)
                throws PivotCalcException, InvalidItemException, PivotRangeException, ResourceException {
            if (getPivotRange().OI()) {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            } else {
                JA op = JA.I(getPivotRange(),
                        getPivotRange().getBook());
                try {
                    getItem().setFormula(name, basicLocaleInfo);
                    op.I();
                } finally {
                    op.Z();
                }
            }
        }

        public void setVisibility(boolean visibility) throws PivotRangeException, ResourceException {
            getLock();
            // The lock is released by hand before throwing, because the finally block below only
            // covers the update path.
            if (getPivotRange().OI()) {
                releaseLock();
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            } else {
                JA op = JA.I(getPivotRange(),
                        getPivotRange().getBook());
                try {
                    getItem().setVisibility(visibility);
                    op.I();
                } finally {
                    op.Z();
                    releaseLock();
                }
            }
        }

        public void setShowDetail(boolean showDetail) throws PivotRangeException, ResourceException {
            getLock();
            if (getPivotRange().OI()) {
                releaseLock();
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            } else {
                JA op = JA.I(getPivotRange(),
                        getPivotRange().getBook());
                try {
                    getItem().setShowDetail(showDetail);
                    op.I();
                } finally {
                    op.Z();
                    releaseLock();
                }
            }
        }

        public void setPosition(int position) throws EncryptionException, PivotRangeException, PivotCalcException, PivotPositionException, ResourceException {
            getLock();
            if (getPivotRange().OI()) {
                releaseLock();
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            } else if (getPosition() == position) {
                releaseLock();
            } else {
                JA op = JA.I(getPivotRange(),
                        getPivotRange().getBook());
                try {
                    getItem().setPosition(position);
                    op.I();
                } finally {
                    op.Z();
                    releaseLock();
                }
            }
        }

        public void setName(String name) throws PivotRangeException, InvalidItemException, PivotNameException, ResourceException {
            getLock();
            try {
                // The whole body sits in one try, so every exit, including both exceptions,
                // releases the lock; no JA operation wraps the rename.
                if (getPivotRange().OI()) {
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                } else if (name == null) {
                    throw new PivotNameException(PivotNameException.eInvalidItemName);
                } else {
                    R_2 seg = new R_2(name);
                    // checkName runs first, so a rejected name throws InvalidItemException and
                    // setName is never reached.
                    getItem().checkName(seg);
                    getItem().setName(seg);
                }
            } finally {
                releaseLock();
            }
        }

        public void setFormulaLocal(String name) throws PivotCalcException, InvalidItemException, PivotRangeException, ResourceException {
            getLock();
            try {
                // The lock is held across applyFormula and released even if it throws.
                applyFormula(name, getGroup().getBasicLocaleInfo());
            } finally {
                releaseLock();
            }
        }

        public void setFormula(String name) throws PivotCalcException, InvalidItemException, PivotRangeException, ResourceException {
            getLock();
            try {
                applyFormula(name, getGroup().getBasicLocaleInfo(536870912));
            } finally {
                releaseLock();
            }
        }
    }

    /**
     * Validates a candidate name and throws InvalidItemException when it is rejected; API.setName
     * calls it before setName.
     */
    void checkName(R_2 cbuf)
            throws InvalidItemException;

    R_2 getName();

    boolean isCalculated();

    boolean isHit();

    boolean isNullItem();

    boolean isShowingDetail();

    boolean isSummary();

    boolean isVisible();

    String getFormula(E_2 basicLocaleInfo);

    LockableGroup getGroup();

    int getPosition();

    R_2 getSourceName();

    void setFormula(String formula,
                    E_2 basicLocaleInfo)
            throws PivotCalcException, InvalidItemException, ResourceException;

    void setName(R_2 cbuf)
            throws ResourceException;

    void setHit();

    void clearHit();

    /**
     * API.setPosition calls this only when the new position differs from getPosition().
     */
    void setPosition(int i)
            throws EncryptionException, PivotCalcException, PivotPositionException, ResourceException;

    void setShowDetail(boolean showDetail);

    void setVisibility(boolean visibility);

    XB getItemAPI();

    int getLegacyNewIndex();

    void setUsedIndexFlag();
}

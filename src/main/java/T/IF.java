/*
 * Holds defined names, whose element class T.XD is loaded by reflection once and cached, with a
 * shared copy strategy that does not keep destinations. fixupSheetRefs aligns the names scoped to
 * a source sheet with those of a destination sheet.
 */
package T;

import app.shape.Worksheet;
import CI.GC;
import CI.SI;

/**
 * package access for defined names in a worksheet. For internal use.
 */
class IF extends GC {
    static public class CustomArrayStrategy extends CI.LC.ArrayStrategy implements GC.Strategy {
        @Override
        protected boolean keepsDestination() {
            return false;
        }

        public CI.OD.Strategy getInstanceCopy() {
            return new CustomArrayStrategy();
        }
    }
    /**
     * The first construction loads and caches the element class; every instance shares one
     * strategy object.
     */
    public IF(int n) {
        super(definedNameClass == null ? definedNameClass = classForName("T.XD") : definedNameClass, n, strategy);
    }

    public IF() {
        super(definedNameClass == null ? definedNameClass = classForName("T.XD") : definedNameClass, strategy);
    }

    XD getDefinedName(int ix) {
        return (XD)getObject(ix);
    }

    public CI.KB newInstance(SI copyContext) {
        return new IF();
    }

    /**
     * The first pass walks backwards so that delete(i, 1) never shifts an unvisited index. A
     * source-scoped name with no matching destination-scoped name is flagged, removed, and
     * reported to the calc engine. A matching name instead takes a clone of the destination
     * formula. The second pass appends clones of every destination-book name scoped to destSheet.
     * A null clone1 becomes new ED(sourceSheet, destSheet).
     */
    void fixupSheetRefs(Worksheet destSheet, Worksheet sourceSheet, ED clone1) {
        if (clone1 == null) {
            clone1 = new ED(sourceSheet, destSheet);
        }

        int i;
        XD nm;
        XD nm2;
        RZ f;
        for(i = getSize(); i-- > 0;) {
            nm = getDefinedName(i);
            // The flag is cleared for each name and set only on names being dropped, before
            // fixupRefsTo sees them.
            nm.I = false;
            if (nm.m_sheet != sourceSheet) {
                continue;
            }
            nm2 = destSheet.m_book.findDefinedName(nm.getName(), destSheet);
            if (nm2 == null) {
                // no matching name in the destination book: drop this one
                nm.I = true;
                delete(i, 1);
                sourceSheet.m_book.getCalcEngine().fixupRefsTo(nm);
                continue;
            }
            f = nm2.getFormula();
            nm.setFormula(f == null ? null : f.clone(clone1));
        }

        for(i = destSheet.m_book.J.getSize(); i-- > 0;) {
            nm = destSheet.m_book.J.getDefinedName(i);
            if (nm.m_sheet == destSheet) {
                add(nm.clone(clone1));
            }
        }

    }
    static private CustomArrayStrategy strategy = new CustomArrayStrategy();
    static Class definedNameClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, with the lookup failure kept as its
     * cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            final NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);

            throw error;
        }
    }

}

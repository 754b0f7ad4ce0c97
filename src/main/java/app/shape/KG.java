/*
 * Models a growable row of DC cells, indexed by column and built on the S_2 item array. setItems
 * keeps the typed m_cells view in step with the stored array and reports each resize to the owning
 * Worksheet. The copy machinery makes a new row through newInstance and fills it with copyFrom.
 * Inside an undo region that copy either restores saved cells or fills gaps, and outside it the
 * copy covers every column. On an undo save, the source cells are kept in undoCells for a later
 * rollback. The nested Array holds KG rows in the same way.
 */
package app.shape;

import T.DC;
import T.ED;
import T.EK;
import T.AG;
import app.core.ClassUtil;
import CI.SI;
import CI.X_2;
import CI.S_2;
import CI.KB;

public class KG extends S_2
{
    /**
     * Keeps a typed view of its items in m_cells, refreshed by setItems. get does no bounds check
     * beyond the array's own.
     */
    public static class Array extends S_2
    {

        public KB newInstance(SI copycontext)
        {
            return new Array();
        }

        protected boolean isRecordable(SI copycontext)
        {
            // Returns false only for an ED context that is an undo region. Every other context is
            // recordable.
            return !(copycontext instanceof ED) || !((ED)copycontext).isUndoRegion();
        }

        protected void setItems(Object items[])
        {
            super.setItems(items);
            m_cells = (KG[])items;
        }

        public KG get(int i)
        {
            return m_cells[i];
        }

        private KG m_cells[];

        public Array()
        {
            super(KG.cellArrayClass != null ? KG.cellArrayClass : (KG.cellArrayClass = ClassUtil.classForName("app.shape.KG")));
        }
    }

    public KG(Worksheet sheet)
    {
        // The element class is loaded once and cached in a static field. loadClass turns a missing
        // class into NoClassDefFoundError.
        super(cellClass != null ? cellClass : (cellClass = loadClass("T.DC")));
        // setItems checks _copyImpl for null, because any call made before this assignment would
        // see it unset.
        _copyImpl = sheet;
    }

    public KB newInstance(SI copycontext)
    {
        // The new row is bound to this context's copy of the sheet, not to the original sheet.
        return new KG((Worksheet)_copyImpl.getDstCopy(copycontext));
    }

    protected boolean isRecordable(SI copycontext)
    {
        return !(copycontext instanceof ED) || !((ED)copycontext).isUndoRegion();
    }

    /**
     * When flag is false, the generic superclass copy is used. When flag is true, the context is
     * cast to ED, so it must be one.
     */
    protected void copyFrom(X_2 copyable, SI copycontext, boolean flag)
    {
        KG source = (KG)copyable;
        if(!flag)
        {
            super.copyFrom(copyable, copycontext, flag);
        } else
        {
            ED undocontext = (ED)copycontext;
            int i = source.getSize();
            DC srcCells[] = source.m_cells;
            setSize(i, true);
            // m_cells is read only after setSize, because resizing goes through setItems and can
            // replace the typed array.
            DC dstCells[] = m_cells;
            if(undocontext.isUndoRegion())
            {
                if(undocontext.isUndoRollback())
                {
                    // On rollback, the row is first restored wholesale from the source's saved
                    // cells. Each region column below the row size then takes its current source
                    // cell, and that source slot is cleared. For example, area columns 2..5 with i
                    // = 4 visit only columns 2 and 3.
                    if(i > 0)
                    {
                        // Assumes an earlier undo save filled source.undoCells with at least
                        // getSize() entries.
                        System.arraycopy(source.undoCells, 0, dstCells, 0, getSize());
                        AG region = undocontext.getUndoRegion();
                        for(int j = 0; j < region.getAreaCount(); j++)
                        {
                            EK area = region.getAreaConst(j);
                            for(int k = area.getCol1(); k <= area.getCol2() && k < i; k++)
                            {
                                DC srcCell = srcCells[k];
                                DC dstCell = dstCells[k];
                                if(srcCell != null && dstCell != null)
                                {
                                    dstCell.copy(srcCell, copycontext);
                                    srcCells[k] = null;
                                }
                            }

                        }

                    }
                } else
                {
                    // Outside a rollback, only empty destination columns inside the region are
                    // filled with clones. Existing destination cells are left as they are.
                    AG region = undocontext.getUndoRegion();
                    for(int l = 0; l < region.getAreaCount(); l++)
                    {
                        EK area = region.getAreaConst(l);
                        for(int i1 = area.getCol1(); i1 <= area.getCol2() && i1 < i; i1++)
                        {
                            DC srcCell = srcCells[i1];
                            if(srcCell != null && dstCells[i1] == null)
                                dstCells[i1] = (DC)srcCell.clone(copycontext);
                        }

                    }

                }
            } else
            {
                // Full copy of every column. A null source cell empties the column.
                for(int j1 = 0; j1 < i; j1++)
                {
                    DC srcCell = srcCells[j1];
                    DC dstCell = dstCells[j1];
                    if(srcCell != null)
                    {
                        if(copycontext.isUndoRollback())
                        {
                            // On rollback, the source's saved cell object becomes the destination,
                            // even when it is null. The current source values are then copied into
                            // it.
                            DC undoCell = (DC)source.undoCells[j1];
                            DC savedCell = undoCell;
                            dstCells[j1] = undoCell;
                            if(undoCell != null)
                                savedCell.copy(srcCell, copycontext);
                        } else
                        if(dstCell != null && srcCell.isFormula() == dstCell.isFormula() && srcCell.isMatrix() == dstCell.isMatrix())
                            dstCell.copy(srcCell, copycontext);
                        else
                            dstCells[j1] = (DC)srcCell.clone(copycontext);
                    } else
                    {
                        dstCells[j1] = null;
                    }
                }

            }
            // keep the source cells so a later rollback can restore them
            if(copycontext.isUndoSave() && getSize() > 0)
            {
                // The array is sized to the current capacity, but only the first getSize() entries
                // are filled.
                undoCells = new KB[m_cells.length];
                System.arraycopy(srcCells, 0, undoCells, 0, getSize());
            }
        }
    }

    public final DC getCell(int i)
    {
        // Returns null past the end instead of throwing. A negative index is not guarded.
        return i >= getSize() ? null : m_cells[i];
    }

    public final int getCell1()
    {
        return getFirst();
    }

    /**
     * Returns -1 for an empty row.
     */
    public final int getCell2()
    {
        return getSize() - 1;
    }

    public final int getColCount()
    {
        return getSize();
    }

    /**
     * Grows only, and the size becomes i + 1 because i is an index. For example, i = 9 on a row of
     * size 5 gives size 10. A smaller i changes nothing.
     */
    public void growCells(int i, boolean flag)
    {
        if(i >= getSize())
            setSize(i + 1, flag);
    }

    public void growCells(int i)
    {
        if(i >= getSize())
            setSize(i + 1, false);
    }

    protected void setItems(Object items[])
    {
        super.setItems(items);
        m_cells = (DC[])items;
        if(_copyImpl != null)
            _copyImpl.onCellArrayResized(items != null ? items.length : 0);
    }

    /**
     * Same effect as growCells(i).
     */
    void growTo(int i)
    {
        if(i >= getSize())
            setSize(i + 1, false);
    }

    public void setCell(int i, DC dc)
    {
        // Does not grow the row, so callers must make room first with growCells or growTo.
        m_cells[i] = dc;
    }

    /**
     * Moves the cells of count columns from column from to column to; the columns left behind
     * are emptied. Only columns the row holds move, and the row grows to take them.
     */
    public void move(int from, int to, int count)
    {
        // Clamps count to the cells that exist from 'from'. For example, size 10, from 8 and count
        // 5 move only 2 cells, and nothing moves if 'from' is at or past the end.
        count = Math.min(count, getSize() - from);
        if(count <= 0)
            return;
        growCells(to + count - 1);
        // The cells are saved to a temporary array before clearing. If the destination overlapped
        // the source, writing first and clearing afterwards would wipe moved cells.
        DC moved[] = new DC[count];
        System.arraycopy(m_cells, from, moved, 0, count);
        clear(from, count);
        System.arraycopy(moved, 0, m_cells, to, count);
    }

    public boolean isInRange(int i, int j)
    {
        // Only the first index is checked, and j is ignored.
        return i < getSize();
    }

    /**
     * Scans backward for the last non-null cell whose isValue is true. Returns -1 when there is
     * none or the row is empty.
     */
    int findLastValue()
    {
        int i = getSize();
        do
            if(--i < 0)
                break;
        while(m_cells[i] == null || !m_cells[i].isValue());
        return i;
    }

    /**
     * Scans forward for the first non-null cell whose isValue is true. Returns -1 when there is
     * none.
     */
    int findFirstValue()
    {
        int i = -1;
        do
            if(++i >= getSize())
                return -1;
        while(m_cells[i] == null || !m_cells[i].isValue());
        return i;
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * Typed view of the superclass item array, replaced on every setItems.
     */
    public DC m_cells[];
    /**
     * The source cells captured by an undo save. A later rollback reads them from the copy source.
     */
    private Object undoCells[];
    private final Worksheet _copyImpl;
    static Class cellArrayClass;
    static Class cellClass;

}

/*
 * Stores AS cells as an array of row arrays whose allocated size may exceed the logical rowCount
 * and colCount. setSize grows storage while keeping existing cell objects, copy and equals cover
 * only the logical area, and fastSetSize changes the logical size without allocating, so it needs
 * storage from an earlier, large enough setSize.
 */
package app.core;

import CI.AS;

public class CellGrid
{
    public AS[][] m_rows;
    int rowCount, colCount;

    public void clear()
    {
        this.m_rows=null;
        this.colCount=rowCount=0;
    }

    public void copy(CellGrid s)
    {
        int nr=s.rowCount,nc=s.colCount;
        setSize(nr,nc);
        for (int r=0;r<nr;r++)
        {
            AS[] sr=s.getRow(r), tr=getRow(r);
            // Cells are copied into the AS objects that setSize already placed here, so the
            // target's existing cell objects are reused.
            for (int c=0;c<nc;c++) tr[c].copy(sr[c]);
        }
    }

    public boolean equals(CellGrid s)
    {
        if (this.rowCount != s.rowCount || this.colCount != s.colCount) return false;
        for (int r=rowCount;--r>=0;) for (int c=this.colCount;--c>=0;) if (!getValue(r,c).equals(s.getValue(r,c))) return false;
        return true;
    }

    public void fastSetSize(int nr,int nc)
    {
        rowCount=nr; this.colCount=nc;
    }

    public int getAllocedColLength(int row)
    {
        // Gives the allocated width, which can exceed colCount; rows at or past rowCount give 0.
        if (row<rowCount) return m_rows[row].length;
        else return 0;
    }

    public int getColCount(){return this.colCount;}

    public AS[] getRow(int row)
    {
        return this.m_rows[row];
    }

    public int getRowCount(){return this.rowCount;}

    public AS getValue(int row, int col)
    {
        return this.m_rows[row][col];
    }

    public boolean isMultipleLevels()
    {
        // Needs both counts above one, so a 3x1 grid gives false.
        return (getRowCount()>1 && getColCount()>1);
    }

    public void setSize(int nr,int nc)
    {
        int i = this.m_rows == null?0:this.m_rows.length;
        if (i<nr)
        {
            AS[][] rows=new AS[nr][];
            int r=nr;
            // Rows i..nr-1 are new and are filled with fresh AS cells, so no slot in them is left
            // null.
            while (r-->i)
            {
                AS[] row=rows[r]=new AS[nc];
                for (int j=0;j<nc;j++) row[j]=new AS();
            }
            if (this.m_rows!=null)
            {
                System.arraycopy(this.m_rows,0,rows,0,i);
                // Walks old rows from the last back, widening any narrower than nc, and stops at
                // the first one already wide enough.
                while (i-->0)
                {
                    AS[] row=this.m_rows[i];
                    int rl=row.length;
                    if (rl<nc)
                    {
                        row=rows[i]=new AS[nc];
                        System.arraycopy(this.m_rows[i],0,row,0,rl);
                        for (int j=rl;j<nc;j++) row[j]=new AS();
                    }
                    else break;
                }
            }
            this.m_rows=rows;
        }
        else
        {
            i=0;
            while (nr>0 && i<nr)
                if (this.m_rows[i].length > nc) i++;
                else break;
            while (i<nr)
            {
                AS[] row=this.m_rows[i];
                int rl=row.length;
                AS[] d = new AS[nc];
                System.arraycopy(row,0,d,0,rl);
                for (int j=rl;j<nc;j++) d[j]=new AS();
                this.m_rows[i]=d;
                i++;
            }
        }
        this.rowCount=nr;
        this.colCount=nc;
    }

    public String toString()
    {
       return super.toString();
    }
}

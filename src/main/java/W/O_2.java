package W;

import app.pivot.NumberValue;
import CI.FZ;
import CI.JD;

public class O_2 extends P_2
{
    private NumberValue  numberItem;
    private KI   emptyItem;

    // cached record values, NaN marks an empty item
    private FZ   values = new BZ.CacheDoubleArray();
    /**
     * Bit 1 starts set and is cleared by the first non-integer value; bits 0, 2 and 3 start clear.
     */
    private int flags = 2; // #bit1 - all numerics are integer <== default
    // #bit0 - has integer value
    // #bit2 - has empty
    // #bit3 - has number
    private boolean    truncated;

    public class UnitTestInterface extends JD
    {
    }

    O_2()
    {
        numberItem = new NumberValue(Double.NaN);
        emptyItem = new KI();
    }

    public CI.KB createCopy(CI.SI aTable)
    {
        O_2 ret = new O_2();
        ret.copyFrom(this, aTable);

        return ret;
    }

    // KB interface
    //
    public void copyFrom(CI.X_2 aObj, CI.SI aTable)
    {
        O_2 src = (O_2) aObj;

        values.copy(src.values, aTable);
        this.flags     = src.flags;
        truncated = src.truncated;
        super.copyFrom(aObj, aTable);
    }

    public int compare(CI.X_2 aObj, CI.SI aTable)
    {
        if (!(aObj instanceof O_2))
            return +1;

        O_2 other = (O_2) aObj;
        // Returns 0 only when the value arrays are equal and truncated matches; flags are not
        // compared and the result is never negative.
        return values.equals(other.values) && (truncated == other.truncated)? 0 : +1;
    }

    protected void add()
    {
        values.add(Double.NaN); // #bit2 - has empty
        flags |= 0x00000004;
    }

    protected void I(double aNum)
    {
        values.add(aNum); // #bit3 - has number
        // IEEEremainder gives 0 for whole numbers: 3.0 sets bit 0, while 2.5 yields 0.5 and clears
        // bit 1. NaN or infinity yields NaN, which also clears bit 1, and a stored NaN then reads
        // back as an empty record.
        if(Math.IEEEremainder(aNum, 1) == 0)
        {
            flags |= 0x00000001;
        }
        else
        {
            flags &= 0xfffffffd;
        }
        flags |= 0x00000008;
    }

    protected boolean makeItemList(BZ aRecordCacheField, boolean aForceBuild)
    {
        // Once truncated, only a forced build produces the list again.
        if(this.truncated && !aForceBuild)
        {
            return false;
        }

        final int size = values.getSize();
        aRecordCacheField.A(size);
        for(int index = 0; index < size; index++)
        {
            final double item = values.getValue(index);
            if(Double.isNaN(item))
            {
                aRecordCacheField.O(true);
            }
            else
            {
                aRecordCacheField.I(item, true);

            }
            // Checked after each value and only when not forced; passing 32500 calls i() on the
            // record field, sets truncated and returns false, so later unforced calls exit at the
            // top.
            if(!aForceBuild && aRecordCacheField.c() > 32500)
            {
                // too many items: drop the list and mark as truncated
                aRecordCacheField.i();
                this.truncated = true;
                return false;
            }

        }
        return true;
    }

    protected WZ getItemFromRecord(int aRecNo)
    {
        if(aRecNo < 0 || aRecNo >= values.getSize())
        {
            return null;
        }
        final double item = values.getValue(aRecNo);
        if(Double.isNaN(item))
        {
            return emptyItem;
        }
        else
        {
            // The same numberItem is updated and returned each time, so an item from an earlier
            // call changes on the next one.
            numberItem.setValue(item);
            return numberItem;
        }
    }

    protected int getSize()
    {
        return values.getSize();
    }

    protected void preAllocate(int aSize)
    {
        values.preAllocate(aSize);
    }

    protected void releaseItem()
    {
    }

    protected void setFlags(BZ aRecordCacheField)
    {
        // An empty array leaves the record field untouched; otherwise the has-number bit picks the
        // branch, and bit 1 reaches J only when numbers are present.
        if(values.getSize() > 0)
        {
            aRecordCacheField.G(false);
            aRecordCacheField.S((flags & 0x00000004) != 0);
            aRecordCacheField.H(false);
            if((flags & 0x00000008) != 0)
            {
                // some record items stored as numbers
                aRecordCacheField.A(false);
                aRecordCacheField.F(true);
                aRecordCacheField.J((flags & 0x00000002) != 0);
            }
            else
            {
                aRecordCacheField.A(true);
                aRecordCacheField.J(false);
            }
        }
    }
}

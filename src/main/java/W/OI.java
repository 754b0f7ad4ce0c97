/*
 * Pivot item value for an error code, held as an int with sorting priority 4; the generic compare
 * puts it before DateTimeValue items and after any other kind.
 */
package W;

import app.pivot.DateTimeValue;
import CI.AS;

import T.DC;

public class OI extends WZ
{
    private final int value;

    OI(final int aValue, final boolean b)
    {
        // When b is true the raw code goes through cvtFromExcelError; createInstance passes false
        // because value is already converted.
        this.value = b ? (int) DC.cvtFromExcelError((short)aValue) : aValue;
    }

    public CI.KB createInstance(CI.SI aSrcTable)
                             { return new OI(value, false); }

    protected Object getKey()                 { return new Integer(value); }
    public int compare(CI.X_2 aObj)
    {
        if (aObj instanceof OI)
        {
            OI othe = (OI) aObj;
            return value - othe.value;
        } else
            return aObj instanceof DateTimeValue ? -1 : +1;
    }

    protected CI.R_2 getValueAsCharBuffer(final app.core.LockableGroup aFlgs)
    {
        CI.R_2 res = new CI.R_2();

        res.init(AS.getValueErrorToken((short)value, aFlgs));

        return res;
    }

    protected int I() { return value; }
    protected void getValueInValue(final AS clr)
    {
        clr.setError(value);
    }

    protected int getSortingPriority()        { return 4; }

    /**
     * Orders by descending code: 3 against 7 gives +1, 7 against 3 gives -1, equal codes give 0.
     */
    protected int compare(final app.core.LockableGroup info, final WZ aOI, final boolean a0, final boolean a1)
    {
        OI nbor = (OI) aOI;

        return value != nbor.value ? (value<nbor.value ? +1 : -1) : 0;
    }
}

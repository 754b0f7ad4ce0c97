package app.core;

import CI.FJ;
import CI.SI;
import CI.X_2;
import T.EK;
import T.N_2;
import app.shape.Worksheet;

/**
 * An object that lies over areas of cells of a sheet, such as a link, and is anchored there. A
 * copy takes the object's fields through copyFields.
 */
public abstract class SheetObject extends FJ
{
    public abstract Worksheet getSheet();

    /** The anchor of the object's first area. */
    public abstract N_2 getAnchor();

    /** The smallest area that holds all of the object's areas. */
    public abstract EK getBounds();

    /** Makes the object cover the area instead of its areas now. */
    protected abstract void setBounds(EK bounds);

    public abstract void add(EK area);

    public abstract void remove(EK area);

    /** The object as the workbook API hands it out. */
    public abstract Object getAPI();

    protected void copyFrom(X_2 source, SI si)
    {
        copyFields(source, si);
    }

    /** Takes the fields of the source; this base has none. */
    public void copyFields(X_2 source, SI si)
    {
    }
}

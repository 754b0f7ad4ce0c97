package B;

import CI.AS;
import CI.NZ;
import CI.SI;
import CI.X_2;

/**
 * A label whose text (Z) comes from the data source.
 */
public abstract class JF extends MZ
{
    public AS Z;

    JF(II_2 chart)
    {
        super(chart);
    }

    protected JF(JF source, SI si)
    {
        super(source, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        Z = ((JF) source).Z;
        super.copyFrom(source, si);
    }

    UI E()
    {
        return getDataSource();
    }

    // Takes the text from the data source.
    abstract void Z();

    // Called after the text was taken again.
    void I()
    {
    }

    public void refresh()
    {
        Z();
        I();
    }

    public String getText()
    {
        if (Z == null || Z.isEmpty())
            return null;
        return Z.getType() == AS.eText ? Z.getText() : new CI.GS().format(Z.getNumber(), new CI.R_2()).toString();
    }

    public NZ valueToBuffer(NZ buffer)
    {
        buffer.append(getText());
        return buffer;
    }
}

package B;

import CI.AS;
import CI.NZ;
import CI.R_2;
import CI.SI;
import CI.X_2;

/**
 * A title whose text (Z) comes from the data source: the chart's title unless a subclass reads
 * another. It shows when it has text. Text read from a file is collected in a buffer until it
 * goes to the data source.
 */
public abstract class JF extends MZ
{
    public AS Z;
    private R_2 buffer;

    protected JF(II_2 chart)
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
    void Z()
    {
        UI source = E();
        Z = source != null ? source.getTitleValue() : null;
    }

    // Called after the text was taken again.
    void I()
    {
    }

    public void refresh()
    {
        Z();
        I();
    }

    public boolean isVisible()
    {
        return getText() != null;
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

    public void appendText(String appendage)
    {
        getBuffer().append(appendage);
    }

    public R_2 getBuffer()
    {
        if (buffer == null)
            buffer = new R_2();
        return buffer;
    }
}

package app.graphics;

import CI.SI;
import S.DB;

/**
 * A form control placed as a shape.
 */
public abstract class FormControlImpl extends DB
{
    // The cells the control's anchor covers.
    protected final ControlData m_cd = new ControlData();

    protected FormControlImpl(ShapeContainer container, ClientAnchor anchor)
    {
        super(container, anchor, (short)2);
    }

    // A control read with its anchor only keeps the properties it was read with.
    protected FormControlImpl(ShapeContainer container, ClientAnchor anchor, boolean anchorPropertiesOnly)
    {
        this(container, anchor);
        if (!anchorPropertiesOnly)
            initProperties();
    }

    protected FormControlImpl(Stub stub)
    {
        this(stub.container, stub.anchor);
    }

    protected FormControlImpl(FormControlImpl source, SI si)
    {
        super(source, si);
    }

    // The model of the control's content; null for a control without one.
    public app.view.ShapeModel getModel()
    {
        return null;
    }

    // Marks the fonts of the control's text as used, so collecting unused fonts keeps them.
    public void setFontsAsUsed()
    {
        if (m_ct == null)
            return;
        P.PI runs = m_ct.getMFText().getRuns();
        if (runs != null)
            for (int i = 0; i < runs.getNumFonts(); i++)
                runs.getFont(i).setUsed();
    }

    /**
     * Where a control is to be made: its drawing and anchor.
     */
    public static class Stub
    {
        final ShapeContainer container;
        final ClientAnchor anchor;

        public Stub(ShapeContainer container, ClientAnchor anchor)
        {
            this.container = container;
            this.anchor = anchor;
        }
    }

    public class ControlData
    {
        // The anchor's cells, when the control is anchored to cells.
        public T.EK getCellRange()
        {
            return (T.EK)m_anchor;
        }
    }
}

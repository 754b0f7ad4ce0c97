package app.graphics;

import CI.KB;
import CI.SI;
import S.DB;

/**
 * A shape of a preset outline (see ShapeTypeConstants).
 */
public class AutoShapeImpl extends DB
{
    public AutoShapeImpl(ShapeContainer container, ClientAnchor anchor, short type)
    {
        super(container, anchor, (short)1);
        m_eShape = type;
    }

    protected AutoShapeImpl(AutoShapeImpl source, SI si)
    {
        super(source, si);
        author = source.author;
        row = source.row;
        col = source.col;
        openXML = source.openXML;
    }

    // A note (kind 4): its author and the cell it belongs to.
    private String author;
    private short row;
    private short col;
    // The DrawingML a shape was read from, written back unchanged; null for shapes made here.
    private String openXML;

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public short getRow()
    {
        return row;
    }

    public short getCol()
    {
        return col;
    }

    public void setCell(int row, int col)
    {
        this.row = (short)row;
        this.col = (short)col;
    }

    public String getText()
    {
        return (m_ct != null) ? m_ct.getText() : m_text;
    }

    public String getOpenXMLStringBuffer()
    {
        return openXML;
    }

    public void setOpenXMLStringBuffer(String xml)
    {
        openXML = xml;
    }

    protected KB createCopy(SI si)
    {
        return new AutoShapeImpl(this, si);
    }
}

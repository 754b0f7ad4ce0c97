/*
 * Holds the line segments of one chart line item, and both paints them and answers selection for
 * them. render draws when it is given a device and hit-tests when it is not; getSelectionRgn
 * builds the region that the hit test uses. Every x coordinate is shifted by the offset when
 * drawing and hit-testing, while the stored segments keep their unshifted coordinates.
 */
package B;

import app.chart.layout.ChartArea;
import app.core.ResourceException;
import CI.S_2;
import P.L_2;
import P.TZ;
import P.UZ;

/**
 * Line segments drawn in the format of a chart line (the item), such as drop lines or error
 * bars, and selectable as one part. A segment selection attached to another stands for it when
 * hit. The offset moves every segment across the axis, by as many device units.
 */
public class XZ implements LD
{
    public ChartArea m_painter;
    /**
     * Resource id of the tip text that getSelectedTip returns.
     */
    private final int tipId;
    private final short type;
    /**
     * ends and thick are passed to ND.addSegmentRegion for each segment when the hit region is
     * built.
     */
    private final boolean ends;
    private final boolean thick;
    private final S_2 segments = new S_2(UZ.class);
    private FC item;
    private XZ owner;
    private int offset;

    public XZ(ChartArea painter)
    {
        this(painter, 0, (short) 0, false, true);
    }

    public XZ(ChartArea painter, int tipId, short type, boolean ends, boolean thick)
    {
        m_painter = painter;
        this.tipId = tipId;
        this.type = type;
        this.ends = ends;
        this.thick = thick;
    }

    // Hits on this selection select the owner instead.
    public void attach(XZ owner, boolean ends)
    {
        this.owner = owner;
    }

    public void setItem(FC item)
    {
        this.item = item;
    }

    public FC getSelectionItem()
    {
        return item;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setSegmentCount(int count)
    {
        int oldCount = segments.getSize();
        // Shrinking drops the trailing segments; growing puts a fresh UZ in each new slot, so
        // every index below the count holds a segment.
        segments.setSize(count);
        for (int i = oldCount; i < count; i++)
            segments.setObject(i, new UZ());
    }

    public int getSegmentCount()
    {
        return segments.getSize();
    }

    public UZ getSegment(int index)
    {
        return (UZ) segments.getObject(index);
    }

    public void setSegment(int index, int x1, int y1, int x2, int y2)
    {
        // Writing past the end grows the list to index + 1, so segments can be set in any order.
        if (index >= getSegmentCount())
            setSegmentCount(index + 1);
        getSegment(index).set(x1, y1, x2, y2);
    }

    public void clear()
    {
        segments.clear();
    }

    /**
     * Draws the segments in the item's line format; without a device a hit on a segment selects
     * this part (or its owner).
     */
    public void render(L_2 dc, ND sel)
    {
        if (item == null || !item.isVisible())
            return;
        LD part = owner != null ? owner : this;
        // Without a device this is a hit test: in API mode the part is checked against the API
        // selection, otherwise the click point is tested against each rectangle of the hit region,
        // with left and top inclusive and right and bottom exclusive.
        if (dc == null)
        {
            if (sel.isAPIMode())
            {
                sel.checkAPISelection(part);
                return;
            }
            TZ region = new TZ();
            getSelectionRgn(region);
            for (int i = 0; i < region.getNrRects(); i++)
            {
                P.QZ rect = region.getRect(i);
                if (sel.m_x >= rect.left && sel.m_x < rect.right && sel.m_y >= rect.top && sel.m_y < rect.bottom)
                {
                    sel.setNewSelectable(part);
                    return;
                }
            }
            return;
        }
        SC line = item.m_line;
        // An automatic line style draws with pen (1, 0, 8).
        if (line.isAuto())
            dc.setPen(1, 0, 8);
        else
            dc.setPen(line);
        for (int i = 0; i < getSegmentCount(); i++)
        {
            UZ segment = getSegment(i);
            // With an offset of 3, a segment from (10, 20) to (10, 40) is drawn from (13, 20) to
            // (13, 40).
            dc.drawLine(segment.x1 + offset, segment.y1, segment.x2 + offset, segment.y2);
        }
    }

    // ------------------------------------------------------------------------
    // Selection.
    // ------------------------------------------------------------------------

    public void delete()
    {
        item.delete();
    }

    public void getAPISelectionParams(int[] params)
    {
    }

    public void getSelectionRgn(TZ region)
    {
        for (int i = 0; i < getSegmentCount(); i++)
        {
            UZ segment = getSegment(i);
            // A shifted copy is used so that the stored segment keeps its unshifted coordinates.
            UZ shifted = new UZ();
            shifted.set(segment.x1 + offset, segment.y1, segment.x2 + offset, segment.y2);
            ND.addSegmentRegion(region, shifted, ends, thick);
        }
    }

    public HZ getSelectedFormat()
    {
        return item.getFormat();
    }

    public Object getSelectedItem()
    {
        return item;
    }

    public String getSelectedTip()
    {
        return m_painter.getRscString(tipId);
    }

    public short getSelectedType()
    {
        return type;
    }

    public boolean isSelectionDraggable()
    {
        return false;
    }

    public boolean isSelectionPaintable()
    {
        // Matches the visibility check at the start of render.
        return item != null && item.isVisible();
    }

    public void setSelectedFormat(HZ format) throws ResourceException
    {
        item.setFormat(format);
    }

    public ZZ createSelectionDraggable(YC tracker)
    {
        return null;
    }
}

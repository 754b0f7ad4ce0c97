package B;

import P.CZ;
import P.L_2;
import P.RZ;
import P.TZ;
import P.UZ;

/**
 * The selection of a chart view, and the hit test that changes it. A hit test is a paint pass
 * without a device: each part under the point (m_x, m_y) offers itself as the new selectable,
 * the topmost last. In API mode parts are matched by their selection type and parameters
 * instead. The rectangle is the area around the point that counts as hit.
 */
public class ND extends RZ
{
    public int m_x;
    public int m_y;
    private final OF host;
    private final S.TC drawingSelection;
    private LD selection;
    private LD candidate;
    private short mode;
    private boolean apiMode;
    private short apiType;
    private int[] apiParams;
    private boolean showSelection = true;

    ND(OF host)
    {
        this.host = host;
        drawingSelection = new S.TC(null);
    }

    // Starts a hit test at the point; mode 1 selects at once, mode 2 may wait for a drag.
    void I(int x, int y, short mode)
    {
        m_x = x;
        m_y = y;
        this.mode = mode;
        apiMode = false;
        candidate = null;
        setBounds(x - 2, y - 2, 5, 5);
    }

    public void setNewSelectable(LD item)
    {
        candidate = item;
    }

    public boolean isAPIMode()
    {
        return apiMode;
    }

    /**
     * In API mode, takes the part when its type and parameters are the ones asked for.
     */
    public boolean checkAPISelection(LD item)
    {
        if (!apiMode || item.getSelectedType() != apiType)
            return false;
        int[] params = new int[apiParams.length];
        item.getAPISelectionParams(params);
        if (!java.util.Arrays.equals(params, apiParams))
            return false;
        candidate = item;
        return true;
    }

    /**
     * Selects the part of the given type and parameters, as an API call would.
     */
    public void select(short type, int[] params)
    {
        apiMode = true;
        apiType = type;
        apiParams = params.clone();
        candidate = null;
        host.getPainter().paintChart(null, this);
        apiMode = false;
        if (candidate != null)
            I(true);
    }

    // Makes the hit part the selection; a hit on no part selects the chart.
    void A()
    {
        if (candidate == null && host.getPainter().contains(m_x, m_y))
            candidate = host.getPainter();
        I(true);
    }

    // Whether the hit part differs from the selection, so selecting it may wait for a drag. A
    // hit on no part is one on the chart, selected at once so that the press moves the chart.
    boolean F()
    {
        if (candidate == null && host.getPainter().contains(m_x, m_y))
            candidate = host.getPainter();
        return mode == 2 && candidate != null && candidate != selection && candidate != host.getPainter();
    }

    // Makes the hit part the selection.
    void I(boolean notify)
    {
        if (candidate != null)
        {
            selection = candidate;
            candidate = null;
            if (notify)
                host.notifySelectionChanged();
            host.invalidate();
        }
    }

    // The selection is painted again.
    void E()
    {
        host.invalidate();
    }

    LD I()
    {
        return selection;
    }

    // Shows or hides the selection, as while a part is dragged.
    void Z(boolean show)
    {
        showSelection = show;
        host.invalidate();
    }

    S.TC D()
    {
        return drawingSelection;
    }

    // The tip of the hit part.
    String B()
    {
        return candidate != null ? candidate.getSelectedTip() : null;
    }

    // Whether a data point is selected, so that hits on points select the point itself.
    boolean S()
    {
        return selection instanceof RI;
    }

    Object Z()
    {
        return getSelectedObject();
    }

    public boolean isChartSelection()
    {
        return selection != null && selection == host.getPainter();
    }

    public void setChartSelection()
    {
        candidate = host.getPainter();
        I(true);
    }

    public void cancelPendingSelections()
    {
        candidate = null;
    }

    public short getCurSelectedType()
    {
        return selection != null ? selection.getSelectedType() : 0;
    }

    public void getAPISelectionParams(int[] params)
    {
        if (selection != null)
            selection.getAPISelectionParams(params);
    }

    public Object getSelectedObject()
    {
        return selection != null ? selection.getSelectedItem() : null;
    }

    /**
     * Inverts the selection's region to show it.
     */
    void I(L_2 dc)
    {
        if (showSelection && selection != null && selection.isSelectionPaintable())
        {
            TZ region = new TZ();
            selection.getSelectionRgn(region);
            dc.invert(region);
        }
    }

    /**
     * The cursor for a sizer of the selection under the point: the corners and the middles of
     * the edges of the selection's extent, from the top left clockwise; -1 when none is hit.
     */
    short hitSizers(int x, int y, boolean both)
    {
        if (selection == null || !selection.isSelectionDraggable())
            return -1;
        TZ region = new TZ();
        selection.getSelectionRgn(region);
        if (region.getNrRects() == 0)
            return -1;
        P.QZ extent = new P.QZ(region.getRect(0));
        for (int i = 1; i < region.getNrRects(); i++)
        {
            P.QZ rect = region.getRect(i);
            extent.set(Math.min(extent.left, rect.left), Math.min(extent.top, rect.top), Math.max(extent.right, rect.right), Math.max(extent.bottom, rect.bottom));
        }
        int midX = (extent.left + extent.right) / 2;
        int midY = (extent.top + extent.bottom) / 2;
        int[] xs = {extent.left, midX, extent.right, extent.right, extent.right, midX, extent.left, extent.left};
        int[] ys = {extent.top, extent.top, extent.top, midY, extent.bottom, extent.bottom, extent.bottom, midY};
        for (int i = 0; i < 8; i++)
        {
            if (Math.abs(x - xs[i]) <= 3 && Math.abs(y - ys[i]) <= 3)
                return LZ.getCursor(i);
        }
        return -1;
    }

    // ------------------------------------------------------------------------
    // Regions.
    // ------------------------------------------------------------------------

    public static void getSelRgn4Polygon(TZ region, CZ polygon)
    {
        if (polygon != null && polygon.npoints > 0)
            addRectRegion(region, polygon.getBounds());
    }

    public static void fillSelectionRgn(TZ region, RZ rect)
    {
        addRectRegion(region, rect);
    }

    public static void addRectRegion(TZ region, RZ rect)
    {
        region.add(rect.x, rect.y, rect.right(), rect.bottom());
    }

    /**
     * A segment counts as a thin box along it; the ends count as well when asked for.
     */
    public static void addSegmentRegion(TZ region, UZ segment, boolean ends, boolean thick)
    {
        int grow = thick ? 3 : 1;
        region.add(Math.min(segment.x1, segment.x2) - grow, Math.min(segment.y1, segment.y2) - grow,
            Math.max(segment.x1, segment.x2) + grow + 1, Math.max(segment.y1, segment.y2) + grow + 1);
        if (ends)
        {
            region.add(segment.x1 - 3, segment.y1 - 3, segment.x1 + 4, segment.y1 + 4);
            region.add(segment.x2 - 3, segment.y2 - 3, segment.x2 + 4, segment.y2 + 4);
        }
    }
}

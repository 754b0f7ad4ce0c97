package B;

import app.core.ResourceException;
import P.CZ;
import P.TZ;

/**
 * A data point as laid out: its shape on the device (m_shape), its label box (I) and the series
 * layout it belongs to. It is the selectable for the point.
 */
public class RI implements LD
{
    public RD m_seriesInfo;
    public QI m_dataPoint;
    public NI I;
    public final CZ m_shape = new CZ();
    int m_index;

    public RI(RD seriesInfo)
    {
        m_seriesInfo = seriesInfo;
        I = new NI(seriesInfo.m_painter, this);
    }

    // Binds the point info to a point of the series.
    void set(int index, QI point)
    {
        m_index = index;
        m_dataPoint = point;
        I.setLabelAndPolyline(point.getDataLabel(), m_seriesInfo.usesLeaderLines());
    }

    /**
     * The point's value as text, with its category first when asked for.
     */
    String I(boolean withCategory)
    {
        CI.NZ text = new CI.NZ();
        if (withCategory)
            m_dataPoint.series.appendCategory(m_index, text).append(": ");
        CI.GS format = m_dataPoint.F() != null ? m_dataPoint.F() : new CI.GS();
        return format.format(m_dataPoint.getValue(), text).toString();
    }

    public void getAPISelectionParams(int[] params)
    {
        params[0] = m_dataPoint.series.getIndex();
        params[1] = m_index;
    }

    public void delete()
    {
        m_dataPoint.delete();
    }

    public void getSelectionRgn(TZ region)
    {
        m_seriesInfo.getSelectionRgn4DataPoint(region, m_index);
    }

    public HZ getSelectedFormat()
    {
        return m_dataPoint.getFormat();
    }

    public Object getSelectedItem()
    {
        return m_dataPoint;
    }

    public String getSelectedTip()
    {
        return m_seriesInfo.m_painter.formatRscString(1073741825, m_dataPoint.series.getName(), I(true));
    }

    public short getSelectedType()
    {
        return 4;
    }

    public boolean isSelectionDraggable()
    {
        return m_seriesInfo.isDataPointSelectionDraggable();
    }

    public boolean isSelectionPaintable()
    {
        return true;
    }

    public void setSelectedFormat(HZ format) throws ResourceException
    {
        m_dataPoint.setFormat(format);
    }

    public ZZ createSelectionDraggable(YC tracker)
    {
        return m_seriesInfo.createSelectionDraggable(tracker, this);
    }
}

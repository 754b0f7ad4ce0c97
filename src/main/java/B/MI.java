package B;

import app.chart.layout.DataLabel;
import app.core.ResourceException;
import CI.FJ;
import CI.KB;
import CI.NZ;
import CI.SI;
import CI.X_2;

/**
 * The data labels of a series (when point is null) or of one data point. A point without its own
 * style follows the series' style; the label (font, location) is made only when one is needed.
 */
public class MI extends FJ
{
    private QD series;
    private QI point;
    private PI style;
    private MZ label;

    MI(QD series, QI point)
    {
        this.series = series;
        this.point = point;
    }

    protected MI(MI source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new MI(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        MI other = (MI) source;
        series = (QD) LZ.getDstCopy(other.series, si);
        point = (QI) LZ.getDstCopy(other.point, si);
        if (other.style != null)
        {
            style = new PI(this);
            style.copy(other.style);
        }
        label = (MZ) LZ.clone(other.label, si);
        super.copyFrom(source, si);
    }

    QD getSeries()
    {
        return series;
    }

    public boolean hasStyle()
    {
        return style != null;
    }

    public PI getStyle()
    {
        if (style != null)
            return style;
        return point != null ? series.getDataLabel().getStyle() : getStyleImpl();
    }

    public PI getStyleImpl()
    {
        if (style == null)
        {
            style = new PI(this);
            if (point != null)
                style.copy(series.getDataLabel().getStyle());
        }
        return style;
    }

    public boolean isVisible()
    {
        return getStyle().m_sType != 0;
    }

    public boolean hasLabel()
    {
        return label != null;
    }

    // The label of its own, made when it has none.
    public MZ getLabelImpl()
    {
        createLabel();
        return label;
    }

    /**
     * The label that formats this one: its own, else the series', else the plot's default.
     */
    public MZ getLabel()
    {
        if (label != null)
            return label;
        if (point != null)
            return series.getDataLabel().getLabel();
        return series.I.m_pivotFields.getLabel();
    }

    public void createLabel()
    {
        if (label == null)
        {
            MZ parent = getLabel();
            label = new DataLabel(series.I);
            label.init(parent);
        }
    }

    /**
     * Appends the parts the style shows, joined by the separator.
     */
    public NZ valueToBuffer(NZ buffer)
    {
        int type = getStyle().m_sType;
        String separator = getStyle().m_separator != null ? getStyle().m_separator : ", ";
        int start = buffer.m_nLength;
        QI at = point != null ? point : series.F();
        if ((type & 1) != 0)
            appendPart(buffer, start, separator).append(series.getName());
        if ((type & 2) != 0)
            series.appendCategory(at.getIndex(), appendPart(buffer, start, separator));
        if ((type & 4) != 0)
            (at.F() != null ? at.F() : new CI.GS()).format(at.getValue(), appendPart(buffer, start, separator));
        if ((type & 16) != 0)
            new CI.GS().format(at.getSize(), appendPart(buffer, start, separator));
        if ((type & 8) != 0)
            new CI.GS("0%").format(at.getPercent(), appendPart(buffer, start, separator));
        return buffer;
    }

    private static NZ appendPart(NZ buffer, int start, String separator)
    {
        if (buffer.m_nLength > start)
            buffer.append(separator);
        return buffer;
    }

    // Hides the labels.
    public void delete()
    {
        getStyleImpl().m_sType = 0;
        series.I.C(0x402);
    }

    public HZ getFormat()
    {
        return getLabel().getFormat();
    }

    public void setFormat(HZ format) throws ResourceException
    {
        createLabel();
        label.setFormat(format);
    }

    // ------------------------------------------------------------------------
    // As the file formats read and write the labels.
    // ------------------------------------------------------------------------

    // Shows the parts of the bits (see PI) as well.
    public void addShowType(short bits)
    {
        getStyleImpl().m_sType |= bits;
        series.I.C(0x402);
    }

    public void setPosition(short position)
    {
        getStyleImpl().m_sPosition = position;
        series.I.C(0x402);
    }

    public void setSeparator(String separator)
    {
        getStyleImpl().m_separator = separator;
        series.I.C(0x402);
    }

    // The lines from labels to their pie slices, which the plot's labels share.
    public FC getLeaderLines()
    {
        return series.I.m_plot.getDataLabelLines();
    }
}

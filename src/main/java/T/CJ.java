package T;

import app.core.LockableGroup;
import app.shape.Worksheet;
import B.II_2;
import B.TB;
import CI.AS;
import CI.FJ;
import CI.JC;
import CI.SI;
import CI.S_2;

/**
 * The data of a chart shape (m_fcChart) as the chart reads it (B.UI): it reaches the chart
 * model, the sheet, the book and its calc engine through the shape, and locks the book's group
 * while it is used.
 */
public abstract class CJ extends FJ implements B.UI {
    public final DJ m_fcChart;
    // Set when the data changed or was copied: validateData then evaluates it again.
    boolean I;

    protected CJ(DJ chart) {
        m_fcChart = chart;
    }

    protected CJ(CJ source, SI si) {
        super(source, si);
        m_fcChart = (DJ)JC.getDstCopy(source.m_fcChart, si);
    }

    /** The category labels, one array per level. */
    public abstract void getAxisScaleCategoryValues(S_2 values);

    /**
     * Axis 0 gives the categories (none when the X axis shows values or there is no series), axis
     * 2 the series names; the value axis takes no labels from the data.
     */
    public S_2 getAxisScaleValues(short axis, int plot, S_2 dest) {
        if (axis == 0 && !K() && getSeriesCount() > 0) {
            getAxisScaleCategoryValues(dest);
        } else if (axis == 2) {
            int count = getSeriesCount();
            setArrayOfArrays(dest, AS.class, 1);
            S_2 names = (S_2)dest.getObject(0);
            names.setSize(count, true);
            for (int i = 0; i < count; i++)
                names.setObject(i, getSeriesNameValue(i));
        } else {
            setArrayOfArrays(dest, AS.class, 0);
        }
        return dest;
    }

    // Every series is shown unless the data says otherwise.
    public boolean isDataSeriesVisible(int series) {
        return true;
    }

    public LockableGroup getGroup() {
        return C().getGroup();
    }

    protected void J() {
        getGroup().getLock();
    }

    protected void G() {
        getGroup().releaseLock();
    }

    // The data changed: it is evaluated again when the chart next validates it.
    protected void S() {
        I = true;
        C().invalidateData();
    }

    protected TB A() {
        return C().m_plot;
    }

    protected II_2 C() {
        return m_fcChart.getChart();
    }

    Worksheet H() {
        return m_fcChart.m_sheet;
    }

    UI I() {
        return H().m_book;
    }

    QZ Z() {
        return I().getCalcEngine();
    }

    // X-Y charts take X values instead of categories.
    boolean K() {
        return C().isXValueScale();
    }

    // Bubble charts take sizes.
    boolean L() {
        return C().usesSizeValues();
    }

    B.UI B() {
        return this;
    }

    // The value of point i where the data has none: its number counted from 1.
    AS I(int point) {
        AS value = new AS();
        value.setNumber(point + 1);
        return value;
    }
}

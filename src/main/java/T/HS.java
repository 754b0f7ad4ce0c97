package T;

/**
 * The graphic object of a chart on a sheet: the chart shape and where it lies.
 */
public class HS extends KS {
    private final DJ chart;

    public HS(final DJ chart) {
        super(chart);
        this.chart = chart;
    }

    public DJ getFcChartImpl() {
        return chart;
    }

    public MS getPos() {
        return ((UC)chart.getClientAnchorReadOnly()).getPosition();
    }
}

package B;

/**
 * What a chart lives in, such as a chart shape on a sheet: it makes the fonts the chart uses
 * (so equal fonts are shared), gives the palette and the default number format, and is told when
 * the chart changed.
 */
public interface WC
{
    II_2 getChart();

    P.T_2 makeFont(P.T_2 font);

    CI.GS getDefaultValueFormat();

    P.UI getPalette();

    void modified();

    boolean isChartSheet();
}

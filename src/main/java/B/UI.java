package B;

import CI.AS;
import CI.S_2;

/**
 * Where a chart's data comes from: its series, their values, the titles, and the values the
 * axes label (axis 0 categories, 1 values of a plot, 2 the series). A data point's value slot 0
 * is Y, 1 is X (or the category), 2 the bubble size.
 */
public interface UI
{
    int getSeriesCount();

    AS getSeriesNameValue(int series);

    boolean isDataSeriesVisible(int series);

    int getDataPointCount(int series);

    AS getDataPointValue(int series, int point, int slot);

    AS getTitleValue();

    AS getAxisTitleValue(short axis, int plot);

    S_2 getAxisScaleValues(short axis, int plot, S_2 dest);

    void validateData();
}

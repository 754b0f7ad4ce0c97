package B;

/**
 * Listens to the changes of a chart.
 */
public interface CI_2
{
    void axisChanged(Y_2 e);

    void chartChanged(Y_2 e);

    void dataChanged(Y_2 e);

    void dataPointChanged(Y_2 e);

    void legendChanged(Y_2 e);

    void plotChanged(Y_2 e);

    void seriesChanged(Y_2 e);

    void titleChanged(Y_2 e);

    void modified();
}

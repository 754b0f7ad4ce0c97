package B;

import CI.FJ;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * A trend line of a series: the curve fitted to its points (types: -1 moving average, 0 linear,
 * 1 polynomial, 2 exponential, 3 logarithmic, 4 power), stretched forward and backward by the
 * forecasts, in categories.
 */
public class AF extends FJ
{
    private QD series;
    private short type;
    private int order;
    private int period;
    private double forward;
    private double backward;

    AF(QD series, short type)
    {
        this.series = series;
        this.type = type;
        order = 2;
        period = 2;
    }

    protected AF(AF source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new AF(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        AF other = (AF) source;
        series = (QD) LZ.getDstCopy(other.series, si);
        type = other.type;
        order = other.order;
        period = other.period;
        forward = other.forward;
        backward = other.backward;
        super.copyFrom(source, si);
    }

    // Curves are drawn through several X values; a straight line needs only its ends.
    public boolean usesMultipleXValues()
    {
        return type != 0;
    }

    // The largest X the line reaches, with the forward forecast when asked for.
    double I(boolean withForecast)
    {
        double max = 0;
        YB values = series.getPlotValues();
        for (int i = 0; i < values.getValueCount(); i++)
            max = Math.max(max, values.getValue(i).getXValue() + 1);
        return withForecast ? max + forward : max;
    }

    /**
     * The line as plot values: count points evenly spread over the points' X range (two for a
     * straight line), or one point per full period for a moving average. Null when the points
     * do not allow a fit.
     */
    public YB getPlotValues(int count)
    {
        YB values = series.getPlotValues();
        int n = values.getValueCount();
        if (n < 2)
            return null;
        double[] xs = new double[n];
        double[] ys = new double[n];
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++)
        {
            xs[i] = values.getValue(i).getXValue();
            ys[i] = series.getDataPoint(i).getValue();
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
        }
        YB result = new YB(3);
        if (type == -1)
        {
            for (int i = period - 1; i < n; i++)
            {
                double sum = 0;
                for (int k = i - period + 1; k <= i; k++)
                    sum += ys[k];
                result.I(xs[i], sum / period);
            }
            return result;
        }
        double[] coefficients = fit(xs, ys);
        if (coefficients == null)
            return null;
        int points = type == 0 ? 2 : Math.max(count, 2);
        double from = minX - backward;
        double to = maxX + forward;
        for (int i = 0; i < points; i++)
        {
            double x = from + (to - from) * i / (points - 1);
            result.I(x, evaluate(coefficients, x));
        }
        return result;
    }

    // Least squares: on x and y for lines and polynomials, on their logarithms for the others.
    private double[] fit(double[] xs, double[] ys)
    {
        int n = xs.length;
        double[] fx = new double[n];
        double[] fy = new double[n];
        for (int i = 0; i < n; i++)
        {
            boolean logX = type == 3 || type == 4;
            boolean logY = type == 2 || type == 4;
            if ((logX && xs[i] <= 0) || (logY && ys[i] <= 0))
                return null;
            fx[i] = logX ? Math.log(xs[i]) : xs[i];
            fy[i] = logY ? Math.log(ys[i]) : ys[i];
        }
        int degree = type == 1 ? Math.min(order, n - 1) : 1;
        double[][] matrix = new double[degree + 1][degree + 2];
        for (int i = 0; i < n; i++)
        {
            for (int r = 0; r <= degree; r++)
            {
                for (int c = 0; c <= degree; c++)
                    matrix[r][c] += Math.pow(fx[i], r + c);
                matrix[r][degree + 1] += fy[i] * Math.pow(fx[i], r);
            }
        }
        return solve(matrix);
    }

    // Gaussian elimination with partial pivoting; null when the system is singular.
    private static double[] solve(double[][] m)
    {
        int size = m.length;
        for (int col = 0; col < size; col++)
        {
            int pivot = col;
            for (int r = col + 1; r < size; r++)
            {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col]))
                    pivot = r;
            }
            if (Math.abs(m[pivot][col]) < 1e-12)
                return null;
            double[] swap = m[col];
            m[col] = m[pivot];
            m[pivot] = swap;
            for (int r = 0; r < size; r++)
            {
                if (r != col)
                {
                    double factor = m[r][col] / m[col][col];
                    for (int c = col; c <= size; c++)
                        m[r][c] -= factor * m[col][c];
                }
            }
        }
        double[] result = new double[size];
        for (int r = 0; r < size; r++)
            result[r] = m[r][size] / m[r][r];
        return result;
    }

    private double evaluate(double[] coefficients, double x)
    {
        double fx = type == 3 || type == 4 ? Math.log(Math.max(x, Double.MIN_VALUE)) : x;
        double y = 0;
        for (int i = coefficients.length - 1; i >= 0; i--)
            y = y * fx + coefficients[i];
        return type == 2 || type == 4 ? Math.exp(y) : y;
    }
}

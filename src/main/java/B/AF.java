package B;

import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * A trend line of a series: the curve fitted to its points (types: -1 linear, 0 polynomial,
 * 1 exponential, 2 logarithmic, 3 power, 4 moving average), stretched forward and backward by the
 * forecasts, in categories. Its name is its own or, when automatic, the type's name with the
 * series'. The intercept, and whether the equation and R squared show, are kept as set.
 */
public class AF extends FC
{
    private QD series;
    private short type;
    private int order;
    private int period;
    private double forward;
    private double backward;
    private String name;
    private double intercept;
    private boolean autoIntercept;
    private boolean displayEquation;
    private boolean displayRSquared;

    AF(QD series, short type)
    {
        super(series.I);
        this.series = series;
        this.type = type;
        order = 2;
        period = 2;
        autoIntercept = true;
        m_line.setAuto();
        setVisible(true);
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
        name = other.name;
        intercept = other.intercept;
        autoIntercept = other.autoIntercept;
        displayEquation = other.displayEquation;
        displayRSquared = other.displayRSquared;
        super.copyFrom(source, si);
    }

    // Curves are drawn through several X values; a straight line needs only its ends.
    public boolean usesMultipleXValues()
    {
        return type != -1;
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
        if (type == 4)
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
        int points = type == -1 ? 2 : Math.max(count, 2);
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
            boolean logX = type == 2 || type == 3;
            boolean logY = type == 1 || type == 3;
            if ((logX && xs[i] <= 0) || (logY && ys[i] <= 0))
                return null;
            fx[i] = logX ? Math.log(xs[i]) : xs[i];
            fy[i] = logY ? Math.log(ys[i]) : ys[i];
        }
        int degree = type == 0 ? Math.min(order, n - 1) : 1;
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
        double fx = type == 2 || type == 3 ? Math.log(Math.max(x, Double.MIN_VALUE)) : x;
        double y = 0;
        for (int i = coefficients.length - 1; i >= 0; i--)
            y = y * fx + coefficients[i];
        return type == 1 || type == 3 ? Math.exp(y) : y;
    }

    // ------------------------------------------------------------------------
    // Properties.
    // ------------------------------------------------------------------------

    public short getType()
    {
        return type;
    }

    public void setType(short type)
    {
        this.type = type;
        D();
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
        D();
    }

    public int getPeriod()
    {
        return period;
    }

    public void setPeriod(int period)
    {
        this.period = period;
        D();
    }

    public double getForecastForward()
    {
        return forward;
    }

    public void setForecastForward(double forward)
    {
        this.forward = forward;
        D();
    }

    public double getForecastBackward()
    {
        return backward;
    }

    public void setForecastBackward(double backward)
    {
        this.backward = backward;
        D();
    }

    // The automatic name is the type's name followed by the series name in brackets.
    public String getName()
    {
        if (name != null)
            return name;
        return series.I.getRscString(1073741856 + type) + " (" + series.getName() + ")";
    }

    // An automatic name follows the type and the series; notify lays the chart out again.
    public void setName(String name, boolean auto, boolean notify)
    {
        this.name = auto ? null : name;
        if (notify)
            D();
    }

    public boolean isAutoIntercept()
    {
        return autoIntercept;
    }

    public double getIntercept()
    {
        return intercept;
    }

    public void setIntercept(double intercept, boolean auto, boolean notify)
    {
        this.intercept = intercept;
        autoIntercept = auto;
        if (notify)
            D();
    }

    public boolean isDisplayEquation()
    {
        return displayEquation;
    }

    public void setDisplayEquation(boolean display)
    {
        displayEquation = display;
        D();
    }

    public boolean isDisplayRSquared()
    {
        return displayRSquared;
    }

    public void setDisplayRSquared(boolean display)
    {
        displayRSquared = display;
        D();
    }
}

/*
 * Lays out type-3 plots as a band. For each point, the segment at the Y value goes from the front
 * of the coordinate arrays of I, and the segment at the extra value goes from the back toward the
 * middle. Each point's label is centered between both segments.
 */
package B;

import app.chart.layout.ChartArea;

class XD extends Z_2
{
    XD(ChartArea view)
    {
        super(view);
    }

    public boolean checkType(QD vals)
    {
        return vals.getType() == 3;
    }

    public void layout(P.L_2 ctx)
    {
        F_2 baseScale = Z();
        F_2 valueScale = C();
        YB plotValues = getPlotValues();
        // Each point writes two entries at each end. With 3 points, n is 6 and j starts at 11, so
        // the first point fills slots 0, 1, 10 and 11 of 12.
        int n = getSize() * 2;
        int i = 0;
        int j = n * 2 - 1;
        int xs = 0;
        boolean bLabelDivision = getChart().isXValueScale();
        for (int p = 0; p < n; p += 2)
        {
            XB vals = plotValues.getValue(i);
            double xValue = vals.getXValue();
            int x1;
            int x2;
            // On a value X scale, segments are chained: the first starts at division 0.0, each
            // later one starts at the previous x2, and each ends at its X value. Otherwise they
            // run from division X to division X + 1, and points after the first also start at the
            // previous x2.
            if (bLabelDivision)
            {
                x1 = i != 0 ? xs : baseScale.getPointOfDivision(0.0);
                x2 = baseScale.getPointOfValue(xValue, false);
            }
            else
            {
                x1 = i != 0 ? xs : baseScale.getPointOfDivision(xValue);
                x2 = baseScale.getPointOfDivision(xValue + 1.0);
            }
            // The integer midpoint of both ends is where the label is centered.
            int xm = (x1 + x2) * 50 / 100;
            int y1 = valueScale.getPointOfValue(vals.getYValue(), false);
            int y2 = valueScale.getPointOfValue(vals.getExtraValue(), false);
            int ym = (y1 + y2) * 50 / 100;
            I.xpoints[p] = x1;
            I.xpoints[j] = x1;
            I.xpoints[p + 1] = x2;
            I.xpoints[j - 1] = x2;
            I.ypoints[p] = y1;
            I.ypoints[p + 1] = y1;
            I.ypoints[j] = y2;
            I.ypoints[j - 1] = y2;
            getPointLabelInfo(i).layoutCentered(ctx, xm, ym);
            xs = x2;
            j -= 2;
            i++;
        }
    }

    short I()
    {
        return 4;
    }
}

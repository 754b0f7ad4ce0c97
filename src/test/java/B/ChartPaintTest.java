/*
 * Builds small charts from literal series through a stub model source and paints them onto a 400
 * by 300 image with a palette of pure colours. It then checks the picture pixel by pixel. The
 * helpers run in a set order: chart() fills the chart field, paint() or dc() makes a fresh image,
 * and is() and barHeights() read whichever image was made last. The tests pass wizard 0 for
 * columns, 1 for a line, 6 for a pie and 0x100 for 3D columns.
 */
package B;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import app.chart.layout.ChartArea;
import app.core.LockableGroup;
import CI.AS;
import CI.GS;
import P.GraphicsDC;
import P.RZ;
import P.T_2;

/**
 * Charts built as the cell-range chart builds them (wizard, then a data source), painted onto an
 * image: a column, a line, a pie and a 3D column chart.
 */
class ChartPaintTest {
    private final LockableGroup group = new LockableGroup();
    private final P.UI palette = new P.UI();
    private II_2 chart;
    private BufferedImage image;

    // Series fills are 24, 25, 26, series lines 32; the plot area is 22.
    ChartPaintTest() {
        palette.setRGB(9, 0xFFFFFF);
        palette.setRGB(22, 0xC0C0C0);
        palette.setRGB(24, 0x0000FF);
        palette.setRGB(25, 0xFF0000);
        palette.setRGB(26, 0x00FF00);
        palette.setRGB(32, 0x000080);
    }

    private II_2 chart(int wizard, double[]... series) {
        // getChart reads the chart field, which is assigned just below; before that assignment it
        // returns null or an earlier chart.
        WC source = new WC() {
            public II_2 getChart() {
                return chart;
            }

            public T_2 makeFont(T_2 font) {
                return font;
            }

            public GS getDefaultValueFormat() {
                return new GS();
            }

            public P.UI getPalette() {
                return palette;
            }

            public void modified() {
            }

            public boolean isChartSheet() {
                return false;
            }
        };
        chart = new II_2(source, group);
        VI data = new VI(source);
        for (int s = 0; s < series.length; s++) {
            for (int i = 0; i < series[s].length; i++) {
                AS value = new AS();
                value.setNumber(series[s][i]);
                data.setDataPointValue(s, i, 0, value);
            }
        }
        chart.setDataSource(data);
        chart.chartWizard(wizard);
        return chart;
    }

    private GraphicsDC dc() {
        N.Z_2 adapter = new N.Z_2() {
            public LockableGroup getGroup() {
                return group;
            }
        };
        // The palette given through C lets palette indexes drawn by this context resolve to the
        // colours set in the constructor.
        adapter.C = new N.TI() {
            public P.UI getPalette() {
                return palette;
            }
        };
        image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        return new GraphicsDC(image.createGraphics(), adapter, true, group);
    }

    private ChartArea paint() {
        ChartArea area = new ChartArea(chart, null);
        area.setSize(400, 300);
        area.draw(dc());
        return area;
    }

    /**
     * getRGB reports alpha 0xFF in the top byte of an RGB image, so the mask leaves a plain
     * 0xRRGGBB to compare.
     */
    private boolean is(int x, int y, int rgb) {
        return (image.getRGB(x, y) & 0xFFFFFF) == rgb;
    }

    /**
     * The height in pixels of each run of columns that hold pixels of the colour, left to right.
     */
    private int[] barHeights(java.util.function.IntPredicate color) {
        java.util.List<Integer> heights = new java.util.ArrayList<>();
        int top = Integer.MAX_VALUE, bottom = -1;
        // x runs one past the last column; on that pass the inner loop's x check skips every
        // pixel, so a run that reaches the right edge is still closed and counted.
        for (int x = 0; x <= image.getWidth(); x++) {
            int columnTop = Integer.MAX_VALUE, columnBottom = -1;
            for (int y = 0; x < image.getWidth() && y < image.getHeight(); y++) {
                if (color.test(image.getRGB(x, y) & 0xFFFFFF)) {
                    columnTop = Math.min(columnTop, y);
                    columnBottom = y;
                }
            }
            // A run spans its highest top to its lowest bottom: tops 50 and 52 with bottoms 200
            // and 198 give 200 - 50 + 1 = 151.
            if (columnBottom >= 0) {
                top = Math.min(top, columnTop);
                bottom = Math.max(bottom, columnBottom);
            } else if (bottom >= 0) {
                heights.add(bottom - top + 1);
                top = Integer.MAX_VALUE;
                bottom = -1;
            }
        }
        return heights.stream().mapToInt(Integer::intValue).toArray();
    }

    @Test
    void columnsRiseInProportionToTheirValues() {
        chart(0, new double[] {3, 5, 2}, new double[] {4, 1, 6});
        paint();
        int[] first = barHeights(rgb -> rgb == 0x0000FF);
        int[] second = barHeights(rgb -> rgb == 0xFF0000);
        assertEquals(3, first.length);
        assertEquals(3, second.length);
        // Values 5 and 2 give 2.5, 6 and 1 give 6, and 3 and 4 give 0.75; the 6-to-1 check is
        // loosest because one pixel on the short bar moves that ratio most.
        assertEquals(5.0 / 2.0, first[1] / (double) first[2], 0.05);
        assertEquals(6.0 / 1.0, second[2] / (double) second[1], 0.3);
        assertEquals(3.0 / 4.0, first[0] / (double) second[0], 0.03);
    }

    @Test
    void valueAxisScaleRoundsOutToWholeMajorUnits() {
        chart(0, new double[] {3, 5, 2}, new double[] {4, 1, 6});
        paint();
        // Data from 1 to 6 yields an axis from 0 to 7 in steps of 1.
        NF scale = (NF) chart.m_plot.getYAxisImpl(0).m_scale;
        assertEquals(0.0, scale.m_dMinimum);
        assertEquals(7.0, scale.m_dMaximum);
        assertEquals(1.0, scale.m_dMajorUnit);
    }

    @Test
    void stackedColumnsStartWhereTheSeriesBelowEnd() {
        chart(0, new double[] {3, 5, 2}, new double[] {4, 1, 6});
        chart.validateData();
        chart.m_plot.setStacked(true);
        paint();
        // Point 2 stacks 6 on the 2 below it, so it starts at 2 and ends at 8; the largest stack,
        // 8, gives an axis maximum of 9.
        XB top = chart.m_plot.getSeriesImpl(1).getPlotValues().getValue(2);
        assertEquals(2.0, top.getExtraValue());
        assertEquals(8.0, top.getYValue());
        NF scale = (NF) chart.m_plot.getYAxisImpl(0).m_scale;
        assertEquals(9.0, scale.m_dMaximum);
    }

    @Test
    void linePointsSitAtTheirValues() {
        chart(1, new double[] {3, 5, 2});
        RZ plot = paint().getChartPainter();
        int[] ys = new int[3];
        for (int i = 0; i < 3; i++) {
            // Samples the middle of each of three category slots, at 1/6, 3/6 and 5/6 of the plot
            // width, scanning down to the first line pixel.
            int x = plot.x + (2 * i + 1) * plot.width / 6;
            int y = plot.y;
            while (y < plot.bottom() && !is(x, y, 0x000080)) {
                y++;
            }
            ys[i] = y;
        }
        // Screen y grows downward, so 5 has the smallest y; (5 - 2) / (3 - 2) gives the expected
        // 3.
        assertTrue(ys[1] < ys[0] && ys[0] < ys[2]);
        assertEquals(3.0, (ys[2] - ys[1]) / (double) (ys[2] - ys[0]), 0.15);
    }

    @Test
    void pieSlicesTakeTheirShareOfTheCircle() {
        chart(6, new double[] {3, 5, 2});
        paint();
        int[] pixels = new int[3];
        int[] colors = {0x0000FF, 0xFF0000, 0x00FF00};
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                for (int k = 0; k < 3; k++) {
                    pixels[k] += is(x, y, colors[k]) ? 1 : 0;
                }
            }
        }
        // Shares of 3, 5 and 2 in 10 are 0.3, 0.5 and 0.2.
        int total = pixels[0] + pixels[1] + pixels[2];
        assertEquals(0.3, pixels[0] / (double) total, 0.02);
        assertEquals(0.5, pixels[1] / (double) total, 0.02);
    }

    @Test
    void threeDimensionalColumnsRiseWithTheirValues() {
        chart(0x100, new double[] {2, 6, 4});
        paint();
        // Any pixel with blue above 0x40 and red and green below 0x20 counts as the fill; only the
        // order of values 6, 4, 2 is checked.
        int[] heights = barHeights(rgb -> (rgb & 0xFF) > 0x40 && (rgb >> 16) < 0x20 && ((rgb >> 8) & 0xFF) < 0x20);
        assertEquals(3, heights.length);
        assertTrue(heights[1] > heights[2] && heights[2] > heights[0]);
    }

    @Test
    void clickingABarSelectsItsSeriesThenThePoint() {
        chart(0, new double[] {3, 5, 2}, new double[] {4, 1, 6});
        OF view = new OF(chart, null);
        view.draw(dc(), 400, 300);
        RZ bar = view.getPainter().getChartPainter();
        int x = bar.x, y = bar.bottom() - 10;
        // Walks right, 10 pixels above the bottom, to the first red pixel, which belongs to the
        // second series' bar at point 0.
        while (!is(x, y, 0xFF0000)) {
            x++;
        }
        ND selection = view.getSelectionInfo();
        // The first click selects the whole series; the same click again narrows the selection to
        // point 0.
        view.initSelection(x + 2, y, selection);
        QD series = chart.m_plot.getSeriesImpl(1);
        assertSame(series, selection.getSelectedObject());
        view.initSelection(x + 2, y, selection);
        assertSame(series.getDataPoint(0), selection.getSelectedObject());
    }
}

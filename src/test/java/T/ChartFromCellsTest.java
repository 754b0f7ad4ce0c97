/*
 * Builds a chart over a small block of cells: months in A2:A4 and two numeric series headed in B1
 * and C1. It checks that series, names, categories, axis scale and titles follow the cells and
 * their changes. Other tests paint the chart with ChartArea and count pixels of palette colours to
 * check bar heights and pie slice areas. Others write or rewrite .xlsx bytes to check that
 * pie-of-pie split and data label settings survive a read. The model is always read through
 * model(), which validates the data first so reads see the current cells.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import app.chart.layout.ChartArea;
import app.core.LockableGroup;
import B.II_2;
import B.NF;
import B.QD;
import CI.AS;
import CI.S_2;

/**
 * A chart made with CZ.addObject over cells: months down column A, a series per column B and C
 * with its name in row 1.
 */
class ChartFromCellsTest
{
    private final CZ book = new CZ();
    private final DJ chart;
    private final EJ data;

    /**
     * Column B holds 10, 20 and 30, and column C holds r * 5 + 3, that is 8, 13 and 18.
     */
    ChartFromCellsTest() throws Exception
    {
        book.setText(0, 1, "North");
        book.setText(0, 2, "South");
        String[] months = {"Jan", "Feb", "Mar"};
        for (int r = 1; r <= 3; r++)
        {
            book.setText(r, 0, months[r - 1]);
            book.setNumber(r, 1, r * 10);
            book.setNumber(r, 2, r * 5 + 3);
        }
        // The object added at these coordinates is cast to HS to reach its chart.
        chart = ((HS)book.addObject((short)4, 1, 5, 6, 20)).getFcChartImpl();
        data = (EJ)chart.getDataSource();
        // false keeps one series per column: B and C, named from row 1, with categories taken from
        // column A.
        data.setLinkRange("A1:C4", false);
    }

    private II_2 model()
    {
        chart.getChart().validateData();
        return chart.getChart();
    }

    private static String values(QD series)
    {
        // Gives the name, then each plotted y value as an integer, for example "North 10 20 30".
        StringBuilder text = new StringBuilder(series.getName());
        for (int i = 0; i < series.getPlotValues().getValueCount(); i++)
            text.append(' ').append((int)series.getPlotValues().getValue(i).getYValue());
        return text.toString();
    }

    @Test
    void theSeriesCategoriesAndNamesComeFromTheCells() throws Exception
    {
        II_2 model = model();
        assertEquals(2, model.m_plot.getSeriesCount());
        assertEquals("North 10 20 30", values(model.m_plot.getSeriesImpl(0)));
        assertEquals("South 8 13 18", values(model.m_plot.getSeriesImpl(1)));
        // Scale values for axis type 0 come back as a list of levels, and the first level holds
        // the category labels.
        S_2 levels = data.getAxisScaleValues((short)0, 0, new S_2(S_2.class));
        S_2 categories = (S_2)levels.getObject(0);
        assertEquals("Feb", ((AS)categories.getObject(1)).getText());
        // Series and category formulas come back absolute and carry the sheet name.
        assertEquals("Sheet1!$B$2:$B$4", data.getSeriesYValueFormula(0));
        assertEquals("Sheet1!$A$2:$A$4", data.getCategoryFormula());
    }

    // A range runs its series down the columns or along the rows; the header row and column
    // swap between names and categories.
    @Test
    void seriesFromRowsOrColumns() throws Exception
    {
        data.setLinkRange("A1:C4", true);
        II_2 model = model();
        // With series in rows, each data row becomes a series named by its month, so Mar holds B4
        // and C4, which are 30 and 18.
        assertEquals(3, model.m_plot.getSeriesCount());
        assertEquals("Mar 30 18", values(model.m_plot.getSeriesImpl(2)));
        assertTrue(data.isSeriesInRows());
        data.setLinkRange("B2:C4", false);
        model = model();
        assertEquals(2, model.m_plot.getSeriesCount());
        // Without a header row or column, the series get default names.
        assertEquals("Series2 8 13 18", values(model.m_plot.getSeriesImpl(1)));
    }

    @Test
    void changingACellChangesTheChartAndItsValueAxis() throws Exception
    {
        NF scale = (NF)model().m_plot.getAxisImpl((short)1, 0).m_scale;
        assertEquals(0, scale.getMinimum());
        // For data up to 30 the axis runs 0 to 35 in steps of 5. A value of 99 widens it to 120 in
        // steps of 20, and the test expects the same scale object to show that change.
        assertEquals(35, scale.getMaximum());
        assertEquals(5, scale.getMajorUnit());
        book.setNumber(2, 1, 99);
        assertEquals("North 10 99 30", values(model().m_plot.getSeriesImpl(0)));
        assertEquals(120, scale.getMaximum());
        assertEquals(20, scale.getMajorUnit());
        book.setFormula(3, 2, "B4*2");
        // The formula's result, 30 * 2 = 60, appears only after the book is recalculated.
        book.recalc();
        assertEquals("South 8 13 60", values(model().m_plot.getSeriesImpl(1)));
    }

    @Test
    void aTitleFromACellFollowsIt() throws Exception
    {
        // A leading "=" links the title to a cell; getTitle returns the reference without the "=".
        data.setTitle("=Sheet1!B1");
        data.setAxisTitle((short)1, 0, "Sales");
        model();
        assertEquals("Sheet1!B1", data.getTitle());
        assertEquals("North", data.getTitleValue().getText());
        assertEquals("Sales", data.getAxisTitle((short)1, 0));
        // Changing B1 changes both the linked title and the first series name on the next
        // validation.
        book.setText(0, 1, "East");
        model();
        assertEquals("East", data.getTitleValue().getText());
        assertEquals("East", model().m_plot.getSeriesImpl(0).getName());
    }

    private BufferedImage paint()
    {
        return paint(400);
    }

    private BufferedImage paint(int width)
    {
        // The adapter gives the GraphicsDC the chart's group and palette.
        LockableGroup group = chart.getChart().getGroup();
        N.Z_2 adapter = new N.Z_2()
        {
            public LockableGroup getGroup()
            {
                return group;
            }
        };
        adapter.C = new N.TI()
        {
            public P.UI getPalette()
            {
                return chart.getPalette();
            }
        };
        BufferedImage image = new BufferedImage(width, 300, BufferedImage.TYPE_INT_RGB);
        // The area is sized to the image before drawing, so the chart fills the given width by
        // 300.
        ChartArea area = new ChartArea(chart.getChart(), null);
        area.setSize(width, 300);
        area.draw(new P.GraphicsDC(image.createGraphics(), adapter, true, group));
        return image;
    }

    // The heights of the runs of columns left of the legend that hold the colour.
    private static int[] bars(BufferedImage image, int rgb)
    {
        java.util.List<Integer> heights = new java.util.ArrayList<>();
        int run = 0;
        // Only columns 0 to 299 are scanned. A run still open at column 299 is not recorded.
        for (int x = 0; x < 300; x++)
        {
            // Counts pixels of the colour in this column. A column with none ends the current bar
            // and records the bar's tallest column. For example, bars for 10, 20 and 30 give
            // heights in the ratio 1:2:3.
            int height = 0;
            for (int y = 0; y < image.getHeight(); y++)
                height += (image.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
            if (height > 0)
                run = Math.max(run, height);
            else if (run > 0)
            {
                heights.add(run);
                run = 0;
            }
        }
        return heights.stream().mapToInt(Integer::intValue).toArray();
    }

    // The last two points go into the second pie, in their own colours; the first pie shows the
    // first point and their sum.
    @Test
    void pieOfPieShowsItsLastPointsInASecondPie() throws Exception
    {
        // This leaves one series: North with 10, 20 and 30.
        data.setLinkRange("A1:B4", false);
        chart.getChart().chartWizard(10);
        BufferedImage image = paint(800);
        int[] first = new int[3];
        int[] second = new int[3];
        // Palette entries 24 to 26 are the colours of the three points. Pixels left of x 400 count
        // for the first pie and the rest for the second.
        for (int x = 0; x < 800; x++)
            for (int y = 0; y < 300; y++)
                for (int k = 0; k < 3; k++)
                    if ((image.getRGB(x, y) & 0xFFFFFF) == chart.getPalette().getRGB(24 + k))
                        (x < 400 ? first : second)[k]++;
        // The first pie holds point 0 (10) and the sum of the others (50), the sum in the third
        // point's colour, so point 0 takes about 10/60 of those pixels. The second pie splits 20
        // and 30 as 20/50.
        assertEquals(10.0 / 60, first[0] / (double)(first[0] + first[2]), 0.02);
        assertEquals(0, second[0]);
        assertEquals(20.0 / 50, second[1] / (double)(second[1] + second[2]), 0.02);
    }

    @Test
    void theChartPaintsItsCellsAlsoIn3D() throws Exception
    {
        int north = chart.getPalette().getRGB(24);
        int[] heights = bars(paint(), north);
        assertEquals(3, heights.length);
        // The bar heights follow 10, 20 and 30 within 10 percent. After B2 becomes 30, the first
        // bar matches the third within a pixel.
        assertEquals(2.0, heights[1] / (double)heights[0], 0.1);
        assertEquals(3.0, heights[2] / (double)heights[0], 0.1);
        book.setNumber(1, 1, 30);
        heights = bars(paint(), north);
        assertEquals(heights[2], heights[0], 1);
        chart.getChart().chartWizard(0x100);
        BufferedImage image = paint();
        int shaded = 0;
        // After chartWizard(0x100), counts pixels whose blue is above 0xC0 and whose red is below
        // 0x90.
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                shaded += (image.getRGB(x, y) & 0xFF) > 0xC0 && (image.getRGB(x, y) >> 16 & 0xFF) < 0x90 ? 1 : 0;
        assertTrue(shaded > 1000);
    }

    // The chart of the first sheet of a book read from .xlsx bytes.
    private static II_2 chartOf(byte[] xlsx) throws Exception
    {
        // Loads a fresh book from the bytes, then returns the chart of the first DJ shape on sheet
        // 0.
        CZ back = new CZ();
        back.read(new java.io.ByteArrayInputStream(xlsx));
        back.setSheet(0);
        app.shape.FormShapeCollection drawing = back.sheetImpl().getDrawingImpl();
        for (int i = 0; ; i++)
            if (drawing.getShapeImpl(i) instanceof DJ)
                return ((DJ)drawing.getShapeImpl(i)).getChart();
    }

    @Test
    void aPieOfPieKeepsItsSplitThroughAnXlsxFile() throws Exception
    {
        chart.getChart().chartWizard(10);
        B.RB group = model().m_plot.getSeriesImpl(0).getPlotGroup();
        // The round trip is expected to give back split type 1 with value 25 through
        // getBOPPOPSplitType and getBOPPOPSplitValue.
        group.setSplitType((short)1);
        group.setSplitValue(25);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        book.writeXLSX(out);
        group = chartOf(out.toByteArray()).m_plot.getSeriesImpl(0).getPlotGroup();
        assertEquals(1, group.getBOPPOPSplitType());
        assertEquals(25, group.getBOPPOPSplitValue());
    }

    // Data labels showing the value only, as another program writes them.
    @Test
    void labelPartsSetOffInAFileStayOff() throws Exception
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Copies every entry of a stored workbook. In chart1.xml it inserts a data label block
        // after each "order 0" element, so that only the value is shown.
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(FilesTest.zip("excel")));
             java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out))
        {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; )
            {
                String part = new String(in.readAllBytes(), "UTF-8");
                if (entry.getName().equals("xl/charts/chart1.xml"))
                    part = part.replace("<c:order val=\"0\"/>", "<c:order val=\"0\"/><c:dLbls><c:showLegendKey val=\"0\"/>"
                        + "<c:showVal val=\"1\"/><c:showCatName val=\"0\"/><c:showSerName val=\"0\"/><c:showPercent val=\"0\"/>"
                        + "<c:showBubbleSize val=\"0\"/></c:dLbls>");
                zip.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                zip.write(part.getBytes("UTF-8"));
            }
        }
        // The labels read back are expected to have style type 4.
        assertEquals(4, chartOf(out.toByteArray()).m_plot.getSeriesImpl(0).getDataLabel().getStyleImpl().m_sType);
    }
}

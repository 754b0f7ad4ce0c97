package T;

import app.graphics.ClientAnchor;
import app.graphics.ShapeApi;
import app.shape.SheetObject;
import app.shape.Worksheet;

/**
 * A chart placed on a sheet (form control 5): the shape keeps the chart model (B.II_2), whose
 * data comes from the sheet's cells (EJ), and gives the chart the book's fonts, palette and formats.
 */
public class DJ extends SheetObject implements B.WC {
    private final B.II_2 model;
    // the chart style of the file format (c:style), 2 unless read otherwise
    private int style = 2;
    private API api;

    public DJ(Worksheet sheet, ClientAnchor anchor) {
        super(sheet, anchor, (short)5);
        model = new B.II_2(this, sheet.m_book.getGroup());
        model.setDataSource(new EJ(this));
    }

    protected DJ(DJ source, CI.SI si) {
        super(source, si);
        model = new B.II_2(this, m_sheet.m_book.getGroup());
    }

    protected CI.KB createCopy(CI.SI si) {
        return new DJ(this, si);
    }

    // The chart and its data are copied too; the copy of the data belongs to this shape.
    protected void copyFrom(CI.X_2 source, CI.SI si) {
        super.copyFrom(source, si);
        model.copy(((DJ) source).model, si);
        style = ((DJ) source).style;
    }

    // A new chart is a column chart with a legend.
    public void setDefaults() {
        model.chartWizard(0x20000);
    }

    public B.II_2 getChart() {
        return model;
    }

    public B.II_2 getChartModel() {
        return model;
    }

    public B.UI getDataSource() {
        return model.getDataSource();
    }

    // The cells changed: the chart takes its data from them again.
    void cellsChanged() {
        if (model.getDataSource() instanceof CJ)
            ((CJ) model.getDataSource()).S();
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setClientAnchor(ClientAnchor anchor) {
        setClientAnchorDirect(anchor);
        invalidate();
    }

    public P.T_2 makeFont(P.T_2 font) {
        return m_sheet.m_book.newFont(font);
    }

    // The book's shared copy of a number format.
    public CI.GS makeValueFormat(CI.GS format) {
        return m_sheet.m_book.newValueFormat(format);
    }

    public CI.GS getDefaultValueFormat() {
        return m_sheet.m_book.getDefaultValueFormat();
    }

    public P.UI getPalette() {
        return m_sheet.m_book.getPalette();
    }

    public void modified() {
        m_sheet.m_book.modified(true);
    }

    public boolean isChartSheet() {
        return m_sheet.isChartSheet();
    }

    public ShapeApi getAPI() {
        if (api == null)
            api = new API();
        return api;
    }

    // The public side of the chart shape.
    public class API extends S.DB.API {
    }
}

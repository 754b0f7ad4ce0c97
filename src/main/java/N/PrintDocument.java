package N;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.Paper;

/**
 * A document printed for a view through the Java print service, on the paper, margins and
 * orientation of its settings. Margins and paper sizes are in points, from the page format;
 * twips are twentieths of a point. Pages are drawn on a drawing context at the printer's 72
 * points per inch.
 */
public abstract class PrintDocument implements Printable {
    private final Z_2 adapter;
    private final app.base.SettingsObject settings;
    private final Object application;
    private final PageFormat format;

    protected PrintDocument(Z_2 adapter, TI view, Object settings, boolean preview, Object application) {
        this.adapter = adapter;
        this.settings = (app.base.SettingsObject) settings;
        this.application = application;
        this.format = pageFormat(this.settings);
    }

    /**
     * The paper (twips), printable up to the margins or the header and footer margins (inches),
     * whichever lie nearer the edge; a landscape page turns the paper, so its margins lie on
     * other sides of the paper.
     */
    private static PageFormat pageFormat(app.base.SettingsObject settings) {
        PageFormat format = new PageFormat();
        if (settings == null) {
            return format;
        }
        Paper paper = new Paper();
        double width = settings.getPaperWidth() > 0 ? settings.getPaperWidth() / 20.0 : paper.getWidth();
        double height = settings.getPaperHeight() > 0 ? settings.getPaperHeight() / 20.0 : paper.getHeight();
        double left = settings.getLeftMargin() * 72;
        double right = settings.getRightMargin() * 72;
        double top = Math.min(settings.getTopMargin(), settings.getHeaderMargin()) * 72;
        double bottom = Math.min(settings.getBottomMargin(), settings.getFooterMargin()) * 72;
        paper.setSize(width, height);
        if (settings.isLandscape()) {
            paper.setImageableArea(top, right, Math.max(width - top - bottom, 0), Math.max(height - left - right, 0));
            format.setOrientation(PageFormat.LANDSCAPE);
        } else {
            paper.setImageableArea(left, top, Math.max(width - left - right, 0), Math.max(height - top - bottom, 0));
        }
        format.setPaper(paper);
        return format;
    }

    public PageFormat getPageFormat() {
        return this.format;
    }

    public app.base.SettingsObject getSettings() {
        return this.settings;
    }

    public int getCopies() {
        return (this.settings != null) ? this.settings.getNumCopies() : 1;
    }

    // The name the job is known by, and of the file it prints to without a printer.
    public String getJobName() {
        return "print";
    }

    public abstract int getNumPages(P.L_2 dc);

    public abstract P.QZ getPrintRect();

    public abstract P.QZ getPrintClipRect();

    public abstract void getLock();

    public abstract void releaseLock();

    // Margins in points, on the page as it lies (turned for landscape).
    public int getTopMargin() {
        return (this.settings != null) ? (int) (this.settings.getTopMargin() * 72) : (int) this.format.getImageableY();
    }

    public int getLeftMargin() {
        return (this.settings != null) ? (int) (this.settings.getLeftMargin() * 72) : (int) this.format.getImageableX();
    }

    public int getRightMargin() {
        return (this.settings != null) ? (int) (this.settings.getRightMargin() * 72)
                : (int) (this.format.getWidth() - this.format.getImageableX() - this.format.getImageableWidth());
    }

    public int getBottomMargin() {
        return (this.settings != null) ? (int) (this.settings.getBottomMargin() * 72)
                : (int) (this.format.getHeight() - this.format.getImageableY() - this.format.getImageableHeight());
    }

    public int getPaperWidth() {
        return (int) this.format.getWidth();
    }

    public int getPaperHeight() {
        return (int) this.format.getHeight();
    }

    public static int convertPointstoTwips(int points) {
        return points * 20;
    }

    /**
     * Prints every page of the document through the adapter's print job, after the print dialog
     * when asked for.
     */
    public void filePrint(boolean showDialog, boolean allPages) throws app.core.ResourceException {
        this.adapter.createPrintJob(this.settings, this.application).print(this, showDialog);
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        P.GraphicsDC dc = new P.GraphicsDC(g, this.adapter, false, this.adapter.getGroup());
        dc.setPixelRes(72.0, 72.0);
        dc.setPrinting(true);
        if (pageIndex >= this.getNumPages(dc)) {
            return NO_SUCH_PAGE;
        }
        this.print(dc, pageIndex);
        return PAGE_EXISTS;
    }

    /**
     * Prints one page. The base has nothing of its own to print; subclasses print their content
     * and then call this.
     */
    public void print(P.L_2 dc, int page) {
    }
}

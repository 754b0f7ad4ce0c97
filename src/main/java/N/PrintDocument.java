package N;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * A document printed for a view through the Java print service. Margins and paper sizes are in
 * points, from the page format; twips are twentieths of a point. Pages are drawn on a drawing
 * context at the printer's 72 points per inch.
 */
public abstract class PrintDocument implements Printable {
    private final Z_2 adapter;
    private final PageFormat format;

    protected PrintDocument(Z_2 adapter, TI view, Object settings, boolean preview, Object application) {
        this.adapter = adapter;
        this.format = new PageFormat();
    }

    public abstract int getNumPages(P.L_2 dc);

    public abstract P.QZ getPrintRect();

    public abstract P.QZ getPrintClipRect();

    public abstract void getLock();

    public abstract void releaseLock();

    public int getTopMargin() {
        return (int) this.format.getImageableY();
    }

    public int getLeftMargin() {
        return (int) this.format.getImageableX();
    }

    public int getRightMargin() {
        return (int) (this.format.getWidth() - this.format.getImageableX() - this.format.getImageableWidth());
    }

    public int getBottomMargin() {
        return (int) (this.format.getHeight() - this.format.getImageableY() - this.format.getImageableHeight());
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
     * Prints the document, after the print dialog when asked for; allPages prints every page
     * rather than the current one only.
     */
    public void filePrint(boolean showDialog, boolean allPages) throws app.core.ResourceException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this, this.format);
        if (showDialog && !job.printDialog()) {
            return;
        }
        try {
            job.print();
        } catch (PrinterException e) {
            throw new app.core.ResourceException(e.getMessage());
        }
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

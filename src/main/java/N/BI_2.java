package N;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

/**
 * A print job of a component: it prints a document on the print service asked for, else on the
 * default printer. Where no printer is attached the pages go to a PostScript file named after the
 * job (job name + ".ps", in the working directory).
 */
public class BI_2 {
    private final Object service;

    public BI_2(Object service) {
        this.service = service;
    }

    /**
     * Prints the pages; the dialog, when asked for, shows only for a printer.
     */
    public void print(PrintDocument document, boolean showDialog) throws app.core.ResourceException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(document, document.getPageFormat());
        java.io.OutputStream file = null;
        try {
            PrintService printer = (service instanceof PrintService) ? (PrintService) service : job.getPrintService();
            if (printer == null) {
                StreamPrintServiceFactory[] factories = PrinterJob.lookupStreamPrintServices("application/postscript");
                if (factories.length == 0) {
                    throw new app.core.ResourceException((short) 1);
                }
                file = new java.io.FileOutputStream(document.getJobName() + ".ps");
                printer = factories[0].getPrintService(file);
                showDialog = false;
            }
            job.setPrintService(printer);
            HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(new Copies(Math.max(1, document.getCopies())));
            attributes.add(new JobName(document.getJobName(), null));
            if (showDialog && !(printer instanceof StreamPrintService) && !job.printDialog(attributes)) {
                return;
            }
            job.print(attributes);
        } catch (PrinterException | java.io.IOException e) {
            throw new app.core.ResourceException(e.getMessage());
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (java.io.IOException e) {
                }
            }
        }
    }
}

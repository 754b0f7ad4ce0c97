/*
 * Writes a workbook into a structured storage. When a template file and a working file both exist,
 * it carries the template's other storage elements into the output and checks whether the template
 * holds a VBA project. The constructor opens the output storage and close releases it, so write
 * must run between the two.
 */
package app.shape;

import T.UI;
import K.D_2;
import K.B_2;
import K.ZZ;
import L.I_2;

public class TemplateAwareWriter extends BookWriter {

    public TemplateAwareWriter(UI book, D_2 file, DebugInfo debug)
            throws Exception {
        super(book, debug);
        // A non-seekable target is wrapped in a new D_2; that wrapper is kept in createStorage so
        // close can release it.
        D_2 helperFile = (file.isSeekable() && (file instanceof D_2)) ? file
                : new D_2(file);
        outputStorage = I_2.createStorage(
                (D_2) helperFile, 18);
        createStorage = (helperFile != file) ? (D_2) helperFile : null;
    }

    @Override
    public boolean write() throws Exception {
        boolean containsMacros = super.write();
        ZZ templateStorage = null;
        if (book.templateFile != null && book.templateFile.isExist()
                && book.getWorkingFile() != null && book.getWorkingFile().isExist()) {
            D_2 templateStream = B_2.getSeekableInputStream(
                    book.getWorkingFile(), book.getExcelTemplate(true));
            try {
                templateStorage = I_2.openStorage(
                        templateStream, 16);
                // Opening and releasing Workbook checks that the stream exists; a template without
                // it throws and is reported as a bad or missing template.
                templateStorage.openStream("Workbook", 16).release();
                try {
                    // The macro flag follows the template: true when _VBA_PROJECT_CUR opens, false
                    // otherwise.
                    templateStorage.openStorage("_VBA_PROJECT_CUR", 16).release();
                    containsMacros = true;
                } catch (Exception e) {
                    containsMacros = false;
                }

                // carry every other template element over into the output storage
                String[] streams = templateStorage.getElementNames();
                for (int i = 0; i < streams.length; i++) {
                    String name = streams[i];
                    // These names, matched case-insensitively, are not copied; the Workbook stream
                    // is created fresh below.
                    if (name.equalsIgnoreCase("Book") ||
                            name.equalsIgnoreCase("Workbook") ||
                            name.equalsIgnoreCase("_SX_DB") ||
                            name.equalsIgnoreCase("_SX_DB_CUR")) {
                        continue;
                    }
                    templateStorage.moveElementTo(name, outputStorage, name, 1);
                }
            } catch (Exception e) {
                if (book.templateFile != null) {
                    throw new BookException(
                            BookException.eBadOrMissingExcelTemplate, e);
                }
            } finally {
                if (templateStorage != null) {
                    templateStorage.release();
                }
                if (templateStream != null) {
                    templateStream.release();
                }
            }
        }

        D_2 bookStream = outputStorage.createStream("Workbook", 18);
        try {
            BookStreamWriter excel5w = new BookStreamWriter(book, outputStorage, bookStream, false, false,
                    containsMacros, writeContext);
            excel5w.writeBook();
            // The result is replaced here: it is true when the stream writer reports no lost data.
            containsMacros = !excel5w.lostData();
            excel5w.releaseStream();
        } finally {
            bookStream.release();
        }

        return containsMacros;
    }

    @Override
    public void close() throws Exception {
        // Releases the output storage before the wrapper it was built on.
        outputStorage.release();
        if (createStorage != null) {
            createStorage.release();
        }
    }

    final ZZ outputStorage;

    final D_2 createStorage;

}

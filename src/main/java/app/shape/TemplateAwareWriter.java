package app.shape;

import T.UI;
import app.io.BufferedSeekableStream;
import app.io.DataStream;
import K.B_2;
import app.io.SeekableInputStream;
import app.io.SeekableStream;
import app.io.Storage;
import app.storage.StorageFactory;

public class TemplateAwareWriter extends BookWriter {

    public TemplateAwareWriter(UI book, DataStream file, DebugInfo debug)
            throws Exception {
        super(book, debug);
        DataStream helperFile = (file.isSeekable() && (file instanceof SeekableStream)) ? file
                : new BufferedSeekableStream(file);
        outputStorage = StorageFactory.createStorage(
                (SeekableStream) helperFile, 18);
        createStorage = (helperFile != file) ? (SeekableStream) helperFile : null;
    }

    @Override
    public boolean write() throws Exception {
        boolean containsMacros = super.write();
        Storage templateStorage = null;
        if (book.templateFile != null && book.templateFile.isExist()
                && book.getWorkingFile() != null && book.getWorkingFile().isExist()) {
            SeekableInputStream templateStream = B_2.getSeekableInputStream(
                    book.getWorkingFile(), book.getExcelTemplate(true));
            try {
                templateStorage = StorageFactory.openStorage(
                        templateStream, 16);
                templateStorage.openStream("Workbook", 16).release();
                try {
                    templateStorage.openStorage("_VBA_PROJECT_CUR", 16).release();
                    containsMacros = true;
                } catch (Exception e) {
                    containsMacros = false;
                }

                // carry every other template element over into the output storage
                String[] streams = templateStorage.getElementNames();
                for (int i = 0; i < streams.length; i++) {
                    String name = streams[i];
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

        DataStream bookStream = outputStorage.createStream("Workbook", 18);
        BookStreamWriter excel5w = new BookStreamWriter(book, outputStorage, bookStream, false, false,
                containsMacros, writeContext);
        excel5w.writeBook();
        containsMacros = !excel5w.lostData();
        excel5w.releaseStream();
        bookStream.release();

        return containsMacros;
    }

    @Override
    public void close() throws Exception {
        outputStorage.release();
        if (createStorage != null) {
            createStorage.release();
        }
    }

    final Storage outputStorage;

    final SeekableStream createStorage;

}

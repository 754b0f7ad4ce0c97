package T;

import app.core.ResourceException;
import app.shape.Worksheet;

/**
 * The reading of a legacy workbook stream: readers of parts of the book (the pivot tables) are
 * handed the records the sheet reader does not know, and are told when the book is read.
 */
public class HI {
    /**
     * A reader of the records of one part of the book.
     */
    public interface SubReader {
        /**
         * Reads the record of the type, the sheet being read; false when the record is not one of
         * this reader's.
         */
        boolean read(int type, Worksheet sheet) throws Exception;

        void onBookFinished() throws ResourceException;
    }

    /**
     * The stream does not hold what its records promise.
     */
    public static void throwCorruptFile() throws CI.OC {
        throw new CI.OC();
    }
}

package T;

import CI.AS;

/**
 * The record of a cell.
 */
public class DC extends AS {
    // Error codes 1 to 7 in the order that the legacy file format numbers them.
    private static final short[] excelErrors = {0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A};

    /** The error code of a legacy file's error value; 0 when the value is not an error. */
    public static short cvtFromExcelError(final short excelError) {
        for (int i = 0; i < excelErrors.length; i++)
            if (excelErrors[i] == excelError)
                return (short)(i + 1);
        return 0;
    }
}

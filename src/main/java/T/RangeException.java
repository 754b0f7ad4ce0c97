package T;

import CI.YI;

/**
 * Exception that is thrown when a requested range is not allowed.
 * For example, when a move action is not allowed because it would 
 * result in moving cells off the workbook.
 */

public class RangeException extends YI {

	/**
	 * Without a type, the exception carries no detail information.
	 */
	public RangeException() {
		super();
	}
	
	/**
	 * Constructs an exception instance with the <var>rangeExceptionEType</var> parameter
	 * as detail information.
	 *
	 * @param rangeExceptionEType the type of exception
	 */
	public RangeException( EType rangeExceptionEType ) {
		super( rangeExceptionEType );
	}
    
	/**
	 * Indicates an attempt to change the contents of a merged cell that would create a partial merge cell
	 */
	public static final EType ePartialMergedCell = new EType( GG.class, 1073741838, (short) 53 );

	/**
	 * Indicates an attempt to insert shift in a way that would move cells off the sheet
	 */
	public static final EType eInsertShiftOffWorkbook = new EType( GG.class, 1073741842, (short) 13 );

	/**
	 * Indicates an attempt to change the contents of a cell that is part of an array
	 */
	public static final EType ePartialArrayFormula = new EType( GG.class, 1073741839, (short) 49 );

	/**
	 * Indicates an attempt to paste a range that would overflow the sheet
	 */
	public static final EType ePasteOverflowsSheet = new EType( GG.class, 1073741844, (short) 28 );
	
	/**
	 * Indicates a bad extract range.
	 */
	public static final EType eBadExtractRange = new EType( GG.class, 1073741845 );

	/**
	 * Indicates that the combination of frozen rows and frozen columns cannot be
	 * selected as a freeze panes setting.
	 */
	public static final EType eFreezePanesConflict = new EType( GG.class, 1073741835 );
	
	/**
	 * Indicates an invalid object.
	 */
	public static final EType eInvalidObject = new EType( GG.class, 1073741855, (short) 37 );

}

package T;

/**
 * Exception for sheet specific features.
 */

public class SheetException extends CI.PF {

	/**
	 * Without a type, the exception carries no detail information.
	 */
	public SheetException() {
		super();
	}
	
	/**
	 * Constructs an exception instance with the <var>sheetExceptionEType</var> parameter
	 * as detail information.
	 *
	 * @param sheetExceptionEType the type of exception
	 */
	public SheetException( EType sheetExceptionEType ) {
		super( sheetExceptionEType );
	}

	/**
	 * Indicates a request for an action that needs a single column 
	 * name header or single row name header (in that order) as source. 
	 */
	public static final EType eNoSingleRowColumnSource = new EType( GG.class, 1073741861 );
	
	/**
	 * Indicates that more than one sheet is selected for an action that does not allow this.
	 */
	public static final EType eNoMultipleSheets = new EType( GG.class, 1073741840, (short) 35 );
	
	/**
	 * Indicates that one selected rectangle is required, but several are selected.
	 */
	public static final EType eOnlyOneArea = new EType( GG.class, 1073741843, (short) 14 );
	
	/**
	 * Indicates that one selected cell is required.
	 */
	public static final EType eOnlyOneCell = new EType( GG.class, 1073741850, (short) 14 );
	
	/**
	 * Indicates an action that is not allowed on the last sheet.
	 */
	public static final EType eLastSheet = new EType( GG.class, 1073741851 );
	
	/**
	 * Indicates an attempt to copy onto the source without using shift.
	 */
	public static final EType eCopyPasteOverlap = new EType( GG.class, 1073741852 );

	
	/**
	 * Indicates that two given sheets are not adjacent to each other.
	 */
	public static final EType eSheetsMustBeAdjacent = new EType( GG.class, 1073741868 );
	

	/**
	 * Indicates that the last sheet of the workbook is attempted to be deleted
	 */
	public static final EType eCannotDeleteLastSheet = new EType( GG.class, 1073741869 );

}

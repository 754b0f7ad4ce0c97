package T;

import app.shape.ErrorTypes;
import app.shape.Workbook;
import app.shape.Worksheet;
import CI.E_2;
import app.core.ResourceException;
import CI.R_2;

/**
 * Extended spreadsheet actions that operate on all selected sheets.
 *
 * @see XH
 */
public class SheetAction implements ZD {

	/**
	 * The spreadsheet controller.
	 */
	SD controller;

	/**
	 * The spreadsheet control.
	 */
	KL view;

	/**
	 * The spreadsheet view info.
	 */
	SZ bookViewInfo;
	
	/**
	 * The workbook.
	 */
	Workbook book;

	/**
	 * The current selection.
	 */
	RG selection;

	/**
	 * The current sheet.
	 */
	Worksheet sheet;

	/**
	 * The current sheet index.
	 */
	int sheetIndex;

	EK destArea = new EK();
	EK srcArea = new EK();
	EK pasteArea = new EK();

	/**
	 * Creates an action.
	 *
	 * @param controller the controller
	 */
	public SheetAction( SD controller ) {
		this.controller = controller;
		view = controller.getSSView();
	}

	/**
	 * @see XH#autoFill
	 */
	public void autoFill( int srcRow1, int srcCol1, int srcRow2, int srcCol2, int dstRow1, int dstCol1, int destKind ) throws ResourceException {
		start();
		// Each getNext() moves sheetIndex past the next selected sheet and sets sheet to it, so
		// start() must run first to reset the index to -1.
		while ( getNext() )
			sheet.autoFill( srcRow1, srcCol1, srcRow2, srcCol2, dstRow1, dstCol1, destKind );
	}

	/**
	 * @see XH#checkLocked
	 */
	public void checkLocked( GK area, short mode ) throws ResourceException {
		checkLocked( area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), mode );
	}

	/**
	 * @see XH#checkLocked
	 */
	public void checkLocked( int row1, int col1, int row2, int col2, short mode ) throws J_2, RangeException {
		// isSingleSheetSelected() calls start() itself, so the cursor is reset again below before
		// the sheets are walked.
		if ( isSingleSheetSelected() )
			// with a single sheet selected, bit 0x20 is not checked
			mode &= 0xffdf;
		
		// Only the low 12 bits count as check flags; if none is left after masking, no sheet is
		// visited.
		if ( ( mode & 0xfff ) != 0 ) {
			start();
			while ( getNext() )
				sheet.checkLocked( row1, col1, row2, col2, mode );
		}
	}

	/**
	 * @see XH#checkAllowed(int)
	 */
	public void checkAllowedSheetAction( int action ) throws J_2 {
		start();
		while ( getNext() )
			sheet.checkAllowed( action );
	}

	/**
	 * @see XH#checkLocked
	 */
	public void checkLocked( short mode ) throws J_2, RangeException {
		if ( isSingleSheetSelected() )
			// with a single sheet selected, bit 0x20 is not checked
			mode &= 0xffdf;
		
		if ( ( mode & 0xfff ) != 0 ) {
			start();
			while ( getNext() )
				for ( int i=0 ; i<selection.getAreaCount() ; i++ ) {
					final GK area = selection.getAreaConst( i );
					sheet.checkLocked( area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), mode );
				}
		}
	}

	/**
	 * @see XH#clearRange
	 */
	public void clearRange( final int row1, final int col1, final int row2, final int col2, 
	                       final boolean enabledOnly, short checkRangeMode, short ownersToNotify, boolean broadcastEvent ) throws J_2, RangeException, ResourceException {
		try {
			// Locking is checked on all selected sheets before any sheet is changed, so a locked
			// cell stops the clear before it starts.
			if ( ( checkRangeMode & 0xfff ) != 0 )
				checkLocked( row1, col1, row2, col2, checkRangeMode );
			
			// The clear runs in three passes (prepare, finish, cleanup), each over every selected
			// sheet, so no sheet is finished before all of them are prepared.
			start();
			while ( getNext() )
				sheet.prepareForClear( row1, col1, row2, col2, enabledOnly, (short) 0, ownersToNotify, broadcastEvent );
	
			start();
			while ( getNext() )
				sheet.finishClear();
	
			start();
			while ( getNext() )
				sheet.cleanupClear();
		}
		catch (Exception e) {
			start();
			while ( getNext() )
				sheet.cleanupClear();
			throw e;
		}
	}

	/**
	 * @see XH#clearRange
	 */
	public void clearRange( final GK area,
	                       final boolean enabledOnly, short checkRangeMode, short ownersToNotify, boolean broadcastEvent ) throws J_2, RangeException, ResourceException {
		clearRange( area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), enabledOnly, checkRangeMode, ownersToNotify, broadcastEvent );
	}

	/**
	 * Internal routine that calls the {@link XH#copyRange} method for the selection.
	 * The source is one row expanding down throughout the selection.
	 */
	public void copyDown() throws J_2, RangeException, ErrorTypes, ResourceException {
		start();
		// start() only sets selection here; copyRange() restarts the sheet cursor itself for each
		// area.
		for ( int i=0 ; i<selection.getAreaCount() ; i++ ) {
			srcArea.copy( selection.getAreaConst( i ) );
			// A single-row area has nothing below its first row, so it is skipped. For rows 3..7,
			// the source is row 3 and the target is rows 4..7.
			if ( srcArea.getNrRows() > 1 ) {
				destArea.copy( srcArea );
				srcArea.setRow2( srcArea.getRow1() );
				destArea.setRow1( destArea.getRow1() + 1 );
				copyRange( destArea, srcArea, (short) 15, false, (short) 7 );
			}
		}
	}

	/**
	 * @see XH#copyRange
	 */
	public void copyRange( final GK destArea, final GK srcArea, final short checkRangeMode, final boolean transformOnly, final short dragAndDropModes ) throws ResourceException {
		// True only when the low two bits equal 2, for example 6, but not 7 or 3.
		final boolean retainOldValues = ( dragAndDropModes & 3 ) == 2;
		try {
			start();
			while ( getNext() )
				sheet.prepareForCopyRange( destArea, sheet, srcArea, null, checkRangeMode, transformOnly, dragAndDropModes, false, false, false );
	
			start();
			while ( getNext() ) {
				// A pending recalculation is run on each sheet's own book before its copy is
				// finished.
				if ( retainOldValues ) {
					Workbook book = sheet.getBook();
					if ( book.isAutoRecalc() )
						book.checkRecalc();
				}
				
				sheet.finishCopyRange();
			}
	
			start();
			while ( getNext() )
				sheet.cleanupCopyRange();
		}
		catch (Exception e) {
			start();
			while ( getNext() )
				sheet.cleanupCopyRange();
			throw e;
		}
	}

	/**
	 * Internal routine that calls the {@link XH#copyRange} method for the selection.
	 * The source is one column expanding right throughout the selection.
	 */
	public void copyRight() throws ErrorTypes, ResourceException {
		start();
		for ( int i=0 ; i<selection.getAreaCount() ; i++ ) {
			srcArea.copy( selection.getAreaConst( i ) );
			// A single-column area is skipped. For columns 2..5, the source is column 2 and the
			// target is columns 3..5.
			if ( srcArea.getNrCols() > 1 ) {
				destArea.copy( srcArea );
				srcArea.setCol2( srcArea.getCol1() );
				destArea.setCol1( destArea.getCol1() + 1 );
				copyRange( destArea, srcArea, (short) 15, false, (short) 7 );
			}
		}
	}

	/**
	 * @see XH#deleteRange
	 */
	public void deleteRange( int row1, int col1, int row2, int col2, short mode ) throws ResourceException {
		int nrInsertedRows = 0, nrInsertedCols = 0;
		
		// Delete is done as a move of the cells after the deleted block back over it. Cases 4 and
		// 3 widen the range to every row or every column, then fall through.
		switch ( mode ) {
		  	case 4:
		  		row1 = 0;
		  		row2 = 1073741823;
		  	case 1:
		  		nrInsertedCols = col2 - col1 + 1;
		  		// Columns 4..6 give a width of 3; the block from column 7 to at least 32767 moves
		  		// 3 columns left.
		  		col1 = col2 + 1;
		  		col2 += nrInsertedCols;
		  		// The moved block always reaches at least the last column, 32767, so every cell to
		  		// the right of the deleted block shifts.
		  		if ( col2 < 32767 )
		  			col2 = 32767;
		  		break;
		  	case 3:
		  		col1 = 0;
		  		col2 = 32767;
		  	case 2:
		  		nrInsertedRows = row2 - row1 + 1;
		  		row1 = row2 + 1;
		  		row2 += nrInsertedRows;
		  		// The moved block always reaches at least the last row, 1073741823.
		  		if ( row2 < 1073741823 )
		  			row2 = 1073741823;
		  		break;
		}

		moveRange( row1, col1, row2, col2, -nrInsertedRows, -nrInsertedCols, false, true, 0 );
	}
	
	public void enterArrayFormula( IZ parsedExpr, int row1, int col1, int row2, int col2, R_2 initialValue ) throws ResourceException {
		checkLocked( row1, col1, row2, col2, (short) 11 );
		start();
		while ( getNext() )
			sheet.enterArrayFormula( parsedExpr, row1, col1, row2, col2, initialValue );
	}

	/**
	 * Selects the next sheet to operate on.
	 *
	 * @return <CODE>true</CODE> if a next sheet can be found, <CODE>false</CODE> otherwise.
	 */
	public boolean getNext() {
		boolean bool[] = bookViewInfo.getSheetsSelected();
		// Unselected sheets are skipped; sheetIndex stays past the end once false is returned,
		// until start() resets it.
		while ( ++sheetIndex < bool.length )
			if ( bool[ sheetIndex ] ) {
				sheet = (Worksheet) bookViewInfo.getBook().getSheet( sheetIndex );
				return true;
			}

		return false;
	}

	/**
	 * Obtains the current {@link XH}.
	 *
	 * @return the current sheet
	 */
	public DH getSheet() {
		return sheet;
	}

	/**
	 * @see XH#insertRange
	 */
	public void insertRange( int row1, int col1, int row2, int col2, short mode ) throws ResourceException {
		int nrInsertedRows = 0, nrInsertedCols = 0;

		// Bits 0x70 are removed for the switch and passed on unchanged to moveRange as the move
		// argument.
		switch ( (short) ( mode & ~0x70 ) ) {
		  	case 4:
		  		row1  = 0;
		  		row2  = 1073741823;
		  	case 1:
		  		nrInsertedCols = col2 - col1 + 1;
		  		// Inserting n columns pushes the last n columns off the sheet, so they must be
		  		// empty on every selected sheet. For n = 2, that means columns 32766..32767.
		  		if ( !isEmpty( row1, 32767 - nrInsertedCols + 1, row2, 32767 ) )
		  			throw new RangeException( RangeException.eInsertShiftOffWorkbook );
		  		checkLocked( row1, col1, row2, 32767 + 1 - nrInsertedCols, (short) 6 );
		  		// The cells that are moved end n columns before the last column, so they still fit
		  		// after the shift.
		  		col2 = 32767 - nrInsertedCols;
		  		break;
		  	case 3:
		  		col1 = 0;
		  		col2 = 32767;
		  	case 2:
		  		nrInsertedRows = row2 - row1 + 1;
		  		// The same rule for rows: the last nrInsertedRows rows must be empty on all
		  		// selected sheets.
		  		if ( !isEmpty( 1073741823 - nrInsertedRows + 1, col1, 1073741823, col2 ) )
		  			throw new RangeException( RangeException.eInsertShiftOffWorkbook );
					checkLocked( row1, col1, 1073741823 + 1 - nrInsertedRows, col2, (short) 6 );
		  		row2 = 1073741823 - nrInsertedRows;
		  		break;
		}

		// When the inserted block reaches the end of the sheet, nothing is left to shift and no
		// move is made.
		if ( ( row2 >= row1 ) && ( col2 >= col1 ) )
			moveRange( row1, col1, row2, col2, nrInsertedRows, nrInsertedCols, true, false, mode & 0x70 );
	}

	/**
	 * Checks whether an area is empty on all of the current sheets.
	 *
	 * @param row1    the first row number
	 * @param col1    the first column number
	 * @param row2    the second row number
	 * @param col2    the second column number
	 *
	 * @return <CODE>true</CODE> if the range is empty, <CODE>false</CODE> otherwise
	 */

	public boolean isEmpty( int row1, int col1, int row2, int col2 ) {
		start();
		// Returns false as soon as any selected sheet has a first cell in the range; with no
		// selected sheet it returns true.
		while ( getNext() ) {
			VI iterator = new VI( sheet, row1, col1, row2, col2 );
			if ( iterator.getFirst() )
				return false;
		}

		return true;
	}

	/**
	 * @see XH#moveRange
	 */
	public void moveRange( int row1, int col1, int row2, int col2, int deltaRow, int deltaCol, boolean recalcOnly, boolean delete, int move ) throws ResourceException {
		start();
		// start() runs before the try, so the catch can restart the cursor to clean up every
		// sheet.
		try {

			while ( getNext() )
				sheet.prepareForMove( row1, col1, row2, col2, deltaRow, deltaCol, recalcOnly, delete, true, false, move );
	
			start();
			while ( getNext() )
				sheet.finishMove();
	
			start();
			while ( getNext() )
				sheet.cleanupMove();
		}
		catch (Exception e) {
			start();
			while ( getNext() )
				sheet.cleanupMove();
			throw e;
		}
	}

	/**
	 * @see DH#setColHidden
	 */
	public void setColHidden( int col1, int col2, boolean hidden ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setColHidden( col1, col2, hidden );
	}

	/**
	 * @see DH#setColText
	 */
	public void setColText( int col, String str ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setColText( col, str );
	}

	/**
	 * @see DH#setColWidth
	 */
	public void setColWidth( int col1, int col2, int widthInMM, boolean updateHeader ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setColWidth( col1, col2, widthInMM, updateHeader );
	}
	
	/**
	 * Sets the mode that indicates whether selected sheets must be protected.
	 */
	public void setEnableProtection( boolean enabled ) {
		start();
		while ( getNext() )
			sheet.setEnableProtection( enabled );
	}

	/**
	 * @see DH#setFormula
	 */
	public void setFormula( int row, int col, boolean notify, String txt, E_2 type ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setFormula( row, col, notify, txt, type );
	}

	/**
	 * Sets the header height on all selected sheets.
	 */
	public void setHeaderHeight( int heightInMM) {
		start();
		while ( getNext() )
			sheet.setHeaderHeight( heightInMM, true );
	}

	/**
	 * Sets the header width on all selected sheets.
	 */
	public void setHeaderWidth( int widthInMM ) {
		start();
		while ( getNext() )
			sheet.setHeaderWidth( widthInMM, true );
	}

	/**
	 * @see DH#setNumber
	 */
	public void setNumber( int row, int col, double value ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setNumber( row, col, value );
	}

	/**
	 * @see DH#setRowHeight
	 */
	public void setRowHeight( int row1, int row2, int heightInMM, boolean dynamic, boolean updateHeader ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setRowHeight( row1, row2, heightInMM, dynamic, updateHeader );
	}

	/**
	 * @see DH#setRowHidden
	 */
	public void setRowHidden( int row1, int row2, boolean hidden ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setRowHidden( row1, row2, hidden );
	}

	/**
	 * @see DH#setRowText
	 */
	public void setRowText( int row, String str ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setRowText( row, str );
	}

	/**
	 * @see DH#setText
	 */
	public void setText( int row, int col, String txt ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setText( row, col, txt );
	}

	/**
	 * @see DH#setTopLeftText
	 */
	public void setTopLeftText( String str ) throws ResourceException {
		start();
		while ( getNext() )
			sheet.setTopLeftText( str );
	}

	/**
	 * Called before a new action begins.
	 */
	public void start() {
		// Every action reads the view's current book, selection and sheet again, so these fields
		// hold only the state of the latest call.
		bookViewInfo = view.getBookViewInfo();
		book   = bookViewInfo.getBook();
		selection = view.getSelection();
		sheet     = view.getSheet();
		sheetIndex  = -1;
	}	
	
	/**
	 * Determines whether the contents of the clipboard can be pasted.
	 *
	 * @return <code>true</code> if edit paste is allowed
	 */
	public boolean canEditPaste() {
		start();
		// Paste needs exactly one selected area.
		return selection.getAreaCount() == 1 && sheetCanEditPaste();
	}

	/**
	 * Determines whether the contents of the clipboard can be pasted on the current sheet.
	 *
	 * @return <code>true</code> if edit paste is allowed on the current sheet
	 */
	boolean sheetCanEditPaste() {
		start();
		return sheet.canEditPaste();
	}

	/**
	 * Determines whether the clipboard is in copy (1) or cut (2) mode.
	 */
	public boolean isCutOrCopyMode() {
		start();
        final NZ.Clipboard clipboard = ((UI)sheet.getBook()).m_cache.clipboard;
        final int mode = clipboard.getMode();
        
        // Mode 1 is copy and mode 2 is cut; any other value means nothing is held for pasting.
        return mode == 1 || mode == 2;
	}
	
	/**
	 * @see XH#cancelClipboard
	 */
	public void cancelClipboard() {
		start();
		sheet.cancelClipboard();
	}

	private TK createSheetEdit( KL _view, String undoRedoName ) {
		// Returns null when the controller does not want undoable edits.
		return ( controller.wantsUndoableEdit() )? TK.getSheetEdit( _view, undoRedoName ) : null; 
	}

	private TK createGlobalEdit( KL _view, String undoRedoName ) {
		return ( controller.wantsUndoableEdit() )? TK.getGlobalEdit( _view, undoRedoName ) : null; 
	}

	/**
	 * @see RG#getArea
	 * @see XH#editPaste
	 */
	public void editPaste( boolean checkRange ) throws J_2, RangeException, ErrorTypes, SheetException, ResourceException {
		// Unlike most actions here, paste acts only on the view's current sheet, not on all
		// selected sheets.
		start();
		if ( selection.getAreaCount() != 1 )
			throw new SheetException( SheetException.eOnlyOneArea );
		
		final UI book = (UI) sheet.getBook();
		final String undoRedoName = GG.getResources( book.getGroup() ).getString( 1073741932 );
		
		final NZ.Clipboard clipboard = book.m_cache.clipboard;

		final boolean cutMode = clipboard.getMode() == 2;
		// A cut from another book gets its own sheet edit on the source view, linked below as the
		// secondary undo.
		TK secondaryUndo = ( cutMode && clipboard.getSheet().getBook() != sheet.getBook() )? createSheetEdit( clipboard.I(), undoRedoName ) : null;
		// The clipboard's view link is cleared after it is read above.
		clipboard.I( null );

		// A cut within the same book touches two places in one book, so a global edit is used. A
		// copy, or a cut from another book, uses a sheet edit.
		TK undoable = ( cutMode && secondaryUndo == null && clipboard.getSheet().getBook() == sheet.getBook() )? createGlobalEdit( controller.getSSView(), undoRedoName ) : createSheetEdit( controller.getSSView(), undoRedoName );
		if ( undoable != null )
			undoable.setSecondaryUndo( secondaryUndo );
		
		final EK range = pasteArea;
		selection.getArea( 0, range );
		// The sheet may resize the paste target; the selection is then updated to match.
		if ( sheet.adjustPasteRange( range ) ) // range can be modified by the sheet
			selection.setSelection( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() );
		sheet.editPaste( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), checkRange );
		controller.fireUndoableEdit( undoable ); // can be null
	}

	/**
	 * Determines whether at most one sheet is selected.
	 */
	boolean isSingleSheetSelected() {
		start();
		// Counting stops at the second selected sheet; zero selected sheets also counts as single.
		int switchedOn = 0;
		final boolean[] selectedSheets = bookViewInfo.getSheetsSelected();
		for ( int i=0 ; i<selectedSheets.length ; ++i )
			if ( selectedSheets[ i ] && ++switchedOn > 1 )
				return false;
		return true;
	}

}

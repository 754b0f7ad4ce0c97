package T;

import app.shape.Worksheet;
import app.core.ResourceException;

/**
 * Handler for the double click event. It determines whether a double click
 * is caused by a click on a row or column header. In that case a dialog box
 * asks for the new row/column/top left header text.
 * Otherwise, if in-cell editing is allowed, the event is forwarded to the controller.
 */
class DoubleClickHandler extends HA {

	/**
	 * Handles the double click of a row or column header.
	 *
	 * @return <CODE>true</CODE>
	 */
	@Override
	public boolean dblClk() {
		HK cell = new HK( -1, -1 );
		final KL view = (KL) getView();
		final SD controller = (SD) view.getController();
		final DK viewInfo = (DK) view.getSheetViewInfo();
		
	    final int x = getX(), y = getY();
	    // A negative pane means the click hit no pane, and the event is still reported as handled.
	    final int pane = view.getPane( x, y );
	    if ( pane >= 0 ) {
	        final XA painter = view.getPainter( pane, 127 );
	        final Worksheet sheet = view.getSheet();
	        
	        // This fills cell with the row and column under the click; -1 stays where no row or
	        // column was hit.
	        painter.I( x, y, cell, false, false );

	        final boolean topLeftHeader = ( x <= painter.m_colList.A && y <= painter.m_rowList.A );
	        final boolean colHit = x >= painter.m_colList.O && x < painter.m_colList.P;
	        final boolean rowHit = y >= painter.m_rowList.O && y < painter.m_rowList.P;

			if ( topLeftHeader )
                view.setActivePane( pane );
			
            // Action 16 is checked for a row header and 8 for a column header.
            if ( viewInfo.isAllowEditHeaders() && (colHit|rowHit) && topLeftHeader ) {
                if ( !sheet.isAllowed( rowHit ? 16 : 8 ) )
                    view.showError( new J_2( J_2.eSheetIsProtected ) );
                else
					try {
                        final GG r = GG.getResources( view.getGroup(), view.getAdapter().getUILocale() );
						String s = view.getAdapter().editText( 
                            r.getString( 1073741886 ),
                            ( cell.getCol() <= -1 )? ( ( cell.getRow() <= -1 )? sheet.getTopLeftText() :
								                      sheet.getRowText( cell.getRow() ) ) : 
                                                     sheet.getColText( cell.getCol() ),
                            4, 50, -1, -1 );
						if ( s != null ) {
							// An empty entry clears the header text; null from the dialog means it
							// was cancelled, and nothing changes.
							if ( s.length() == 0 )
								s = null;
	
                            SheetAction action = controller.getAction();
                            if ( cell.getCol() > -1 )
                                action.setColText( cell.getCol(), s );
                            else
                            if ( cell.getRow() > -1 )
                                action.setRowText( cell.getRow(), s );
                            else
                                action.setTopLeftText( s );
						}
					}
                    catch (ResourceException e) {
                        view.showError( e );
                    }
            } else
            if ( viewInfo.checkAllowInCellEditing() && topLeftHeader && !colHit && !rowHit )
                // no header has been hit - forward the event
                controller.startCellEdit( false, true, false, 0, null );
		}
	    
		return true;
	}
	
	/**
	 * Handles the up action of the left mouse button.
	 *
	 * @return <CODE>true</CODE> unless an error occurred
	 */
	@Override
	public boolean up() {
		try {
			( (SD) A ).applyPendingRange( true );
			// Let go on the cell pressed (the active one) that holds a link: the controller's
			// listeners get its address and the keys held, as AWT's modifier masks.
			final HK cell = new HK();
			final KL view = getView();
			if ( cellAt( cell, false ) && cell.getRow() == view.getActiveRow() && cell.getCol() == view.getActiveCol()
					&& view.getSheet().isHyperlink( cell.getRow(), cell.getCol() ) )
				( (SD) A ).hyperlinkClicked( view.getSheet().getHyperlinkText( cell.getRow(), cell.getCol() ),
						( A.isShiftDown() ? java.awt.event.InputEvent.SHIFT_DOWN_MASK : 0 )
						| ( A.isControlDown() ? java.awt.event.InputEvent.CTRL_DOWN_MASK : 0 )
						| ( A.isAltDown() ? java.awt.event.InputEvent.ALT_DOWN_MASK : 0 ) );
		} catch ( OutOfMemoryError e ) {
					getView().showError( new ResourceException( (short) 3 ) );
					return false;
		} catch ( ResourceException e ) {
					getView().showError( e );
					return false;
		}
		
		return true;
	}

	DoubleClickHandler( SD controller, boolean movable ) {
		this( controller, (short) 0, movable );
	}

	DoubleClickHandler( SD controller, short state, boolean movable ) {
		super( controller, state, movable );
	}
}

package T;

import CI.KB;
import CI.R_2;
import CI.SI;
import CI.X_2;

import P.PI;

/**
 * Optimized class that saves the intrinsic contents of a cell.
 * Transient contents are not included.
 * 
 * @see DC
 */
class CellSnapshot extends CI.AS {
	
	/**
	 * The cell format.
	 */
	AS format;
	
	boolean formula;
	
	boolean matrix;
	
	boolean shared;
	
	/**
	 * The area of a matrix formula.
	 */
	EK area;
	
	/**
	 * The text runs.
	 */
	PI textRuns;
	
	boolean hyperlinkFollowed;
	
	CellSnapshot() {}

	/* @see AS#newInstance(SI)
	 */
	public KB newInstance( SI reader ) {
		// Snapshots are made only by copy(DC) or set(); reading from a reader is not supported.
		throw new UnsupportedOperationException();
	}

	/* @see AS#copy(X_2, SI)
	 */
	public void copy( X_2 original, SI reader ) {
		throw new UnsupportedOperationException();
	}

	/* @see AS#copy(DC)
	 */
	public void copy( DC n ) {
		// Only the format reference and text runs are taken, not deep copies, so changes made
		// later through them are seen here.
		super.copy( (DC) n );
		format = (AS) n.m_format;
		textRuns = n.getTextRuns();
		hyperlinkFollowed = n.isHyperlinkFollowed();
	}

	/**
	 * Sets the value and takes the format and hyperlink state of the given cell.
	 * Text runs are not kept.
	 *
	 * @param n     the cell that will partly be copied
	 * @param value the value
	 */
	public void set( DC n, R_2 value ) {
		setValue( value );
		format = (AS) n.m_format;
		// The new value may not match the old runs, so the runs are dropped.
		textRuns = null;
		hyperlinkFollowed = n.isHyperlinkFollowed();
	}

	public final boolean isFormula() {
		return formula;
	}

	public final boolean isMatrix() {
		return matrix;
	}

	public final void clear() {
    	// hyperlinkFollowed and the formula, matrix and shared flags are left as they are.
    	super.clear();
    	format    = null;
    	area = null;
    	textRuns   = null;
	}
}

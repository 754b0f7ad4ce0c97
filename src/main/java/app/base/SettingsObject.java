/*
 * Holds a sheet's print settings. init fills in locale-dependent defaults without calling
 * modified(). copy takes every field from another SettingsObject, which must be of this class,
 * since the argument is cast. Each setter stores its value as given and then calls modified(). The
 * paper dimensions are kept in twips: they are derived from the paper code through the table, or
 * set directly for a custom size.
 */
package app.base;

import CI.E_2;
import CI.JD;
import CI.SI;
import CI.X_2;

/**
 * The page settings of a printout: margins (in inches), paper, scale or fit to pages, centring,
 * orientation, page order, colour, copies and page numbering. Every setter reports the change
 * through modified().
 */
public abstract class SettingsObject extends JD implements N.ZI_2
{
	// width and height in twips of the paper sizes by code: Letter, Legal, Executive, A3, A4, A5
	private static final int[][] paperSizes = {
			{1, 12240, 15840}, {5, 12240, 20160}, {7, 10440, 15120},
			{8, 16838, 23811}, {9, 11906, 16838}, {11, 8391, 11906}
	};

	/**
	 * Margins are in inches, as given to the setters.
	 */
	private double leftMargin;
	private double rightMargin;
	private double topMargin;
	private double bottomMargin;
	private double headerMargin;
	private double footerMargin;
	/**
	 * The paper code: 0 means a custom size, and any code not in the table leaves width and height
	 * at 0.
	 */
	private short paperSize;
	private int paperWidth;
	private int paperHeight;
	/**
	 * A percentage, 100 by default.
	 */
	private int scale;
	/**
	 * Page counts across and down, both 1 by default.
	 */
	private int fitWidth;
	private int fitHeight;
	private boolean fitToPage;
	private boolean hCenter;
	private boolean vCenter;
	private boolean landscape;
	private boolean leftToRight;
	private boolean noColor;
	/**
	 * The number of copies to print, 1 by default.
	 */
	private int numCopies;
	private int startPageNumber;
	private boolean autoPageNumbering;

	public abstract void modified();

	/**
	 * The defaults: 0.75 inch left and right, 1 inch top and bottom, 0.5 inch header and footer,
	 * A4 paper where the locale is metric and Letter elsewhere, 100 %, portrait, pages numbered
	 * from 1.
	 */
	public void init(E_2 bli)
	{
		leftMargin = rightMargin = 0.75;
		topMargin = bottomMargin = 1.0;
		headerMargin = footerMargin = 0.5;
		// The Impl method is used so that init sets the code and dimensions without triggering
		// modified(); code 9 gives 11906 by 16838 twips and code 1 gives 12240 by 15840.
		setPaperSizeImpl(bli.m_bMetric ? (short)9 : (short)1);
		scale = 100;
		fitWidth = fitHeight = 1;
		fitToPage = false;
		hCenter = vCenter = false;
		landscape = false;
		leftToRight = false;
		noColor = false;
		numCopies = 1;
		startPageNumber = 1;
		autoPageNumbering = true;
	}

	public void copy(X_2 object, SI si)
	{
		// Throws ClassCastException if the object is not a SettingsObject. Every field is copied,
		// including the derived paper dimensions, so no table lookup is repeated.
		SettingsObject src = (SettingsObject)object;
		leftMargin = src.leftMargin;
		rightMargin = src.rightMargin;
		topMargin = src.topMargin;
		bottomMargin = src.bottomMargin;
		headerMargin = src.headerMargin;
		footerMargin = src.footerMargin;
		paperSize = src.paperSize;
		paperWidth = src.paperWidth;
		paperHeight = src.paperHeight;
		scale = src.scale;
		fitWidth = src.fitWidth;
		fitHeight = src.fitHeight;
		fitToPage = src.fitToPage;
		hCenter = src.hCenter;
		vCenter = src.vCenter;
		landscape = src.landscape;
		leftToRight = src.leftToRight;
		noColor = src.noColor;
		numCopies = src.numCopies;
		startPageNumber = src.startPageNumber;
		autoPageNumbering = src.autoPageNumbering;
	}

	public double getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(double margin)
	{
		leftMargin = margin;
		modified();
	}

	public double getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(double margin)
	{
		rightMargin = margin;
		modified();
	}

	public double getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin(double margin)
	{
		topMargin = margin;
		modified();
	}

	public double getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(double margin)
	{
		bottomMargin = margin;
		modified();
	}

	public double getHeaderMargin()
	{
		return headerMargin;
	}

	public void setHeaderMargin(double margin)
	{
		headerMargin = margin;
		modified();
	}

	public double getFooterMargin()
	{
		return footerMargin;
	}

	public void setFooterMargin(double margin)
	{
		footerMargin = margin;
		modified();
	}

	public short getPaperSize()
	{
		return paperSize;
	}

	/**
	 * Takes a paper size code; width and height follow from the code where it is a known one
	 * and are 0 otherwise.
	 */
	public void setPaperSize(short code)
	{
		setPaperSizeImpl(code);
		modified();
	}

	/**
	 * A paper of its own size, in twips; its code is 0.
	 */
	public void setPaperSize(int width, int height)
	{
		// The code is 0 so that getPaperSize reports a custom size; the width and height are kept
		// exactly as given.
		paperSize = 0;
		paperWidth = width;
		paperHeight = height;
		modified();
	}

	private void setPaperSizeImpl(short code)
	{
		paperSize = code;
		// The dimensions are cleared first, so an unknown code such as 3 leaves 0 by 0. A known
		// code is matched by scanning the table; at 1440 twips per inch, code 1 gives 12240 / 1440
		// = 8.5 inches by 11.
		paperWidth = paperHeight = 0;
		for(int i = 0; i < paperSizes.length; i++)
		{
			// The codes in the table are distinct, so at most one row matches even though the loop
			// does not stop early.
			if(paperSizes[i][0] == code)
			{
				paperWidth = paperSizes[i][1];
				paperHeight = paperSizes[i][2];
			}
		}
	}

	public int getPaperWidth()
	{
		return paperWidth;
	}

	public int getPaperHeight()
	{
		return paperHeight;
	}

	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
		modified();
	}

	public int getFitWidth()
	{
		return fitWidth;
	}

	public void setFitWidth(int pages)
	{
		fitWidth = pages;
		modified();
	}

	public int getFitHeight()
	{
		return fitHeight;
	}

	public void setFitHeight(int pages)
	{
		fitHeight = pages;
		modified();
	}

	public boolean isFitToPage()
	{
		return fitToPage;
	}

	public void setFitToPage(boolean fit)
	{
		fitToPage = fit;
		modified();
	}

	public boolean isHCenter()
	{
		return hCenter;
	}

	public void setHCenter(boolean center)
	{
		hCenter = center;
		modified();
	}

	public boolean isVCenter()
	{
		return vCenter;
	}

	public void setVCenter(boolean center)
	{
		vCenter = center;
		modified();
	}

	public boolean isLandscape()
	{
		return landscape;
	}

	public void setLandscape(boolean landscape)
	{
		this.landscape = landscape;
		modified();
	}

	public boolean isLeftToRight()
	{
		return leftToRight;
	}

	public void setLeftToRight(boolean leftToRight)
	{
		this.leftToRight = leftToRight;
		modified();
	}

	public boolean isNoColor()
	{
		return noColor;
	}

	public void setNoColor(boolean noColor)
	{
		this.noColor = noColor;
		modified();
	}

	public int getNumCopies()
	{
		return numCopies;
	}

	public void setNumCopies(int copies)
	{
		numCopies = copies;
		modified();
	}

	public int getStartPageNumber()
	{
		return startPageNumber;
	}

	public void setStartPageNumber(int number)
	{
		startPageNumber = number;
		modified();
	}

	public boolean isAutoPageNumbering()
	{
		return autoPageNumbering;
	}

	public void setAutoPageNumbering(boolean auto)
	{
		autoPageNumbering = auto;
		modified();
	}
}

/*
 * Keeps a worksheet's print settings: grid-line and heading flags, header and footer, row and
 * column breaks, scale and first page number. Header and footer are stored whole and also split by
 * append into left, center and right sections, which formatSections joins back with &L, &C and &R.
 * setHeader and setFooter also mark the book modified; the Impl variants only store.
 */
package app.shape;

import T.PA;
import T.GG;
import CI.E_2;
import CI.SI;
import CI.X_2;
import CI.KB;
import app.base.SettingsObject;

public class PageSetup extends SettingsObject implements PrintSettings
{

	/**
	 * Takes only the sheet, as the destination copy of the source's sheet from getDstCopy(ed); no
	 * settings are copied here.
	 */
	protected PageSetup(PageSetup pagesetup, SI ed)
	{
		sheet = (Worksheet)pagesetup.sheet.getDstCopy(ed);
	}

	PageSetup(Worksheet xh)
	{
		sheet = xh;
	}

	public void clear()
	{
		footer = null;
		header = null;
		footerParts = null;
		headerParts = null;
		rowBreaks.clear();
		colBreaks.clear();
	}

	public PA getColBreaks()
	{
		return colBreaks;
	}

	public String getFooter()
	{
		return footer;
	}

	public String getHeader()
	{
		return header;
	}

	public PA getRowBreaks()
	{
		return rowBreaks;
	}

	public boolean isShowColHeading()
	{
		return showColHeadings;
	}

	/**
	 * Returns the column-heading flag whatever i is, just as isShowRowHeading(int) ignores its
	 * argument.
	 */
	public boolean isShowColHeading(int i)
	{
		return showColHeadings;
	}

	public boolean isShowGridLines()
	{
		return showGridLines;
	}

	public boolean isShowRowHeading(int i)
	{
		return showRowHeadings;
	}

	public void setShowGridLines(boolean flag)
	{
		showGridLines = flag;
	}

	public void setShowRowHeading(boolean flag)
	{
		showRowHeadings = flag;
	}

	public KB newInstance(SI ed)
	{
		return new PageSetup(this, ed);
	}

	public void copy(X_2 object, SI ed)
	{
		PageSetup pagesetup = (PageSetup)object;
		showGridLines = pagesetup.showGridLines;
		showRowHeadings = pagesetup.showRowHeadings;
		showColHeadings = pagesetup.showColHeadings;
		// Going through the Impl setters rebuilds the section arrays without marking the book
		// modified.
		setHeaderImpl(pagesetup.header);
		setFooterImpl(pagesetup.footer);
		firstPageNumber = pagesetup.firstPageNumber;
		scale = pagesetup.scale;
		rowBreaks.copy(pagesetup.rowBreaks);
		colBreaks.copy(pagesetup.colBreaks);
		super.copy(object, ed);
	}

	public void init(E_2 bli)
	{
		super.init(bli);
		clear();
		showColHeadings = false;
		showRowHeadings = false;
		showGridLines = false;
		// The default header and footer are resource strings for the UI locale in bli; -1 for
		// scale and firstPageNumber matches their initial field values.
		GG gg = GG.getResources(sheet.getBook().getGroup(), bli.m_lcidUI);
		setHeaderImpl(gg.getString(1073741912));
		setFooterImpl(gg.getString(1073741913));
		scale = -1;
		firstPageNumber = -1;
	}

	public void modified()
	{
		markModified(false);
	}

	/**
	 * modified() passes false, so the book gets modified(true) and no notice. Passing true gives
	 * modified(false) plus notifyChanged. Nothing happens without a sheet.
	 */
	void markModified(boolean flag)
	{
		if(sheet != null)
		{
			Worksheet xh = sheet;
			xh.m_book.modified(!flag);
			if(flag)
				xh.notifyChanged(false, false, false);
		}
	}

	void setShowHeadings(boolean flag, boolean flag1)
	{
		showRowHeadings = flag;
		showColHeadings = flag1;
	}

	public boolean isShowRowHeading()
	{
		return showRowHeadings;
	}

	public boolean isShowRowHeadings()
	{
		return showRowHeadings;
	}

	public void setShowRowHeadings(boolean flag)
	{
		showRowHeadings = flag;
	}

	public boolean isShowColHeadings()
	{
		return showColHeadings;
	}

	public void setShowColHeadings(boolean flag)
	{
		showColHeadings = flag;
	}

	public void setFooter(String s)
	{
		setFooterImpl(s);
		modified();
	}

	public void setFooterImpl(String s)
	{
		footer = s;
		setFullFooterString(s);
	}

	public void setHeader(String s)
	{
		setHeaderImpl(s);
		modified();
	}

	public void setHeaderImpl(String s)
	{
		header = s;
		setFullHeaderString(s);
	}

	public String getFullFooterString()
	{
		return formatSections(footerParts);
	}

	public void setFullFooterString(String s)
	{
		footerParts = append(s);
	}

	public String getFullHeaderString()
	{
		return formatSections(headerParts);
	}

	public void setFullHeaderString(String s)
	{
		headerParts = append(s);
	}

	private String formatSections(String as[])
	{
		if(as == null)
			return "";
		String s = "";
		// Null or empty sections are skipped, so {"A", "", "C"} gives "&LA&RC".
		if(as[0] != null && as[0].length() > 0)
			s = s + "&L" + as[0];
		if(as[1] != null && as[1].length() > 0)
			s = s + "&C" + as[1];
		if(as[2] != null && as[2].length() > 0)
			s = s + "&R" + as[2];
		return s;
	}

	// splits a header/footer string into its left, center and right sections
	private String[] append(String s)
	{
		String as[] = {
				"", "", ""
		};
		// no text (a resource without a string) gives three empty sections
		int i = s == null ? 0 : s.length();
		if(i == 0)
			return as;
		// Example: "&Lleft&Cmid&Rright" has its codes at 0, 6 and 11 and splits into "left", "mid"
		// and "right"; text without codes, such as "Page", becomes the center section.
		int j = s.indexOf("&L");
		int k = s.indexOf("&C");
		int l = s.indexOf("&R");
		if(j == k && k == l && l == -1)
		{
			as[1] = s;
			return as;
		}
		if(j >= 0)
		{
			int i1 = i;
			// The left section ends at a later &C, else at a later &R, else at the end of the
			// string.
			if(k > j)
				i1 = k;
			else
			if(l > j)
				i1 = l;
			as[0] = s.substring(j + 2, i1);
		}
		if(k >= 0)
		{
			int j1 = i;
			if(l > k)
				j1 = l;
			as[1] = s.substring(k + 2, j1);
			// Text before &C with no &L becomes the left section, so "x&Cy" gives "x" and "y".
			if(k > 0 && j < 0)
				as[0] = s.substring(0, k);
		}
		if(l >= 0)
		{
			as[2] = s.substring(l + 2, i);
			// Text before an &R that has no &L or &C becomes the center section, so "x&Ry" gives
			// center "x" and right "y".
			if(l > 0 && k < 0 && j < 0)
				as[1] = s.substring(0, l);
		}
		return as;
	}

	final PA rowBreaks = new PA(this);
	final PA colBreaks = new PA(this);
	boolean showGridLines;
	boolean showRowHeadings;
	boolean showColHeadings;
	String header;
	String footer;
	private int firstPageNumber = -1;
	private int scale = -1;
	final Worksheet sheet;
	private static String footerCodes[] = {
			"LF", "CF", "RF"
	};
	private static String headerCodes[] = {
			"LH", "CH", "RH"
	};
	protected String footerParts[];
	protected String headerParts[];

}

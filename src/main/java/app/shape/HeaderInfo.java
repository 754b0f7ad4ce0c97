package app.shape;

import CI.JD;
import CI.KB;
import CI.SI;
import CI.X_2;
import T.AS;
import T.ED;

/**
 * The settings of all rows, or all columns, of a sheet, kept as runs of alike entries from 0 to
 * the last index. Row sizes are in twips, column sizes in 1/256 of the width of a '0'; hidden
 * entries take no room. The position methods turn an index and an offset into a position from
 * the sheet's top or left edge and back; the offset is in 1/256 of a row's height or 1/1024 of a
 * column's width.
 */
public class HeaderInfo extends JD
{
	public int defaultSize;
	public boolean defaultSizeAuto;
	// The rows' name for defaultSizeAuto: the default height follows the default font.
	public boolean defaultHeightAutomatic;
	public boolean summaryBeforeDetail;
	// The result of calcRCFromLPosPixels and calcRCFromLPosTwips.
	public int index;
	public int offset;
	// The run that moveFirst and moveNext are at.
	public RowColInfo current;

	private final Worksheet sheet;
	private final boolean columns;
	private int maxIndex;
	private int headerSize;
	private RowColInfo head;
	private RowColInfo lastFound;

	public HeaderInfo(Worksheet sheet, boolean columns)
	{
		this.sheet = sheet;
		this.columns = columns;
		maxIndex = columns ? 32767 : 1073741823;
		summaryBeforeDetail = false;
		clear();
	}

	// RUNS

	public RowColInfo getFirstInfo()
	{
		return head;
	}

	/** The run that holds the entry. */
	public RowColInfo getInfo(int i)
	{
		RowColInfo run = lastFound != null && lastFound.first <= i ? lastFound : head;
		while (run.last < i && run.next != null)
			run = run.next;
		lastFound = run;
		return run;
	}

	public void moveFirst()
	{
		current = head;
	}

	public boolean moveNext()
	{
		current = current.next;
		return current != null;
	}

	private RowColInfo newDefaultRun(int first, int last)
	{
		RowColInfo run = new RowColInfo(this, first, last);
		run.format = sheet.m_book.getDefaultFormat();
		return run;
	}

	// Makes a run start at i and returns it.
	private RowColInfo split(int i)
	{
		RowColInfo run = getInfo(i);
		if (run.first == i)
			return run;
		RowColInfo tail = new RowColInfo(this, run, i, run.last);
		tail.next = run.next;
		run.next = tail;
		run.last = i - 1;
		return tail;
	}

	// Makes the entries first to last runs of their own and returns the first of them.
	private RowColInfo range(int first, int last)
	{
		if (last < maxIndex)
			split(last + 1);
		return split(first);
	}

	// Joins neighbouring runs that are alike.
	public void merge()
	{
		for (RowColInfo run = head; run.next != null;)
		{
			if (run.sameSettings(run.next))
			{
				run.last = run.next.last;
				run.next = run.next.next;
			}
			else
				run = run.next;
		}
		lastFound = null;
	}

	// SETTINGS

	/** The size limits of the entries and the default sizes; every entry goes back to them. */
	public void setDefaults(int maxIndex, int defaultSize, int headerSize, boolean automatic)
	{
		this.maxIndex = maxIndex;
		this.defaultSize = defaultSize;
		this.headerSize = headerSize;
		defaultSizeAuto = automatic;
		defaultHeightAutomatic = automatic;
		clear();
	}

	/** Every entry back to the defaults. */
	public void clear()
	{
		head = newDefaultRun(0, maxIndex);
		lastFound = null;
		current = null;
	}

	public void reset(int i)
	{
		RowColInfo run = range(i, i);
		RowColInfo fresh = newDefaultRun(i, i);
		run.size = fresh.size;
		run.defaultSized = true;
		run.heightAutomatic = false;
		run.format = fresh.format;
		run.hidden = false;
		run.collapsed = false;
		run.outlineLevel = 0;
		merge();
	}

	public int getDefaultSize()
	{
		return defaultSize;
	}

	public int getDefaultHeight()
	{
		return defaultSize;
	}

	public void setDefaultSize(int size, boolean automatic)
	{
		defaultSize = size;
		defaultSizeAuto = automatic;
		defaultHeightAutomatic = automatic;
	}

	/** The size of the row or column headings. */
	public int getHeaderSize()
	{
		return headerSize;
	}

	public void setHeaderSize(int size)
	{
		headerSize = size;
	}

	public int getSize(int i)
	{
		return getInfo(i).getSize();
	}

	/**
	 * automatic tells that the size fits the contents; keepLayout is the caller's own flag. A size
	 * of -1 keeps the sizes and sets only automatic.
	 */
	public void setSize(int first, int last, int size, boolean automatic, boolean keepLayout)
	{
		for (RowColInfo run = range(first, last); run != null && run.first <= last; run = run.next)
		{
			if (size >= 0)
			{
				run.size = size;
				run.defaultSized = false;
			}
			run.heightAutomatic = automatic;
		}
		merge();
	}

	public void setHidden(int first, int last, boolean hidden)
	{
		for (RowColInfo run = range(first, last); run != null && run.first <= last; run = run.next)
			run.hidden = hidden;
		merge();
	}

	public void setFormat(int first, int last, AS format)
	{
		for (RowColInfo run = range(first, last); run != null && run.first <= last; run = run.next)
			run.format = format;
		merge();
	}

	/** All settings of the entries at once, as a file gives them. */
	public void setInfo(int first, int last, boolean automatic, boolean defaultSized, int size, AS format, int outlineLevel,
						boolean collapsed, boolean hidden)
	{
		for (RowColInfo run = range(first, last); run != null && run.first <= last; run = run.next)
		{
			run.heightAutomatic = automatic;
			run.defaultSized = defaultSized;
			run.size = size;
			run.format = format;
			run.outlineLevel = outlineLevel;
			run.collapsed = collapsed;
			run.hidden = hidden;
		}
		merge();
	}

	// OUTLINE

	public int getOutlineLevel(int i)
	{
		return getInfo(i).outlineLevel;
	}

	/**
	 * 0 for an entry outside any outline, 1 for an entry of a group, 2 for the summary entry of a
	 * group: the entry next to it, after it or before it as summaryBeforeDetail says, whose level
	 * is lower.
	 */
	public short getOutlineType(int i)
	{
		int level = getOutlineLevel(i);
		int detail = summaryBeforeDetail ? i + 1 : i - 1;
		if (detail >= 0 && detail <= maxIndex && getOutlineLevel(detail) > level)
			return 2;
		return (short)(level > 0 ? 1 : 0);
	}

	public void setOutlineLevel(int first, int last, int level, boolean collapsed)
	{
		for (RowColInfo run = range(first, last); run != null && run.first <= last; run = run.next)
		{
			run.outlineLevel = level;
			run.collapsed = collapsed;
		}
		merge();
	}

	public void setCollapsed(int i, boolean collapsed)
	{
		range(i, i).collapsed = collapsed;
		merge();
	}

	public void setSummaryBeforeDetail(boolean before)
	{
		summaryBeforeDetail = before;
	}

	// COPY AND MOVE

	/** Takes all settings of the other one. */
	public void copyFrom(HeaderInfo other)
	{
		copyFrom(other, null);
	}

	private void copyFrom(HeaderInfo other, SI si)
	{
		defaultSize = other.defaultSize;
		defaultSizeAuto = other.defaultSizeAuto;
		defaultHeightAutomatic = other.defaultHeightAutomatic;
		summaryBeforeDetail = other.summaryBeforeDetail;
		maxIndex = other.maxIndex;
		headerSize = other.headerSize;
		RowColInfo last = null;
		for (RowColInfo run = other.head; run != null; run = run.next)
		{
			RowColInfo copy = new RowColInfo(this, run, run.first, run.last);
			copy.format = copyFormat(run.format, si);
			if (last == null)
				head = copy;
			else
				last.next = copy;
			last = copy;
		}
		lastFound = null;
		current = null;
	}

	private static AS copyFormat(AS format, SI si)
	{
		return format == null || si == null ? format : (AS)format.getDstCopy(si);
	}

	/**
	 * Gives the dstCount entries from dstFirst the settings of the srcCount entries from srcFirst
	 * of source, repeating them when there are fewer. Formats go to their copies in the context.
	 * copyFormatNow is the caller's own flag.
	 */
	public void copyFrom(int dstFirst, int dstCount, int srcFirst, int srcCount, HeaderInfo source, boolean copyFormatNow, ED si)
	{
		if (source == this && dstFirst == srcFirst && dstCount == srcCount)
			return;
		// The source entries are read before any is written, as the two may overlap.
		java.util.ArrayList pieces = source.snapshot(srcFirst, srcCount);
		for (int start = 0; start < dstCount; start += srcCount)
		{
			for (int i = 0; i < pieces.size(); i++)
			{
				RowColInfo piece = (RowColInfo)pieces.get(i);
				int first = dstFirst + start + piece.first - srcFirst;
				int last = Math.min(dstFirst + start + piece.last - srcFirst, dstFirst + dstCount - 1);
				if (first > last)
					break;
				copySettings(piece, first, last, si);
			}
		}
		merge();
	}

	// Copies of the runs over the entries first to first + count - 1, cut to them.
	private java.util.ArrayList snapshot(int first, int count)
	{
		java.util.ArrayList pieces = new java.util.ArrayList();
		int last = first + count - 1;
		for (RowColInfo run = getInfo(first); run != null && run.first <= last; run = run.next)
			pieces.add(new RowColInfo(this, run, Math.max(run.first, first), Math.min(run.last, last)));
		return pieces;
	}

	private void copySettings(RowColInfo from, int first, int last, SI si)
	{
		for (RowColInfo run = range(first, last); run != null && run.first <= last; run = run.next)
		{
			run.size = from.size;
			run.defaultSized = from.defaultSized;
			run.heightAutomatic = from.heightAutomatic;
			run.format = copyFormat(from.format, si);
			run.hidden = from.hidden;
			run.collapsed = from.collapsed;
			run.outlineLevel = from.outlineLevel;
		}
	}

	/**
	 * Moves the settings of count entries from src to dst, as when whole rows or columns move.
	 * The entries the move leaves go back to the defaults.
	 */
	public void moveEntries(int dst, int src, int count)
	{
		if (dst == src || count <= 0)
			return;
		java.util.ArrayList pieces = snapshot(src, count);
		int srcLast = src + count - 1;
		int dstLast = Math.min(dst + count - 1, maxIndex);
		for (int i = src; i <= srcLast && i <= maxIndex; i++)
		{
			if (i >= dst && i <= dstLast)
			{
				i = dstLast;
				continue;
			}
			int end = i < dst ? Math.min(srcLast, dst - 1) : srcLast;
			RowColInfo fresh = newDefaultRun(i, end);
			copySettings(fresh, i, end, null);
			i = end;
		}
		for (int i = 0; i < pieces.size(); i++)
		{
			RowColInfo piece = (RowColInfo)pieces.get(i);
			int first = piece.first - src + dst;
			int last = Math.min(piece.last - src + dst, maxIndex);
			if (first <= last)
				copySettings(piece, first, last, null);
		}
		merge();
	}

	// POSITIONS

	private double pixels(RowColInfo run)
	{
		double size = run.getSize();
		return columns ? size * sheet.colUnit / 256.0 : size * sheet.dpi / 1440.0;
	}

	private double twips(RowColInfo run)
	{
		double size = run.getSize();
		return columns ? size * sheet.colUnit / 256.0 * 1440.0 / sheet.dpi : size;
	}

	private int offsetUnits()
	{
		return columns ? 1024 : 256;
	}

	public long getLPosPixels(int i, short offset)
	{
		return getLPos(i, offset, true);
	}

	public long getLPosTwips(int i, short offset)
	{
		return getLPos(i, offset, false);
	}

	private long getLPos(int i, short offset, boolean inPixels)
	{
		double pos = 0;
		for (RowColInfo run = head; run != null; run = run.next)
		{
			double size = inPixels ? pixels(run) : twips(run);
			if (run.last >= i)
			{
				pos += (i - run.first) * size + size * offset / offsetUnits();
				break;
			}
			pos += (run.last - run.first + 1) * size;
		}
		return (long)(pos + 0.5);
	}

	public void calcRCFromLPosPixels(long pos)
	{
		calcRCFromLPos(pos, true);
	}

	public void calcRCFromLPosTwips(long pos)
	{
		calcRCFromLPos(pos, false);
	}

	// Sets index and offset to the entry at the position and the offset within it.
	private void calcRCFromLPos(long pos, boolean inPixels)
	{
		double start = 0;
		for (RowColInfo run = head; run != null; run = run.next)
		{
			double size = inPixels ? pixels(run) : twips(run);
			double end = start + (run.last - run.first + 1) * size;
			if (pos < end || run.next == null)
			{
				if (size <= 0)
				{
					index = run.first;
					offset = 0;
					return;
				}
				int n = (int)Math.min((pos - start) / size, run.last - run.first);
				index = run.first + Math.max(n, 0);
				offset = (int)Math.min((pos - start - Math.max(n, 0) * size) * offsetUnits() / size, offsetUnits() - 1);
				if (offset < 0)
					offset = 0;
				return;
			}
			start = end;
		}
	}

	// COPY FRAMEWORK

	public KB newInstance(SI si)
	{
		Worksheet copySheet = si instanceof ED && ((ED)si).getDstSheet() != null ? ((ED)si).getDstSheet() : (Worksheet)sheet.getDstCopy(si);
		return new HeaderInfo(copySheet, columns);
	}

	public void copy(X_2 source, SI si)
	{
		copyFrom((HeaderInfo)source, si);
	}
}

/*
 * Holds one data validation rule of a worksheet: its type, operator, error style, prompt and error
 * texts, two formulas and a region of cell rectangles. ParseStructure reads a rule from a binary
 * record and InfillInternalData writes one back, with type, error style and operator packed into
 * one flags word. Each rectangle of the region is an Anchor that is also entered in the sheet's
 * data-validation anchor tree. addRange and add keep the rule's rectangles merged when areas are
 * added and cut out when they are removed. Formula access takes the book lock, and isValid
 * evaluates the rule for one value.
 */
package T;

import app.shape.Workbook;
import app.shape.Worksheet;
import CI.JD;
import CI.SI;

import Z.VC;

import java.io.IOException;

public class OD extends JD
{
	private Worksheet sheet;
	/**
	 * One of the type codes eAny to eFormula, packed into the low four bits of flags.
	 */
	private int type;
	/**
	 * One of the comparison codes eBetween to eLessOrEqual, packed into bits 20-23 of flags;
	 * isValid reads it only for types other than eAny, eFormula and eUser.
	 */
	private int operator;

	/**
	 * 112 is 0x70, the same mask that InfillInternalData and ParseStructure use for errorStyle,
	 * which starts at bit 4.
	 */
	public int ErrorStyleBitMask = 112;

	public int ErrorStyleStartBit = 4;
	private int errorStyle;
	private AnchorRegion region = new AnchorRegion();
	/**
	 * Scratch range shared by cloneAtOffset and coalesceAnchor; each use overwrites it.
	 */
	private final transient EK scratch = new EK();

	/**
	 * Same "\0" marker that nullCharIfEmpty writes in place of an empty text.
	 */
	public String StringEmpty = "\0";

	private String promptTitle;
	private String errorBoxTitle;
	private String promptText;
	private String errorBoxText;
	/**
	 * Packed record word, read whole by ParseStructure; before each write, the type, errorStyle
	 * and operator fields are written into it, and any other bits are kept as they are.
	 */
	private int flags;

	static Class classRef;

	/**
	 * Type codes 0 to 7.
	 */
	public static int eAny = 0;
	public static int eInteger = 1;
	public static int eDecimal = 2;
	public static int eUser = 3;
	public static int eDate = 4;
	public static int eTime = 5;
	public static int eTextLength = 6;
	public static int eFormula = 7;

	/**
	 * Error-style codes 0 to 2.
	 */
	public static int eStop = 0;

	public static int eWarning = eStop + 1;
	public static int eInfo = eWarning + 1;
	/**
	 * Operator codes 0 to 7, in the order listed.
	 */
	public static int eBetween = 0;
	public static int eNotBetween = eBetween + 1;
	public static int eEqual = eNotBetween + 1;
	public static int eNotEqual = eEqual + 1;

	public static int eGreater = eNotEqual + 1;
	public static int eLess = eGreater + 1;
	public static int eGreaterOrEqual = eLess + 1;
	public static int eLessOrEqual = eGreaterOrEqual + 1;

	/**
	 * Bound or list formula read by isValid; it is parsed and unparsed relative to a given cell.
	 */
	public RZ m_FirstFormula;

	/**
	 * Upper bound, read by isValid only for eBetween and eNotBetween.
	 */
	public RZ m_SecondFormula;

	public OD(final Worksheet tbl)
	{
		this();
		this.sheet = tbl;
	}

	public OD()
	{
		// The texts start empty rather than null because compare calls equalsIgnoreCase on them.
		promptTitle = "";
		errorBoxTitle = "";
		promptText = "";
		errorBoxText = "";
	}

	/**
	 * Builds a copy bound to the destination sheet of ids and fills it through copy.
	 */
	public CI.X_2 D(final CI.SI ids)
	{
		final T.ED xids = (T.ED)ids;
		final T.OD theC = new T.OD(xids.getDstSheet());

		theC.copy(this, ids);

		return theC;
	}

	public void copy(final CI.X_2 other, final SI ids)
	{
		super.copy(other, ids);
		final OD gg = (OD)other;
		final T.ED xids = (T.ED)ids;

		// A null formula stays null; any other formula goes through clone with the same ids.
		m_FirstFormula = gg.m_FirstFormula == null ? null : gg.m_FirstFormula.clone(xids);
		m_SecondFormula = gg.m_SecondFormula == null ? null : gg.m_SecondFormula.clone(xids);

		errorBoxText = gg.errorBoxText;
		errorBoxTitle = gg.errorBoxTitle;
		promptText = gg.promptText;
		promptTitle = gg.promptTitle;

		type = gg.type;
		operator = gg.operator;

		errorStyle = gg.errorStyle;

		// The region's rectangles are copied too. flags is not, so the copy picks its base flags
		// on its first write.
		region.copy(gg.region, ids);
	}

	public void InfillInternalData(final T.CI_2 writer) throws Exception
	{
		int data = 0;
		int ndx = 0;
		short l = 0;

		// Only while flags is still zero, as in a rule made by the constructors and never parsed:
		// the two base values differ only in bit 0x80, which is set when isStringToken is true.
		if (flags == 0)
		{
			if (isStringToken())
			{
				flags |= 0xC0180;
			}
			else
			{
				flags |= 0xC0100;
			}
		}

		// type occupies the low four bits, the operator bits 20-23
		flags = (flags & ~0xF) | (type & 0xF);

		// Example: eInfo (2) shifts to 0x20 and sits in bits 4-6.
		flags = (flags & ~0x70) | ((errorStyle << 4) & 0x70);

		flags = (flags & ~0xF00000) | ((operator & 0xF) << 20);

		data = flags;
		// A rule with no areas writes no record, though flags has already been updated above.
		l = (short)region.getAreaCount();

		if (l < 1)
		{
			return;
		}

		// Record id 446; the fields follow in the order that ParseStructure reads them.
		writer.start(446);
		writer.putInt(data);

		// A null or empty text goes out as "\0", and ParseStructure turns it back into an empty
		// string.
		writer.writeString(nullCharIfEmpty(promptTitle));
		writer.writeString(nullCharIfEmpty(errorBoxTitle));
		writer.writeString(nullCharIfEmpty(promptText));
		writer.writeString(nullCharIfEmpty(errorBoxText));

		// Each formula is written as the short from prepareFormula (read back by ParseStructure as
		// the formula's byte length), then a zero short, then the formula bytes.
		ndx = writer.prepareFormula(m_FirstFormula, 0, 0, 0);
		writer.putShort((short)ndx);
		writer.putShort((short)0);

		writer.writeFormula();

		ndx = writer.prepareFormula(m_SecondFormula, 0, 0, 0);
		writer.putShort((short)ndx);
		writer.putShort((short)0);

		writer.writeFormula();

		// Area count, then each area as row1, row2, col1, col2; this is the order readArea
		// expects, not the constructor's row/column order.
		writer.putShort(l);

		for (int i = 0; i < l; i++)
		{
			final EK r = region.getArea(i);

			writer.writeRow(r.getRow1());
			writer.writeRow(r.getRow2());
			writer.writeCol(r.getCol1());
			writer.writeCol(r.getCol2());
		}

		writer.write();
	}

	/**
	 * True only when the first formula has a first token and that token is a C.VI; false when
	 * there is no formula or no token.
	 */
	public boolean isStringToken()
	{
		if (m_FirstFormula != null)
		{
			final Z.EI fmla = (Z.EI)m_FirstFormula;

			if (fmla.m_firstToken != null)
			{
				final Z.TC tok = fmla.m_firstToken;

				if (tok instanceof C.VI)
				{
					return true;
				}
			}
		}
		return false;
	}

	private String nullCharIfEmpty(String str)
	{
		if (str == null || str.length() == 0)
		{
			str = "\0";
		}

		return str;
	}

	private String blankIfNullChar(String str)
	{
		// Only the exact one-character "\0" marker becomes empty; null passes through unchanged.
		if (str != null && str.equalsIgnoreCase("\0"))
		{
			str = "";
		}

		return str;
	}

	public void ParseStructure(final II_2 reader) throws Exception
	{
		flags = reader.getInt();

		promptTitle = blankIfNullChar(reader.readString());
		errorBoxTitle = blankIfNullChar(reader.readString());
		promptText = blankIfNullChar(reader.readString());
		errorBoxText = blankIfNullChar(reader.readString());

		// Unpacks with the write masks: flags 0x00300022 gives type 2, errorStyle 2 and operator
		// 3.
		type = flags & 0xF;

		errorStyle = (flags & 0x70) >> 4;
		operator = (flags & 0xF00000) >> 20;

		short l = reader.getShort();
		// Skips the short that the writer puts out as zero after each length.
		reader.getShort();

		// Parses l bytes starting at reader.B against this rule's sheet; reader.B is then advanced
		// by l here.
		m_FirstFormula = reader.I(sheet, 0, 0, reader.B, l, l, 0);
		reader.B += l;
		l = reader.getShort();
		reader.getShort();

		m_SecondFormula = reader.I(sheet, 0, 0, reader.B, l, l, 0);
		reader.B += l;
		l = reader.getShort();

		for (int i = 0; i < l; i++)
		{
			final EK r = readArea(reader);

			region.add(r);
		}
	}

	/**
	 * Reads the four shorts in the row1, row2, col1, col2 order that InfillInternalData writes.
	 */
	protected EK readArea(final II_2 reader) throws IOException, CI.OC
	{
		final EK rgn = new EK();

		rgn.setRow1(reader.getShort());
		rgn.setRow2(reader.getShort());
		rgn.setCol1(reader.getShort());
		rgn.setCol2(reader.getShort());

		return rgn;
	}

	/**
	 * Unparses the first formula relative to row, col with the group's basic locale while holding
	 * the book lock; returns null when there is no formula.
	 */
	public String getFormula1(final int row, final int col)
	{
		String ret = null;
		final UI book = (UI)sheet.getBook();

		book.getLock();

		try
		{
			ret = m_FirstFormula == null ? null : book.getCalcEngine().unparse(m_FirstFormula, book, null, row, col, book.getGroup().getBasicLocaleInfo()).toString();
			return ret;
		}
		finally
		{
			book.releaseLock();
		}
	}

	/**
	 * Parses the text relative to row, col and replaces the first formula; a null text clears it.
	 */
	public void setFormula1(final String formula, final int row, final int col) throws app.core.ResourceException
	{
		final Workbook book = sheet.getBook();
		book.getLock();

		try
		{
			m_FirstFormula = parseFormula(formula, row, col);
		}
		finally
		{
			book.releaseLock();
		}
	}

	public String getFormula2(final int row, final int col)
	{
		String ret = null;

		final UI book = (UI)sheet.getBook();

		book.getLock();

		try
		{
			ret = m_SecondFormula == null ? null : book.getCalcEngine().unparse(m_SecondFormula, book, null, row, col, book.getGroup().getBasicLocaleInfo()).toString();
			return ret;
		}
		finally
		{
			book.releaseLock();
		}
	}

	public void setFormula2(final String formula, final int row, final int col) throws app.core.ResourceException
	{
		final Workbook book = sheet.getBook();
		book.getLock();

		try
		{
			m_SecondFormula = parseFormula(formula, row, col);
		}
		finally
		{
			book.releaseLock();
		}
	}

	/**
	 * Called by setFormula1 and setFormula2 while they already hold the book lock, so the lock is
	 * taken again here. A null text gives null.
	 */
	protected Z.EI parseFormula(final String formula, final int row, final int col) throws app.core.ResourceException
	{
		final UI book = (UI)sheet.getBook();
		book.getLock();

		Z.EI f = null;

		try
		{
			f = formula == null ? null : (Z.EI)book.getCalcEngine().parse(formula, book, null, row, col, -12288, null, book.getGroup().getBasicLocaleInfo());
		}
		finally
		{
			book.releaseLock();
		}

		if (f != null)
		{
			final Z.TC tc = f.m_firstToken;

			if (tc != null)
			{
				// When the parsed formula's first token is a VC, that token's code is set to 37
				// before the formula is returned.
				if (tc instanceof VC)
				{
					tc.m_eToken = 37;
				}
			}
		}

		return f;
	}

	public int getType()
	{
		return type;
	}

	public void setType(final int v)
	{
		type = v;
	}

	public String getErrorBoxText()
	{
		return errorBoxText;
	}

	public void setErrorBoxText(final String s)
	{
		errorBoxText = s;
	}

	public String getErrorBoxTitle()
	{
		return errorBoxTitle;
	}

	public void setErrorBoxTitle(final String s)
	{
		errorBoxTitle = s;
	}

	public String getPromtBoxText()
	{
		return promptText;
	}

	public void setPromtBoxText(final String s)
	{
		promptText = s;
	}

	public String getPromtBoxTitle()
	{
		return promptTitle;
	}

	public void setPromtBoxTitle(final String s)
	{
		promptTitle = s;
	}

	public int getOperator()
	{
		return operator;
	}

	public void setOperator(final int o)
	{
		operator = o;
	}

	public int getErrorStyle()
	{
		return errorStyle;
	}

	public void setErrorStyle(final int s)
	{
		errorStyle = s;
	}

	/**
	 * Returns 0 when the rules match and 1 otherwise, comparing texts without regard to case; the
	 * region is not compared. The conditional operator binds loosest, so the whole && chain is its
	 * condition.
	 */
	public int compare(final CI.X_2 other, final SI ids)
	{
		final OD gg = (OD)other;

		boolean firstCompare = true;

		// Formulas are compared only when both sides have one; the null checks in the return make
		// a formula present on one side only a mismatch.
		if (m_FirstFormula != null && gg.m_FirstFormula != null)
		{
			firstCompare = m_FirstFormula.equals(gg.m_FirstFormula);
		}

		if (m_SecondFormula != null && gg.m_SecondFormula != null)
		{
			firstCompare = firstCompare && m_SecondFormula.equals(gg.m_SecondFormula);
		}

		return type == gg.type && operator == gg.operator && errorStyle == gg.errorStyle && (m_FirstFormula == null) == (gg.m_FirstFormula == null) && (m_SecondFormula == null) == (gg.m_SecondFormula == null) && errorBoxText.equalsIgnoreCase(gg.errorBoxText) && errorBoxTitle.equalsIgnoreCase(gg.errorBoxTitle) && promptText.equalsIgnoreCase(gg.promptText) && promptTitle.equalsIgnoreCase(gg.promptTitle) && firstCompare ? 0 : 1;
	}

	public final boolean containsCell(final int row, final int col)
	{
		return region.contains(row, col);
	}

	public final boolean intersectsArea(final int row1, final int col1, final int row2, final int col2)
	{
		return region.intersects(row1, col1, row2, col2);
	}

	public void remove(final int row1, final int col1, final int row2, final int col2)
	{
		final EK rgn = new EK(row1, col1, row2, col2);
		region.subtract(rgn);
	}

	public final int getAreaCount()
	{
		return region.getAreaCount();
	}

	protected final EK getArea(final int index)
	{
		return region.getArea(index);
	}

	/**
	 * Adds every area of other, merging each with this rule's anchors that touch it.
	 */
	public void I(final AG other)
	{
		addEach(other, true);
	}

	private void addEach(final AG rgn, final boolean check)
	{
		for (final java.util.Iterator i = rgn.getAreas().iterator(); i.hasNext();)
		{
			final EK area = (EK)i.next();
			addRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), check);
		}
	}

	/**
	 * Adds one rectangle. When check is set and the region has areas, it first looks for this
	 * rule's anchors that overlap or border the rectangle. If there are none, the rectangle
	 * becomes a new anchor entered on the sheet. Otherwise those anchors are removed and merged
	 * with the rectangle, and the result is re-added without the check, which ends the recursion.
	 */
	private void addRange(final int row1, final int col1, final int row2, final int col2, final boolean check)
	{
		AG expanded = null;
		if (check && region.getAreaCount() > 0)
		{
			// Grows the search by one cell on each side, clamped at 0, at row 1073741823 and at
			// column 32767. Adding rows 5-9, cols 2-3 searches rows 4-10, cols 1-4, so an anchor
			// that only borders it is found too.
			final int top = row1 != 0 ? row1 - 1 : 0;
			final int left = col1 != 0 ? col1 - 1 : 0;
			final int bottom = row2 != 1073741823 ? row2 + 1 : 1073741823;
			final int right = col2 != 32767 ? col2 + 1 : 32767;
			expanded = anchorsIntersecting(top, left, bottom, right);
		}
		if (expanded == null || expanded.getAreaCount() == 0)
		{
			((Anchor)region.add(row1, col1, row2, col2, AG.Coalesce.NO)).insertAnchor(sheet, true);
		}
		else
		{
			// Takes each touching anchor off the sheet and out of the region before the merged
			// areas are added back.
			addOverlapping(expanded);
			expanded.add(row1, col1, row2, col2, AG.Coalesce.YES);
			addEach(expanded, false);
		}
	}

	private void addOverlapping(final AG overlapping)
	{
		for (final java.util.Iterator iterator = overlapping.getAreas().iterator(); iterator.hasNext();)
		{
			final GK intersection = (GK)iterator.next();
			add(intersection, true);
		}
	}

	/**
	 * An area that exactly matches one of this rule's anchors removes that anchor, taking it off
	 * the sheet first when empty is set and it is there. Otherwise every intersecting anchor is
	 * removed and the parts of them outside the area are re-added, which cuts the area out of the
	 * region.
	 */
	protected void add(final GK area, final boolean empty)
	{
		final Anchor old = findExact(area);
		if (old != null)
		{
			if (old.isOnSheet() && empty)
			{
				old.deleteAnchor(sheet, empty);
			}
			region.removeArea(old);
		}
		else
		{
			final AG replacing = anchorsIntersecting(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			addOverlapping(replacing);
			replacing.subtract(area);
			addEach(replacing, false);
		}
	}

	/**
	 * Linear scan for the anchor whose range equals area; returns null if there is none.
	 */
	private Anchor findExact(final GK area)
	{
		for (int i = 0; i < getAreaCount(); i++)
		{
			final Anchor a = (Anchor)getArea(i);
			if (a.getRangeDirect().equals(area))
			{
				return a;
			}
		}
		return null;
	}

	/**
	 * Walks the sheet's data-validation anchor tree and keeps only this rule's anchors that
	 * intersect the rectangle; the cursor is released at the end.
	 */
	private AG anchorsIntersecting(final int row1, final int col1, final int row2, final int col2)
	{
		final AG ret = new AnchorRegion();
		final AnchorIterator i = new AnchorIterator();
		while (i.hasCurrent())
		{
			final Anchor a = i.next();
			if (a.intersects(row1, col1, row2, col2))
			{
				ret.addDirect(a);
			}
		}
		i.release();
		return ret;
	}

	private Worksheet getSheet()
	{
		return sheet;
	}

	protected EK setArea(final int row1, final int col1, final int row2, final int col2)
	{
		return region.set(row1, col1, row2, col2);
	}

	private EK addArea(final int row1, final int col1, final int row2, final int col2)
	{
		return region.add(row1, col1, row2, col2, AG.Coalesce.NO);
	}

	public final boolean containsArea(final GK rgn)
	{
		return region.contains(rgn);
	}

	private Anchor createAnchor(final int row1, final int col1, final int row2, final int col2)
	{
		return new Anchor(getSheet(), row1, col1, row2, col2);
	}

	private Anchor createEmptyAnchor()
	{
		return createAnchor(0, 0, 0, 0);
	}

	/**
	 * Makes a copy on this rule's sheet, or on the destination sheet when ids is an undo or a copy
	 * between sheets.
	 */
	protected OD I(final SI layout) throws app.core.ResourceException
	{
		final T.ED m = (T.ED)layout;
		final Worksheet sheet = !m.isUndo() && !m.isCopyBetweenSheets() ? getSheet() : m.getDstSheet();
		final OD t = new OD(sheet);
		t.copy(this, m);
		return t;
	}

	/**
	 * Returns the first anchor whose range contains area, or null.
	 */
	private Anchor findContaining(final GK area)
	{
		for (int i = 0; i < getAreaCount(); i++)
		{
			final Anchor a = (Anchor)getArea(i);
			if (a.getRangeDirect().contains(area))
			{
				return a;
			}
		}
		return null;
	}

	public boolean isEmpty()
	{
		return getAreaCount() == 0;
	}

	/**
	 * Whether the value entered at row, col keeps the rule, the formulas read at that cell: a
	 * number (a whole one for eInteger; dates and times are numbers too) or, for eTextLength, the
	 * length of its text, compared by the operator; for eUser one of the list's items (the texts
	 * between the commas of a text, or the cells of a range). An empty value keeps every rule,
	 * and so does any value for eFormula, whose formula reads the cell itself (not checked here).
	 */
	public boolean isValid(final CI.AS value, final int row, final int col)
	{
		if (type == eAny || type == eFormula || value.isEmpty())
			return true;
		final QZ engine = sheet.m_book.getCalcEngine();
		final app.shape.ValueRange first = engine.evaluate(m_FirstFormula, sheet, row, col, false);
		final CI.AS item = new CI.AS();
		if (type == eUser)
		{
			if (first.isText())
			{
				first.getValue(item);
				// Example: with the list "Yes, No" and the value "no", the items "Yes" and " No"
				// are trimmed and "No" matches, ignoring case.
				for (final String text : item.getText().split(","))
					if (text.trim().equalsIgnoreCase(shown(value)))
						return true;
				return false;
			}
			// Range list: a cell matches only with the same value type and the same shown text,
			// ignoring case.
			for (int r = first.getRow1(); r <= first.getRow2(); r++)
				for (int c = first.getCol1(); c <= first.getCol2(); c++)
				{
					first.getSheet().getValue(r, c, item);
					if (item.getType() == value.getType() && shown(item).equalsIgnoreCase(shown(value)))
						return true;
				}
			return false;
		}
		double v;
		if (type == eTextLength)
			v = shown(value).length();
		else if (!value.isNumber() || type == eInteger && value.getNumber() != Math.floor(value.getNumber()))
			return false;
		else
			v = value.getNumber();
		first.getValue(item);
		final double f1 = item.getNumber();
		// The bounds are inclusive: with bounds 1 and 10, v = 10 passes eBetween and fails
		// eNotBetween.
		if (operator == eBetween || operator == eNotBetween)
		{
			engine.evaluate(m_SecondFormula, sheet, row, col, false).getValue(item);
			return (v >= f1 && v <= item.getNumber()) == (operator == eBetween);
		}
		// Any operator code other than those named before the last case falls to <=.
		return operator == eEqual ? v == f1 : operator == eNotEqual ? v != f1 : operator == eGreater ? v > f1 : operator == eLess ? v < f1
			: operator == eGreaterOrEqual ? v >= f1 : v <= f1;
	}

	// A value as text: a number in the general format.
	private static String shown(final CI.AS value)
	{
		final CI.R_2 text = new CI.R_2();
		value.getText(text, null);
		return text.toString();
	}

	/**
	 * One rectangle of a rule's region, entered in the sheet's anchor tree under eDataValidation.
	 * owner ties it back to the enclosing rule, and the overrides decide how it is copied, cloned,
	 * split, merged and detached.
	 */
	private class Anchor extends R_2
	{
		private final OD owner;

		private OD owner()
		{
			return owner;
		}

		/**
		 * Copies only within the owner's sheet: a new rule with the owner's settings is added to
		 * that sheet and given this anchor's area, which is returned. Any other target sheet
		 * yields null.
		 */
		public CI.X_2 copyTo(final SI ids)
		{
			final T.ED m = (T.ED)ids;
			final Worksheet sheet = !m.isUndo() && !m.isCopyBetweenSheets() ? owner().getSheet() : m.getDstSheet();
			if (sheet == owner().getSheet())
			{
				final OD t = new OD(sheet);
				t.copy(owner(), ids);
				sheet.addValidation(t);
				return t.setArea(getRow1(), getCol1(), getRow2(), getCol2());
			}
			return null;
		}

		/**
		 * On the same sheet this is the base clone. On another sheet, the shifted range is added
		 * there as a copy of the owner; the anchor the destination rule holds for it is then
		 * found, taken off the sheet and returned. A ResourceException gives null.
		 */
		public N_2 cloneAtOffset(final SI ids, final int row, final int col)
		{
			try
			{
				final T.ED m = (T.ED)ids;
				final Worksheet sheet = !m.isUndo() && !m.isCopyBetweenSheets() ? owner().getSheet() : m.getDstSheet();
				if (sheet == owner().getSheet())
				{
					return super.cloneAtOffset(ids, row, col);
				}
				// Overwrites the owner's shared scratch with the shifted range used by the lookups
				// below.
				scratch.copy(getRangeDirect());
				scratch.add(row, col);
				final GK[] rgn = { scratch };
				sheet.addValidation(owner.I(m), rgn);
				final OD clone = sheet.getDVRecord(scratch);
				final Anchor dvAnchor = clone.findContaining(scratch);
				dvAnchor.deleteAnchor(sheet, true);
				return dvAnchor;
			}
			catch (final app.core.ResourceException m)
			{
				return null;
			}
		}

		public N_2 getClonedAnchor(final SI ids)
		{
			final T.ED m = (T.ED)ids;
			final EK area = getRangeDirect();
			return m.getDstSheet().getDVRecord(area).findExact(area);
		}

		/**
		 * Additionally requires bit 0x4 of flags.
		 */
		public boolean copiesWithCells(final short flags)
		{
			return super.copiesWithCells(flags) && (flags & 0x4) != 0;
		}

		public boolean diesWithCells(final short flags)
		{
			// Additionally requires bit 0x1 of flags.
			return super.diesWithCells(flags) && (flags & 0x1) != 0;
		}

		protected void onMove()
		{
		}

		/**
		 * Drops this anchor from the owner's region, and once the region is empty, removes the
		 * whole rule from its sheet. The removal comes first so that isEmpty sees it.
		 */
		protected void detach()
		{
			if (owner.region.hasArea(this))
			{
				owner.region.removeArea(this);
			}
			if (owner().isEmpty())
			{
				owner().getSheet().removeDVRecord(owner());
			}
		}

		/**
		 * Replaces this anchor's area in the region with the fragments that fragment returns for
		 * the given rectangle, adds each without coalescing, and returns them.
		 */
		protected EK.Array split(final int top, final int left, final int bottom, final int right)
		{
			final EK.Array fragments = getRangeDirect().fragment(top, left, bottom, right);
			owner.region.subtract(getRangeDirect());
			final OD owner = owner();
			final int length = fragments.getSize();
			final EK.Array areas = new EK.Array();
			for (int i = 0; i < length; i++)
			{
				final EK fragment = fragments.get(i);
				areas.add(owner.addArea(fragment.getRow1(), fragment.getCol1(), fragment.getRow2(), fragment.getCol2()));
			}
			return areas;
		}

		protected N_2 coalesceAnchor()
		{
			// The range is saved before coalescing because merging may replace this anchor; the
			// anchor that now contains the old range is returned.
			owner.scratch.copy(getRangeDirect());
			owner.region.coalesce();
			return owner.findContaining(owner.scratch);
		}

		private Anchor(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2)
		{
			super(sheet, row1, col1, row2, col2, R_2.eDataValidation, 272);
			owner = OD.this;
		}
	}

	/**
	 * Region whose new areas are empty Anchors, so the casts to Anchor elsewhere hold, and whose
	 * removals also take an anchor off the sheet when it is there.
	 */
	private class AnchorRegion extends AG
	{
		private final OD owner;

		protected EK createArea()
		{
			return owner.createEmptyAnchor();
		}

		protected void removeArea(final EK ek)
		{
			super.removeArea(ek);
			final Anchor validation = (Anchor)ek;
			if (validation.isOnSheet())
			{
				// Always passes false here, whereas add passes its own empty flag.
				validation.deleteAnchor(owner.getSheet(), false);
			}
		}

		private AnchorRegion()
		{
			owner = OD.this;
		}
	}

	/**
	 * Look-ahead iterator: current holds the next anchor of this rule, or null at the end. Callers
	 * must call release to free the tree cursor.
	 */
	private class AnchorIterator
	{
		private final P.RTree.Iterator cursor;
		private Anchor current;
		private final OD owner;

		private Anchor findNext()
		{
			while (cursor.next())
			{
				final Anchor next = (Anchor)cursor.get();
				// Skips anchors that belong to other rules on the same sheet.
				if (next.owner() == owner)
				{
					return next;
				}
			}
			return null;
		}

		protected boolean hasCurrent()
		{
			return current != null;
		}

		protected Anchor next()
		{
			final Anchor ret = current;
			current = findNext();
			return ret;
		}

		protected void release()
		{
			cursor.release();
		}

		AnchorIterator()
		{
			owner = OD.this;
			cursor = sheet.m_anchors.getIterator(Anchor.eDataValidation);
			current = findNext();
		}
	}

	/**
	 * Typed array of rules; elements holds the same array the base class was given.
	 */
	public static class Array extends CI.S_2
	{
		private T.OD[] elements;

		public CI.KB newInstance(final SI ids)
		{
			return new Array();
		}

		protected void setItems(final Object[] objs)
		{
			super.setItems(objs);
			elements = (T.OD[])(T.OD[])objs;
		}

		public T.OD get(final int index)
		{
			return elements[index];
		}

		public Array()
		{
			// The Class for T.OD is looked up on first use and cached in classRef.
			super(T.OD.classRef != null ? T.OD.classRef : (T.OD.classRef = CI.BS.classForName("T.OD")));
		}
	}
}

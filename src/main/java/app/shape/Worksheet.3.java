/*
 * Holds one sheet's rows of cells, anchors and page setup, and turns typed text into cell contents
 * and back into editable text. Typing goes through enter, which checks the lock, builds a reusable
 * CellEntry with parseEntry, and offers it to the extra anchors through dispatchEntry. If no
 * anchor takes it, enter stores a formula or writes a new cell and runs the cell's validation
 * rule, retrying or restoring the replaced cell according to checkValidation. Readers such as
 * getCell, getCellText, getNumber and the hyperlink getters look cells up in m_rows, recalculating
 * the book first when asked and the cell holds a formula. computeUsedRange and getNextEdge scan
 * rows and anchors to find used bounds and block edges.
 */
package app.shape;

import T.AG;
import T.DC;
import T.DH;
import T.EK;
import T.HK;
import T.N_2;
import T.Q_2;
import T.RangeException;
import CI.E_2;
import app.core.CellGrid;
import CI.R_2;
import app.core.DateTimeHelper;
import app.core.EncryptionException;
import app.core.MessageCodes;
import CI.S_2;
import app.core.ObjectHolder;
import app.core.ResourceException;
import app.core.SheetBase;
import CI.XJ;
import CI.NZ;
import app.core.ValueFormat;
import U.AutoFilterData;
import app.hyperlink.HyperlinkCollection;
import app.resource.ResourceLoader;
import P.RTree;
import app.util.RichText;

public class Worksheet extends SheetBase implements DH, WorkbookComponent
{
	int[] attribsToAdd;
	int[] attribsToRemove;
	int flags;
	public final Workbook2     m_book;
	/**
	 * Rows indexed by row number; a slot may be null, so getCell checks both the row and the
	 * column bounds before indexing.
	 */
	public KG.Array     m_rows = new KG.Array();
	public HeaderInfo          m_rowInfo;
	public HeaderInfo          m_colInfo;
	/**
	 * Returned by getPrintInfo as this sheet's page setup.
	 */
	PageSetup                  localeInfo;
	/**
	 * Scanned by computeUsedRange; only anchors whose type reports isCellOccupant widen the used
	 * range.
	 */
	public final Q_2    m_anchors;
	/**
	 * Offered each typed entry through dispatchEntry before any cell is written; hasAnchorsEx
	 * reports whether any exist.
	 */
	public final Q_2    m_anchorsEx;
	CellFormat blockSpans;
	private S_2		   objectArray;
	/**
	 * Passed to parseEntry as the target by enter, so repeated entries clear and refill one
	 * CellEntry instead of allocating a new one.
	 */
	ZJ lastEntry;
	private ObjectHolder filter;
	// cell that was replaced by the last newCell call, restored when validation rejects an entry
	private DC previousCell;
	/**
	 * Cleared by getCellText for the length of the call and restored at its end.
	 */
	public boolean m_bLotusEvaluation;

	/**
	 * Locking is per workbook: the call goes straight to m_book.
	 */
	public void getLock()
	{
		this.m_book.getLock();
	}

	/**
	 * Sets an array formula over rows n..n3 and columns n2..n4 only when the text starts with '=';
	 * other text is ignored. The parser is released to the group in both cases.
	 */
	public void enterArrayFormula(final ErrorReporter errorReporter, final int n, final int n2, final int n3, final int n4, final R_2 text) throws ResourceException
	{
		final XJ stringParser = this.getGroup().getStringParser(text);
		if (stringParser.clipChar((short)'='))
		{
			this.setArrayFormula(n, n2, n3, n4, stringParser, this.m_book.getGroup().getBasicLocaleInfo());
		}
		this.getGroup().release(stringParser);
	}

	/**
	 * Copies the inclusive block of rows n..n3 and columns n2..n4 into cellGrid; for example, n=2
	 * and n3=4 give three grid rows. Missing rows and missing cells are written as empty, so every
	 * grid cell is overwritten.
	 */
	public void copyToArray(final int n, final int n2, final int n3, final int n4, final CellGrid cellGrid)
	{
		final int n5 = n3 - n + 1;
		final int n6 = n4 - n2 + 1;
		cellGrid.setSize(n5, n6);
		for (int i = 0; i < n5; ++i)
		{
			final KG row = this.getRow(n + i);
			final CI.AS[] row2 = cellGrid.getRow(i);
			for (int j = 0; j < n6; ++j)
			{
				final DC cell = (row == null) ? null : row.getCell(n2 + j);
				if (cell != null)
				{
					row2[j].copy(cell);
				}
				else
				{
					row2[j].setEmpty();
				}
			}
		}
	}

	/**
	 * Counts row slots in m_rows, including null ones, not only rows that hold cells.
	 */
	public final int getRowCount()
	{
		return this.m_rows.getSize();
	}

	public ZJ parseEntry(final String s, final int n, final int n2, final int n3, final ZJ cellEntry, final E_2 basicLocaleInfo) throws ResourceException
	{
		return this.parseEntry_Exception(new R_2(s), n, n2, n3, cellEntry, basicLocaleInfo);
	}

	/**
	 * Any RuntimeException raised during parsing reaches the caller wrapped in a
	 * ResourceException.
	 */
	public ZJ parseEntry_Exception(final R_2 charSegment, final int n, final int n2, final int n3, final ZJ cellEntry, final E_2 basicLocaleInfo) throws ResourceException
	{
		try
		{
			return this.parseEntry(charSegment, n, n2, n3, cellEntry, basicLocaleInfo);
		}
		catch (RuntimeException ex)
		{
			throw new ResourceException(ex);
		}
	}

	/**
	 * Fills entryToAppend, or a new CellEntry when it is null, as a formula, braced formula,
	 * number or text, chosen by the flag bits in n3.
	 */
	public ZJ parseEntry(final R_2 charSegment, final int n, final int n2, final int n3, ZJ entryToAppend, final E_2 basicLocaleInfo) throws ErrorTypes
	{
		final XJ stringParser = this.getGroup().getStringParser(charSegment);
		if (entryToAppend == null)
		{
			entryToAppend = new ZJ();
		}
		else
		{
			entryToAppend.clear();
		}
		final Workbook2 book = this.m_book;
		// b tests any of the low five bits, b2 bit 0x80000000, b3 0x8, b4 0x10, b5 0x10000000, b6
		// 0x40000000 with 0x10000000 clear, and b7 0x20000000. With enter's 0xC0003000, b2 and b6
		// hold and the low bits are clear, so only text starting with '=' becomes a formula.
		final boolean b = (n3 & 0x1F) != 0x0;
		final boolean b2 = (n3 & 0x80000000) != 0x0;
		final boolean b3 = (n3 & 0x8) != 0x0;
		final boolean b4 = (n3 & 0x10) != 0x0;
		final boolean b5 = (n3 & 0x10000000) != 0x0;
		final boolean b6 = (n3 & 0x50000000) == 0x40000000;
		final boolean b7 = (n3 & 0x20000000) != 0x0;
		// clipChar runs before the !b2 test, so whenever b6 holds a leading '=' is stripped, even
		// when b2 is clear.
		if (b6 && !b5 && (stringParser.clipChar((short)'=') || !b2))
		{
			entryToAppend.setFormula(this.m_book.getCalcEngine().parse(stringParser, book, this, n, n2, n3, entryToAppend.m_valueFormatIndex, basicLocaleInfo));
		}
		else
		{
			// With a low bit and 0x10 both set, the text is wrapped in braces (1,2 becomes {1,2})
			// and parsed. A failure is swallowed, and the parser is reset to the unbraced text.
			if (b && b4)
			{
				try
				{
					final R_2 charSegment2 = new R_2();
					charSegment2.append('{');
					charSegment2.append(charSegment);
					charSegment2.append('}');
					stringParser.init(charSegment2);
					entryToAppend.setFormula(this.m_book.getCalcEngine().parse(stringParser, book, this, n, n2, n3, entryToAppend.m_valueFormatIndex, basicLocaleInfo));
				}
				catch (RuntimeException ex2)
				{
					entryToAppend.setFormula(null);
				}
				if (entryToAppend.m_formula == null)
				{
					stringParser.init(charSegment);
				}
			}
			if (entryToAppend.m_formula == null)
			{
				// When a low bit is set without 0x8, a result that is not a formula is rejected
				// with eBadFormula instead of being stored as a value.
				if (b && !b3)
				{
					throw new ErrorTypes(ErrorTypes.eBadFormula);
				}
				// A leading apostrophe is stripped and recorded, and it prevents number conversion
				// below.
				entryToAppend.m_b123Prefix = stringParser.clipChar((short)'\'');
				// The limit counts what remains after the apostrophe: 32767 characters pass, 32768
				// throw eStringTooLong.
				if (stringParser.getNrCharsLeft() > 32767)
				{
					throw new ErrorTypes(MessageCodes.eStringTooLong);
				}
				// With an apostrophe, with bit 0x10000000 (for example, a type-8 cell in enter),
				// or when conversion fails, the text branch keeps the string as typed. For
				// instance, '=1+2' in a type-8 cell stays text, because b6 is false there.
				if (!entryToAppend.m_b123Prefix && !b5 && entryToAppend.m_value.stringToNumber(book.pool, stringParser, entryToAppend.m_valueFormatIndex))
				{
					;
				}
				else
				{
					entryToAppend.m_value.setValue(stringParser);
					entryToAppend.m_runs = RichText.getTextRuns(charSegment);
					// The parser is rewound before searching for a line feed (char 10), which
					// later turns on wrapping in enter.
					stringParser.restart();
					entryToAppend.m_bWordWrap = (stringParser.findChar((short)10) >= 0);
					// -1 means no parsed number format; enter applies one only for an index of 0
					// or more.
					entryToAppend.m_valueFormatIndex[0] = -1;
				}
			}
			// With bit 0x20000000 set, a non-empty plain value is also converted into a formula by
			// the calc engine.
			if (b7 && entryToAppend.m_formula == null && !entryToAppend.m_value.isEmpty())
			{
				entryToAppend.setFormula(this.m_book.getCalcEngine().valueToFormula(entryToAppend.m_value));
			}
		}

		book.pool.release(stringParser);
		return entryToAppend;
	}

	boolean hasAnchorsEx()
	{
		return this.m_anchorsEx.getItemCount() != 0;
	}

	// lets the anchors at the cell take over the entry; true when one of them handled it
	boolean dispatchEntry(final int n, final int n2, final ZJ cellEntry, final boolean b) throws EncryptionException, RangeException, ResourceException
	{
		// The iterator covers only anchors over the single cell n,n2. It is released on both
		// exits, which is why release also precedes the early return.
		final RTree.Iterator anchorsEx = this.m_anchorsEx.getIterator(null, n, n2, n, n2);
		while (anchorsEx.next())
		{
			if (((AxisLabel)anchorsEx.get()).onEntry(n, n2, cellEntry, b))
			{
				anchorsEx.release();
				return true;
			}
		}

		anchorsEx.release();
		return false;
	}

	/**
	 * Returns bits gathered along the way: 0x40 each time a cell is created, 0x20 when wrap, value
	 * format or precision changed, plus whatever set123Prefix or enterFormula return. It is 0 when
	 * an extra anchor took the entry.
	 */
	public int enter(final ErrorReporter errorReporter, final E_2 basicLocaleInfo, final int n, final int n2, R_2 charSegment) throws EncryptionException, RangeException, ValidationException, ResourceException
	{
		// The lock check comes before any parsing or writing.
		this.checkLocked(n, n2, n, n2, (short)8);
		int n3 = 0x0;
		final Workbook2 book = this.m_book;
		// A value-format type of 8 adds bit 0x10000000, which in parseEntry turns off both formula
		// parsing and number conversion.
		final boolean b = this.getValueFormatType(n, n2) == 8;
		ZJ parseEntry = this.parseEntry(charSegment, n, n2, 0xC0003000 | (b ? 0x10000000 : 0), this.lastEntry, basicLocaleInfo);
		this.lastEntry = parseEntry;
		if (this.dispatchEntry(n, n2, parseEntry, false))
		{
			n3 |= 0x0;
		}
		else
		{
			boolean b2 = true;
			// The rule is read from the effective format at this position, even when getCell
			// returns null because no cell exists yet.
			final ValidationRule validation = this.getTmpFormat(this.getCell(n, n2), n, n2, 0).validation;
			// A formula cannot go into a cell whose rule has a formula: the error is
			// eBadValidationRule when the rule has text, and eNoFormulaWithRule otherwise.
			if (parseEntry.isFormula())
			{
				if (validation.m_formula != null)
				{
					if (validation.ruleText != null && validation.ruleText.length() != 0)
					{
						throw new ValidationException(ValidationException.eBadValidationRule);
					}
					throw new ValidationException(ValidationException.eNoFormulaWithRule);
				}
				else
				{
					final int n4 = n3 | this.enterFormula(n, n2, parseEntry.getFormula(), parseEntry.getValueFormatIndex());
					// Clears text runs from the formula cell by indexing m_rows directly, which
					// relies on enterFormula having created the row and the cell.
					this.m_rows.get(n).m_cells[n2].setTextRuns(null);
					return n4;
				}
			}
			DC cell;
			// Each pass writes the value, tests the rule and, on rejection, puts the old cell
			// back. From checkValidation, 2 retries with validation off, 3 retries with it on, 0
			// and 1 fall through to a ValidationException, and any other answer leaves the loop.
			entry:
			while (true)
			{
				n3 |= 0x40;
				// newCell leaves the replaced cell in the field. It is taken and the field is
				// cleared at once, so a later call cannot restore a stale cell.
				cell = this.newCell(n, n2, true, true, true);
				final DC previousCell = this.previousCell;
				this.previousCell = null;
				// The old value format is captured before moveValue, so a parsed number format can
				// be compared with it.
				final ValueFormat valueFormat = cell.m_format.m_valueFormat;
				parseEntry.moveValue(cell);
				if (parseEntry.isWordWrap())
				{
					// Wrapping is applied by cloning the format and registering the copy through
					// book.newFormat, rather than changing the existing format object.
					final CellFormat cellFormat = (CellFormat)cell.m_format.clone(this.m_book.getNullCopyInfo());
					cellFormat.m_bWrap = true;
					cell.m_format = book.newFormat(cellFormat);
					n3 |= 0x20;
				}
				else
				{
					final short n5 = parseEntry.getValueFormatIndex();
					if (n5 >= 0)
					{
						final ValueFormat valueFormat2 = book.getValueFormat(n5);
						// The cell's format is replaced only by a different object of a different
						// type, and never when the current type is 1. For example, current type 2
						// with parsed type 4 switches; current type 1 always stays.
						if (valueFormat2 != valueFormat && valueFormat2.getType() != valueFormat.getType() && valueFormat.getType() != 1)
						{
							this.setValFormat(new EK(n, n2, n, n2), valueFormat2);
							n3 |= 0x20;
						}
					}
				}

				n3 |= cell.set123Prefix(parseEntry.is123Prefix());
				// Validation is skipped when the rule has no formula, and on the pass chosen by
				// case 2.
				if (!b2 || validation.m_formula == null)
				{
					break;
				}
				// charSegment2 starts as the rule text and ends up as the error message. A text
				// result from the rule replaces it, while any other result passes only when true.
				final R_2 charSegment2 = new R_2(validation.ruleText);
				final ValueRange evaluate = book.getCalcEngine().evaluate(validation.m_formula, this, n, n2, true);
				boolean initializeFromInt = false;
				if (evaluate.isText())
				{
					evaluate.getText(charSegment2);
				}
				else
				{
					initializeFromInt = evaluate.isTrue();
				}

				if (initializeFromInt)
				{
					break;
				}
				// entry failed validation: put the previous cell back before asking what to do
				final KG row = this.getRow(n);
				row.clear(n2);
				row.set(n2, previousCell);
				final RichText richText = new RichText(charSegment, RichText.getTextRuns(charSegment));
				final short checkValidation = book.checkValidation(this, n, n2, (short)1, charSegment, charSegment2);
				// When the RichText built before the call no longer equals charSegment, the entry
				// is parsed again from it with flag 0x80000000 (plus 0x10000000 for type 8). Bit
				// 0x40000000 is clear then, so no formula is parsed.
				if (!richText.equals(charSegment))
				{
					charSegment = richText;
					this.lastEntry = (parseEntry = this.parseEntry(richText, n, n2, 0x80000000 | (b ? 0x10000000 : 0), this.lastEntry, basicLocaleInfo));
				}

				switch (checkValidation)
				{
					case 0:
					{
						break;
					}
					case 1:
					{
						// Without a message from the rule, a default one is built from a resource
						// string and the formatted rule. It is shown only when an errorReporter
						// was given.
						if (charSegment2.getLength() == 0)
						{
							charSegment2.init(ResourceLoader.getResources(this.getBook().getGroup(), basicLocaleInfo.m_lcidUI).formatString(1073741857, validation.format(book, n, n2, book.getGroup().getBasicLocaleInfo())));
						}

						if (errorReporter != null)
						{
							errorReporter.showError(charSegment2.toString());
							break;
						}

						break;
					}
					case 2:
					{
						// enter once more without validating
						b2 = false;
						continue;
					}
					case 3:
					{
						continue;
					}
					default:
					{
						break entry;
					}
				}
				// Answers 0 and 1 end here: the old cell is already back in place and the entry is
				// refused.
				if (validation.ruleText != null && validation.ruleText.length() != 0)
				{
					throw new ValidationException(ValidationException.eBadValidationRule);
				}
				throw new ValidationException();
			}
			// With precision as displayed, the stored number is adjusted to its format and 0x20 is
			// added.
			if (book.isPrecisionAsDisplayed())
			{
				cell.m_format.m_valueFormat.setPrecisionAsDisplayed(book.pool, cell);
				n3 |= 0x20;
			}
		}
		return n3;
	}

	public void getActiveRange(final EK area)
	{
		this.computeUsedRange(area, false);
	}

	private void computeUsedRange(final EK area, final boolean extended)
	{
		// Starts inverted: row1 and col1 sit above the largest row and column that getNextEdge
		// allows, and row2 and col2 are -1, so the first contribution sets real bounds. If nothing
		// contributes, col1 stays above col2 and the result becomes all -1.
		area.set(1073741824, 32768, -1, -1);
		final RTree.Iterator iterator = this.m_anchors.getIterator();
		while (iterator.next())
		{
			final N_2 anchor = (N_2)iterator.get();
			if (anchor.getType().isCellOccupant())
			{
				area.union(anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2());
			}
		}
		iterator.release();
		final int row2 = this.getRow2();
		if (row2 >= 0)
		{
			for (int row = this.getRow1(); row <= row2; ++row)
			{
				final KG cellArray = this.m_rows.get(row);
				if (cellArray != null)
				{
					int col2;
					int col1;
					// extended selects getExtendedCell1/2 instead of getCell1/2; getActiveRange
					// passes false. A row reporting -1 as its last column adds nothing and is
					// skipped.
					if (!extended)
					{
						col2 = cellArray.getCell2();
						if (col2 == -1)
						{
							continue;
						}
						col1 = cellArray.getCell1();
					}
					else
					{
						col2 = cellArray.getExtendedCell2();
						if (col2 == -1)
						{
							continue;
						}
						col1 = cellArray.getExtendedCell1();
					}
					if (col1 < area.getCol1())
					{
						area.setCol1(col1);
					}
					if (col2 > area.getCol2())
					{
						area.setCol2(col2);
					}
					// Row bounds move only for rows that contributed columns, so empty rows at
					// either end do not stretch the range.
					if (row < area.getRow1())
					{
						area.setRow1(row);
					}
					if (row > area.getRow2())
					{
						area.setRow2(row);
					}
				}
			}
		}
		if (area.getCol1() > area.getCol2())
		{
			area.set(-1, -1, -1, -1);
		}
	}

	/**
	 * Returns null, rather than failing, for rows past m_rows, null rows and columns past the
	 * row's size; callers treat null as empty.
	 */
	public DC getCell(final int row, final int col)
	{
		if (row < this.m_rows.getSize())
		{
			final KG cellArray = this.m_rows.get(row);
			if (cellArray != null && col < cellArray.getSize())
			{
				return cellArray.m_cells[col];
			}
		}
		return null;
	}

	/**
	 * Builds a cell's editable text: '=' plus the unparsed formula (in braces for array formulas
	 * when arrayBraces is set), text with its apostrophe, dates and times in book formats, or
	 * percentages. Hidden cells on a protected sheet give empty text.
	 */
	public void getCellText(final int row, final int col, final boolean arrayBraces, final R_2 charSegment)
	{
		final boolean lotusEvaluation = this.m_bLotusEvaluation;
		this.m_bLotusEvaluation = false;
		final DC cell = this.getCell(row, col);
		charSegment.clear();
		if (cell != null)
		{
			final CellFormat format = cell.m_format;
			if (!format.m_bHidden || !this.isProtected())
			{
				if (cell.isFormula())
				{
					charSegment.append('=');
					charSegment.append(this.unparse(cell, row, col, this.m_book.getGroup().getBasicLocaleInfo()));
					if (arrayBraces && cell.isArrayFormula())
					{
						charSegment.insert('{', 0);
						charSegment.append('}');
					}
				}
				else if (cell.isText())
				{
					if (format.is123Prefix())
					{
						charSegment.append('\'');
					}
					charSegment.append(cell.m_text);
				}
				else
				{
					if (cell.isNumber())
					{
						final ValueFormat valueFormat = format.m_valueFormat;
						if (valueFormat.isDateOrTime())
						{
							final NZ textBuffer = new NZ();
							// Four-digit years keep the full year in the edit text.
							textBuffer.setAllYearsYYYY();
							// The date and time parts are added separately: a value with both
							// gives the date, a space, then the time, while a pure time gives only
							// the time.
							if (DateTimeHelper.hasDisplayableDateComponent(cell.m_nNumber))
							{
								this.m_book.getValueFormat(14).format(this.getGroup(), cell, textBuffer);
								charSegment.append(textBuffer);
							}
							// A time format writes the time even when the number has no valid time
							// part.
							if (valueFormat.isTime() || DateTimeHelper.hasValidTimeComponent(cell.m_nNumber))
							{
								this.m_book.getValueFormat(this.m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true)).format(this.getGroup(), cell, textBuffer);
								if (charSegment.getLength() != 0)
								{
									charSegment.append(' ');
								}
								charSegment.append(textBuffer);
							}
						}
						else if (valueFormat.getType() == 5)
						{
							// percentage: shown as number times 100 followed by '%'
							this.getGroup().append(cell.m_nNumber * 100.0, charSegment, this.getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
							charSegment.append('%');
						}
					}
					// Anything not produced above, including numbers in other formats, falls back
					// to the cell's own getText.
					if (charSegment.getLength() == 0)
					{
						cell.getText(charSegment, this.getGroup());
					}
				}
			}
		}
		this.m_bLotusEvaluation = lotusEvaluation;
	}

	public boolean getLogical(final int row, final int col, final boolean recalc)
	{
		// A missing cell reads false; with recalc set, a formula cell is recalculated first.
		final DC cell = getCell(row, col);
		boolean logical = false;
		if (cell != null)
		{
			if (recalc && cell.isFormula())
			{
				this.m_book.checkRecalc(true);
			}
			logical = cell.getLogical(this.getGroup());
		}

		return logical;
	}

	/**
	 * Directions 0 to 3 step left, right, up and down. From an occupied cell with an occupied
	 * neighbour, it walks to the last cell of that run; otherwise it skips empty cells to the next
	 * occupied one. For example, moving right along a row with cells 5..8 goes from column 0 to 5,
	 * and from 5 to 8.
	 */
	public void getNextEdge(final short direction, final HK position)
	{
		final int size = this.m_rows.getSize();
		final int row = position.getRow();
		final int col = position.getCol();
		int rowStep = 0;
		int colStep = 0;
		switch (direction)
		{
			case 0:
			{
				colStep = -1;
				break;
			}
			case 1:
			{
				colStep = 1;
				break;
			}
			case 2:
			{
				rowStep = -1;
				break;
			}
			case 3:
			{
				rowStep = 1;
				break;
			}
			default:
			{
				break;
			}
		}
		final boolean occupied = this.isOccupied(row, col);
		int newRow = row + rowStep;
		int newCol = col + colStep;
		search:
		{
			if (newRow >= 0 && newRow <= 1073741823 && newCol >= 0 && newCol <= 32767)
			{
				if (!this.isOccupied(newRow, newCol))
				{
					// skip empty cells up to the next occupied one
					while (true)
					{
						newRow += rowStep;
						newCol += colStep;
						if (newRow < 0 || newRow > 1073741823 || newCol < 0 || newCol > 32767 || this.isOccupied(newRow, newCol))
						{
							break search;
						}
						// Beyond the rows held in m_rows the walk does not step row by row:
						// downward it jumps to row 1073741823, and upward it restarts at size.
						if (newRow >= size && rowStep != 0)
						{
							newRow = rowStep >= 0 ? 1073741823 : size;
						}
					}
				}
				if (occupied)
				{
					// move to the last occupied cell of the block
					while (true)
					{
						newRow += rowStep;
						newCol += colStep;
						if (newRow < 0 || newRow > 1073741823 || newCol < 0 || newCol > 32767 || !this.isOccupied(newRow, newCol))
						{
							break;
						}
						if (newRow >= size && rowStep != 0)
						{
							newRow = rowStep >= 0 ? 1073741823 : size;
						}
					}
					// The loop stops on the first empty cell, so one step back gives the run's
					// last occupied cell.
					newRow -= rowStep;
					newCol -= colStep;
				}
			}
		}
		// Positions that ran off the sheet are clamped to rows 0..1073741823 and columns 0..32767.
		if (newRow < 0)
		{
			newRow = 0;
		}
		else if (newRow > 1073741823)
		{
			newRow = 1073741823;
		}
		if (newCol < 0)
		{
			newCol = 0;
		}
		else if (newCol > 32767)
		{
			newCol = 32767;
		}
		position.set(newRow, newCol);
	}

	public double getNumber(final int row, final int col, final boolean recalc)
	{
		final DC cell = getCell(row, col);
		// A missing cell reads as 0.0 without recalculating.
		if (cell == null)
		{
			return 0.0;
		}
		if (recalc && cell.isFormula())
		{
			this.m_book.checkRecalc(true);
		}
		return cell.getNumber(this.getGroup());
	}

	public void getFormattedText(final int row, final int col, final boolean recalc, final NZ textBuffer)
	{
		// The buffer is cleared first, so a missing cell leaves it empty.
		textBuffer.clear();
		final DC cell = this.getCell(row, col);
		if (cell != null)
		{
			if (recalc && cell.isFormula())
			{
				this.m_book.checkRecalc(true);
			}

			cell.getFormattedText(textBuffer, this.getGroup());
		}
	}

	/**
	 * A missing or non-formula cell gives an empty string, not null.
	 */
	public String getFormula(final int row, final int col, final E_2 basicLocaleInfo)
	{
		final DC cell = getCell(row, col);
		if (!(cell == null) && cell.isFormula())
		{
			return this.unparse(cell, row, col, basicLocaleInfo).toString();
		}
		return "";
	}

	public int getHeaderHeight()
	{
		return this.m_rowInfo.getHeaderSize();
	}

	public int getHeaderWidth()
	{
		return this.m_colInfo.getHeaderSize();
	}

	/**
	 * Defines built-in name number n over rect. The last argument is true only for 13, the same
	 * number getDatabaseRegion reads.
	 */
	public void setDefinedNameForFilter(final int n, final Rect rect) throws ResourceException
	{
		this.m_book.setDefinedName(this, rect, DefinedName.builtinName(n), false, n == 13);
	}

	public void setDefinedNameForFilter(final int n, final String s) throws ResourceException
	{
		// Parses s at cell 0,0 with fixed parser flags and defines the built-in name from the
		// result.
		this.setDefinedNameForFilter(n, this.m_book.getCalcEngine().parse(s, this.m_book, this, 0, 0, 1085440, null, this.getGroup().getBasicLocaleInfo(536870912)));
	}

	public AutoFilterData getDataFilter()
	{
		return (AutoFilterData)this.filter.getObject();
	}
	public boolean hasDataFilter()
	{
		return this.filter.hasObject();
	}

	public int getDefaultCharWidth(final Row row)
	{
		// A ColumnSizer is built only to read its colUnit.
		return new ColumnSizer(3, this, row, row, false, this.m_book.getTextLayout()).colUnit;
	}

	/**
	 * A hyperlink formula reports -1. Otherwise exactly one hyperlink must cover the cell, or
	 * throwBadArgument is called, with -1 returned if it does not throw.
	 */
	public int getHyperlinkType(final int n, final int n2) throws ResourceException
	{
		final DC cell = this.getCell(n, n2);
		if (cell != null && cell.isFormula())
		{
			final Rect formula = cell.getFormula();
			if (formula != null && formula.isHyperlink())
			{
				return -1;
			}
		}
		final HyperlinkCollection allQualifiedHyperlinks = this.getHyperlinks(n, n2, n, n2);
		if (allQualifiedHyperlinks != null && allQualifiedHyperlinks.getHyperlinkCount() == 1)
		{
			return allQualifiedHyperlinks.getHyperlink(0).getQualifiedType();
		}
		this.throwBadArgument();
		return -1;
	}

	/**
	 * A hyperlink formula is evaluated and its text returned; otherwise the single covering
	 * hyperlink's qualified link is used.
	 */
	public String getHyperlinkText(final int n, final int n2) throws ResourceException
	{
		final DC cell = this.getCell(n, n2);
		if (cell != null && cell.isFormula())
		{
			final Rect formula = cell.getFormula();
			if (formula != null && formula.isHyperlink())
			{
				final ValueRange evaluate = this.m_book.getCalcEngine().evaluate(formula, this, n, n2, false, true);
				final R_2 string = new R_2();
				evaluate.getText(string);
				return string.toString();
			}
		}
		final HyperlinkCollection allQualifiedHyperlinks = this.getHyperlinks(n, n2, n, n2);
		if (allQualifiedHyperlinks != null && allQualifiedHyperlinks.getHyperlinkCount() == 1)
		{
			return allQualifiedHyperlinks.getHyperlink(0).getQualifiedLink();
		}
		this.throwBadArgument();
		return null;
	}

	/**
	 * For a hyperlink formula the tip is the same evaluated text that getHyperlinkText returns.
	 */
	public String getHyperlinkToolTipText(final int n, final int n2) throws ResourceException
	{
		final DC cell = this.getCell(n, n2);
		if (cell != null && cell.isFormula())
		{
			final Rect formula = cell.getFormula();
			if (formula != null && formula.isHyperlink())
			{
				final ValueRange evaluate = this.m_book.getCalcEngine().evaluate(formula, this, n, n2, false, true);
				final R_2 string = new R_2();
				evaluate.getText(string);
				return string.toString();
			}
		}
		final HyperlinkCollection allQualifiedHyperlinks = this.getHyperlinks(n, n2, n, n2);
		if (allQualifiedHyperlinks != null && allQualifiedHyperlinks.getHyperlinkCount() == 1)
		{
			return allQualifiedHyperlinks.getHyperlink(0).getToolTipText();
		}
		this.throwBadArgument();
		return null;
	}

	public PageSetup getPrintInfo()
	{
		return this.localeInfo;
	}

	public void getPrintRegion(final AG areaList)
	{
		this.getPrintRegion(areaList, false);
	}

	/**
	 * Criteria, extract and database regions are built-in names 5, 3 and 13, all read through
	 * getDefinedNameRegion.
	 */
	public void getCriteriaRegion(final AG areaList)
	{
		this.getDefinedNameRegion(areaList, 5);
	}

	public void getExtractRegion(final AG areaList)
	{
		this.getDefinedNameRegion(areaList, 3);
	}

	public void getDatabaseRegion(final AG areaList)
	{
		this.getDefinedNameRegion(areaList, 13);
	}

	/**
	 * Uses the name the book picks as the best match for this sheet. With none, the list is
	 * cleared so callers never see an earlier region.
	 */
	private void getDefinedNameRegion(final AG areaList, int n)
	{
		final DefinedName bestDefinedName = this.m_book.findBestDefinedName(DefinedName.builtinName(n), this);
		if (bestDefinedName != null)
		{
			bestDefinedName.fillRegion(this, areaList);
		}
		else
		{
			areaList.clear();
		}
	}
}

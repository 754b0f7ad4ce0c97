/*
 * Parses references that name a field, optionally followed by a bracketed item, or a bare item
 * value. Each reference it resolves is kept in items, and currentIndex points at the one last
 * matched or added. getNextIndexToken is the entry point: it reads a quoted token itself, or hands
 * a bare name to readName. finishToken then tries, in order, a field name, a data field and a
 * value match across fields, and sets tokenId on success. allowNumeric, matchAll and emptyOnMatch
 * change which paths run, and selectedCells limits the fields allowed when emptyOnMatch is set.
 * loadFromSourceInfo refills items from a source, and clear resets the flags and empties items.
 */
package app.pivot;

import W.OB;
import W.BZ;
import W.CD;
import W.TB;
import W.WZ;
import W.CB;
import W.GD;
import W.WD;
import CI.AS;
import CI.R_2;
import CI.WeightTable;
import CI.JD;
import CI.OJ;
import T.UI;
import T.IA;

public class PivotFieldFilter extends JD implements IA
{
	private W.XF			book;
	private PivotFieldFilter		parentFilter;
	private WD				selectedCell;
	private WD.Array				selectedCells;
	private boolean		allowNumeric;
	private boolean		matchAll;
	private boolean		emptyOnMatch;
	private boolean		stripQuotes;
	/**
	 * Resolved references; getCurrentCell, getValue and getUnparseText read entries by index, and
	 * matching code reuses an equal entry rather than adding a duplicate.
	 */
	private GD.Array				items;
	private OB				sourceInfo;
	private transient double				numberValue;
	private transient double				numericCompare;
	/**
	 * Holds the token text being read; finishToken reuses it for the bracketed item text, so the
	 * field name it held is overwritten at that point.
	 */
	transient R_2	tokenBuffer;
	private transient short tokenId;
	private transient WD.Array		searchCells;
	private transient CD.Array		searchItems;
	/**
	 * Set by every successful match to the entry just found or appended; it is not reset by clear.
	 */
	private transient int	currentIndex;
	private final W.UZ	nameCache;

	public PivotFieldFilter(W.XF book)
	{
		this.book = book;
		items = new GD.Array();
		selectedCells = new WD.Array();
		tokenBuffer = new R_2();
		nameCache = book.getCache();
	}

	protected UI getBookView()
	{
		return book.getBook();
	}

	public W.XF getPivotContext()
	{
		return book;
	}

	public PivotFieldFilter getParentFilter()
	{
		return parentFilter;
	}

	public void setParentFilter(PivotFieldFilter parentFilter)
	{
		this.parentFilter = parentFilter;
	}

	protected boolean isAllowNumeric()
	{
		return allowNumeric;
	}

	public void setAllowNumeric(boolean allowNumeric)
	{
		this.allowNumeric = allowNumeric;
	}

	protected boolean isMatchAll()
	{
		return matchAll;
	}

	public void setMatchAll(boolean matchAll)
	{
		this.matchAll = matchAll;
	}

	protected boolean isEmptyOnMatch()
	{
		return emptyOnMatch;
	}

	public void setEmptyOnMatch(boolean emptyOnMatch)
	{
		this.emptyOnMatch = emptyOnMatch;
	}

	protected boolean isStripQuotes()
	{
		return stripQuotes;
	}

	public void setStripQuotes(boolean stripQuotes)
	{
		this.stripQuotes = stripQuotes;
	}

	public void clearSelectedCells()
	{
		selectedCells.clear();
	}

	public void addSelectedCell(WD cell)
	{
		// Duplicates are skipped, so each cell appears at most once in the selection.
		if(selectedCells.find(cell) < 0)
			selectedCells.add(cell);
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public int getIndexCount()
	{
		return items.getSize();
	}

	public int getItemCount()
	{
		return items.getSize();
	}

	public GD getItem(int index)
	{
		return items.I(index);
	}

	public GD.Array cloneItems()
	{
		return (GD.Array)items.clone(getBookView().getNullCopyInfo());
	}

	protected void copyItems(GD.Array from)
	{
		items.copy(from, null);
	}

	protected double getNumericCompare()
	{
		return numericCompare;
	}

	protected void setNumericCompare(double numericCompare)
	{
		this.numericCompare = numericCompare;
	}

	protected double getNumberValue()
	{
		return numberValue;
	}

	protected void setNumberValue(double numberValue)
	{
		this.numberValue = numberValue;
	}

	public void clear()
	{
		super.clear();
		selectedCell = null;
		selectedCells.clear();
		allowNumeric = false;
		matchAll = false;
		emptyOnMatch = false;
		stripQuotes = false;
		sourceInfo = null;
		for(int i = 0; i < items.getSize(); i++)
			items.I(i).J();

		items.setSize(0, false);
	}

	/**
	 * With no items this returns the cell set by matchDataField, which is null after clear or
	 * beginSearch. Otherwise it looks up the cell from the sheet reference of the entry at
	 * currentIndex.
	 */
	protected WD getCurrentCell()
	{
		if(items.getSize() == 0)
			return selectedCell;
		else
			return book.getField000(items.I(currentIndex).getSheetRef().getLegacyNewIndex());
	}

	public void getValue(int index, AS cell)
	{
		items.I(index).I(cell);
	}

	public void getUnparseText(int index, WeightTable codePages, R_2 text)
	{
		items.I(index).I(book, codePages, text);
	}

	/**
	 * Resizes items to the source's name count. Null slots get a clone of the matching name, and
	 * existing entries are copied into in place.
	 */
	public void loadFromSourceInfo(OB sourceInfo)
	{
		int count = sourceInfo.getNameCount();
		items.setSize(count, false);
		for(int i = 0; i < count; i++)
			if(items.I(i) == null)
				items.setObject(i, (JD)sourceInfo.getName(i).clone(getBookView().getNullCopyInfo()));
			else
				items.I(i).copy(sourceInfo.getName(i), null);
	}

	/**
	 * Compares name with each field name using the book's comparator, passing true as the last
	 * argument. On the first equal name it reuses the entry whose sheet ref is that field's
	 * engine, or appends one. Returns false when no name is equal.
	 */
	protected boolean matchFieldName(R_2 name)
	{
		OJ stringComparator = book.D().getStringComparator();
		int countField = book.II();
		for(int i = 0; i < countField; i++)
		{
			CB field = book.S(i);
			R_2 fieldName = field.getName();
			if(stringComparator.compare(name.getChars(), name.m_nLength, fieldName.getChars(), fieldName.m_nLength, true) == 0)
			{
				BZ fieldCache = field.getEngine();
				int iPivotItem;
				for(iPivotItem = 0; iPivotItem < items.getSize(); iPivotItem++)
					if(fieldCache == items.I(iPivotItem).getSheetRef())
					{
						currentIndex = iPivotItem;
						break;
					}

				if(iPivotItem == items.getSize())
				{
					GD item = new GD();
					item.setSheetRef(field.getEngine());
					// relative is the inverse of allowNumeric, and this method is only reached
					// with allowNumeric set, so entries added here are not relative.
					item.setRelative(!isAllowNumeric());
					currentIndex = iPivotItem;
					items.add(item);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * The value counts only if the field finds it and F() holds for that item. An existing
	 * non-direct entry with the same engine and base ref is reused; otherwise a relative,
	 * non-direct entry without the plus flag is appended.
	 */
	protected boolean matchCellInField(int fieldIndex, R_2 cellValue)
	{
		CB field = book.S(fieldIndex);
		int index = field.findItemIndex(cellValue);
		if(index != -1 && field.getItemAt(index).F())
		{
			WZ item = field.getItemAt(index).S();
			BZ fieldCache = field.getEngine();
			int iPivotItem;
			for(iPivotItem = 0; iPivotItem < items.getSize(); iPivotItem++)
			{
				GD pivotItem = items.I(iPivotItem);
				if(pivotItem.getSheetRef() != fieldCache)
					continue;
				if(pivotItem.isDirect())
					continue;
				if(pivotItem.getBaseRef() == item)
				{
					currentIndex = iPivotItem;
					break;
				}
			}

			if(iPivotItem == items.getSize())
			{
				GD pivotItem = new GD();
				pivotItem.setSheetRef(fieldCache);
				pivotItem.setRelative(true);
				pivotItem.setBaseRef(field.getItemAt(index).S());
				pivotItem.setDirect(false);
				pivotItem.setShowPlus(false);
				currentIndex = iPivotItem;
				items.add(pivotItem);
			}
			return true;
		}
		return false;
	}

	protected boolean matchDataField(R_2 name)
	{
		if(isMatchAll())
		{
			int countField = book.m().I(name);
			if(countField != -1)
			{
				selectedCell = book.m().B(countField);
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops at the second match and returns 2, since callers only tell none, one and several
	 * apart. For example, a value found in fields 0 and 3 returns 2 without trying later fields.
	 * Each success may still append an entry and move currentIndex.
	 */
	protected int countMatches(R_2 cellValue)
	{
		int iCountEquals = 0;
		if(isEmptyOnMatch())
		{
			// With emptyOnMatch only the selected cells' fields are tried, using each cell's
			// engine index as the field index.
			for(int i = 0; i < selectedCells.getSize(); i++)
				if(matchCellInField(((CB)selectedCells.I(i)).getEngine().getLegacyNewIndex(), cellValue))
					if(++iCountEquals > 1)
						return iCountEquals;

		} else
		{
			int iCount = book.II();
			for(int i = 0; i < iCount; i++)
				if(matchCellInField(i, cellValue))
					if(++iCountEquals > 1)
						return iCountEquals;

		}
		return iCountEquals;
	}

	/**
	 * Types not listed set numericCompare to 3 and leave numberValue alone. Type 3 stores 1 for
	 * any nonzero number, so 2.5 becomes 1 and 0 stays 0. Type 4 puts the number into
	 * numericCompare instead of numberValue.
	 */
	public void setValue(AS value)
	{
		switch(value.m_eType)
		{
		default:
			numericCompare = 3D;
			break;

		case 1:
			numericCompare = 0.0D;
			numberValue = value.m_nNumber;
			break;

		case 4:
			numericCompare = value.m_nNumber;
			break;

		case 3:
			numericCompare = 0.0D;
			numberValue = value.m_nNumber != 0.0D ? 1.0D : 0.0D;
			break;
		}
	}

	/**
	 * A quoted token is copied into tokenBuffer, and a doubled delimiter is kept as one character.
	 * Running out of input, or having more than 255 chars already buffered, restores the position
	 * saved in head and throws. Length 0 goes to finishToken because the text is already consumed.
	 */
	public boolean getNextIndexToken(CI.XJ parser) throws TB
	{
		tokenId = 0;
		int head = parser.m_nNext;
		if(parser.getNextWeightWithoutAdvance() == 39)
		{
			parser.advance();
			tokenBuffer.clear();
			short weight;
			while((weight = parser.getNextWeight()) != 0)
			{
				if(weight == 39)
				{
					if(parser.getNextWeightWithoutAdvance() == 39)
						parser.advance();
					else
						break;
				} else
				if(tokenBuffer.m_nLength > 255)
				{
					parser.m_nNext = head;
					throw new TB(TB.eBadFormula);
				}
				// Offset -1 is the character that getNextWeight has just consumed.
				tokenBuffer.append(parser.getCharFromOffset(-1));
			}
			if(weight == 0)
			{
				parser.m_nNext = head;
				throw new TB(TB.eBadFormula);
			}
			return finishToken(parser, 0);
		}
		return readName(parser);
	}

	/**
	 * The parser is not advanced here; finishToken skips the name only on accepting paths, so a
	 * false result leaves the input where it was.
	 */
	boolean readName(CI.XJ parser) throws TB
	{
		int length = 0;
		tokenBuffer.clear();
		short w;
		if((w = parser.getNextWeightWithoutAdvance()) == 95 || w == 92 || parser.m_wt.isLetter(w) || (isAllowNumeric() && parser.m_wt.isDigit(w)))
		{
			tokenBuffer.append(parser.getCharFromOffset(length));
			// length ends at the first stopping weight or at 255, so a five-char name gives length
			// 5 and skip(5) consumes exactly that name.
			for(; (w = parser.getWeightFromOffset(++length)) != 0; tokenBuffer.append(parser.getCharFromOffset(length)))
				if(!parser.m_wt.isLetterOrDigit(w) && w != 95 && w != 46 &&
				   w != 92 && w != 63 && !parser.m_wt.isCombiningChar(w) || length >= 255)
					break;

			return finishToken(parser, length);
		} else
		{
			return false;
		}
	}

	/**
	 * tokenLength is how many chars the caller left unconsumed. On the field-name path it is
	 * skipped straight away, so later errors throw after the name has been consumed.
	 */
	private boolean finishToken(CI.XJ parser, int tokenLength)
		throws TB
	{

		short w;
		WeightTable weights = parser.m_wt;
		int field = 0;
		// With allowNumeric the name goes through matchFieldName; otherwise book.Z supplies the
		// field index, kept in field for the bracketed part.
		if(isAllowNumeric() && matchFieldName(tokenBuffer) || !isAllowNumeric() && (field = book.Z(tokenBuffer)) >= 0)
		{
			parser.skip(tokenLength);
			// Numeric mode reads no bracket part; matchFieldName has already set currentIndex.
			if(isAllowNumeric())
			{
				tokenId = 2176;
				return true;
			}
			// With emptyOnMatch and a non-empty selection, the named field must be one of the
			// selected cells.
			if(isEmptyOnMatch() && selectedCells.getSize() > 0 && selectedCells.find(book.S(field)) < 0)
				throw new TB(TB.eBadFormula);
			// the field name must be followed by an item in brackets: [n], [+n], ['item'] or [item]
			if(parser.getNextWeight() != 91)
				throw new TB(TB.eBadFormula);
			parser.clipWhiteSpace();
			boolean sign = false;
			if((w = parser.getNextWeightWithoutAdvance()) == 45 || w == 43)
				sign = true;
			if(sign || parser.m_wt.isDigit(w))
			{
				// The number must lie in -32764..32764.
				if(!parser.clipInt(-32764, 32764))
					throw new TB(TB.eBadFormula);
				parser.clipWhiteSpace();
				if(!parser.clipChar((short)93))
					throw new TB(TB.eBadFormula);
				// An unsigned number is 1-based in the text and stored 0-based, so [3] gives
				// offset 2. A signed one keeps parser.m_nInt as is and is marked with showPlus.
				int cmpValue = parser.m_nInt;
				if(!sign)
					cmpValue--;
				BZ fieldCache = book.S(field).getEngine();
				int iPivotItem;
				// Reuse needs the same engine, the direct flag, the same signedness and the same
				// offset. So [2] and [+1] both have offset 1 but stay separate entries.
				for(iPivotItem = 0; iPivotItem < items.getSize(); iPivotItem++)
				{
					GD pivotItem = items.I(iPivotItem);
					if(fieldCache != pivotItem.getSheetRef())
						continue;
					if(!pivotItem.isDirect())
						continue;
					if(sign != pivotItem.isShowPlus())
						continue;
					if(cmpValue == pivotItem.getOffset())
					{
						currentIndex = iPivotItem;
						break;
					}
				}

				if(iPivotItem == items.getSize())
				{
					GD pivotItem = new GD();
					pivotItem.setSheetRef(fieldCache);
					pivotItem.setRelative(!isAllowNumeric());
					pivotItem.setDirect(true);
					pivotItem.setShowPlus(sign);
					pivotItem.setOffset(cmpValue);
					currentIndex = iPivotItem;
					items.add(pivotItem);
				}
				tokenId = 2176;
				return true;
			}
			int valueLength;
			// Quoted item text is read like a quoted token, replacing the field name in
			// tokenBuffer, and must then match an item of that field.
			if((w = parser.getNextWeightWithoutAdvance()) == 39)
			{
				int head = parser.m_nNext;
				parser.advance();
				tokenBuffer.clear();
				do
				{
					if((w = parser.getNextWeight()) != 0)
					{
						if(w == 39)
						{
							if(parser.getNextWeightWithoutAdvance() == 39)
								parser.advance();
							else
								break;
						} else
						if(tokenBuffer.m_nLength > 255)
						{
							parser.m_nNext = head;
							throw new TB(TB.eBadFormula);
						}
						tokenBuffer.append(parser.getCharFromOffset(-1));
					} else
					{
						parser.m_nNext = head;
						throw new TB(TB.eBadFormula);
					}
				} while(true);
				if(matchCellInField(field, tokenBuffer))
				{
					parser.clipWhiteSpace();
					if(!parser.clipChar((short)93))
						throw new TB(TB.eBadFormula);
					tokenId = 2176;
					return true;
				}
				throw new TB(TB.eBadFormula);
			}
			valueLength = 0;

			w = parser.getNextWeightWithoutAdvance();
			// An unquoted item runs until needsQuotes is true for a weight, at most 255 chars.
			// tokenBuffer is then pointed at that span of the parser's chars before skipping it.
			if(w == 95 || w == 92 || weights.isLetter(w))
			{
				do
					valueLength++;
				while(!weights.needsQuotes(parser.getWeightFromOffset(valueLength)) && 
					  valueLength < 0xff);
			}
			if(valueLength > 0)
			{
				tokenBuffer.init(parser.m_chars, parser.m_nNext, valueLength);
				parser.skip(valueLength);
				if(matchCellInField(field, tokenBuffer))
				{
					parser.clipWhiteSpace();
					if(!parser.clipChar((short)93))
						throw new TB(TB.eBadFormula);
					tokenId = 2176;
					return true;
				}
			}
			// Once a field name is recognised, any other item form, or an item the field lacks, is
			// an error rather than a false result.
			throw new TB(TB.eBadFormula);
		}
		// Only matches when matchAll is set; it sets selectedCell and leaves items unchanged.
		if(matchDataField(tokenBuffer))
		{
			tokenId = 2176;
			parser.skip(tokenLength);
			return true;
		}
		if(isAllowNumeric())
		{
			throw new TB(TB.eBadFormula);
		} else
		{
			// Treats the name as a bare item value. Exactly one matching field accepts it, two or
			// more throw as ambiguous, and none returns false without consuming input.
			int iCountEquals = countMatches(tokenBuffer);

			if(iCountEquals > 1)
				throw new TB(TB.eBadFormula);
			if(iCountEquals == 1)
			{
				// With emptyOnMatch, the cell of the matched entry must also be in the selection.
				if(isEmptyOnMatch() && selectedCells.find(getCurrentCell()) < 0)
					throw new TB(TB.eBadFormula);
				tokenId = 2176;
				parser.skip(tokenLength);
				return true;
			}
			return false;
		}
	}

	public short getCurrentTokenID()
	{
		return tokenId;
	}

	/**
	 * Creates the search lists on first use and empties them each time, clearing selectedCell; it
	 * always returns true.
	 */
	public boolean beginSearch(R_2 searchString)
	{
		System.out.println("something should be done in here!!!");
		if(searchCells == null)
		{
			searchCells = new WD.Array();
		}
		if(searchItems == null)
		{
			searchItems = new CD.Array();
		}
		searchCells.clearContents();
		searchItems.clearContents();
		selectedCell = null;
		book.D().getStringParser(searchString);
		return true;
	}

	/**
	 * Passes selectedCell and the lists set up by beginSearch; until beginSearch runs, both lists
	 * are null.
	 */
	public AS getSearchValue()
	{
		return book.findBodyEntry((W.YS)selectedCell, searchCells, searchItems);
	}

}

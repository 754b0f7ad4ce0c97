package W;

import app.pivot.CellFormatData;
import app.pivot.PivotFieldContainer;
import app.pivot.PivotPageArea;
import app.core.ResourceException;
import CI.G_2;
import CI.OC;
import CI.R_2;
import CI.S_2;

import K.MI;

import T.HI;
import T.ID;
import T.II_2;
import app.shape.ComboBoxShape;
import T.UI;
import app.shape.Worksheet;

import java.io.IOException;
import java.util.Iterator;

public class JI extends SI implements HI.SubReader, MI
{
	private final UI book;
	/**
	 * Counts read by readPivotRangeRecord, used here for preAllocate and later as loop bounds by
	 * readRowItems, readRowLabels and readItemRecords.
	 */
	private int rowFieldCount;
	private int colFieldCount;
	private int pageFieldCount;
	private int dataFieldCount;
	/**
	 * Item counts from readPivotRangeRecord; readItemRecords loops over the row or the column
	 * count.
	 */
	private int rowItemCount;
	private int colItemCount;
	/**
	 * Set by readPivotDefinition; readFormat calls HI.throwCorruptFile once the range already
	 * holds this many format rules.
	 */
	private int formatRuleLimit;
	/**
	 * Built by the latest readFormat and linked both ways with the format that F() returns.
	 */
	private CellFormatData formatData;
	/**
	 * Every XF created by readPivotRangeRecord, kept so that onBookFinished can call finishRead on
	 * each one.
	 */
	private final S_2 pivotRanges;
	/**
	 * Field created by the latest readFieldInfo; readFieldFlags and readFieldExtra change this
	 * field, so they must come after a field info record.
	 */
	private CB currentField;
	/**
	 * Set to -1 for each new range and incremented before each field info record, so the first
	 * field gets index 0.
	 */
	private int pivotRangeIndex;
	
	/**
	 * Create a new reader, associated with the specified book.
	 */
	public JI(UI book, II_2 data)
	{
		super(data);
		I((short) 0);
		this.book = book;
		pivotRanges = new S_2(XF.class);
		Z(null);
	}
	
	
	/**
	 * Narrows Z() to II_2 for calls such as getCalcReader in readPivotSource.
	 */
	protected II_2 I()
	{
		return (II_2) Z();
	}
	
	
	protected UI getBook()
	{
		return book;
	}
	
	
	/**
	 * Read data from the supplied reader.
	 * @param type the record type
	 * @param reader the record reader
	 */
	public boolean read(int type, Worksheet reader) throws Exception
	{
		boolean readRecord = true;
		
		// Returns true only for the handled types; the four grouped types and all unknown types
		// return false.
		switch (type)
		{
			// These four types are also passed to I(int) inside readPivotCache; when they arrive
			// here they count as not read.
			case 81:
			case 82:
			case 227:
			case 437:
				readRecord = false;
				break;
			case 176:
				readPivotRangeRecord(reader);
				break;
			case 177:
				readFieldInfo();
				break;
			case 178:
				readFieldFlags();
				break;
			case 180:
				readRowItems();
				break;
			case 181:
				readItemRecords();
				break;
			case 182:
				readRowLabels(reader);
				break;
			case 197:
				readDataFieldInfo();
				break;
			case 241:
				readPivotDefinition(reader);
				break;
			case 213:
				readPivotCache();
				break;
			case 256:
				readFieldExtra();
				break;
			case 2064:
				readFieldLabel();
				break;
			case 2148:
				readCacheFlags();
				break;
			case 247:
				readPivotCacheHeader();
				break;
			case 251:
				readFormat();
				break;
			case 240:
				// Type 240 only calls F() here; readFormat also calls I(240) and then F().
				F();				
				break;
			default:
				// all other record types are ignored
				readRecord = false;
		}
		
		return readRecord;
	}
	
	
	/**
	 * Called when the book has finished reading. Do any processing
	 * required on read data.
	 */
	public void onBookFinished() throws ResourceException
	{
		// Without a pivot group nothing is compacted and no range gets finishRead.
		if (book.hasPivotGroup())
		{
			book.getPivotGroupImpl().compact();
			book.getPivotGroupImpl().resetIndexes();
			
			// Ranges finish in the order readPivotRangeRecord added them, after the group's
			// indexes are reset.
			Iterator iter = pivotRanges.iterator();
			
			while (iter.hasNext())
			{
				XF range = (XF) iter.next();
				range.finishRead();
			}
		}
	}
	
	/**
	 * Read a pivot cache
	 */
	private void readPivotCache() throws Exception
	{
		// Accepted when C() is 0, 3 or -1; any other value calls HI.throwCorruptFile.
		if (C() == 0 ||
		    C() == 3 ||
		    C() == -1)
			// do nothing
		{}
		else
		{
			HI.throwCorruptFile();
		}
		
		I((short) 1);
		Z(new UZ(book));
		
		// get the cache id
		short cacheId = Z().getShort(); 
		
		// B() is added to the pivot group before its content is read, and the cache id read just
		// before is passed to DI_2.
		book.getPivotGroupImpl().addCache(B());
		
		// read the pivot cache
		DI_2 cacheReader = new DI_2(this, cacheId);
		
		// The finally block calls cacheReader.I() whether or not I(B()) throws.
		try
		{
			cacheReader.I(B());
		}
		finally
		{
			cacheReader.I();
		}
		
		I(227);
		readPivotRangeHeader();
				
		// The next record type selects the branch: 81, 82 and 437 go to readPivotSource(0), 63448
		// goes to readPivotSource(3), 208 and 220 consume their trailing records and clear Z(),
		// and any other type calls HI.throwCorruptFile.
		switch (Z().peekRecord())
		{
			case 81:
				I(81);
				readPivotSource(0);
				break;
			case 82: 
				I(82);
				readPivotSource(0);
				break;
			case 208:
				I(208);
				
				// keep reading the following records until none left
				while (Z().peekRecord() == 
				       81)
				{
					I(81);
				}
				
				// clear the reader
				Z(null);
				
				// After this branch Z() is null and the code is -1, the value that the later
				// readers test for before returning early.
				I((short) -1);
				
				break;
			case 220:
				// Works like 208, except that the trailing records are type 205 and B() is also
				// removed from the pivot group.
				I(220);
				
				// keep reading the following records until none left
				while (Z().peekRecord() == 
				       205)
				{
					I(205);
				}
												
                // remove the cache
                book.getPivotGroupImpl().clearCache(B());
                
				// clear the reader
				Z(null);
				
				I((short) -1);
				
				break;
			case 437:
				I(437);
				readPivotSource(0);
				break;
			case 63448: 
				I(63448);
				readPivotSource(3);
				break;
			default:
				HI.throwCorruptFile();
				break;
		}
	}
	
	/**
	 * Read a pivot source
	 */
	private boolean readPivotSource(final int source) throws Exception
	{
		// Reads only when B().R() equals source; otherwise it reads nothing and returns false, and
		// readPivotCache does not check the result.
		if (B().R() == source) {
			I((short) 3);
			
			ID ranges = null;
			// Source 3 reads two strings, name and then server, and passes them to OS.create;
			// every other source reads a consolidation range through the calc reader.
			if (source == 3) {
				String name = Z().getString();
				String server = Z().getString();
				ranges = OS.create(getBook(), B(), name, server);
			} else {
				ranges =  I().getCalcReader().readConsolidationRange(I(), true);
			}
			
			B().setProducer(ranges);
		
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Read the pivot range header.
	 */
	private void readPivotRangeHeader() throws OC, IOException
	{
		// Requires C() to be 1, the code readPivotCache sets just before the call; the one short
		// read afterwards is discarded.
		if (C() != 1)
		{
			HI.throwCorruptFile();
		}
		I((short) 2);
		Z().getShort();
	}
	
	
	/**
	 * Read the pivot range record
	 */
	private void readPivotRangeRecord(Worksheet reader) throws OC, IOException
	{
		// The bounds are read in this order: first row, last row, first column, last column.
		int firstRow = Z().readRow();
		int lastRow = Z().readRow();
		int firstCol = Z().readCol();
		int lastCol = Z().readCol();
		
        int dataFirstRow = Z().readRow();
        	
        // A data row below firstRow is moved up by 0x10000000; for example, firstRow 100 and a
        // read value of 5 give 268435461.
        if (dataFirstRow < firstRow)
        {
       		dataFirstRow += 0xFFFFFFF + 1;
        }
       
        int dataLastRow = Z().readRow();

        if (dataLastRow < firstRow)
        {
        	dataLastRow += 0xFFFFFFF + 1;
        }

		int dataFirstCol = Z().readCol();
		
		// The cache at this index is passed to Z, and B() is then checked for null.
		int cacheIndex = Z().getWord();
				
		Z(book.getPivotGroupImpl().getCacheImpl(cacheIndex));

		// With no cache, the code is set to -1, so later readers return early through their C() ==
		// -1 check, and no XF is created for these records.
		if (B() == null)
		{
			// no cache for this pivot table view
			I((short) -1);
			I((XF) null);
			return;
			
		}
		else
		{
			I((short) 4);
			
			// The new XF is added to pivotRanges before it is filled, so it still gets finishRead
			// if a later read throws.
			I(new XF(book, reader, B()));
			this.pivotRanges.add(D());
			
			D().I(firstRow, firstCol, lastRow, lastCol);
	        D().C(dataFirstRow);
	        D().B(dataLastRow);
	        D().D(dataFirstCol);
	        
			// Two bytes are skipped; the next word gives 1 when it equals 1 and 2 for any other
			// value.
			Z().skip(2);
			D().I
				(Z().getWord() != 1 ? 
				 	(short) 2 : 
				 	(short) 1);
			
			D().F(Z().getShort());
			Z().getWord();
			
			// These four counts must be read before the item counts, because the fields are read
			// in record order.
			rowFieldCount = Z().getWord();
			colFieldCount = Z().getWord();
			pageFieldCount = Z().getWord();
			dataFieldCount = Z().getWord();

			D().h().preAllocate(rowFieldCount);
			D().k().preAllocate(colFieldCount);
			D().l().preAllocate(pageFieldCount);
			D().m().preAllocate(dataFieldCount);
			
			// number of row/column items
			rowItemCount = Z().readExcelWordOrSXInt();
			colItemCount = Z().getWord();
			
			// table view flags
			int flags = Z().readExcelWordOrSXInt();
			
			// Bits 0x1, 0x2 and 0x8 through 0x200 each go to one setter; bit 0x4 is not read.
			D().I((flags & 1) != 0); 
			D().Z((flags & 2) != 0);
			D().C((flags & 8) != 0);
			D().B((flags & 0x10) != 0);
			D().D((flags & 0x20) != 0);
			D().F((flags & 0x40) != 0);
			D().J((flags & 0x80) != 0);
			D().S((flags & 0x100) != 0);
			D().A((flags & 0x200) != 0);

			Z().skip(2);

			// lengths of UserName and Title
			short userNameLength = Z().getShort();
			short titleLength = Z().getShort();
						
			// A length of zero or less leaves the user name unset; the title follows the same
			// rule.
			if (userNameLength > 0)
			{
				D().I(new R_2(Z().readString(userNameLength)));
			}
			
			if (titleLength > 0)
			{
				D().q().setName(new R_2(Z().readString(titleLength)));
			}
			
			// Reset so that the first readFieldInfo for this range produces index 0.
			pivotRangeIndex = -1;
		}
	}
	
	
	private void readFieldInfo() throws ResourceException, IOException
	{
		// Accepted when C() is 4, 5 or -1; a -1 returns before any byte is read.
		if (C() != 4 &&
		    C() != 5 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}
		
		I((short) 5);
		// Each accepted record increments the index, so fields are numbered 0, 1, 2 and on in
		// record order.
		pivotRangeIndex++;
		
		int grbit = Z().readExcelWordOrSXInt();
		short fieldIndex = Z().getShort();
		int subtotal = Z().getWord();
		int itemCount = Z().readExcelWordOrSXInt(); // item count

		short len = Z().getShort(); // length of field name
		
		// A length of -1 means no name, and the field is created with null.
		R_2 dataFieldName = len == -1 ? null : 
			new R_2(Z().readString(len));

		currentField = D().I
				(pivotRangeIndex, 
					itemCount, dataFieldName);
		
		currentField.setLegacyNewIndex(fieldIndex);
		
		// subtotal 0 selects none, 1 selects automatic, and any other value selects custom, whose
		// flags are set below.
		if (subtotal == 0)
		{
			currentField.setSubtotalType(AB.ESubtotalType.eNone);
		}
		else if (subtotal == 1)
		{
			currentField.setSubtotalType(AB.ESubtotalType.eAutomatic);
		}
		else
		{
			currentField.setSubtotalType(AB.ESubtotalType.eCustom);
			
			G_2 iter = new G_2(subtotal);
			
			while (iter.hasNext())
			{
				// For each value v from the iterator over subtotal, 1 << (v - 1) picks a case: v =
				// 2 gives 0x02 and slot 0, and v = 12 gives 0x0800 and slot 10; values outside 2
				// to 12 set no slot.
				switch (1 << (iter.next() - 1))
				{
					case 0x02:
						currentField.setCustomSubtotal(0, true);
						break;
					case 0x04:
						currentField.setCustomSubtotal(1, true);
						break;
					case 0x08:
						currentField.setCustomSubtotal(2, true);
						break;
					case 0x10:
						currentField.setCustomSubtotal(3, true);
						break;
					case 0x20:
						currentField.setCustomSubtotal(4, true);
						break;
					case 0x40:
						currentField.setCustomSubtotal(5, true);
						break;
					case 0x80:
						currentField.setCustomSubtotal(6, true);
						break;
					case 0x0100:
						currentField.setCustomSubtotal(7, true);
						break;
					case 0x0200:
						currentField.setCustomSubtotal(8, true);
						break;
					case 0x0400:
						currentField.setCustomSubtotal(9, true);
						break;
					case 0x0800:
						currentField.setCustomSubtotal(10, true);
						break;
				}
			}
		}

		// The bits are tested in the order 0x1, 0x2, 0x4, so the first set bit wins; when none is
		// set, null is passed to Z.
		PivotFieldContainer fieldContainer = null;
				
		if ((grbit & 0x1) != 0 /* RW */)
		{
			fieldContainer = D().h();
		}						
		else if ((grbit & 0x2) != 0 /* CL */)
		{
			fieldContainer = D().k();
		}
		else if ((grbit & 0x4) != 0 /* PG */)
		{
			fieldContainer = D().l();
		}

		currentField.Z(fieldContainer);
		
		// Bit 0x8 goes to U and does not depend on the container choice.
		currentField.U((grbit & 0x8) != 0);
	}
	
	
	private void readFieldFlags() throws OC, IOException
	{
		// Accepted only when C() is 5 or -1, so these records apply to the currentField made by
		// the preceding field info record.
		if (C() != 5 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}
		
		short sxivIndex = Z().getShort();
		int flags = Z().readExcelWordOrSXInt();
		int itemCellIndex = Z().readExcelShortOrSXInt();

		short len = Z().getShort(); // length of field name
		
		R_2 name = len == -1 ? null : 
			new R_2(Z().readString(len));
		
		// When bit 0x08 is set, the engine entry at itemCellIndex is flagged through IC.Z(true)
		// unless it already reports isCalculated.
		if ((flags & 0x08) != 0)
		{
			if (!currentField.getEngine().D
					(itemCellIndex).isCalculated())
			{
				((IC) currentField.getEngine().D
					(itemCellIndex)).Z(true);
			}					
		}
		
		CD item = currentField.addItem
										(sxivIndex, itemCellIndex, name);
		
		item.setIsHidden((flags & 0x1) != 0);
		item.I((flags & 0x2) != 0);
		item.Z((flags & 0x08) != 0);
		item.C((flags & 0x10) != 0);
		
		// The field's calculated-items flag is set by the first item with Z() true and B() false;
		// the hidden-items flag is set by the first item with I() true.
		if (item.Z() && 
				!item.B() &&
				!currentField.isCalculatedItemsFlag())
		{
			currentField.setCalculatedItemsFlag(true);
		}
		
		if (item.I() &&
				!currentField.isHiddenItemsFlag())
		{
			currentField.setHiddenItemsFlag(true);
		}		
	}
	
	
	private void readFieldExtra() throws OC, IOException 
	{
		if (C() != 5 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}
		
		// Bits 0x20 to 0x100 and 0x8000 of grbit are not read.
		int grbit = Z().readExcelWordOrSXInt(); 
		
		currentField.setShowAllItems((grbit & 0x1) != 0);
		currentField.setDragToRow((grbit & 0x2) != 0);
		currentField.setDragToColumn((grbit & 0x4) != 0);
		currentField.setDragToPage((grbit & 0x8) != 0);
		currentField.setDragOff((grbit & 0x10) != 0);
		currentField.setAutoSortEnabled((grbit & 0x200) != 0);
		currentField.setSortAscending((grbit & 0x400) != 0);
		currentField.setAutoShowEnabled((grbit & 0x800) != 0);
		currentField.setTopAutoShow((grbit & 0x1000) != 0);
		currentField.setCalculatedField((grbit & 0x2000) != 0);

		currentField.setPageBreaks((grbit & 0x4000) != 0);
		// The value from get() holds three more flags in bits 0x20, 0x40 and 0x80.
		int grbit2 = Z().get();
		currentField.setOutline((grbit2 & 0x20) != 0); 
		currentField.setBlankRows((grbit2 & 0x40) != 0);
		currentField.setTopSubtotals((grbit2 & 0x80) != 0);

		int showItems = 
			Z().readExcelUnsignedByteOrSXInt();
		
		// A word of 0xffff is stored as -1, and applyCalcReaders treats -1 as no source.
		int auto = Z().getWord();

		if (auto == 0xffff)
		{
			auto = -1;
		}
		
		int hideNewItems = Z().getWord();

		if (hideNewItems == 0xffff)
		{
			hideNewItems = -1;
		}

		// showItems sets the count, hideNewItems sets the show source index, and auto sets the
		// sort source index; applyCalcReaders reads the two indexes back.
		currentField.setAutoShowCount(showItems);
		currentField.setAutoShowSourceIndex(hideNewItems);
		currentField.setAutoSortSourceIndex(auto);
		
		int sxitmTypeHigh = Z().getWord();
		
		currentField.setValueFormatId(sxitmTypeHigh);
		
		// optional trailing string
		if (Z().limit() > 14)
		{
			// Read only when Z().limit() exceeds 14; a double is read and discarded before the
			// string, and a length of -1 gives a null stored name.
			short len = Z().getShort();
			Z().getDouble(); // ignore
			
			String str = len == -1 ? null : 
				Z().readString(len);
			currentField.setStoredName(str);
		}
	}

	
	private void readRowItems() throws ResourceException, IOException
	{
		if (C() != 5 &&
		    C() != 6 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}
		
		// The first axis record after the field records fills rows when there are row fields, and
		// a record that arrives with C() at 6 fills columns; with no row fields the first record
		// already goes to columns.
		boolean row = (C() != 6 && 
			rowFieldCount > 0);
		I((short) 6);

		int numFields = row ? rowFieldCount : colFieldCount;
		
		OJ container 
			= D().W(row);
		
		// Each word is either 0xfffe, which moves the data field from m() into this axis, or the
		// index of a field read earlier.
		for (int i = 0; i < numFields; i++)
		{
			int itemIndex = Z().getWord();

			if (itemIndex == 0xfffe /* data */)
			{
				WD dataField = D().m().N();
				
				container.moveField(null, dataField, -1);
			}
			else
			{
				// the field already names the axis as its own (readFieldInfo), so it is added
				container.addField2(D().S(itemIndex));
			}
		}
	}
	
	
	private void readRowLabels(Worksheet reader) 
	throws ResourceException, IOException
	{
		if (C() != 5 &&
		    C() != 6 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}
		
		I((short) 6);
		
		PivotPageArea container = D().l();

		// One entry per page field: a field index, the current item index, and an object id that
		// is looked up in the worksheet reader and cast to ComboBoxShape.
		for (int i = 0; i < pageFieldCount; i++)
		{
			// read the field
			int fieldIndex = Z().getShort();
			CB field = D().S(fieldIndex);
			
			container.add(field);
			
			// read the page item
			short pageItemIndex = Z().getShort();
			field.setCurrentItemIndex(pageItemIndex);
			
			// read the shape object
			int pageItemObjId = Z().getWord();
			field.setShape
				((ComboBoxShape) 
				 reader.getShape
				 				(pageItemObjId));
		}
	}
	
	
	private void readDataFieldInfo() 
	throws ResourceException, IOException 
	{
		if (C() != 5 &&
		    C() != 6 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}		
		
		I((short) 6);
		
		short fieldCachePosn = Z().getShort();
		CB dataField = D().S
												(fieldCachePosn);
		short grbit = Z().getShort();
		int subtotal = Z().getWord();
		
		int dataPosn = Z().getWord();
		int sxcube = Z().readExcelShortOrSXInt();
		int displayFormat = Z().getWord();
		
		short len = Z().getShort();
		R_2 fieldName = 
			len == -1 ? null : 
				new R_2(Z().readString(len));
				
		YS dataItem = 
			D().m().I(dataField, grbit, subtotal, fieldName);
		
		// Subtotal values 1 to 4 take their base field from dataPosn; values 1 to 3 also resolve
		// the base item below.
		if (subtotal == 1 || subtotal == 2 ||
		    subtotal == 3 || subtotal == 4)
		{
			dataItem.setBaseFieldRef(D().S(dataPosn));
		}
		
		dataItem.setBaseItemIndex(sxcube);

		if (subtotal == 1 || subtotal == 2 ||
			subtotal == 3)
		{
			// 0x7ffb becomes -1 and 0x7ffc becomes -2; any other value resets the index set above
			// to 0 and stores the base field's item at sxcube.
			if (sxcube == 0x7ffb)
			{
				dataItem.setBaseItemIndex(-1);
			}
			else if (sxcube == 0x7ffc)
			{
				dataItem.setBaseItemIndex(-2);
			}
			else
			{
				dataItem.setBaseItemIndex(0);
				
				dataItem.setBaseItemRef(dataItem.getBaseFieldRef().getItemAt(sxcube));
			}
		}
		
		dataItem.setValueFormatIndex(displayFormat);
	}
	
	
	private void readItemRecords() 
	throws OC, IOException
	{
		if (C() != 5 &&
		    C() != 6 &&
		    C() != 7 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}		
		
		// A record that arrives with C() at 7, after a first item record set it, fills the column
		// axis.
		boolean row = true;

		if (C() == 7)
		{
			row = false;
		}
		I((short) 7);
		
		OJ container = 
			D().W(row);
		
		int numLevels = row ? rowFieldCount :
			colFieldCount;
		int numItems = row ? rowItemCount : colItemCount;

		// container.B receives the item count before any item is added.
		container.B(numItems);
		
		for (int curItem = 0; curItem < numItems; curItem++)
		{
			// Each item holds an index type, an item index, a start level and flags, followed by
			// one index for each level.
			short indexType = Z().getShort();
			short itemIndex = Z().getShort();
			int rowOrColStartIndex = Z().getWord();
	
			int flags = Z().readExcelWordOrSXInt();
			
			SD item = 
				container.I
					(indexType, itemIndex, 
						rowOrColStartIndex);
	
			item.D(flags);
			// Bits 1 to 8 of flags become a number; for example, flags 0x0006 gives 3.
			item.C((flags & 0x01fe) >> 1);
			item.I(item.E() && 
					rowOrColStartIndex < numLevels);
						
			for (int curLevel = 0; curLevel < numLevels; curLevel++)
			{
				int abstractItemIndex = 
					Z().readExcelShortOrSXIntWithMinMaxValues();

				WD cachedItem = 
					container.getField2(curLevel);
								
				// level at or after the start index
				if (curLevel >= rowOrColStartIndex &&
						!cachedItem.Z())
				{
					// At or after the start level, a level whose field does not report Z() gets
					// the null item, whatever index was read.
					item.I
											(cachedItem.getNullItem());
				}
				// item is a data field
				else if (item.L() && 
				         cachedItem.Z())
				{
					FC.DataField dataField = (FC.DataField) cachedItem;
										
					// Counts from the item's position relative to the end; with numItems 10,
					// curItem 8 and dataField.B() of 3, number is 8 - 10 + 3 = 1.
					int number = curItem - numItems + dataField.B();
					item.I(dataField.I(number));
				}
				// no item index available
				else if (abstractItemIndex < 0)
				{
					// A negative index, once the earlier cases are ruled out, also gives the null
					// item.
					item.I
											(cachedItem.getNullItem());
				}
				// regular item
				else
				{
					item.I(cachedItem.getAbstractItem(abstractItemIndex));
				}
			}
		}
	}
	
	
	private void readPivotDefinition(Worksheet reader) 
	throws ResourceException, IOException
	{
		if (C() != 5 &&
		    C() != 6 &&
		    C() != 7 &&
		    C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}		
		
		I((short) 14);
		
		// The limit that readFormat checks for this range.
		formatRuleLimit = Z().getWord();
		
		// Six string lengths are read in two groups, but all six strings come after the fixed
		// fields in the order len1, len2, docLen, len3, len4, len9; a length of -1 gives null.
		short len1 = Z().getShort();
		short len2 = Z().getShort();
		short docLen = Z().getShort();
		Z().getWord(); // flags
		
		D().B(Z().getWord(), 
			Z().getWord());
		
		// connFlags bits 0x1, 0x200 and 0x400 set three flags, and bits 1 to 8 give a number; for
		// example, 0x0004 gives 2.
		int connFlags = Z().readExcelWordOrSXInt();
		D().G((connFlags & 0x1) != 0);
		D().H((connFlags & 0x200) != 0);
		D().K((connFlags & 0x400) != 0);

		D().Z((connFlags & 0x01fe) >> 1);
		
		int flags = Z().getWord();
		
		D().L((flags & 0x01) != 0);
		D().M((flags & 0x02) != 0);
		D().N((flags & 0x04) != 0);
		D().O((flags & 0x08) != 0);
		D().P((flags & 0x10) != 0);
		D().Q((flags & 0x20) != 0);
		D().R((flags & 0x40) != 0);
		D().T((flags & 0x80) != 0);

		short len3 = Z().getShort();
		short len4 = Z().getShort();
		short len9 = Z().getShort();
		
		D().C(len1 == -1 ? null : 
			new R_2(Z().readString(len1)));			
		D().B(len2 == -1 ? null : 
			new R_2(Z().readString(len2)));
		D().D(docLen == -1 ? null : 
			new R_2(Z().readString(docLen)));
		D().F(len3 == -1 ? null : 
			new R_2(Z().readString(len3)));
		D().J(len4 == -1 ? null : 
			new R_2(Z().readString(len4)));
		D().S(len9 == -1 ? null : 
			new R_2(Z().readString(len9)));
		
		// add the pivot range
		reader.addPivotRange(D());
		
		// link the fields with the data field container
		applyCalcReaders();
		
		// These calls run only after the range is added and its fields are linked; relinkItems
		// then runs for each field after ZI.
		D().I(1);
		
		B().Y();
		
		D().ZI();
		
		for (int i = 0; i < D().II(); i++)
		{
			D().S(i).relinkItems();
		}
	}


	private void readPivotCacheHeader() throws OC, IOException
	{
		if (C() != 14 && C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}	
		
		// the record contents are skipped
		Z().getWord();
		// Thirteen words are read in all, and none is stored.
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
		Z().getWord();
	}

	
	/**
	 * A table view format.
	 */
	private void readFormat() 
	throws QS, OC, IOException
	{
		if (C() != 14 && C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}	
		
		// Once the count reaches the limit from readPivotDefinition, HI.throwCorruptFile is called
		// before any byte of the record is read.
		if (D().getFormatRulesCount() >= formatRuleLimit)
		{
			HI.throwCorruptFile();
		}

		int flags = Z().getWord();
				
		Z().getWord();
		
		formatData = new CellFormatData(D());
		
		formatData.setCopy((flags & 0x1) != 0);

		// Calls I(240) and takes the result of F(); the format and formatData then refer to each
		// other.
		I(240);
		CS format = F();
		formatData.setStyleData(format);
		format.setData(formatData);

		// Only copy formats call I(244) and readCustomFormat on formatData.
		if (formatData.isCopy())
		{
			I(244); // the custom format
			((II_2) Z()).readCustomFormat(formatData);
			
		}
		
		// add the new format
		D().I(format);
	}
	
	/**
	 * A table field label.
	 */
	private void readFieldLabel()
	throws ResourceException, IOException
	{
		if (C() != 14 && C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}	
				
		// Of the leading fields, only the item count and the flags word are kept.
		Z().getWord();
		Z().skip(2);
		Z().skip(2);
		
		int itemCount = Z().readExcelWordOrSXInt();
	
		Z().skip(2);
		
		int flags4 = Z().getWord();
		
		short captionLen = Z().getShort();
		// Unlike the other strings here, a zero length means no caption.
		String caption = captionLen != 0 ? 
			Z().readString(captionLen) : null;
		
		int name = (flags4 & 0x1000);

		// Bit 0x1000 clear resets the style; otherwise flags4 0x1015 gives style 0x15, and flags4
		// 0x1003 gives 3 + 1 = 4.
		boolean namedField = name == 0;
		
		Y_2 label = D().g();		
		
		if (namedField)
		{
			label.resetStyle();
		}
		else if ((flags4 & 0x15) == 0x15)
		{
			label.setStyle((short) 0x15);
		}
		else
		{
			label.setStyle((short) ((flags4 & 0xff) + 1));
		}
		
		label.setTitle(caption);

		// The two label flags come from the word read as itemCount, bits 0x2 and 0x20.
		label.setBlankLines((itemCount & 0x2) != 0);
		label.setDstCopy((itemCount & 0x20) != 0);
		
		D().I(1);
	}

	
	/**
	 * A cache flags record.
	 */
	private void readCacheFlags() throws OC, IOException
	{
		// past the record's header: its type and its flags
		Z().skip(4);
		int cacheFlags = Z().getWord();

		// This test comes before the C() test, so a value with either low bit set returns even
		// when C() is neither 14 nor -1.
		if ((cacheFlags & 0x3) != 0)
		{
			return;
		}
		
		
		if (C() != 14 && C() != -1)
		{
			HI.throwCorruptFile();
		}
		
		// handle the case where this pivot range has not been added
		if (C() == -1)
		{
			return;
		}	
				
		short len = 0;
		
		// Only the exact value 0 reads a length; 0x0200 reads a flags short and 0xFF00 skips two
		// bytes, and other values read nothing here.
		switch (cacheFlags)
		{
			case 0x000:
				len = Z().getShort();
				break;
			
			case 0x0200:
				
				short flags11 = Z().getShort();
				D().E((flags11 & 0x100) != 0);
				
				break;
				
			case 0xFF00:
				
				Z().skip(2);
				break;
			
			default:
				break;
		}
		
		Z().skip(2);
		Z().skip(2);

		// A positive len means a length-prefixed string follows, which is read and discarded.
		if (len > 0)
		{
			short len2 = Z().getShort();
			Z().readString(len2);
		}
	}

	
	/**
	 * Links each field with its entries in the data field container.
	 */
	private void applyCalcReaders()
	{
		// Walks the fields from last to first; a -1 from either index lookup leaves that source
		// null.
		FC calcFields = D().m();
		int count = D().II();

		while (--count >= 0)
		{
			CB field = 
				D().S(count);
			int calcItemsIndex = 
				field.autoShowSourceIndex(false);
			int calcMembersIndex = 
				field.autoSortSourceIndex(false);
			
			field.setAutoShowSource
				(calcItemsIndex != -1 ? calcFields.B(calcItemsIndex) : null);
			field.setAutoSortSource
				(calcMembersIndex != -1 ? calcFields.B(calcMembersIndex) : null);
		}
	}
}

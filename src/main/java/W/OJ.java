package W;

import app.core.ResourceException;
import app.pivot.PivotFieldContainer;
import app.pivot.PivotItem2;
import app.shape.Worksheet;
import app.shape.ZJ;
import CI.R_2;

import T.AS;
import T.EK;
import T.GK;

/**
 * The row or the column axis of a pivot table. Records are totalled by keys, one per item path
 * through the axis fields; the lines of the axis are made from the keys: the values, the subtotals
 * of each field, blank lines and the grand total. The lines are written beside or above the data
 * area with the field titles in front of them.
 */
public class OJ extends PivotFieldContainer
{
	private final boolean row;
	private SD root;
	private final SD.Array lines = new SD.Array();
	private int[] order;
	// per field level, the items auto show leaves out
	private java.util.HashSet[] hidden;
	private boolean laidOut;
	private PivotFieldContainer.LayoutInfo layoutInfo;

	protected OJ(XF pivot, boolean row)
	{
		super(pivot, row ? 1073741889 : 1073741890);
		this.row = row;
	}

	protected CI.KB createCopy(CI.SI si)
	{
		return new OJ((XF)getPivot().getDstCopy(si), row);
	}

	protected boolean L()
	{
		return row;
	}

	// A field put on the axis belongs to it.
	public void moveField(PivotFieldContainer source, WD field, int index, boolean update)
		throws ResourceException
	{
		super.moveField(source, field, index, update);
		field.Z(this);
	}

	public void addField2(WD field) throws ResourceException
	{
		super.addField2(field);
		field.Z(this);
	}

	public boolean isEmptyArea()
	{
		return getFieldCount2() == 0;
	}

	public short getFieldType()
	{
		return row ? (short)1 : (short)2;
	}

	protected XF Z()
	{
		return getPivot();
	}

	// Lines

	public int c()
	{
		return lines.getSize();
	}

	public int b()
	{
		return lines.getSize();
	}

	public int z()
	{
		return lines.getSize();
	}

	public int getLineItemCount()
	{
		return lines.getSize();
	}

	public SD D(int index)
	{
		return index >= 0 && index < lines.getSize() ? lines.I(index) : null;
	}

	/**
	 * The index of the line at the cell, counted from the first data row or column.
	 */
	protected int J(int cellRow, int cellCol)
	{
		return row ? cellRow - getPivot().s() : cellCol - getPivot().a();
	}

	public int firstLineItemIndex(EK area)
	{
		return Math.max(0, row ? area.getRow1() - getPivot().s() : area.getCol1() - getPivot().a());
	}

	public int lastLineItemIndex(EK area)
	{
		return Math.min(c() - 1, row ? area.getRow2() - getPivot().s() : area.getCol2() - getPivot().a());
	}

	// Keys

	protected void X()
	{
		root = null;
		lines.clear();
		laidOut = false;
	}

	/**
	 * Readies the fields for a rebuild: their items and the items auto show keeps.
	 */
	protected void Y() throws JC
	{
		int count = getFieldCount2();
		hidden = new java.util.HashSet[count];
		root = new SD(this, count);
		root.setType(SD.GRAND);
		for (int level = 0; level < count; level++)
		{
			WD field = getField2(level);
			if (field.Z())
			{
				continue;
			}
			CB pivotField = (CB)field;
			pivotField.refreshItems(false, false);
			pivotField.relinkItems();
			// a field sorted by itself puts its items in order before the keys follow them
			if (pivotField.isAutoSortEnabled())
			{
				pivotField.getAutoSort().sortItems();
			}
			pivotField.clearAutoShow();
			pivotField.createAutoShow();
			if (pivotField.isAutoShowEnabled())
			{
				java.util.HashSet left = new java.util.HashSet();
				for (int i = 0; i < pivotField.getItemCount(); i++)
				{
					left.add(pivotField.getItemAt(i));
				}
				for (int i = 0; i < pivotField.getAutoShowItemCount(); i++)
				{
					left.remove(pivotField.getAutoShowItem(i));
				}
				hidden[level] = left;
			}
		}
	}

	private CD itemOf(CB field, XF.CacheRecord record)
	{
		WZ value = record.I(field.getEngine().getLegacyNewIndex());
		return value != null ? field.E(value.getLegacyNewIndex()) : null;
	}

	/**
	 * Whether the record shows on this axis: auto show may leave its items out.
	 */
	protected boolean I(XF.CacheRecord record)
	{
		if (hidden == null)
		{
			return true;
		}
		for (int level = 0; level < hidden.length; level++)
		{
			if (hidden[level] != null && hidden[level].contains(itemOf((CB)getField2(level), record)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The keys the record is totalled by: the grand total, then one key per field level down to
	 * its value, or to the first item whose detail is hidden.
	 */
	protected SD.Array I(XF.CacheRecord record, int dataCount, boolean create)
	{
		SD.Array keys = new SD.Array();
		if (root == null)
		{
			root = new SD(this, getFieldCount2());
			root.setType(SD.GRAND);
		}
		SD key = root;
		keys.add(key);
		int count = getFieldCount2();
		for (int level = 0; level < count; level++)
		{
			WD field = getField2(level);
			if (field.Z())
			{
				continue;
			}
			CD item = itemOf((CB)field, record);
			if (item == null)
			{
				break;
			}
			key = key.getChild(item, count);
			keys.add(key);
			if (!item.isShowingDetail())
			{
				break;
			}
		}
		return keys;
	}

	// Puts the keys in the order of the items of their fields.
	protected void j()
	{
		if (root != null)
		{
			root.sortChildren(new java.util.Comparator()
			{
				public int compare(Object a, Object b)
				{
					CD first = (CD)((SD)a).J(((SD)a).R() - 1);
					CD second = (CD)((SD)b).J(((SD)b).R() - 1);
					return first.getPosition() - second.getPosition();
				}
			});
		}
	}

	/**
	 * Makes the lines from the keys.
	 */
	protected void i()
	{
		lines.clear();
		if (root == null)
		{
			return;
		}
		XF pivot = getPivot();
		int count = getFieldCount2();
		int dataLevel = findFieldIndex();
		int dataCount = dataLevel >= 0 ? pivot.m().O() : 1;
		boolean hasFields = count - (dataLevel >= 0 ? 1 : 0) > 0;
		if (!hasFields)
		{
			// No fields: one line of the total, or one per data field.
			for (int d = 0; d < dataCount; d++)
			{
				SD line = new SD(this, SD.DATA, 0, dataLevel >= 0 ? 1 : 0);
				line.setKey(root);
				if (dataLevel >= 0)
				{
					line.set(dataLevel, pivot.m().B(d));
				}
				line.C(d);
				lines.add(line);
			}
			return;
		}
		emit(root, 0, 0);
		if (row ? pivot.A() : pivot.E())
		{
			for (int d = 0; d < dataCount; d++)
			{
				SD line = new SD(this, SD.GRAND, 0, 0);
				line.setKey(root);
				if (dataLevel >= 0)
				{
					line.set(dataLevel, pivot.m().B(d));
				}
				line.C(d);
				lines.add(line);
			}
		}
	}

	// Adds the lines of the key from the level on; dataIndex is the data field chosen above.
	private void emit(SD key, int level, int dataIndex)
	{
		int count = getFieldCount2();
		if (level >= count)
		{
			addLine(key, SD.DATA, key.R(), dataIndex, null);
			return;
		}
		WD field = getField2(level);
		XF pivot = getPivot();
		if (field.Z())
		{
			for (int d = 0; d < pivot.m().O(); d++)
			{
				SD dataKey = key;
				emitData(dataKey, level, d);
			}
			return;
		}
		CB pivotField = (CB)field;
		boolean inner = level == count - 1 || count - 1 == findFieldIndex() && level == count - 2;
		for (int i = 0; i < key.getChildCount(); i++)
		{
			SD child = key.getChild(i);
			CD item = (CD)child.J(level);
			if (!item.isShowingDetail() && !inner)
			{
				SD line = addLine(child, SD.DATA, level + 1, dataIndex, null);
				line.D(true);
				continue;
			}
			boolean subtotals = !inner && pivotField.getSubtotalItemCount() > 0;
			if (subtotals && pivotField.isTopSubtotals())
			{
				addSubtotals(pivotField, child, level, dataIndex);
				emit(child, level + 1, dataIndex);
			}
			else
			{
				emit(child, level + 1, dataIndex);
				if (subtotals)
				{
					addSubtotals(pivotField, child, level, dataIndex);
				}
			}
			if (!inner && pivotField.isBlankRows())
			{
				lines.add(new SD(this, SD.BLANK, 0, 0));
			}
		}
	}

	private void emitData(SD key, int level, int dataIndex)
	{
		int before = lines.getSize();
		emit(key, level + 1, dataIndex);
		YS data = getPivot().m().B(dataIndex);
		for (int i = before; i < lines.getSize(); i++)
		{
			SD line = lines.I(i);
			if (line.V() != SD.BLANK)
			{
				line.set(level, data);
				if (line.R() <= level)
				{
					line.setCount(level + 1);
				}
			}
		}
	}

	private void addSubtotals(CB field, SD key, int level, int dataIndex)
	{
		int items = field.getItemCount();
		for (int i = items - field.getSubtotalItemCount(); i < items; i++)
		{
			CD subtotal = field.getItemAt(i);
			addLine(key, (short)subtotal.getType(), level + 1, dataIndex, subtotal);
		}
	}

	private SD addLine(SD key, short type, int levels, int dataIndex, CD subtotal)
	{
		SD line = new SD(this, type, 0, levels);
		for (int l = 0; l < levels; l++)
		{
			line.set(l, key.J(l));
		}
		line.setKey(key);
		line.C(dataIndex);
		SD previous = lines.getSize() > 0 ? lines.I(lines.getSize() - 1) : null;
		int first = 0;
		if (type != SD.DATA)
		{
			first = Math.max(0, levels - 1);
		}
		else if (previous != null && previous.E())
		{
			while (first < levels - 1 && previous.J(first) == line.J(first))
			{
				first++;
			}
		}
		line.setFirst(first);
		lines.add(line);
		return line;
	}

	// The lines are final; their positions are known from here on.
	protected void C(boolean done)
	{
		laidOut = done;
	}

	// Calculated items take part through the keys of their items.
	protected void I(boolean withCalculatedItems)
	{
		j();
	}

	protected void d()
	{
		laidOut = true;
	}

	protected void Z(boolean done)
	{
		laidOut = done;
	}

	/**
	 * Whether the line has totals a calculated field can use.
	 */
	protected boolean C(SD line)
	{
		return line.W();
	}

	/**
	 * Builds the lines again from lines read from a file.
	 */
	protected void s()
	{
		laidOut = true;
	}

	// Lines read from a file

	protected void B(int count)
	{
		lines.clear();
		lines.preAllocate(count);
	}

	protected SD I(short repeated, short type, int levels)
	{
		SD line = new SD(this, type, repeated, levels);
		lines.add(line);
		return line;
	}

	protected void I(int[] lineOrder)
	{
		order = lineOrder;
	}

	/**
	 * The index of the line whose items are the given items, or -1.
	 */
	protected int I(YS data, WD.Array fields, CD.Array items)
	{
		int dataLevel = findFieldIndex();
		for (int i = 0; i < lines.getSize(); i++)
		{
			SD line = lines.I(i);
			if (!line.E() && !line.L() && !(line.R() > 0 && fieldsAreListed(line, fields)))
			{
				continue;
			}
			if (dataLevel >= 0 && line.J(dataLevel) != data)
			{
				continue;
			}
			boolean match = true;
			int given = 0;
			for (int level = 0; level < getFieldCount2() && match; level++)
			{
				WD field = getField2(level);
				if (field.Z())
				{
					continue;
				}
				int at = fields.find(field);
				if (at >= 0)
				{
					given++;
					match = level < line.R() && line.J(level) == items.I(at);
				}
				else
				{
					match = level >= line.R() || line.L();
				}
			}
			if (match && (given > 0 || line.L() || line.R() == 0 || getFieldCount2() == 0))
			{
				return i;
			}
		}
		return -1;
	}

	private boolean fieldsAreListed(SD line, WD.Array fields)
	{
		for (int level = 0; level < line.R(); level++)
		{
			WD field = getField2(level);
			if (!field.Z() && fields.find(field) < 0)
			{
				return false;
			}
		}
		return true;
	}

	// Items next to an item of a field, seen from a line

	protected CD Z(WD field, int lineIndex)
	{
		CB pivotField = (CB)field;
		return pivotField.findLastItem();
	}

	protected CD C(WD field, int lineIndex)
	{
		CD item = I(field, lineIndex);
		return item != null ? ((CB)field).findAdjacentItem(item, 1) : null;
	}

	protected CD B(WD field, int lineIndex)
	{
		CD item = I(field, lineIndex);
		return item != null ? ((CB)field).findAdjacentItem(item, -1) : null;
	}

	// The item of the field on the line.
	protected CD I(WD field, int lineIndex)
	{
		SD line = D(lineIndex);
		int level = indexOfField(field);
		PivotItem2 item = line != null && level >= 0 ? line.J(level) : null;
		return item instanceof CD ? (CD)item : null;
	}

	// Layout

	private int titleRow()
	{
		XF pivot = getPivot();
		return row ? pivot.s() - 1 : pivot.s() - Math.max(getFieldCount2(), 1) - 1;
	}

	/**
	 * Works out where the lines and the field titles go.
	 */
	protected void U()
	{
		try
		{
			resetSelection();
		}
		catch (ResourceException e)
		{
		}
		XF pivot = getPivot();
		int count = getFieldCount2();
		int dataRow = pivot.s();
		int dataCol = pivot.a();
		EK bounds = pivot.getBounds();
		if (row)
		{
			int r1 = count > 0 ? dataRow - 1 : dataRow;
			int r2 = dataRow + Math.max(c(), 1) - 1;
			setSelectionAreas(r1, bounds.getCol1(), r2, dataCol - 1);
			setSelectionRange(dataRow, bounds.getCol1(), r2, dataCol - 1);
			for (int level = 0; level < count; level++)
			{
				addArea(dataRow - 1, bounds.getCol1() + level);
			}
		}
		else
		{
			int r1 = count > 0 ? titleRow() : dataRow - 1;
			int c2 = dataCol + Math.max(c(), 1) - 1;
			setSelectionAreas(Math.max(r1, bounds.getRow1()), dataCol, dataRow - 1, c2);
			setSelectionRange(dataRow - Math.max(count, 1), dataCol, dataRow - 1, c2);
			for (int level = 0; level < count; level++)
			{
				addArea(titleRow(), dataCol + level);
			}
		}
		layoutInfo = newLayoutInfo(getSelectionArea(), false, pivot.getLayoutStyle(), 0, count, row);
	}

	/**
	 * Writes the field titles and the labels of the lines.
	 */
	protected void R()
	{
		XF pivot = getPivot();
		Worksheet sheet = pivot.getSheet();
		KB formats = pivot.KI();
		int count = getFieldCount2();
		int dataRow = pivot.s();
		int dataCol = pivot.a();
		int col1 = pivot.getBounds().getCol1();
		for (int level = 0; level < count; level++)
		{
			int r = row ? dataRow - 1 : titleRow();
			int c = row ? col1 + level : dataCol + level;
			write(sheet, formats, r, c, getField2(level).getName());
		}
		if (!row && count == 0 && pivot.NI())
		{
			write(sheet, formats, dataRow - 1, dataCol, new R_2(pivot.t()));
		}
		for (int i = 0; i < lines.getSize(); i++)
		{
			SD line = lines.I(i);
			if (line.N())
			{
				continue;
			}
			R_2 text = new R_2();
			if (line.L())
			{
				text.append(pivot.r());
				PivotItem2 data = line.J(findFieldIndex());
				if (data != null && pivot.m().O() > 1)
				{
					text.append(' ');
					text.append(data.getName().toString());
				}
				put(sheet, formats, i, 0, text);
				continue;
			}
			int last = line.R() - 1;
			for (int level = line.P(); level <= last; level++)
			{
				PivotItem2 item = line.J(level);
				if (item == null)
				{
					continue;
				}
				text = new R_2(item.getName() != null ? item.getName().toString() : "");
				if (level == last && !line.E())
				{
					text.append(' ');
					text.append(line.H() ? pivot.t() : pivot.Z((short)(line.V() - 2)));
				}
				put(sheet, formats, i, level, text);
			}
		}
	}

	private void put(Worksheet sheet, KB formats, int lineIndex, int level, R_2 text)
	{
		XF pivot = getPivot();
		int r = row ? pivot.s() + lineIndex : pivot.s() - Math.max(getFieldCount2(), 1) + level;
		int c = row ? pivot.getBounds().getCol1() + level : pivot.a() + lineIndex;
		write(sheet, formats, r, c, text);
	}

	private void write(Worksheet sheet, KB formats, int r, int c, R_2 text)
	{
		if (r < 0 || c < 0 || r > 65535 || c > 255)
		{
			return;
		}
		AS format = formats.I(r, c);
		sheet.setTextAndFormat(r, c, text != null ? text : new R_2(), format, false);
	}

	// The areas are known before the pivot makes its selection from them.
	protected void I()
	{
		U();
	}

	// Takes off the filter buttons of the fields.
	protected void W() throws ResourceException
	{
		for (int level = 0; level < getFieldCount2(); level++)
		{
			getField2(level).clearShape();
		}
	}

	// The indented layouts show no grid lines.
	protected boolean P()
	{
		return getPivot().g().isIndentedLayout();
	}

	// A new layout style: the fields take its outline and subtotal settings.
	protected void T()
	{
		Y_2 style = getPivot().g();
		for (int level = 0; level < getFieldCount2(); level++)
		{
			WD field = getField2(level);
			if (!field.Z())
			{
				((CB)field).setOutline(style.isIndentedLayout());
				((CB)field).setTopSubtotals(style.isTopSubtotals());
			}
		}
		getPivot().Z();
	}

	/**
	 * Whether the cell holds a label or a field title of the axis.
	 */
	protected boolean I(int cellRow, int cellCol)
	{
		return containsCell(cellRow, cellCol);
	}

	/**
	 * Whether an edit of the range can go to this axis: a single label or title cell can be typed
	 * over.
	 */
	protected boolean C(int row1, int col1, int row2, int col2)
	{
		return row1 == row2 && col1 == col2 && containsCell(row1, col1);
	}

	/**
	 * Adds the rules for the cells of the axis inside the range.
	 */
	protected void I(WJ rules, GK range)
	{
		layoutFields(rules, new EK(range));
	}

	// PivotFieldContainer

	public LayoutInfo getLayoutInfo(int i)
	{
		return layoutInfo;
	}

	public int getItemCount()
	{
		return c();
	}

	public void layoutFields(WJ rules, EK range)
	{
		if (!range.intersects(getSelectionArea()))
		{
			return;
		}
		for (int level = 0; level < getFieldCount2(); level++)
		{
			EK title = getAreas().getArea(level);
			if (range.contains(title))
			{
				rules.addRule(CS.createFieldTitleRule(getPivot(), getField2(level)));
			}
		}
		int from = firstLineItemIndex(range);
		int to = lastLineItemIndex(range);
		if (from <= to)
		{
			CS rule = CS.createDataItemsRule(getPivot(), false, !row, row);
			for (int level = 0; level < getFieldCount2(); level++)
			{
				WD field = getField2(level);
				if (field.Z())
				{
					continue;
				}
				YB filter = new YB(rule, field, false);
				for (int i = from; i <= to; i++)
				{
					PivotItem2 item = D(i).J(level);
					if (item != null && !filter.anyMatch(field, item))
					{
						filter.addItem(item);
					}
				}
				if (filter.getItemCount() > 0)
				{
					rule.addFilter(filter);
				}
			}
			rules.addRule(rule);
		}
	}

	/**
	 * The field whose title or label is at the cell, or null.
	 */
	public WD createField(int cellRow, int cellCol)
	{
		if (!containsCell(cellRow, cellCol))
		{
			return null;
		}
		XF pivot = getPivot();
		int level = row ? cellCol - pivot.getBounds().getCol1()
				: cellRow - (pivot.s() - Math.max(getFieldCount2(), 1));
		if (!row && cellRow == titleRow())
		{
			level = cellCol - pivot.a();
		}
		return getField2(level);
	}

	protected void updateLayout()
	{
		U();
	}

	public boolean isCovered(EK range)
	{
		return getFieldCount2() > 0 && range.intersects(getSelectionArea());
	}

	public boolean containsArea(EK range)
	{
		return getSelectionRange().contains(range);
	}

	/**
	 * Whether the range touches the field titles.
	 */
	public boolean touchesArea(EK range)
	{
		for (int level = 0; level < getAreas().getAreaCount(); level++)
		{
			if (range.intersects(getAreas().getArea(level)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The first field level the range covers.
	 */
	public int compareArea(EK range)
	{
		XF pivot = getPivot();
		int first = row ? range.getCol1() - pivot.getBounds().getCol1()
				: range.getRow1() - (pivot.s() - Math.max(getFieldCount2(), 1));
		if (!row && range.getRow1() <= titleRow())
		{
			first = range.getCol1() - pivot.a();
		}
		return Math.max(0, first);
	}

	/**
	 * The last field level the range covers.
	 */
	public int indexOfArea(EK range)
	{
		XF pivot = getPivot();
		int last = row ? range.getCol2() - pivot.getBounds().getCol1()
				: range.getRow2() - (pivot.s() - Math.max(getFieldCount2(), 1));
		if (!row && range.getRow2() <= titleRow())
		{
			last = range.getCol2() - pivot.a();
		}
		return Math.min(getFieldCount2() - 1, last);
	}

	protected boolean selectRange(int r1, int c1, int r2, int c2)
	{
		return containsArea(new EK(r1, c1, r2, c2));
	}

	/**
	 * Text typed into a field title renames the field; typed into a label it renames the item.
	 */
	public boolean handleEvent(int cellRow, int cellCol, ZJ entry) throws ResourceException
	{
		WD field = createField(cellRow, cellCol);
		if (field == null || entry.isFormula())
		{
			return false;
		}
		R_2 text = new R_2();
		entry.getValue().getText(text, getPivot().D());
		boolean title = row ? cellRow == getPivot().s() - 1 : cellRow == titleRow();
		if (title)
		{
			field.checkName(text);
			field.setName(text);
		}
		else if (!field.Z())
		{
			SD line = D(J(cellRow, cellCol));
			int level = indexOfField(field);
			PivotItem2 item = line != null ? line.J(level) : null;
			if (item == null)
			{
				return false;
			}
			item.checkName(text);
			item.setName(text);
		}
		getPivot().Z();
		return true;
	}
}

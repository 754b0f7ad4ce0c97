package app.pivot;

import app.core.Cell;
import app.core.CharSegment;
import app.core.ObjectArray;
import app.core.ObjectBase;

/**
 * Collects the field names and item values that identify one cell of the pivot body, plus the
 * summary name and whether the cell reference is usable.
 */
public class PivotFieldView extends ObjectBase implements PivotCellInfo
{
	private PivotAreaSet areaSet;
	private CharSegment summaryName;
	private ObjectArray fieldNames;
	private PivotCell.Array fieldList;
	private ObjectArray itemValues;
	private boolean dateTimeFlags[];
	private boolean badRef;

	public PivotFieldView(PivotAreaSet areaSet)
	{
		this.areaSet = areaSet;
		fieldNames = new ObjectArray(app.core.CharSegment.class);
		itemValues = new ObjectArray(app.core.Cell.class);
		fieldList = new PivotCell.Array();
	}

	public void init(int row, int col)
	{
		fieldNames.clear();
		itemValues.clear();
		fieldList.clear();
		// Date-time flags cover the first 50 collected items.
		dateTimeFlags = new boolean[50];

		summaryName = null;
		badRef = false;
		PivotCacheSet cacheSet = areaSet.getCacheSet();
		PivotAreaImpl rowArea = areaSet.getRowArea();
		PivotAreaImpl colArea = areaSet.getColumnArea();
		// Cells outside the pivot area, or pivots without fields, leave the lists empty,
		// summaryName null and badRef false.
		if(row < areaSet.getFirstRow() || col < areaSet.getFirstColumn() || 
		   !cacheSet.containsCell(row, col) || cacheSet.getFieldCount() <= 0)
			return;
		int iRowIndex = row - areaSet.getFirstRow();
		int iColIndex = col - areaSet.getFirstColumn();
		LineItem rowLine = rowArea.getLine(iRowIndex);
		LineItem colLine = colArea.getLine(iColIndex);
		if(rowLine.isBlank())
			return;
		// The summary name comes from the row line when the row area is empty, from the column
		// line when the column area is empty, and otherwise from the data field of field 0.
		if(rowArea.isEmptyArea())
			summaryName = cacheSet.getField(rowLine.getFieldIndex()).getName();
		else
		if(colArea.isEmptyArea())
			summaryName = cacheSet.getField(colLine.getFieldIndex()).getName();
		else
			summaryName = cacheSet.getField(0).getDataField().getName();
		// Subtotal lines are refused unless the last field has exactly one subtotal and it is not
		// custom.
		if(rowLine.isRefInvalid() || rowLine.isSubtotaled() && 
		   (((PivotField)rowArea.getFieldAt(rowLine.getItemCount() - 1)).getSubtotalCount() != 1 || 
			((PivotField)rowArea.getFieldAt(rowLine.getItemCount() - 1)).getSubtotalKind() == app.pivot.PivotSubtotalKind.ESubtotalType.eCustom) || 
			colLine.isRefInvalid() || colLine.isSubtotaled() && 
		   (((PivotField)colArea.getFieldAt(colLine.getItemCount() - 1)).getSubtotalCount() != 1 || 
			((PivotField)colArea.getFieldAt(colLine.getItemCount() - 1)).getSubtotalKind() == app.pivot.PivotSubtotalKind.ESubtotalType.eCustom))
		{
			badRef = true;
			return;
		}
		LineItem lineItem = rowLine;
		PivotAreaImpl pivotArea = rowArea;
		int iAreas = 0;

		PivotField f;
		// first pass collects the row line, second pass the column line
		for(; iAreas < 2; pivotArea = colArea)
		{
			if(!pivotArea.isCollapsed(lineItem))
			{
				for(int i = 0; i < lineItem.getItemCount(); i++)
				{
					PivotItem2 j = lineItem.getItemAt(i);
					// Null items and non-data items contribute nothing.
					if(j instanceof PivotDataItem && !j.isNullItem())
					{
						PivotDataItem dataItem = (PivotDataItem)j;
						f = (PivotField)pivotArea.getFieldAt(i);
						fieldList.add(f);
						fieldNames.add(f.getName());
						Cell value = new Cell();
						dataItem.fillValue(value);
						if(dataItem.getDataValue() != null && (dataItem.getDataValue() instanceof DateTimeValue))
							dateTimeFlags[itemValues.getSize()] = true;
						itemValues.add(value);
					}
				}

			}
			lineItem = colLine;
			iAreas++;
		}

		areaSet.refreshAreas();

		// sort all collected lists together by field index
		int count = fieldList.getSize();
		boolean flag;
		// This is a bubble sort that swaps all four lists together, so index i always refers to
		// the same field, name, value and flag. Entries with equal indices keep their collected
		// order.
		do
		{
			flag = false;
			for(int ii = 1; ii < count; ii++)
				if(fieldList.get(ii).getLegacyNewIndex() < fieldList.get(ii - 1).getLegacyNewIndex())
				{
					Object listObj = fieldList.getObject(ii);
					fieldList.setObject(ii, fieldList.getObject(ii - 1));
					fieldList.setObject(ii - 1, listObj);
					Object nameObj = fieldNames.getObject(ii);
					fieldNames.setObject(ii, fieldNames.getObject(ii - 1));
					fieldNames.setObject(ii - 1, nameObj);
					Object valueObj = itemValues.getObject(ii);
					itemValues.setObject(ii, itemValues.getObject(ii - 1));
					itemValues.setObject(ii - 1, valueObj);
					boolean flag1 = dateTimeFlags[ii];
					dateTimeFlags[ii] = dateTimeFlags[ii - 1];
					dateTimeFlags[ii - 1] = flag1;
					flag = true;
				}

		} while(flag);
	}

	public CharSegment getSummaryName()
	{
		return summaryName;
	}

	public int getNameCount()
	{
		return fieldNames.getSize();
	}

	public CharSegment getFieldName(int index)
	{
		return (CharSegment)fieldNames.getObject(index);
	}

	public app.core.Cell getItemValue(int index)
	{
		return (Cell)itemValues.getObject(index);
	}

	/**
	 * Indexes outside the 50 flag slots report false.
	 */
	public boolean isDateTime(int index)
	{
		if(index >= 0 && index < 50)
			return dateTimeFlags[index];
		else
			return false;
	}

	public boolean isBadRef()
	{
		return badRef;
	}
}

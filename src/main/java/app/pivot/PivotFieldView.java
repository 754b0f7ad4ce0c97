/*
 * For one cell, init gathers the non-null items on the cell's row line and column line. It keeps
 * them as parallel lists of field, field name, item value and date-time flag, and picks a summary
 * name. Cells outside the area, or with no fields, leave the lists empty. A line where N() holds,
 * or whose subtotal is not a single non-custom one, sets badRef instead. The lists are then sorted
 * together by field index, and the getters only read what init left.
 */
package app.pivot;

import W.CD;
import W.OJ;
import W.SD;
import W.CB;
import W.WD;
import CI.AS;
import CI.R_2;
import CI.S_2;
import CI.JD;

public class PivotFieldView extends JD implements PivotDataSource
{
	private W.XF areaSet;
	private R_2 summaryName;
	private S_2 fieldNames;
	private WD.Array fieldList;
	private S_2 itemValues;
	/**
	 * Indexed like itemValues and allocated with 50 slots by init; isDateTime returns false for
	 * any index outside 0..49.
	 */
	private boolean dateTimeFlags[];
	private boolean badRef;

	public PivotFieldView(W.XF areaSet)
	{
		this.areaSet = areaSet;
		fieldNames = new S_2(CI.R_2.class);
		itemValues = new S_2(CI.AS.class);
		fieldList = new WD.Array();
	}

	/**
	 * Everything is reset first, so an early return leaves empty lists, a null summaryName and
	 * badRef false.
	 */
	public void init(int row, int col)
	{
		fieldNames.clear();
		itemValues.clear();
		fieldList.clear();
		dateTimeFlags = new boolean[50];

		summaryName = null;
		badRef = false;
		W.FC cacheSet = areaSet.m();
		OJ rowArea = areaSet.h();
		OJ colArea = areaSet.k();
		if(row < areaSet.s() || col < areaSet.a() || 
		   !cacheSet.containsCell(row, col) || cacheSet.getFieldCount2() <= 0)
			return;
		int iRowIndex = row - areaSet.s();
		int iColIndex = col - areaSet.a();
		SD rowLine = rowArea.D(iRowIndex);
		SD colLine = colArea.D(iColIndex);
		if(rowLine.N())
			return;
		// Uses the row line's data index when the row area is empty, otherwise the column line's
		// when that area is empty, otherwise field 0.
		if(rowArea.isEmptyArea())
			summaryName = cacheSet.getField2(rowLine.getDataIndex()).getName();
		else
		if(colArea.isEmptyArea())
			summaryName = cacheSet.getField2(colLine.getDataIndex()).getName();
		else
			summaryName = cacheSet.getField2(0).getName();
		// A line where K() holds is accepted only if its field at R()-1 has exactly one subtotal
		// item and a non-custom subtotal type.
		if(rowLine.N() || rowLine.K() && 
		   (((CB)rowArea.getField2(rowLine.R() - 1)).getSubtotalItemCount() != 1 || 
			((CB)rowArea.getField2(rowLine.R() - 1)).getSubtotalType() == W.AB.ESubtotalType.eCustom) || 
			colLine.N() || colLine.K() && 
		   (((CB)colArea.getField2(colLine.R() - 1)).getSubtotalItemCount() != 1 || 
			((CB)colArea.getField2(colLine.R() - 1)).getSubtotalType() == W.AB.ESubtotalType.eCustom))
		{
			badRef = true;
			return;
		}
		SD lineItem = rowLine;
		OJ pivotArea = rowArea;
		int iAreas = 0;

		CB f;
		// first pass collects the row line, second pass the column line
		for(; iAreas < 2; pivotArea = colArea)
		{
			if(!lineItem.isCollapsed())
			{
				for(int i = 0; i < lineItem.R(); i++)
				{
					PivotItem2 j = lineItem.J(i);
					if(j instanceof CD && !j.isNullItem())
					{
						CD dataItem = (CD)j;
						f = (CB)pivotArea.getField2(i);
						fieldList.add(f);
						fieldNames.add(f.getName());
						AS value = new AS();
						dataItem.fillValue(value);
						// The flag goes at itemValues' size before the add, so it lines up with
						// the value appended next.
						if(dataItem.S() != null && (dataItem.S() instanceof DateTimeValue))
							dateTimeFlags[itemValues.getSize()] = true;
						itemValues.add(value);
					}
				}

			}
			lineItem = colLine;
			iAreas++;
		}

		areaSet.compare();

		// sort all collected lists together by field index
		int count = fieldList.getSize();
		boolean flag;
		// Bubble sort on getLegacyNewIndex that swaps all four lists together, so position i still
		// describes one item. Passes repeat until none swaps, and equal indexes keep their order.
		do
		{
			flag = false;
			for(int ii = 1; ii < count; ii++)
				if(fieldList.I(ii).getLegacyNewIndex() < fieldList.I(ii - 1).getLegacyNewIndex())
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

	public R_2 getSummaryName()
	{
		return summaryName;
	}

	public int getNameCount()
	{
		return fieldNames.getSize();
	}

	public R_2 getFieldName(int index)
	{
		return (R_2)fieldNames.getObject(index);
	}

	public CI.AS getItemValue(int index)
	{
		return (AS)itemValues.getObject(index);
	}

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

package W;

import app.core.ResourceException;
import app.pivot.PivotFieldContainer;
import app.pivot.PivotItem2;
import app.pivot.PivotPageArea;
import CI.R_2;

import FI.J_2;

import T.EK;
import T.WorkbookReader;
import app.shape.Worksheet;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a pivotTableDefinition part of an .xlsx sheet into a pivot table: its cache, location and
 * options, the pivot fields with their items, the row, column, page and data fields, the lines
 * of the row and column axes and the format rules. The table is then put on its sheet.
 */
public class DJ
{
	// item and line types in the order the engine numbers them
	private static final String[] ITEM_TYPES = { "data", "default", "sum", "countA", "avg", "max", "min", "product",
			"count", "stdDev", "stdDevP", "var", "varP", "grand", "blank" };
	// the custom subtotals in the order of CB's subtotal flags
	private static final String[] SUBTOTALS = { "sumSubtotal", "countASubtotal", "avgSubtotal", "maxSubtotal",
			"minSubtotal", "productSubtotal", "countSubtotal", "stdDevSubtotal", "stdDevPSubtotal", "varSubtotal",
			"varPSubtotal" };
	private static final String[] FUNCTIONS = { "sum", "count", "average", "max", "min", "product", "countNums",
			"stdDev", "stdDevp", "var", "varp" };
	private static final String[] SHOW_DATA_AS = { "normal", "difference", "percent", "percentDiff", "runTotal",
			"percentOfRow", "percentOfCol", "percentOfTotal", "index" };
	private static final String[] AXES = { "axisNone", "axisRow", "axisCol", "axisPage", "axisValues" };

	private final WorkbookReader reader;
	private final PD caches;

	public DJ(WorkbookReader reader, Worksheet sheet, PD caches)
	{
		this.reader = reader;
		this.caches = caches;
	}

	/**
	 * A table whose cache could not be read is left out.
	 */
	public void read(XF table, Element root) throws ResourceException
	{
		UZ cache = caches.get(J_2.getAttributeAsInt(root, "cacheId"));
		if (cache == null)
		{
			return;
		}
		table.I(cache);
		readOptions(table, root);
		readLocation(table, J_2.getChildNodeByTagName(root, "location"));

		NodeList fields = J_2.getChildNodesByTagName(J_2.getChildNodeByTagName(root, "pivotFields"), "pivotField");
		for (int i = 0; i < fields.getLength(); i++)
		{
			readPivotField(table.makeField(), (Element)fields.item(i));
		}
		readAxisFields(table, table.h(), J_2.getChildNodeByTagName(root, "rowFields"));
		readAxisFields(table, table.k(), J_2.getChildNodeByTagName(root, "colFields"));
		readPageFields(table, J_2.getChildNodeByTagName(root, "pageFields"));
		readDataFields(table, J_2.getChildNodeByTagName(root, "dataFields"));
		readLines(table.h(), J_2.getChildNodeByTagName(root, "rowItems"));
		readLines(table.k(), J_2.getChildNodeByTagName(root, "colItems"));
		readFormats(table, J_2.getChildNodeByTagName(root, "formats"));

		Element style = J_2.getChildNodeByTagName(root, "pivotTableStyleInfo");
		if (J_2.hasAttribute(style, "name"))
		{
			table.setPivotRangeStyle(J_2.getAttribute(style, "name"));
		}
		table.PI();
		table.finishRead();
	}

	private void readOptions(XF table, Element el)
	{
		table.I(J_2.getAttribute(el, "name"));
		table.setIsDataOnRows(PD.boolAttr(el, "dataOnRows", false));
		if (J_2.hasAttribute(el, "dataPosition"))
		{
			table.setDataPosition(J_2.getAttributeAsInt(el, "dataPosition"));
		}
		table.setUseAutoFormatting(PD.boolAttr(el, "useAutoFormatting", false));
		// auto formats are written from 0x1000 on, the classic one first
		if (table.useAutoFormatting() && PD.intAttr(el, "autoFormatId", -1) >= 0x1000)
		{
			table.g().setStyle((short)(J_2.getAttributeAsInt(el, "autoFormatId") - 0x1000));
		}
		table.setApplyNumberFormats(PD.boolAttr(el, "applyNumberFormats", table.applyNumberFormats()));
		table.setApplyBorderFormats(PD.boolAttr(el, "applyBorderFormats", table.applyBorderFormats()));
		table.setApplyFontFormats(PD.boolAttr(el, "applyFontFormats", table.applyFontFormats()));
		table.setApplyPatternFormats(PD.boolAttr(el, "applyPatternFormats", table.applyPatternFormats()));
		table.setApplyAlignmentFormats(PD.boolAttr(el, "applyAlignmentFormats", table.applyAlignmentFormats()));
		table.setApplyWidthHeightFormats(PD.boolAttr(el, "applyWidthHeightFormats", table.applyWidthHeightFormats()));
		if (J_2.hasAttribute(el, "dataCaption"))
		{
			table.setDataCaption(J_2.getAttribute(el, "dataCaption"));
		}
		if (J_2.hasAttribute(el, "errorCaption"))
		{
			table.setErrorCaption(J_2.getAttribute(el, "errorCaption"));
		}
		table.setUseErrorCaption(PD.boolAttr(el, "showError", false));
		if (J_2.hasAttribute(el, "missingCaption"))
		{
			table.setMissingCaption(J_2.getAttribute(el, "missingCaption"));
		}
		table.setUseMissingCaption(PD.boolAttr(el, "showMissing", true));
		if (J_2.hasAttribute(el, "pageStyle"))
		{
			table.setPageStyle(J_2.getAttribute(el, "pageStyle"));
		}
		if (J_2.hasAttribute(el, "pivotTableStyle"))
		{
			table.setPivotRangeStyle(J_2.getAttribute(el, "pivotTableStyle"));
		}
		if (J_2.hasAttribute(el, "vacatedStyle"))
		{
			table.setVacatedStyle(J_2.getAttribute(el, "vacatedStyle"));
		}
		if (J_2.hasAttribute(el, "tag"))
		{
			table.setTag(J_2.getAttribute(el, "tag"));
		}
		table.setUpdatedVersion(PD.intAttr(el, "updatedVersion", 0));
		table.setShowItems(PD.boolAttr(el, "showItems", true));
		table.setIsFieldListDisabled(PD.boolAttr(el, "disableFieldList", false));
		table.setShowDrill(PD.boolAttr(el, "showDrill", true));
		table.setShowDataTips(PD.boolAttr(el, "showDataTips", true));
		table.setShowHeaders(PD.boolAttr(el, "showHeaders", true));
		table.setIsDrillingEnabled(PD.boolAttr(el, "enableDrill", true));
		table.setPageOverThenDown(PD.boolAttr(el, "pageOverThenDown", false));
		table.Z(PD.intAttr(el, "pageWrap", 0));
		table.setSubtotalHiddenItems(PD.boolAttr(el, "subtotalHiddenItems", false));
		table.setWantRowGrandTotals(PD.boolAttr(el, "rowGrandTotals", true));
		table.setWantColumnGrandTotals(PD.boolAttr(el, "colGrandTotals", true));
		table.setWantFieldPrintTitles(PD.boolAttr(el, "fieldPrintTitles", false));
		table.setWantItemPrintTitles(PD.boolAttr(el, "itemPrintTitles", false));
		table.setWantMergedItems(PD.boolAttr(el, "mergeItem", false));
		table.setWantInGridDropZones(PD.boolAttr(el, "gridDropZones", false));
	}

	/**
	 * The first header row, data row and data column are given from the top left of the table.
	 */
	private void readLocation(XF table, Element el)
	{
		EK area = new CI.BS().getArea(J_2.getAttribute(el, "ref"));
		table.setLocation(area);
		table.setFirstHeaderRow(PD.intAttr(el, "firstHeaderRow", 0));
		table.B(area.getRow1() + PD.intAttr(el, "firstDataRow", 0));
		table.D(area.getCol1() + PD.intAttr(el, "firstDataCol", 0));
		table.setRowPageCount(PD.intAttr(el, "rowPageCount", 0));
		table.setColumnPageCount(PD.intAttr(el, "colPageCount", 0));
	}

	/**
	 * The settings of a pivot field and its items. The item x is the index of a cache item; items
	 * of other types are subtotals.
	 */
	private void readPivotField(CB field, Element el) throws ResourceException
	{
		if (J_2.hasAttribute(el, "name"))
		{
			field.setName(new R_2(J_2.getAttribute(el, "name")));
		}
		field.setIsInDataArea(PD.boolAttr(el, "dataField", false));
		field.setWantCompact(PD.boolAttr(el, "compact", true));
		field.setWantOutline(PD.boolAttr(el, "outline", true));
		field.setWantTopSubtotals(PD.boolAttr(el, "subtotalTop", true));
		field.setAllowDragToRow(PD.boolAttr(el, "dragToRow", true));
		field.setAllowDragToColumn(PD.boolAttr(el, "dragToCol", true));
		field.setAllowDragToPage(PD.boolAttr(el, "dragToPage", true));
		field.setAllowDragOff(PD.boolAttr(el, "dragOff", true));
		field.setWantAllItemsShown(PD.boolAttr(el, "showAll", true));
		field.setWantBlankRows(PD.boolAttr(el, "insertBlankRow", false));
		field.setPageBreaks(PD.boolAttr(el, "insertPageBreak", false));
		field.setAutoShowEnabled(PD.boolAttr(el, "autoShow", false));
		field.setWantTopAutoShow(PD.boolAttr(el, "topAutoShow", true));
		if (J_2.hasAttribute(el, "itemPageCount"))
		{
			field.setItemPageCount(J_2.getAttributeAsInt(el, "itemPageCount"));
		}
		field.setAutoShowRankBy(PD.intAttr(el, "rankBy", -1));
		field.setAutoSortSourceIndex(sortSource(J_2.getChildNodeByTagName(el, "autoSortScope")));
		field.setSortType(indexOf(new String[] { "manual", "ascending", "descending" }, J_2.getAttribute(el, "sortType")));
		if (J_2.hasAttribute(el, "numFmtId"))
		{
			field.setValueFormatId(J_2.getAttributeAsInt(el, "numFmtId"));
		}
		field.setWantDefaultSubtotal(PD.boolAttr(el, "defaultSubtotal", true));
		for (int i = 0; i < SUBTOTALS.length; i++)
		{
			if (PD.boolAttr(el, SUBTOTALS[i], false))
			{
				field.setCustomSubtotal(i, true);
				field.setSubtotalType(AB.ESubtotalType.eCustom);
			}
		}

		NodeList items = J_2.getChildNodesByTagName(J_2.getChildNodeByTagName(el, "items"), "item");
		for (int i = 0; i < items.getLength(); i++)
		{
			Element itemEl = (Element)items.item(i);
			CD item = field.makeItem(indexOf(ITEM_TYPES, J_2.getAttribute(itemEl, "t")), J_2.getAttributeAsInt(itemEl, "x"));
			if (PD.boolAttr(itemEl, "h", false))
			{
				item.setIsHidden(true);
			}
			item.I(!PD.boolAttr(itemEl, "sd", true));
			item.B(PD.boolAttr(itemEl, "m", false));
			item.Z(PD.boolAttr(itemEl, "f", false));
			if (J_2.hasAttribute(itemEl, "n"))
			{
				item.setName(new R_2(J_2.getAttribute(itemEl, "n")));
			}
		}
	}

	/**
	 * The data field an auto sort sorts by: the item of the data field reference in its area.
	 */
	private int sortSource(Element scope)
	{
		Element area = J_2.getChildNodeByTagName(scope, "pivotArea");
		NodeList refs = J_2.getChildNodesByTagName(J_2.getChildNodeByTagName(area, "references"), "reference");
		for (int i = 0; i < refs.getLength(); i++)
		{
			Element ref = (Element)refs.item(i);
			Element x = J_2.getChildNodeByTagName(ref, "x");
			if (fieldIndex(ref) == -2 && x != null)
			{
				return PD.intAttr(x, "v", 0);
			}
		}
		return -1;
	}

	/**
	 * The fields of the row or column axis in their order; -2 is the data field.
	 */
	private void readAxisFields(XF table, OJ axis, Element el) throws ResourceException
	{
		NodeList fields = J_2.getChildNodesByTagName(el, "field");
		for (int i = 0; i < fields.getLength(); i++)
		{
			int x = J_2.getAttributeAsInt((Element)fields.item(i), "x");
			WD field = x == -2 ? (WD)table.q() : table.S(x);
			axis.moveField(null, field, -1);
			field.Z(axis);
		}
	}

	private void readPageFields(XF table, Element el) throws ResourceException
	{
		PivotPageArea pages = table.l();
		NodeList fields = J_2.getChildNodesByTagName(el, "pageField");
		for (int i = 0; i < fields.getLength(); i++)
		{
			Element fieldEl = (Element)fields.item(i);
			CB field = table.S(J_2.getAttributeAsInt(fieldEl, "fld"));
			pages.add(field);
			if (J_2.hasAttribute(fieldEl, "item"))
			{
				field.setCurrentItemIndex(J_2.getAttributeAsInt(fieldEl, "item"));
			}
			if (J_2.hasAttribute(fieldEl, "hier"))
			{
				field.setPageHierarchyIndex(J_2.getAttributeAsInt(fieldEl, "hier"));
			}
		}
	}

	/**
	 * The data fields with their function and how they are shown. The base item of a comparison
	 * is the previous item (1048828), the next one (1048829) or an item of the base field.
	 */
	private void readDataFields(XF table, Element el) throws ResourceException
	{
		FC data = table.m();
		NodeList fields = J_2.getChildNodesByTagName(el, "dataField");
		for (int i = 0; i < fields.getLength(); i++)
		{
			Element fieldEl = (Element)fields.item(i);
			String name = J_2.getAttribute(fieldEl, "name");
			int calculation = indexOf(SHOW_DATA_AS, J_2.getAttribute(fieldEl, "showDataAs"));
			YS item = data.I(table.S(J_2.getAttributeAsInt(fieldEl, "fld")),
					(short)indexOf(FUNCTIONS, J_2.getAttribute(fieldEl, "subtotal")), calculation,
					name != null ? new R_2(name) : null);
			int baseField = PD.intAttr(fieldEl, "baseField", -1);
			if (calculation >= 1 && calculation <= 4 && baseField >= 0)
			{
				item.setBaseFieldRef(table.S(baseField));
			}
			int baseItem = PD.intAttr(fieldEl, "baseItem", 1048832);
			if (calculation >= 1 && calculation <= 3 && item.getBaseFieldRef() != null)
			{
				if (baseItem == 1048828)
				{
					item.setBaseItemIndex(-1);
				}
				else if (baseItem == 1048829)
				{
					item.setBaseItemIndex(-2);
				}
				else
				{
					item.setBaseItemIndex(0);
					item.setBaseItemRef(item.getBaseFieldRef().getItemAt(baseItem));
				}
			}
			if (J_2.hasAttribute(fieldEl, "numFmtId"))
			{
				item.setValueFormatIndex(J_2.getAttributeAsInt(fieldEl, "numFmtId"));
			}
		}

		// the data fields auto show and auto sort go by
		for (int i = table.II(); --i >= 0;)
		{
			CB field = table.S(i);
			int show = field.autoShowSourceIndex(false);
			int sort = field.autoSortSourceIndex(false);
			field.setAutoShowSource(show >= 0 && show < data.O() ? data.B(show) : null);
			field.setAutoSortSource(sort >= 0 && sort < data.O() ? data.B(sort) : null);
		}
	}

	/**
	 * The lines of an axis. A line repeats the items of the line before for its first r fields;
	 * its x elements give the items from there on, as item indexes of the fields, or the data
	 * field's index at its place; fields past them have no item.
	 */
	private void readLines(OJ axis, Element el)
	{
		NodeList lines = J_2.getChildNodesByTagName(el, "i");
		int levels = axis.getFieldCount2();
		axis.B(lines.getLength());
		SD previous = null;
		for (int i = 0; i < lines.getLength(); i++)
		{
			Element lineEl = (Element)lines.item(i);
			short type = (short)indexOf(ITEM_TYPES, J_2.getAttribute(lineEl, "t"));
			int repeated = PD.intAttr(lineEl, "r", 0);
			NodeList xs = J_2.getChildNodesByTagName(lineEl, "x");
			SD line = axis.I((short)repeated, type, type == SD.GRAND ? 0 : repeated + xs.getLength());
			line.C(PD.intAttr(lineEl, "i", 0));
			for (int level = 0; level < levels; level++)
			{
				WD field = axis.getField2(level);
				PivotItem2 item;
				int x = level - repeated;
				if (level < repeated)
				{
					item = previous.J(level);
				}
				else if (field.Z() && (type == SD.GRAND || x < xs.getLength()))
				{
					item = ((FC.DataField)field).I(type == SD.GRAND ? line.getDataIndex() : PD.intAttr((Element)xs.item(x), "v", 0));
				}
				else if (type != SD.GRAND && x < xs.getLength() && PD.intAttr((Element)xs.item(x), "v", 0) != 1048832)
				{
					item = field.getAbstractItem(PD.intAttr((Element)xs.item(x), "v", 0));
				}
				else
				{
					item = field.getNullItem();
				}
				line.I(item);
			}
			previous = line;
		}
	}

	/**
	 * The format rules: a differential format of the book's styles for an area of the table.
	 */
	private void readFormats(XF table, Element el) throws ResourceException
	{
		NodeList formats = J_2.getChildNodesByTagName(el, "format");
		for (int i = 0; i < formats.getLength(); i++)
		{
			Element formatEl = (Element)formats.item(i);
			String action = J_2.getAttribute(formatEl, "action");
			if (!J_2.hasAttribute(formatEl, "dxfId") || action != null && !action.equals("formatting"))
			{
				continue;
			}
			PJ area = table.makePivotArea();
			Element areaEl = J_2.getChildNodeByTagName(formatEl, "pivotArea");
			area.setIsDataOnly(PD.boolAttr(areaEl, "dataOnly", true));
			area.setIsLabelOnly(PD.boolAttr(areaEl, "labelOnly", false));
			area.setIsRowGrandTotal(PD.boolAttr(areaEl, "grandRow", false));
			area.setIsColumnGrandTotal(PD.boolAttr(areaEl, "grandCol", false));
			area.setIsOutline(PD.boolAttr(areaEl, "outline", true));
			area.setAxis(indexOf(AXES, J_2.getAttribute(areaEl, "axis")));
			area.setFieldPosition(PD.intAttr(areaEl, "fieldPosition", 0));
			NodeList refs = J_2.getChildNodesByTagName(J_2.getChildNodeByTagName(areaEl, "references"), "reference");
			for (int j = 0; j < refs.getLength(); j++)
			{
				Element refEl = (Element)refs.item(j);
				QJ ref = area.addReference(fieldIndex(refEl), PD.boolAttr(refEl, "selected", true));
				NodeList xs = J_2.getChildNodesByTagName(refEl, "x");
				for (int k = 0; k < xs.getLength(); k++)
				{
					ref.setCacheIndex(PD.intAttr((Element)xs.item(k), "v", 0));
				}
				ref.setItemIndexCount(xs.getLength());
			}
			table.createFormatRule(reader.getDxf(J_2.getAttributeAsInt(formatEl, "dxfId")), area);
		}
	}

	/** The area of an A1 reference, as a pivot area's offset is written. */
	public T.GK formulaToRangeRef(String formula)
	{
		return new CI.BS().getArea(formula);
	}

	// The field of a reference, written unsigned: 4294967294 is the data field, -2.
	private static int fieldIndex(Element ref)
	{
		return J_2.hasAttribute(ref, "field") ? (int)Long.parseLong(J_2.getAttribute(ref, "field")) : -1;
	}

	// The index of the name in the list; a missing name is the first, the default.
	private static int indexOf(String[] names, String name)
	{
		for (int i = 0; name != null && i < names.length; i++)
		{
			if (names[i].equals(name))
			{
				return i;
			}
		}
		return 0;
	}
}

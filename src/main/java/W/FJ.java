/*
 * Turns a pivot-table object into one SpreadsheetML pivotTableDefinition XML document written to a
 * StringWriter. The public write method drives the whole process: it opens the root element, calls
 * ZI on the table, and then hands the same MB output to a private writer for each part in a fixed
 * order. That order is root attributes, location, pivotFields, the row pair, the column pair,
 * pageFields, dataFields, formats and style info. The only shared state is dxfTable. writeFormats
 * adds each written format rule to it and writes the index it returns as dxfId. Several small
 * methods turn integer codes into the attribute text.
 */
package W;

import app.pivot.CellFormatData;
import app.pivot.PivotPageArea;
import CI.MB;

import T.IM;

import java.io.IOException;
import java.io.StringWriter;

/**
 * The only field is dxfTable, so one instance can write several tables in turn, each adding its
 * format records to the same IM.
 */
public class FJ
{
    /**
     * The index addDFX returns here is written as a format's dxfId, so those ids only have meaning
     * against this same IM.
     */
    private IM dxfTable;

    public FJ(IM table)
    {
        // The reference is stored as given, so records added by later write calls land in the
        // caller's IM.
        dxfTable = table;
    }

    /**
     * Appends one complete document to writer. The child elements follow the order the
     * SpreadsheetML schema requires inside pivotTableDefinition, so swapping two calls produces
     * XML that breaks that order. IOException and JC can come out of writePivotFields.
     */
    public void write(XF pivotTable, StringWriter writer)
            throws IOException, JC
    {
        MB out = new MB(writer);

        // The root start tag is left open after the namespace declarations so writeAttributes can
        // append to it. The trailing space keeps the last declaration apart from the first
        // attribute.
        out.write(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<pivotTableDefinition xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"" +
                " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" "
        );

        // ZI is called on the table before writeAttributes and every later step read from it.
        pivotTable.ZI();

        writeAttributes(pivotTable, out);

        // Closes the root start tag, so every root attribute has to be written before this point.
        out.write(">");

        writeLocation(pivotTable, out);

        writePivotFields(pivotTable, out);

        // The boolean selects h() for rows and k() for columns in both helpers, so each
        // fields/items pair reads from the same OJ.
        writeFields(true, pivotTable, out);
        writeItems(true, pivotTable, out);

        writeFields(false, pivotTable, out);
        writeItems(false, pivotTable, out);

        writePageFields(pivotTable, out);

        writeDataFields(pivotTable, out);

        writeFormats(pivotTable, out);

        writeStyleInfo(pivotTable, out);

        out.write("</pivotTableDefinition>");
    }

    private void writeFormats(XF pivotTable, MB out)
    {
        // The count comes from countFormats, which applies the same five-flag filter as the loop
        // below, so count equals the number of format elements. For example, 3 rules where only
        // rule 1 defines a font give count="1" and a single format element. No rule passing gives
        // no formats element at all.
        int format_count = countFormats(pivotTable);

        if (format_count == 0)
            return;

        out.write("<formats count=\"" + format_count + "\">");

        // The loop runs over every rule index, not over format_count, because skipped rules still
        // take up indices. format_no is also the index given to getPivotArea, which keeps each
        // area paired with its own rule.
        int rule_count = pivotTable.getFormatRulesCount();

        for (int format_no = 0; format_no < rule_count; format_no++)
        {
            CS format_ = pivotTable.getFormatRule(format_no);
            format_.getType();
            // The cast expects every rule's data to be CellFormatData; any other type throws
            // ClassCastException here.
            CellFormatData hb = (CellFormatData)format_.getData();

            // Rules that define no formatting are not written.

            if (!hb.isFontDefined() &&
                !hb.isBorderDefined() &&
                !hb.isPatternDefined() &&
                !hb.isAlignDefined() &&
                !hb.isValueFormatDefined())
                continue;

            out.write("<format ");

            // addDFX is only reached for rules that pass the filter, so rules with nothing defined
            // never enter dxfTable.
            int index = dxfTable.addDFX(hb);
            out.write("dxfId=\"" + index + "\"");

            out.write(">");

            // A new OD is created for each rule, and the area it writes is nested inside this
            // format element.
            OD pivot_area_writer = new OD();
            pivot_area_writer.write(pivotTable.getPivotArea(format_no), out);

            out.write("</format>");
        }

        out.write("</formats>");
    }

    /**
     * Has to keep exactly the filter used in writeFormats. If the two drift apart, the count
     * attribute will disagree with the format elements that follow. No rules returns 0 straight
     * away.
     */
    private int countFormats(XF pivotTable)
    {
        int format_count = pivotTable.getFormatRulesCount();

        if (format_count == 0)
            return 0;

        int result = 0;

        for (int format_no = 0; format_no < format_count; format_no++)
        {
            CS format_ = pivotTable.getFormatRule(format_no);
            format_.getType();
            CellFormatData hb = (CellFormatData)format_.getData();

            if (!hb.isFontDefined() &&
                !hb.isBorderDefined() &&
                !hb.isPatternDefined() &&
                !hb.isAlignDefined() &&
                !hb.isValueFormatDefined())
                continue;

            result += 1;
        }

        return result;
    }

    /**
     * Writes every root attribute in sequence. The plain write calls end each attribute with a
     * space so the next one stays separated. The six apply*Formats attributes are written
     * directly, so they always appear as 1 or 0. The others go through writeAttribute, which is
     * given a third value beside each value.
     */
    private void writeAttributes(XF pivotTable, MB out)
    {
        // The name is escaped for XML before it goes into the output.
        out.write("name=\"" + IM.encodeXML(pivotTable.getName().toString()) + "\" ");

        // The cacheId attribute is the index of the pivot cache for the pivot table.

        out.write("cacheId=\"" + pivotTable.getCache().getIndex() + "\" ");

        // The third argument differs per attribute, for example false here, -1 for dataPosition,
        // null for captions and 1 for indent, so it has to be kept in step with each attribute
        // when adding or editing one.
        out.writeAttribute("dataOnRows", pivotTable.isDataOnRows(), false);

        // "dataPosition"

        out.writeAttribute("dataPosition", pivotTable.getDataPosition(), -1);

        // autoFormatId

        out.writeAttribute("autoFormatId", pivotTable.getAutoFormat000(), -1);

        // applyNumberFormats

        out.write(
                "applyNumberFormats=\"" + (pivotTable.applyNumberFormats() ? "1" : "0") + "\" "
        );

        out.write(
                "applyBorderFormats=\"" + (pivotTable.applyBorderFormats() ? "1" : "0") + "\" "
        );

        out.write(
                "applyFontFormats=\"" + (pivotTable.applyFontFormats() ? "1" : "0") + "\" "
        );

        out.write(
                "applyPatternFormats=\"" + (pivotTable.applyPatternFormats() ? "1" : "0") + "\" "
        );

        out.write(
                "applyAlignmentFormats=\"" + (pivotTable.applyAlignmentFormats() ? "1" : "0") + "\" "
        );

        out.write(
                "applyWidthHeightFormats=\"" + (pivotTable.applyWidthHeightFormats() ? "1" : "0") + "\" "
        );

        // "dataCaption"

        out.writeAttribute("dataCaption", xml(pivotTable.getDataCaption()), null);

        // "grandTotalCaption"

        out.writeAttribute("grandTotalCaption", pivotTable.getGrandTotalCaption(), null);

        // "errorCaption"

        out.writeAttribute("errorCaption", xml(pivotTable.getErrorCaption()), null);

        // "showError"

        out.writeAttribute("showError", pivotTable.useErrorCaption(), false);

        // "missingCaption"

        out.writeAttribute("missingCaption", pivotTable.JI() != null ? xml(pivotTable.JI().toString()) : null, null);

        // "showMissing"

        out.writeAttribute("showMissing", pivotTable.useMissingCaption(), true);

        // "pageStyle"

        out.writeAttribute("pageStyle", pivotTable.getPageStyle(), null);

        // "pivotTableStyle"

        out.writeAttribute("pivotTableStyle", pivotTable.getPivotRangeStyle(), null);

        // "vacatedStyle"

        out.writeAttribute("vacatedStyle", pivotTable.getVacatedStyle(), null);

        // "tag"

        out.writeAttribute("tag", xml(pivotTable.getTag()), null);

        // "updatedVersion"

        out.writeAttribute("updatedVersion", pivotTable.getUpdatedVersion(), 0);

        // "minRefreshableVersion"

        out.writeAttribute("minRefreshableVersion", pivotTable.QI(), 0);

        // "showItems"

        out.writeAttribute("showItems", pivotTable.showItems(), true);

        // showMultipleLabel

        out.writeAttribute("showMultipleLabel", pivotTable.wantShowMultipleLabel(), true);

        // showDataDropDown

        out.writeAttribute("showDataDropDown", pivotTable.showDataDropDown(), true);

        // showDrill

        out.writeAttribute("showDrill", pivotTable.showDrill(), true);

        // printDrill

        out.writeAttribute("printDrill", pivotTable.printDrill(), false);

        // showMemberPropertyTips

        out.writeAttribute("showMemberPropertyTips", pivotTable.showMemberPropertyTips(), true);

        // showDataTips

        out.writeAttribute("showDataTips", pivotTable.showDataTips(), true);

        // enableWizard

        out.writeAttribute("enableWizard", pivotTable.W(), true);

        // enableDrill

        out.writeAttribute("enableDrill", pivotTable.isDrillingEnabled(), true);

        // enableFieldProperties

        out.writeAttribute("enableFieldProperties", pivotTable.areFieldPropertiesEnabled(), true);

        // preserveFormatting

        out.writeAttribute("preserveFormatting", pivotTable.i(), true);

        // useAutoFormatting

        out.writeAttribute("useAutoFormatting", pivotTable.useAutoFormatting(), false);

        // pageWrap

        out.writeAttribute("pageWrap", pivotTable.U(), 0);

        // pageOverThenDown

        out.writeAttribute("pageOverThenDown", pivotTable.pageOverThenDown(), false);

        // subtotalHiddenItems

        out.writeAttribute("subtotalHiddenItems", pivotTable.subtotalHiddenItems(), false);

        // rowGrandTotals

        out.writeAttribute("rowGrandTotals", pivotTable.wantRowGrandTotals(), true);

        // colGrandTotals

        out.writeAttribute("colGrandTotals", pivotTable.wantColumnGrandTotals(), true);

        // fieldPrintTitles

        out.writeAttribute("fieldPrintTitles", pivotTable.wantFieldPrintTitles(), false);

        // itemPrintTitles

        out.writeAttribute("itemPrintTitles", pivotTable.wantItemPrintTitles(), false);

        // mergeItem

        out.writeAttribute("mergeItem", pivotTable.wantMergedItems(), false);

        // showDropZones

        out.writeAttribute("showDropZones", pivotTable.showDropZones(), true);

        // "createdVersion"

        out.writeAttribute("createdVersion", pivotTable.getCreatedVersion(), 0);

        // indent

        out.writeAttribute("indent", pivotTable.getIndentLevel(), 1);

        // showEmptyRow

        out.writeAttribute("showEmptyRow", pivotTable.showEmptyRow(), false);

        // showEmptyCol

        out.writeAttribute("showEmptyCol", pivotTable.showEmptyColumn(), false);

        // showHeaders

        out.writeAttribute("showHeaders", pivotTable.showHeaders(), true);

        // compact

        out.writeAttribute("compact", pivotTable.wantCompact(), true);

        // outline

        out.writeAttribute("outline", pivotTable.wantOutline(), false);

        // outlineData

        out.writeAttribute("outlineData", pivotTable.wantOutlineData(), false);

        // compactData

        out.writeAttribute("compactData", pivotTable.wantCompactData(), true);

        // published

        out.writeAttribute("published", pivotTable.isPublished(), false);

        // gridDropZones

        out.writeAttribute("gridDropZones", pivotTable.wantInGridDropZones(), false);

        // immersive

        out.writeAttribute("immersive", pivotTable.wantImmersiveUI(), true);

        // multipleFieldFilters

        out.writeAttribute("multipleFieldFilters", pivotTable.allowMultipleFieldFilters(), true);

        // chartFormat

        out.writeAttribute("chartFormat", pivotTable.getChartFormat(), 0);

        // rowHeaderCaption

        out.writeAttribute("rowHeaderCaption", pivotTable.getRowHeaderCaption(), null);

        // colHeaderCaption

        out.writeAttribute("colHeaderCaption", pivotTable.getColumnHeaderCaption(), null);

        // fieldListSortAscending

        out.writeAttribute("fieldListSortAscending", pivotTable.isFieldListSortAscending(), false);

        // customListSort

        out.writeAttribute("customListSort", pivotTable.allowCustomSorting(), true);
    }

    // The text escaped for an XML attribute; null stays null.
    static String xml(String text)
    {
        // Returns null unchanged rather than escaping it, so callers can pass the result straight
        // to writeAttribute alongside null as the third value.
        return text != null ? IM.encodeXML(text) : null;
    }

    /**
     * Writes the self-closing location element. ref, firstHeaderRow, firstDataRow and firstDataCol
     * are written directly, while the two page counts go through writeAttribute with 0 beside
     * them.
     */
    private void writeLocation(XF pivotTable, MB out)
    {
        // firstDataRow below is made relative to the table: s() minus getBounds().getRow1(). For
        // example, s() of 12 with row1 of 10 gives firstDataRow="2".
        out.write("<location ");

        // "ref"

        out.write("ref=\"" + pivotTable.getLocation().toString() + "\" ");

        // "firstHeaderRow"

        out.write("firstHeaderRow=\"" + pivotTable.getFirstHeaderRow() + "\" ");

        // "firstDataRow"

        out.write("firstDataRow=\"" + (pivotTable.s() - pivotTable.getBounds().getRow1()) + "\" ");

        // "firstDataCol"

        out.write("firstDataCol=\"" + pivotTable.getFirstDataColumnX() + "\" ");

        // "rowPageCount"

        out.writeAttribute("rowPageCount", pivotTable.getRowPageCount(), 0);

        // "colPageCount"

        out.writeAttribute("colPageCount", pivotTable.getColumnPageCount(), 0);

        out.write("/>");
    }

    /**
     * Unlike the row, column, page and data field writers, this always writes its element, even as
     * count="0". One YD is reused for every field, each fetched by index through S. Its checked
     * exceptions propagate out of write.
     */
    private void writePivotFields(XF pivotTable, MB out)
            throws IOException, JC
    {
        out.write("<pivotFields ");

        int count = pivotTable.II();

        out.write("count=\"" + count + "\">");

        YD pivot_field_writer = new YD();

        for (int field_index = 0; field_index < count; field_index++)
        {
            pivot_field_writer.writePivotField(pivotTable.S(field_index), out);
        }

        out.write("</pivotFields>");
    }

    /**
     * Writes nothing when the OJ has no fields, so a table without row or column fields has no
     * rowFields or colFields element. Each field becomes an empty field element whose x is its
     * getIndex().
     */
    private void writeFields(boolean rows, XF pivotTable, MB out)
    {
        OJ lat = rows ? pivotTable.h() : pivotTable.k();

        int field_count = lat.G();

        if (field_count > 0)
        {
            String tag_name = (rows ? "rowFields" : "colFields");

            out.write("<" + tag_name + " ");

            out.write("count=\"" + field_count + "\">");

            for (int field_index = 0; field_index < field_count; field_index++)
            {
                WD field = lat.Z(field_index);

                out.write("<field x=\"" + field.getIndex() + "\">");

                out.write("</field>");
            }

            out.write("</" + tag_name + ">");
        }
    }

    /**
     * Unlike writeFields, this writes its rowItems or colItems element even when item_count is 0.
     * field_count bounds the x elements within each i element.
     */
    private void writeItems(boolean rows, XF pivotTable, MB out)
    {
        OJ lineItemTable = (rows ? pivotTable.h() :
                pivotTable.k());

        int field_count = lineItemTable.G();
        int item_count = lineItemTable.getLineItemCount();

        String prefix = (rows) ? "row" : "col";

        String tag_name = prefix + "Items";

        out.write("<" + tag_name + " ");

        out.write("count=\"" + item_count + "\">");

        for (int item_no = 0; item_no < item_count; item_no++)
        {
            out.write("<i ");

            SD item = lineItemTable.D(item_no);

            // Only a non-zero type gets a t attribute, named through itemTypeName. The data case,
            // 0, is left to the default.
            short type = item.V();

            if (type != 0)  // Data is default
            {
                String type_name = itemTypeName(type);
                out.write("t=\"" + type_name + "\" ");
            }

            // The loop below starts at this count, so the first r fields of the item get no x
            // element.
            int repeated_item_count = item.getRepeatedItemsCount();

            out.writeAttribute("r", repeated_item_count, 0);
            out.writeAttribute("i", item.getDataFieldIndex(), 0);

            out.write(">");

            // For example, with 3 fields and r = 1, the elements are taken from fields 1 and 2.
            // Each element is looked up against its own field.
            for (int repeat_no = repeated_item_count; repeat_no < field_count; repeat_no++)
            {
                // getElement is given both the position and that position's field from Z. A result
                // of -1 writes no x element for that field.
                int item_index = item.getElement(repeat_no, lineItemTable.Z(repeat_no));

                if (item_index == -1)
                    continue;

                out.write("<x ");

                // Blank items are written with their own index value.
                if (item_index == -5)
                    item_index = 0x100100;

                out.writeAttribute("v", item_index, 0);

                out.write(">");

                // The x tag is empty.

                out.write("</x>");
            }

            out.write("</i>");
        }

        out.write("</" + tag_name + ">");
    }

    /**
     * Maps item type codes 0 to 14 to the text of the t attribute; any other code gives null.
     * writeItems only calls it with non-zero codes, so the data case is not reached from there.
     */
    private String itemTypeName(int item_type0)
    {
        String type_name;

        switch (item_type0)
        {
            case  0: type_name = "data";

                // "data" is the default.

                break;

            case  1: type_name = "default";
                break;

            case  2: type_name = "sum";
                break;

            case  3: type_name = "countA";
                break;

            case  4: type_name = "avg";
                break;

            case  5: type_name = "max";
                break;

            case  6: type_name = "min";
                break;

            case  7: type_name = "product";
                break;

            case  8: type_name = "count";
                break;

            case  9: type_name = "stdDev";
                break;

            case 10: type_name = "stdDevP";
                break;

            case 11: type_name = "var";
                break;

            case 12: type_name = "varP";
                break;

            case 13: type_name = "grand";
                break;

            case 14: type_name = "blank";
                break;

            default: type_name = null;
                break;
        }

        return type_name;
    }

    private void writePageFields(XF pivotTable, MB out)
    {
        // Page fields come from l(), and each entry from Z is cast to CB, so another type throws
        // ClassCastException. fld and hier use the two-argument writeAttribute, item is given -1
        // as its third value, and name and cap are given null.
        PivotPageArea pageFieldTable = pivotTable.l();

        int pageFieldCount = pageFieldTable.G();

        if (pageFieldCount > 0)
        {
            out.write("<pageFields ");

            // "count"

            out.write("count=\"" + pageFieldCount + "\">");

            CB page_field;

            for (int page_field_index = 0; page_field_index < pageFieldCount; page_field_index++)
            {
                out.write("<pageField ");

                page_field = (CB)pageFieldTable.Z(page_field_index);

                // "fld"

                out.writeAttribute("fld", page_field.getIndex());

                // "item"

                out.writeAttribute("item", page_field.getPageItem000(), -1);

                // "hier"

                out.writeAttribute("hier", page_field.getPageHierarchyIndex());

                // "name"

                out.writeAttribute("name", page_field.getPageName(), null);

                // "cap"

                out.writeAttribute("cap", page_field.getPageCaption(), null);

                out.write(">");

                out.write("</pageField>");
            }

            out.write("</pageFields>");
        }
    }

    private void writeDataFields(XF pivotTable, MB out)
    {
        // Data fields come from m() and each entry is cast to YS. The element is written only when
        // there is at least one. The data field name is escaped with IM.encodeXML before it is
        // written.
        FC dataFieldTable = pivotTable.m();

        int dataFieldCount = dataFieldTable.G();

        if (dataFieldCount > 0)
        {
            out.write("<dataFields");

            out.write(" count=\"" + dataFieldCount + "\">");

            YS dataField;

            for (int data_field_index = 0; data_field_index < dataFieldCount; data_field_index++)
            {
                out.write("<dataField ");

                dataField = (YS)dataFieldTable.Z(data_field_index);

                // "name"

                out.writeAttribute("name", IM.encodeXML(dataField.getName().toString()));

                // "fld"

                out.writeAttribute("fld", dataField.getIndex());

                // "subtotal"

                int subtotal0;

                // subtotal is written only for a non-zero code, with sum, code 0, left to the
                // default. For example, code 2 writes subtotal="average".
                subtotal0 = dataField.getSubtotal();

                if (subtotal0 != 0)  // Sum
                {
                    String subtotal = subtotalName(subtotal0);

                    out.writeAttribute("subtotal", subtotal);
                }

                // "showDataAs"

                int showDataAs0;

                // showDataAs is likewise skipped for code 0, normal. Code 2, for example, writes
                // showDataAs="percent".
                showDataAs0 = dataField.getShowDataAs();

                if (showDataAs0 != 0)  // Normal
                {
                    String show_data_as = showDataAsName(showDataAs0);

                    out.writeAttribute("showDataAs", show_data_as);
                }

                // "baseField"

                out.writeAttribute("baseField", dataField.getBaseField(), -1);

                // "baseItem"

                int baseItem0;

                // getBaseItem values of -1 and -2 are replaced by fixed values before writing, and
                // 1048832 is the third value given to writeAttribute. For example, -1 becomes
                // 1048828, while 5 is written as 5.
                baseItem0 = dataField.getBaseItem();

                int baseItem;

                if (baseItem0 == -1)
                    baseItem = 1048828;
                else
                if (baseItem0 == -2)
                    baseItem = 1048829;
                else
                    baseItem = baseItem0;

                out.writeAttribute("baseItem", baseItem, 1048832);

                // "numFmtId"

                out.writeAttribute("numFmtId",

                    (dataField.h() != null ? dataField.h().getLegacyNewIndex() :

                        0), 0);   // 0 means general

                // numFmtId above uses h().getLegacyNewIndex() when h() is non-null and falls back
                // to 0 otherwise.
                out.write(">");

                out.write("</dataField>");
            }

            out.write("</dataFields>");
        }
    }

    /**
     * Codes 0 to 8 map to names and anything else gives null. writeDataFields calls it only for
     * non-zero codes.
     */
    private String showDataAsName(int showDataAs0)
    {
        String show_data_as;

        switch (showDataAs0)
        {
            case  0:
                show_data_as = "normal";
                break;

            case  1:
                show_data_as = "difference";
                break;

            case  2:
                show_data_as = "percent";
                break;

            case  3:
                show_data_as = "percentDiff";
                break;

            case  4:
                show_data_as = "runTotal";
                break;

            case  5:
                show_data_as = "percentOfRow";
                break;

            case  6:
                show_data_as = "percentOfCol";
                break;

            case  7:
                show_data_as = "percentOfTotal";
                break;

            case  8:
                show_data_as = "index";
                break;

            default:
                show_data_as = null;
                break;
        }

        return show_data_as;
    }

    /**
     * These codes differ from itemTypeName's codes. For example, 2 is average here but sum there,
     * and 0 is sum here but data there, so the two tables must not be merged.
     */
    private String subtotalName(int subtotal0)
    {
        String subtotal;

        switch (subtotal0)
        {
            case 0:
                subtotal = "sum";
                break;

            case 1:
                subtotal = "count";
                break;

            case 2:
                subtotal = "average";
                break;

            case 3:
                subtotal = "max";
                break;

            case 4:
                subtotal = "min";
                break;

            case 5:
                subtotal = "product";
                break;

            case 6:
                subtotal = "countNums";
                break;

            case 7:
                subtotal = "stdDev";
                break;

            case 8:
                subtotal = "stdDevp";
                break;

            case 9:
                subtotal = "var";
                break;

            case 10:
                subtotal = "varp";
                break;

            default:
                subtotal = null;
                break;
        }

        return subtotal;
    }

    /**
     * Writes pivotTableStyleInfo last. The name attribute appears only when EI() is non-null. The
     * header, stripe and last-column flags are fixed text and do not come from the table. The
     * explicit throw raises AssertionError on a null table even when assertions are disabled.
     */
    private void writeStyleInfo(XF pivotTable, MB out)
    {
        if (pivotTable == null)
            throw new AssertionError();

        CI.R_2 pivot_style_info = pivotTable.EI();

        String pivot_style_name = null;

        if (pivot_style_info != null)
            pivot_style_name = pivot_style_info.toString();

        out.write(

            "<pivotTableStyleInfo " +

                (pivot_style_name != null ? "name=\"" + pivot_style_name + "\" " : "") +
                "showRowHeaders=\"1\" " +
                "showColHeaders=\"1\" " +
                "showRowStripes=\"0\" " +
                "showColStripes=\"0\" " +
                "showLastColumn=\"1\">"

        );

        out.write("</pivotTableStyleInfo>");
    }
}

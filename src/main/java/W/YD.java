/*
 * Writes one pivot field as an XML pivotField element through the MB writer. It writes the opening
 * tag and its attributes, then the items list, then a sort-order step, then the closing tag, each
 * straight into the writer, so the calls must stay in that order. The third argument of each
 * writeAttribute call gives the attribute's default value. A few attributes are written by hand
 * from numeric codes mapped to names: subtotal type, axis and sort type. A name mapping returns
 * null for any unknown code.
 */
package W;

import CI.MB;

import java.io.IOException;

public class YD
{
  YD() {}

  /**
   * Element order is fixed: attributes go inside the open tag, and items and sort order come
   * before the close tag.
   */
  protected void writePivotField(CB df, MB xw)
    throws IOException, JC
  {
    xw.write("<pivotField ");
    df.D();
    writeAttributes(df, xw);
    xw.write(">");
    writeItems(df, xw);
    writeSortOrder(df, xw);
    xw.write("</pivotField>");
  }

  private void writeSortOrder(CB df, MB xw)
    throws IOException
  {
    int st = df.getSortType();

    if (st != 0)
    {
    }
  }

  /**
   * Writes nothing when the count is zero or below. Otherwise it writes an items element with a
   * count and one empty item element for each CD, at positions 0 to count-1.
   */
  private void writeItems(CB df, MB xw)
    throws IOException, JC
  {
    int itc = df.getItemCount000();

    if (itc > 0)
    {
      xw.write("<items ");
      xw.write("count=\"" + itc + "\" >");

      for (int i = 0; i < itc; i++)
      {
    	  CD i2 = df.getItemAt(i);

        xw.write("<item ");
        // Only the caption goes through FJ.xml; the other values are written as given.
        xw.writeAttribute("n", FJ.xml(i2.getUserCaption()), null);

        int type = i2.getType();

        // t is written only for nonzero types; e.g. type 4 gives t="avg".
        if (type != 0)
        {
          xw.write("t=\"" + subtotalName(type) + "\" ");
        }

        xw.writeAttribute("h", i2.I(), false); // default is not hidden
        xw.writeAttribute("s", i2.isString(), false);
        xw.writeAttribute("sd",  i2.isShowingDetail(), true);
        xw.writeAttribute("f", i2.isCalculated(), false);
        xw.writeAttribute("m", i2.B(), false);
        xw.writeAttribute("c", i2.hasChildItems(), false);
        xw.writeAttribute("x", i2.getCacheIndex(), -1);
        xw.writeAttribute("d", i2.isExpanded(), false);
        xw.writeAttribute("e", i2.allowsDrilling(), true);

        xw.write(">");


        xw.write("</item>");
      }
      xw.write("</items>");
    }
  }

  /**
   * Codes 0 to 14 map to names. Any other code gives null, which string concatenation writes as
   * the text null.
   */
  private String subtotalName(int subtotal)
  {
    switch (subtotal)
    {
      case 0: return "data";
      case 1: return "default";
      case 2: return "sum";
      case 3: return "countA";
      case 4: return "avg";
      case 5: return "max";
      case 6: return "min";
      case 7: return "product";
      case 8: return "count";
      case 9: return "stdDev";
      case 10: return "stdDevP";
      case 11: return "var";
      case 12: return "varP";
      case 13: return "grand";
      case 14: return "blank";
      default:
        return null;
    }
  }

  /**
   * Codes 0 to 4 map to names; any other code gives null.
   */
  private String axisName(int axis)
  {
    switch (axis)
    {
      case 0: return "axisNone";
      case 1: return "axisRow";
      case 2: return "axisCol";
      case 3: return "axisPage";
      case 4: return "axisValues";


      default:
        return null;
    }
  }

  private void writeAttributes(CB df, MB xw)
    throws IOException
  {

    xw.writeAttribute("name", df.getName000(), null);

    int axis = df.getAxis();


    // Axis 0 and axis 4 write no axis attribute; e.g. axis 2 writes axis="axisCol".
    if (axis != 0 && axis != 4)
      xw.write("axis=\"" + axisName(axis) + "\" ");

    xw.writeAttribute("dataField", df.UI(), false);

    xw.writeAttribute("subtotalCaption", df.getSubtotalCaption(), null);

    xw.writeAttribute("showDropDowns", df.showDropDowns(), true);

    xw.writeAttribute("hiddenLevel", df.hasHiddenLevel(), false);

    xw.writeAttribute("uniqueMemberProperty", df.getUniqueMemberProperty(), null);

    xw.writeAttribute("compact", df.wantCompact(), true);

    xw.writeAttribute("allDrilled", df.allItemsAreExpanded(), false);

    xw.writeAttribute("numFmtId", df.getNumFmtId(), 0);

    xw.writeAttribute("outline", df.wantOutline(), true);

    xw.writeAttribute("subtotalTop", df.wantTopSubtotals(), true);

    xw.writeAttribute("dragToRow", df.allowDragToRow(), true);

    xw.writeAttribute("dragToCol", df.allowDragToColumn(), true);

    xw.writeAttribute("multipleItemSelectionAllowed", df.allowMultipleItemsSelection(),
                      false);

    xw.writeAttribute("dragToPage", df.allowDragToPage(), true);

    xw.writeAttribute("dragToData", df.allowDragToData(), true);

    xw.writeAttribute("dragOff", df.allowDragOff(), true);

    xw.writeAttribute("showAll", df.wantAllItemsShown(), true);

    xw.writeAttribute("insertBlankRow", df.wantBlankRows(), false);

    xw.writeAttribute("serverField", df.isServerField(), false);

    xw.writeAttribute("insertPageBreak", df.d(), false);

    // Kept in a variable because it also decides below whether rankBy is written.
    boolean hasAutoShow = df.isAutoShowEnabled();

    xw.writeAttribute("autoShow", hasAutoShow, false);

    xw.writeAttribute("topAutoShow", df.wantTopAutoShow(), true);

    xw.writeAttribute("hideNewItems", df.wantNewItemsHidden(), false);

    xw.writeAttribute("measureFilter", df.hasMeasureFilter(), false);

    xw.writeAttribute("includeNewItemsInFilter", df.wantNewItemsInFilter(), false);

    xw.writeAttribute("itemPageCount", df.getItemPageCount(), 10);

    int sortType = df.getSortType();
    // Only a nonzero type is written, so the "manual" name for 0 is never used here.
    if (sortType != 0)
    {
      xw.write("sortType=\"" + sortTypeName(sortType) + "\" ");
    }

    xw.writeAttribute("dataSourceSort", df.wantDataSourceOrder(), false);

    xw.writeAttribute("nonAutoSortDefault", df.isNonAutoSortDefault(), false);

    // rankBy is written as the raw number, and only when autoShow is on.
    if (hasAutoShow)
    {
      xw.write("rankBy=\"" + df.getAutoShowRankBy() + "\" ");
    }

    xw.writeAttribute("defaultSubtotal", df.wantDefaultSubtotal(), true);

    xw.writeAttribute("sumSubtotal", df.wantSumSubtotal(), false);

    xw.writeAttribute("countASubtotal", df.wantCountASubtotal(), false);

    xw.writeAttribute("avgSubtotal", df.wantAverageSubtotal(), false);

    xw.writeAttribute("maxSubtotal", df.wantMaxSubtotal(), false);

    xw.writeAttribute("minSubtotal", df.wantMinSubtotal(), false);

    xw.writeAttribute("productSubtotal", df.wantProductSubtotal(), false);

    xw.writeAttribute("countSubtotal", df.wantCountSubtotal(), false);

    xw.writeAttribute("stdDevSubtotal", df.wantStdDevSubtotal(), false);

    xw.writeAttribute("stdDevPSubtotal", df.wantStdDevPSubtotal(), false);

    xw.writeAttribute("varSubtotal", df.wantVarSubtotal(), false);

    xw.writeAttribute("varPSubtotal", df.wantVarPSubtotal(), false);

    xw.writeAttribute("showPropCell", df.showPropertyCell(), false);

    xw.writeAttribute("showPropTip", df.showPropertyTip(), false);
  }

  /**
   * Codes 0 to 2 map to names; any other code gives null.
   */
  private String sortTypeName(int sortType)
  {
    switch (sortType)
    {
      case 0: return "manual";
      case 1: return "ascending";
      case 2: return "descending";
      default:
        return null;
    }
  }


}

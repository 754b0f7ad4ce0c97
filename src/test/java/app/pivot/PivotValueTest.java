/*
 * Checks pivot item values: ordering within one kind and across number, boolean and date kinds;
 * their text and numeric forms; dates as serial days; and a pivotArea element whose offset
 * attribute is read into a cell range.
 */
package app.pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CI.AS;
import app.core.LockableGroup;
import org.junit.jupiter.api.Test;

class PivotValueTest
{
    @Test
    void valuesOfOneKindSortByValueAndKindsSortNumbersBooleansDates()
    {
        NumberValue two=new NumberValue(2), three=new NumberValue(3);
        BooleanItem no=new BooleanItem(false), yes=new BooleanItem(true);
        // The two dates differ by one second across a year boundary, so the ordering must reach
        // the time fields.
        DateTimeValue early=new DateTimeValue(1999,12,31,23,59,59), late=new DateTimeValue(2000,1,1,0,0,0);
        assertTrue(two.compare(three)<0 && three.compare(two)>0 && two.compare(new NumberValue(2))==0);
        assertTrue(no.compare(yes)<0 && yes.compare(no)>0);
        assertTrue(early.compare(late)<0 && late.compare(early)>0);
        // Across kinds: a number sorts before a boolean, and a date after both.
        assertTrue(two.compare(no)<0 && no.compare(two)>0);
        assertTrue(late.compare(two)>0 && late.compare(yes)>0);
        assertTrue(two.getSortingPriority()<no.getSortingPriority() && no.getSortingPriority()<late.getSortingPriority());
    }

    @Test
    void numbersReadAsTheGroupWritesThemAndDatesAsSerialDays()
    {
        LockableGroup group=new LockableGroup();
        // A whole number is written without a decimal part, so 3 gives "3" and 2.5 gives "2.5".
        assertEquals("3",new NumberValue(3).getValueAsCharBuffer(group).toString());
        assertEquals("2.5",new NumberValue(2.5).getValueAsCharBuffer(group).toString());
        DateTimeValue noon=new DateTimeValue(2000,1,1,12,0,0);
        // Noon adds half a day to the serial 36526 of its date, giving 36526.5.
        assertEquals(36526.5,noon.asDouble());
        // Packing the serial 36526.5 gives the same long as the value's own packed form.
        assertEquals(noon.asLong(),DateTimeValue.packDateTime(group,36526.5));
        // A date yields no text buffer; it is passed to a cell as a number instead.
        assertNull(noon.getValueAsCharBuffer(group));
        AS cell=new AS();
        noon.getValueInValue(cell);
        assertEquals(36526.5,cell.getNumber());
    }

    @Test
    void aPivotAreaOffsetIsReadAsItsCellRange() throws Exception
    {
        // A header and one item in A1:A2 form the source that the pivot range is built from, which
        // gives a pivot area to read into.
        T.CZ book=new T.CZ();
        book.setText(0,0,"Region");
        book.setText(1,0,"East");
        book.setSelection(0,0,1,0);
        W.YF model=book.getPivotRangeModel();
        W.PJ area=W.XF.fromAPI(model.applyPivotRangeDef(model.getPivotRangeDef())).makePivotArea();
        org.w3c.dom.Element element=javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader("<pivotArea offset=\"B2:C4\"/>"))).getDocumentElement();
        new PivotReferenceReader(new W.DJ(null,null,null)).readReferences(area,element);
        T.EK offset=area.getOffset();
        // B2:C4 becomes zero-based rows 1 to 3 and columns 1 to 2.
        assertEquals("1 1 3 2",offset.getRow1()+" "+offset.getCol1()+" "+offset.getRow2()+" "+offset.getCol2());
    }
}

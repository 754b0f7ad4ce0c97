package app.pivot;

import W.QJ;
import W.PJ;
import app.core.CorruptFileException;
import app.core.ResourceException;

import app.shape.CellRange;
import T.GK;

import app.xml.XmlHelper;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads pivot area references from XML elements into PivotAreaRef objects.
 */
public class PivotReferenceReader {
    private PivotTableDefinition definition;

    PivotReferenceReader() {
    }

    /**
     * These values stand for any attribute the element leaves out. readAttributes applies them
     * first, then overwrites only the attributes that are present.
     */
    private void setDefaults(PJ reference) {
        reference.setType(1);
        reference.setIsDataOnly(true);
        reference.setIsLabelOnly(false);
        reference.setIsRowGrandTotal(false);
        reference.setIsColumnGrandTotal(false);
        reference.setIsCacheIndex(false);
        reference.setIsOutline(true);
        reference.setCollapsedLevelsAreSubtotals(false);
        reference.setAxis(0);
    }

    private void readAttributes(PJ reference, Element element)
            throws ResourceException, IOException {
        setDefaults(reference);
        if (XmlHelper.hasAttribute(element, "field")) {
            reference.setField(XmlHelper.getAttributeAsInt(element, "field"));
        }
        int count = 0;
        if (XmlHelper.hasAttribute(element, "type")) {
            reference.setType(parseType(XmlHelper.getAttribute(element, "type")));
        }
        if (XmlHelper.hasAttribute(element, "dataOnly")) {
            reference.setIsDataOnly(XmlHelper.getAttributeAsBoolean(element, "dataOnly"));
        }
        if (XmlHelper.hasAttribute(element, "labelOnly")) {
            reference.setIsLabelOnly(XmlHelper.getAttributeAsBoolean(element, "labelOnly"));
        }
        if (XmlHelper.hasAttribute(element, "grandRow")) {
            reference.setIsRowGrandTotal(XmlHelper.getAttributeAsBoolean(element, "grandRow"));
        }
        if (XmlHelper.hasAttribute(element, "grandCol")) {
            reference.setIsColumnGrandTotal(XmlHelper.getAttributeAsBoolean(element, "grandCol"));
        }
        if (XmlHelper.hasAttribute(element, "cacheIndex")) {
            reference.setIsCacheIndex(XmlHelper.getAttributeAsBoolean(element, "cacheIndex"));
        }
        if (XmlHelper.hasAttribute(element, "outline")) {
            reference.setIsOutline(XmlHelper.getAttributeAsBoolean(element, "outline"));
        }
        // The offset attribute is formula text, converted through the table definition into a cell
        // range.
        if (XmlHelper.hasAttribute(element, "offset")) {
            String offsetString = XmlHelper.getAttribute(element, "offset");
            GK offset = this.definition.formulaToRangeRef(offsetString);
            reference.setOffset(new CellRange(
                    offset.getRow1(),
                    offset.getCol1(),
                    offset.getRow2(),
                    offset.getCol2()));
        }
        if (XmlHelper.hasAttribute(element, "collapsedLevelsAreSubtotals")) {
            reference.setCollapsedLevelsAreSubtotals(XmlHelper.getAttributeAsBoolean(element, "collapsedLevelsAreSubtotals"));
        }
        if (XmlHelper.hasAttribute(element, "axis")) {
            reference.setAxis(parseAxis(XmlHelper.getAttribute(element, "axis")));
        }
        if (XmlHelper.hasAttribute(element, "fieldPosition")) {
            reference.setFieldPosition(XmlHelper.getAttributeAsInt(element, "fieldPosition"));
        }
    }

    /**
     * Matching is case-insensitive. A null or unrecognised type yields 0, the same as "none",
     * while a missing attribute keeps the default 1 from setDefaults.
     */
    private short parseType(String value) {
        if (value != null) {
            if (value.equalsIgnoreCase("none"))
                return 0;
            if (value.equalsIgnoreCase("normal"))
                return 1;
            if (value.equalsIgnoreCase("data"))
                return 2;
            if (value.equalsIgnoreCase("all"))
                return 3;
            if (value.equalsIgnoreCase("origin"))
                return 4;
            if (value.equalsIgnoreCase("button"))
                return 5;
            if (value.equalsIgnoreCase("topRight"))
                return 6;
        }
        return 0;
    }

    /**
     * Matching is case-insensitive. A null or unrecognised axis yields 0, the same as "axisNone".
     */
    private short parseAxis(String value) {
        if (value != null) {
            if (value.equalsIgnoreCase("axisNone"))
                return 0;
            if (value.equalsIgnoreCase("axisRow"))
                return 1;
            if (value.equalsIgnoreCase("axisCol"))
                return 2;
            if (value.equalsIgnoreCase("axisPage"))
                return 3;
            if (value.equalsIgnoreCase("axisValues"))
                return 4;
        }
        return 0;
    }

    /**
     * Every "references" child is read into the same reference, and the reference passed in is
     * returned.
     */
    protected PJ readReferences(PJ reference,
                                          Element element)
            throws ResourceException, IOException {
        readAttributes(reference, element);
        NodeList r = XmlHelper.getChildNodesByTagName(element, "references");
        for (int i = 0; i < r.getLength(); i++) {
            readReferenceList(reference, (Element) r.item(i));
        }
        return reference;
    }

    /**
     * The count attribute is required and must be zero or more, otherwise CorruptFileException is
     * thrown. After all reference children are read, count must equal the reference's reference
     * count, else AssertionError is thrown.
     */
    private void readReferenceList(PJ reference, Element element)
            throws CorruptFileException, IOException {
        int count = -1;
        if (XmlHelper.hasAttribute(element, "count")) {
            count = XmlHelper.getAttributeAsInt(element, "count");
        }
        if (count < 0) {
            throw new CorruptFileException();
        }
        NodeList list = XmlHelper.getChildNodesByTagName(element, "reference");
        for (int k = 0; k < list.getLength(); k++) {
            Element node = (Element) list.item(k);
            // Defaults for absent attributes: field -1, item index count -1, selected true.
            long field = -1L;
            int cacheIndexCount = -1;
            boolean calcAxisSet = true;
            if (XmlHelper.hasAttribute(node, "field")) {
                field = XmlHelper.getAttributeAsLong(node, "field");
            }
            if (XmlHelper.hasAttribute(node, "count")) {
                cacheIndexCount = XmlHelper.getAttributeAsInt(node, "count");
            }
            if (XmlHelper.hasAttribute(node, "selected")) {
                calcAxisSet = XmlHelper.getAttributeAsBoolean(node, "selected");
            }
            // The long field index is narrowed to int here.
            QJ pos = reference.addReference((int) field, calcAxisSet);
            pos.setItemIndexCount(cacheIndexCount);
            NodeList nl = XmlHelper.getChildNodesByTagName(node, "x");
            // Each x child sets one cache index. An x without v reuses the value last held in
            // field, which for the first x is the reference's own field index.
            for (int i = 0; i < nl.getLength(); i++) {
                Element reference1 = (Element) nl.item(i);
                if (XmlHelper.hasAttribute(reference1, "v")) {
                    field = XmlHelper.getAttributeAsInt(reference1, "v");
                }
                pos.setCacheIndex((int) field);
            }
        }
        if (count != reference.getReferenceCount()) {
            throw new AssertionError();
        }
    }
}

/*
 * Reads one pivot reference XML element into a PJ object. readReferences first resets the PJ to
 * defaults and overrides them from the element's attributes, then reads each references child
 * list. Each list adds one reference per reference child, with its field, item count and selected
 * flag, and stores one cache index per x child. Offsets are range formulas turned into cell bounds
 * through the DJ definition given at construction.
 */
package app.pivot;

import W.DJ;
import W.QJ;
import W.PJ;
import CI.OC;
import app.core.ResourceException;

import T.EK;
import T.GK;

import FI.J_2;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PivotReferenceReader {
    private DJ definition;

    PivotReferenceReader(DJ definition) {
        this.definition = definition;
    }

    /**
     * Values used when an attribute is absent: type 1 matches "normal" in parseType, data-only and
     * outline are on, all other flags are off, and axis is 0 (axisNone).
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
        // Defaults go in before any attribute, so an element that omits an attribute still
        // overwrites values left over from an earlier read into the same PJ.
        setDefaults(reference);
        if (J_2.hasAttribute(element, "field")) {
            reference.setField(J_2.getAttributeAsInt(element, "field"));
        }
        int count = 0;
        if (J_2.hasAttribute(element, "type")) {
            reference.setType(parseType(J_2.getAttribute(element, "type")));
        }
        if (J_2.hasAttribute(element, "dataOnly")) {
            reference.setIsDataOnly(J_2.getAttributeAsBoolean(element, "dataOnly"));
        }
        if (J_2.hasAttribute(element, "labelOnly")) {
            reference.setIsLabelOnly(J_2.getAttributeAsBoolean(element, "labelOnly"));
        }
        if (J_2.hasAttribute(element, "grandRow")) {
            reference.setIsRowGrandTotal(J_2.getAttributeAsBoolean(element, "grandRow"));
        }
        if (J_2.hasAttribute(element, "grandCol")) {
            reference.setIsColumnGrandTotal(J_2.getAttributeAsBoolean(element, "grandCol"));
        }
        if (J_2.hasAttribute(element, "cacheIndex")) {
            reference.setIsCacheIndex(J_2.getAttributeAsBoolean(element, "cacheIndex"));
        }
        if (J_2.hasAttribute(element, "outline")) {
            reference.setIsOutline(J_2.getAttributeAsBoolean(element, "outline"));
        }
        if (J_2.hasAttribute(element, "offset")) {
            String offsetString = J_2.getAttribute(element, "offset");
            // The definition parses the offset text as a range formula, and its two corners are
            // copied into a new EK as row1, col1, row2, col2.
            GK offset = this.definition.formulaToRangeRef(offsetString);
            reference.setOffset(new EK(
                    offset.getRow1(),
                    offset.getCol1(),
                    offset.getRow2(),
                    offset.getCol2()));
        }
        if (J_2.hasAttribute(element, "collapsedLevelsAreSubtotals")) {
            reference.setCollapsedLevelsAreSubtotals(J_2.getAttributeAsBoolean(element, "collapsedLevelsAreSubtotals"));
        }
        if (J_2.hasAttribute(element, "axis")) {
            reference.setAxis(parseAxis(J_2.getAttribute(element, "axis")));
        }
        if (J_2.hasAttribute(element, "fieldPosition")) {
            reference.setFieldPosition(J_2.getAttributeAsInt(element, "fieldPosition"));
        }
    }

    /**
     * Matches case-insensitively, so "DATA" gives 2; null and unknown text both fall back to 0,
     * the same as "none".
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
     * Same scheme as parseType: "AxisCol" gives 2, and null or unknown names give 0 (axisNone).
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

    protected PJ readReferences(PJ reference,
                                          Element element)
            throws ResourceException, IOException {
        readAttributes(reference, element);
        // Every references child is read into the same PJ passed in.
        NodeList r = J_2.getChildNodesByTagName(element, "references");
        for (int i = 0; i < r.getLength(); i++) {
            readReferenceList(reference, (Element) r.item(i));
        }
        return reference;
    }

    private void readReferenceList(PJ reference, Element element)
            throws OC, IOException {
        // The count attribute is required: -1 marks it missing, and a missing or negative count
        // throws OC before any reference is added.
        int count = -1;
        if (J_2.hasAttribute(element, "count")) {
            count = J_2.getAttributeAsInt(element, "count");
        }
        if (count < 0) {
            throw new OC();
        }
        NodeList list = J_2.getChildNodesByTagName(element, "reference");
        for (int k = 0; k < list.getLength(); k++) {
            Element node = (Element) list.item(k);
            // Per-reference defaults: field -1, item count -1 and selected true when the attribute
            // is absent.
            long field = -1L;
            int cacheIndexCount = -1;
            boolean calcAxisSet = true;
            if (J_2.hasAttribute(node, "field")) {
                field = J_2.getAttributeAsLong(node, "field");
            }
            if (J_2.hasAttribute(node, "count")) {
                cacheIndexCount = J_2.getAttributeAsInt(node, "count");
            }
            if (J_2.hasAttribute(node, "selected")) {
                calcAxisSet = J_2.getAttributeAsBoolean(node, "selected");
            }
            // The field is read as a long and narrowed to int before the reference is added.
            QJ pos = reference.addReference((int) field, calcAxisSet);
            pos.setItemIndexCount(cacheIndexCount);
            NodeList nl = J_2.getChildNodesByTagName(node, "x");
            // Each x child sets one cache index. An x without v sets the default index 0.
            for (int i = 0; i < nl.getLength(); i++) {
                Element reference1 = (Element) nl.item(i);
                int v = 0;
                if (J_2.hasAttribute(reference1, "v")) {
                    v = J_2.getAttributeAsInt(reference1, "v");
                }
                pos.setCacheIndex(v);
            }
        }
        // The declared count is checked against reference.getReferenceCount() once this list is
        // read, and a mismatch throws AssertionError rather than a ResourceException.
        if (count != reference.getReferenceCount()) {
            throw new AssertionError();
        }
    }
}

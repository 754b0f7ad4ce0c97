/*
 * Writes a pivot area reference as XML through MB: the opening pivotArea tag with its attributes,
 * then an optional references block, then the closing tag. The reference's type code is remapped
 * before being turned into a name, and each reference lists its cache indexes as x elements.
 */
package W;

import CI.MB;

public class OD
{
    protected void write(PJ ref, MB out)
    {
        // The tag is left open here; writeAttributes closes it with '>' after the last attribute,
        // so the two calls must run in this order.
        out.write("<pivotArea ");
        writeAttributes(ref, out);
        writeReferences(ref, out);
        out.write("</pivotArea>");
    }

    private void writeAttributes(PJ ref, MB out)
    {
        final int field = ref.getField();
        // Only non-negative field numbers are written; negatives leave the attribute out.
        if (field >= 0)
            out.writeAttribute("field", field, -1);
        int type = mapType(ref.getType());
        // Mapped type 1 is "normal", so the attribute is left out for it. Example: input 2 maps to
        // 3 and writes type="all".
        if (type != 1)
            out.writeAttribute("type", typeName(type));
        out.writeAttribute("dataOnly", ref.isDataOnly());
        out.writeAttribute("outline", ref.isOutline(), true);
        out.writeAttribute("collapsedLevelsAreSubtotals", ref.collapsedLevelsAreSubtotals(), false);
        out.writeAttribute("fieldPosition", ref.getFieldPosition());
        out.write( ">");
    }

    /**
     * Shifts inputs 1 to 5 up by one and folds 6 and every other value, including 0 and negatives,
     * into 1, so the result always lies between 1 and 6.
     */
    int mapType(int type)
    {
        switch (type)
        {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 1;
            default:
                return 1;
        }
    }

    private String typeName(int type)
    {
        switch (type)
        {
            case 0:
                return "none";
            case 1:
                return "normal";
            case 2:
                return "data";
            case 3:
                return "all";
            case 4:
                return "origin";
            case 5:
                return "button";
            case 6:
                return "topRight";
            default:
                return "normal";
        }
    }

    private void writeReferences(PJ ref, final MB out)
    {
        final int count = ref.getReferenceCount();
        // With no references the whole references element is omitted.
        if (count > 0)
        {
            out.write("<references ");
            out.write("count=\"" + count + "\">");
            for (int i = 0; i < count; i++)
            {
                // <reference field="4294967294" count="2" selected="0">
                //   <x v="1" />
                //   <x v="2" />
                // </reference>
                // --------------
                out.write("<reference ");
                final QJ reference = ref.getReference(i);
                final int field = reference.getField();
                // A negative field number is written as that fixed literal instead of the number
                // itself.
                if (field < 0)
                {
                    out.write("field=\"4294967294\" ");
                } else
                    out.write("field=\"" + field + "\" ");
                final int indexCount = reference.getItemIndexCount();
                out.write("count=\"" + indexCount + "\" ");
                out.writeAttribute("selected", reference.isSelected(), true);
                out.write(">");
                // Emits exactly indexCount x elements, matching the count attribute written just
                // above.
                for (int j = 0; j < indexCount; j++)
                {
                    out.write("<x v=\"" + reference.getCacheIndex(j) +
                        "\" />");
                }
                out.write("</reference>");
            }
            out.write("</references>");
        }
    }
}

/*
 * Writes a note shape as VML markup into a StringWriter. Serialize writes the shape type first,
 * then a hidden shape that refers to that type, with a shadow and an empty textbox, then client
 * data giving the anchor, row and column.
 */
package app.shape;

import T.BH;
import T.NL;
import java.io.StringWriter;

import app.graphics.AutoShapeImpl;
import S.DB;

public class NoteShapeWriter extends BH
{

    public void SerializeShapeType(StringWriter strwrt)
    {
        strwrt.write("<v:shapetype id=\"_x0000_t202\" coordsize=\"21600,21600\" o:spt=\"202\" path=\"m,l,21600r21600,l21600,xe\" />");
    }

    public void Serialize(StringWriter strwrt, DB shape, NL context)
    {
        SerializeShapeType(strwrt);
        // The shape id and type reference are fixed strings, and the type reference matches the
        // shapetype id written just before.
        strwrt.write("<v:shape id=\"_x0000_s0\" type=\"#_x0000_t202\" style=\"visibility:hidden\" fillColor=\"#ffffe1\" o:insetmode=\"auto\">");
        strwrt.write("<v:shadow on=\"t\" color=\"black\" obscured=\"t\" />");
        strwrt.write("<v:textbox style=\"mso-direction-alt:auto\">");
        strwrt.write("<div style=\"text-align:left\" />");
        strwrt.write("</v:textbox>");
        // The client data goes inside the shape element, before it closes.
        writeClientData(strwrt, shape);
        strwrt.write("</v:shape>");
    }

    private void writeClientData(StringWriter strwrt, DB shapeimpl)
    {
        // Assumes the shape is an AutoShapeImpl. The anchor text comes from the inherited
        // GetAnchorValue.
        AutoShapeImpl autoshapeimpl = (AutoShapeImpl)shapeimpl;
        short row = autoshapeimpl.getRow();
        short col = autoshapeimpl.getCol();
        String s = GetAnchorValue(shapeimpl);
        strwrt.write("<x:ClientData ObjectType=\"Note\">");
        // The note is marked to move and size with its cells.
        strwrt.write("<x:MoveWithCells>True</x:MoveWithCells>");
        strwrt.write("<x:SizeWithCells>True</x:SizeWithCells>");
        strwrt.write((new StringBuffer()).append("<x:Anchor>").append(s).append("</x:Anchor>").toString());
        strwrt.write((new StringBuffer()).append("<x:Row>").append(row).append("</x:Row>").toString());
        strwrt.write((new StringBuffer()).append("<x:Column>").append(col).append("</x:Column>").toString());
        strwrt.write("</x:ClientData>");
    }
}

/*
 * Writes a combo-box form control as a VML shape. Serialize converts the box's client anchor to a
 * pixel rectangle for the style margins and size, then writeClientData emits the Drop-type client
 * data inside the shape element. SerializeShapeType writes the shared shape type that the shape's
 * type attribute refers to by id. The cell link and list range elements are written only when
 * those values are non-null.
 */
package app.shape;

import T.BH;
import T.UC;
import T.NL;
import S.DB;
import java.io.StringWriter;
import app.paint.PaintRectLong;

public class DropVmlSerializer extends BH
{
	public void Serialize(StringWriter stream, DB shape, NL context)
	{
		ComboBoxShape box = (ComboBoxShape) shape;
		UC anchor = (UC)box.getClientAnchorReadOnly();
		PaintRectLong rc = new PaintRectLong();
		box.m_dg.getClient().getRectPixels(anchor, rc);

		// The shape id is built from the box id, and the type reference must match the id written
		// by SerializeShapeType.
		stream.write("<v:shape id=\"_x0000_s" + box.getID() + "\" type=\"#_x0000_t201\" style=\"margin-left:" + rc.left + ";margin-top:" + rc.top + ";width:" + rc.getWidth() + ";height:" + rc.getHeight() + "\">");
		writeClientData(stream, box);
		stream.write("</v:shape>");
	}

	private void writeClientData(StringWriter stream, ComboBoxShape box)
	{
		ComboBoxShape.Model model = (ComboBoxShape.Model) box.getModel();

		stream.write("<x:ClientData ObjectType=\"Drop\">");
		stream.write("<x:SizeWithCells>False</x:SizeWithCells>");
		String anchor = BH.GetAnchorValue(box);
		stream.write("<x:Anchor>" + anchor + "</x:Anchor>");
		stream.write("<x:AutoLine>False</x:AutoLine>");
		String cellLink = box.getCellLink();
		if(!(cellLink == null))
		{
			stream.write("<x:FmlaLink>" + cellLink + "</x:FmlaLink>");
		}
		stream.write("<x:Val>2</x:Val><x:Min>0</x:Min><x:Max>2</x:Max><x:Inc>1</x:Inc><x:Page>8</x:Page><x:Dx>15</x:Dx>");
		String range = box.getRange();
		if(!(range == null))
		{
			stream.write("<x:FmlaRange>" + range + "</x:FmlaRange>");
		}
		// The current selection comes from the box's model.
		stream.write("<x:Sel>" + model.getSelection() + "</x:Sel>");
		stream.write("<x:NoThreeD2 />");
		stream.write("<x:SelType>Single</x:SelType>");
		stream.write("<x:LCT>Normal</x:LCT>");
		stream.write("<x:DropStyle>Combo</x:DropStyle>");
		stream.write("<x:DropLines>8</x:DropLines>");

		stream.write("</x:ClientData>");
	}

	public void SerializeShapeType(StringWriter stream)
	{
		stream.write("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" o:spt=\"201\" path=\"m,l,21600r21600,l21600,xe\" />");
	}
}

/*
 * Serializes a checkbox shape as VML markup for Mht output. Serialize writes the v:shape element
 * with the style from getStyle, then the text box from the private GetAnchorValue, then the
 * x:ClientData block from writeClientData. Its type attribute points at the shapetype id that
 * SerializeShapeType writes, so both belong in the same output.
 */
package T;

import app.shape.ComboBoxShape;
import java.io.StringWriter;

/**
 * This class is used to serialize a checkbox shape to Mht
 */

public class RC extends BH {
	protected RC() {
		super();
	}
	/**
	 * Builds the style from a fixed direction declaration plus layout-flow declarations chosen by
	 * orientation; for example, orientation 2 gives
	 * mso-direction-alt:auto;layout-flow:vertical;mso-layout-flow-alt:bottom-to-top.
	 */
	protected String getStyle(S.DB shape) {
		String shapeStyle = "mso-direction-alt:auto";
		app.shape.TextFrame commonStruct = shape.m_ct;
		if (commonStruct != null) {
			// The cases append to the style, each declaration preceded by a semicolon. Orientation values other
			// than 1 to 3 leave the base style unchanged.
			switch (commonStruct.getMFText().getOrientationType()) {
				case 1 :
					shapeStyle += ";layout-flow:vertical";
					shapeStyle = shapeStyle + ";mso-layout-flow-alt:top-to-bottom";
					break;
				case 2 :
					shapeStyle += ";layout-flow:vertical";
					shapeStyle = shapeStyle + ";mso-layout-flow-alt:bottom-to-top";
					break;
				case 3 :
					shapeStyle += ";layout-flow:vertical";
					break;
			}
		}
		return shapeStyle;
	}
	public void Serialize(StringWriter writer, S.DB shape, NL width) {
		String style = getStyle(shape);
		// The shape id follows the _x0000_s prefix, so shape 5 gets the id _x0000_s5.
		writer.write((((((("<v:shape id=\"_x0000_s" + shape.getID()) + "\" type=\"#_x0000_t201\" style=\"") + style) + "\" filled=\"f\" ") + "stroked=\"f\" o:insetmode=\"auto\">")));
		GetAnchorValue(writer, shape);
		writeClientData(writer, shape);
		writer.write("</v:shape>");
	}
	/**
	 * Font face and size come from font run 0 of the text frame, and the color is written as auto.
	 */
	private void GetAnchorValue(StringWriter writer, S.DB shape) {
		writer.write("<v:textbox style=\"mso-direction-alt:auto\">");
		writer.write(("<div style=" + "\"text-align:left\">"));
		app.shape.TextFrame spa = shape.m_ct;
		// A missing m_ct is treated as no text, as in getStyle. The font element is
		// written only for non-empty text, and only the first font run is used.
		String shapeText = (spa != null) ? spa.getText() : null;
		if ((shapeText != null) && (shapeText.length() > 0)) {
			P.T_2 Pf = (spa.getMFText().getFont(0));
			writer.write((((((((("<font face=\"" + escapeText(Pf.m_name)) + "\" size=\"") + Pf.m_nHeight) + "\" color=\"") + "auto\">") + escapeText(shapeText)) + "</font>")));
		}
		writer.write("</div>");
		writer.write("</v:textbox>");
	}
	private void writeClientData(StringWriter writer, S.DB shape) {
		// The cast requires a ComboBoxShape, whose getCellLink supplies the optional FmlaLink; any
		// other S.DB type throws ClassCastException here.
		ComboBoxShape textBox = ((ComboBoxShape) (shape));
		app.shape.TextFrame commonStruct = shape.m_ct;
		// write clientdata (client anchor are stored in it)
		writer.write("<x:ClientData ObjectType=\"Checkbox\">");
		writer.write("<x:MoveWithCells>true</x:MoveWithCells>");
		writer.write("<x:SizeWithCells>true</x:SizeWithCells>");
		String ret = BH.GetAnchorValue(shape);
		writer.write((("<x:Anchor>" + ret) + "</x:Anchor>"));
		// 1 is the default (left) alignment, which is not written
		if ((commonStruct != null) && (commonStruct.getMFText().getHorizontalAlignment() != 1)) {
			ret = append(commonStruct.getMFText().getHorizontalAlignment());
			writer.write((("<x:TextHAlign>" + ret) + "</x:TextHAlign>"));
		}
		if ((commonStruct != null) && (commonStruct.getMFText().getVerticalAlignment() != 1)) {
			ret = append(commonStruct.getMFText().getVerticalAlignment());
			writer.write((("<x:TextVAlign>" + ret) + "</x:TextVAlign>"));
		}
		writer.write("<x:AutoFill>False</x:AutoFill>");
		writer.write("<x:AutoLine>False</x:AutoLine>");
		writer.write("<x:Checked>1</x:Checked>");
		writer.write("<x:NoThreeD />");
		String cellLink = textBox.getCellLink();
		if (cellLink != null) {
			writer.write((("<x:FmlaLink>" + escapeText(cellLink)) + "</x:FmlaLink>"));
		}
		writer.write("</x:ClientData>");
	}
	/**
	 * Replaces the five XML-special characters with entities, so a<b becomes a&lt;b; a null input
	 * returns null.
	 */
	private static String escapeText(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&' : sb.append("&amp;"); break;
				case '<' : sb.append("&lt;"); break;
				case '>' : sb.append("&gt;"); break;
				case '"' : sb.append("&quot;"); break;
				case '\'' : sb.append("&#39;"); break;
				default : sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Maps an alignment code to a VML keyword; codes other than 1, 2, 3, 4 and 7 fall back to
	 * Center, so 5 yields Center.
	 */
	String append(int i) {
		switch (i) {
			case 1 :
				return "left";
			case 2 :
				return "Center";
			case 3 :
				return "Right";
			case 4 :
				return "Justify";
			case 7 :
				return "Distributed";
		}
		return "Center";
	}
	/**
	 * Declares shape type 201 with a 21600 by 21600 coordinate space and a rectangular path.
	 */
	public void SerializeShapeType(StringWriter writer) {
		writer.write("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" o:spt=\"201\" " + "path=\"m,l,21600r21600,l21600,xe\" " + "/>");
	}
}

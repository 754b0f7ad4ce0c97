package app.shape;

import T.NL;
import T.OF;
import B.JZ;

import CI.R_2;

import app.drawing.MsoBrush;
import S.DB;

import app.graphics.Brush;
import P.IZ;
import app.graphics.PatternBrush;
import P.OI;

import java.io.StringWriter;

public class TextBoxWriter extends OF
{

	/**
	 * Set on each Serialize call and null before the first one; every colour conversion depends on
	 * it.
	 */
	Workbook book;

	public void Serialize(StringWriter sw, DB dg, NL content)
	{
		book = (Workbook)Worksheet.fromDrawingClient(dg.m_dg.getClient()).getBook();
		sw.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
		I(dg, sw, content);
		sw.write("<xdr:sp macro=\"\" textlink=\"\">");
		writeNonVisualShapeProperties(sw, dg, content);
		writeShapeProperties(sw, dg, content);
		writeTextBody(dg.m_ct.getMFText(), sw);
		sw.write("</xdr:sp>");
		sw.write("<xdr:clientData />");
		sw.write("</xdr:twoCellAnchor>");
	}

	private void writeShapeProperties(StringWriter sw, DB dg, NL content)
	{
		sw.write("<xdr:spPr>");
		sw.write("<a:xfrm>");
		// The transform uses fixed offset and extent values rather than any size taken from the
		// drawing.
		sw.write("<a:off x=\"0\" y=\"1\" />");
		sw.write("<a:ext cx=\"2076450\" cy=\"1557338\" />");
		sw.write("</a:xfrm>");
		sw.write("<a:prstGeom prst=\"rect\">");
		sw.write("<a:avLst />");
		sw.write("</a:prstGeom>");
		// A solid fill is built from the drawing's fill colour and then written through the
		// general writeFill dispatch.
		JZ fill = new JZ();
		fill.setSolid(dg.getFillColor(), 0);
		writeFill(fill, sw);
		IZ ls = new IZ();
		ls.setWidthEMUs(dg.getLineWidth());
		ls.setColor(dg.getLineColor());
		writeLine(ls, sw);
		sw.write("</xdr:spPr>");
	}

	private void writeNonVisualShapeProperties(StringWriter sw, DB dg, NL content)
	{

		sw.write("<xdr:nvSpPr>");
		I(sw, dg, content);
		sw.write("<xdr:cNvSpPr txBox=\"1\" />");
		sw.write("</xdr:nvSpPr>");
	}

	private void writeFill(JZ fill, StringWriter sw)
	{
		// An auto fill writes no element, and so does a brush that is not solid, pattern or
		// hollow.
		if (!fill.isAuto())
		{
			if (fill.getBrush().isSolid())
			{
				writeSolidFill(fill.getForeColor(), sw);
			} else if (fill.getBrush().isPattern())
			{
				writePatternFill(fill, sw);
			} else if (fill.getBrush().isHollow())
			{
				writeNoFill(sw);
			}
		}
	}

	private void writeLine(IZ linePattern, StringWriter sw)
	{
		sw.write("<a:ln ");
		// The width attribute is written only when the weight is non-zero; otherwise the tag is
		// just "<a:ln >".
		if (linePattern.getWeight() != 0)
		{
			sw.write("w=\"" + linePattern.getWidthEMUs() + "\"");
		}
		sw.write(">");
		// A null line pattern becomes noFill; otherwise a solid colour is written, plus a preset
		// dash when the style has one.
		if (linePattern.isNull())
		{
			writeNoFill(sw);
		} else
		{
			writeSolidFill(linePattern.getColor(), sw);
			short style = (short)linePattern.getStyle();
			String dash = getDashPreset(style);
			if (dash != null)
			{
				sw.write("<a:prstDash val=\"" + dash + "\"></a:prstDash>");
			}
		}
		sw.write("</a:ln>");
	}

	private void writeNoFill(StringWriter sw)
	{
		sw.write("<a:noFill>");
		sw.write("</a:noFill>");
	}

	protected void writeSolidFill(int id, StringWriter sw)
	{
		sw.write("<a:solidFill>");
		sw.write("<a:srgbClr val=\"" + toHexColor(id) + "\"></a:srgbClr>");
		sw.write("</a:solidFill>");
	}

	private void writeColorElement(String tag, int color, StringWriter sw)
	{
		sw.write("<" + tag + ">");
		sw.write("<a:srgbClr val=\"" + toHexColor(color) + "\"></a:srgbClr>");
		sw.write("</" + tag + ">");
	}

	private String toHexColor(int i)
	{
		// Palette index to RGB, written as six hex digits.
		int value = book.getPalette().getRGB(i);
		R_2 seg = new R_2();
		seg.appendHex(value, 6);
		return seg.toString();
	}

	private void writePatternFill(JZ fill, StringWriter sw)
	{
		sw.write("<a:pattFill prst=\"");
		sw.write(getPatternPreset(getPatternType(fill.getBrush())) + "\">");
		writeColorElement("a:fgClr", fill.getForeColor(), sw);
		writeColorElement("a:bgClr", fill.getBackColor(), sw);
		sw.write("</a:pattFill>");
	}

	private int getPatternType(Brush brush)
	{
		if (brush instanceof MsoBrush)
		{
			return ((MsoBrush)brush).msofillType();
		} else if (brush instanceof PatternBrush)
		{
			return ((PatternBrush)brush).getPattern();
		}
		// Brushes of other kinds give -1, which has no preset name.
		return -1;
	}

	private String getPatternPreset(int i)
	{
		// Pattern codes 0 to 47 each map to one DrawingML preset; anything else gives null.
		switch (i)
		{
			case 0:
				return "pct5";
			case 1:
				return "pct50";
			case 2:
				return "ltDnDiag";
			case 3:
				return "vert";
			case 4:
				return "dashDnDiag";
			case 5:
				return "zigZag";
			case 6:
				return "divot";
			case 7:
				return "smGrid";
			case 8:
				return "pct10";
			case 9:
				return "pct60";
			case 10:
				return "ltUpDiag";
			case 11:
				return "horz";
			case 12:
				return "dashUpDiag";
			case 13:
				return "wave";
			case 14:
				return "dotGrid";
			case 15:
				return "lgGrid";
			case 16:
				return "pct20";
			case 17:
				return "pct70";
			case 18:
				return "dkDnDiag";
			case 19:
				return "narVert";
			case 20:
				return "dashHorz";
			case 21:
				return "diagBrick";
			case 22:
				return "dotDmnd";
			case 23:
				return "smCheck";
			case 24:
				return "pct25";
			case 25:
				return "pct75";
			case 26:
				return "dkUpDiag";
			case 27:
				return "narHorz";
			case 28:
				return "dashVert";
			case 29:
				return "horzBrick";
			case 30:
				return "shingle";
			case 31:
				return "lgCheck";
			case 32:
				return "pct30";
			case 33:
				return "pct80";
			case 34:
				return "wdDnDiag";
			case 35:
				return "dkVert";
			case 36:
				return "smConfetti";
			case 37:
				return "weave";
			case 38:
				return "trellis";
			case 39:
				return "openDmnd";
			case 40:
				return "pct40";
			case 41:
				return "pct90";
			case 42:
				return "wdUpDiag";
			case 43:
				return "dkHorz";
			case 44:
				return "lgConfetti";
			case 45:
				return "plaid";
			case 46:
				return "sphere";
			case 47:
				return "solidDmnd";
		}
		return null;
	}

	private String getDashPreset(int i)
	{
		// Styles 1 to 9 have presets; 0 and other values give null, so writeLine writes no
		// prstDash.
		switch (i)
		{
			case 1:
				return "solid";
			case 2:
				return "dot";
			case 3:
				return "sysDash";
			case 4:
				return "dash";
			case 5:
				return "dashDot";
			case 6:
				return "lgDash";
			case 7:
				return "lgDashDot";
			case 8:
				return "lgDashDotDot";
			case 9:
				return "sysDashDotDot";

		}
		return null;
	}

	private void writeTextBody(OI txt, StringWriter sw)
	{
		// The text writer receives this writer and the current workbook.
		TextContainerWriter wr = new TextContainerWriter(book, this);
		wr.writeTextContainer(txt, sw);
	}
}

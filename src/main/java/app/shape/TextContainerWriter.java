package app.shape;

import java.io.StringWriter;

/**
 * Writes rich text as a DrawingML text body: a paragraph for each line, a run for each stretch
 * of one font, run properties with the size in hundredths of a point and the colour through the
 * host's solid fill.
 */
public class TextContainerWriter
{
	private final Workbook book;
	private final TextBoxWriter host;
	private final ChartXmlWriter chart;

	public TextContainerWriter(Workbook book, TextBoxWriter host)
	{
		this.book = book;
		this.host = host;
		this.chart = null;
	}

	public TextContainerWriter(Workbook book, ChartXmlWriter chart)
	{
		this.book = book;
		this.host = null;
		this.chart = chart;
	}

	/** A chart's text in its one font: the body of a c:txPr or c:rich, without a txBody around it. */
	public void writeTextContainer(B.MZ text, StringWriter sw)
	{
		sw.write("<a:bodyPr />");
		sw.write("<a:lstStyle />");
		String chars = text.getText() != null ? text.getText() : "";
		P.T_2 font = text.getFont() != null ? text.getFont() : book.getDefaultFont();
		int start = 0;
		while (true)
		{
			int end = chars.indexOf('\n', start);
			int stop = (end < 0) ? chars.length() : end;
			sw.write("<a:p>");
			writeRun(chars.substring(start, stop), font, sw);
			sw.write("</a:p>");
			if (end < 0)
			{
				break;
			}
			start = end + 1;
		}
	}

	public void writeTextContainer(P.OI text, StringWriter sw)
	{
		sw.write("<xdr:txBody>");
		sw.write("<a:bodyPr vertOverflow=\"clip\" wrap=\"square\" rtlCol=\"0\" anchor=\"t\" />");
		sw.write("<a:lstStyle />");
		String chars = text.getText();
		P.PI runs = text.getRuns();
		int start = 0;
		while (true)
		{
			int end = chars.indexOf('\n', start);
			int stop = (end < 0) ? chars.length() : end;
			sw.write("<a:p>");
			writeRuns(chars, runs, start, stop, sw);
			sw.write("</a:p>");
			if (end < 0)
			{
				break;
			}
			start = end + 1;
		}
		sw.write("</xdr:txBody>");
	}

	// The runs of one paragraph, chars start to stop; text without runs takes the default font.
	private void writeRuns(String chars, P.PI runs, int start, int stop, StringWriter sw)
	{
		int count = runs.getNumFonts();
		if (count == 0)
		{
			writeRun(chars.substring(start, stop), book.getDefaultFont(), sw);
			return;
		}
		writeRun(chars.substring(start, Math.max(start, Math.min(runs.getFontPos(0), stop))), book.getDefaultFont(), sw);
		for (int i = 0; i < count; i++)
		{
			int from = Math.max(runs.getFontPos(i), start);
			int to = Math.min((i + 1 < count) ? runs.getFontPos(i + 1) : chars.length(), stop);
			if (from < to)
			{
				writeRun(chars.substring(from, to), runs.getFont(i), sw);
			}
		}
	}

	private void writeRun(String text, P.T_2 font, StringWriter sw)
	{
		if (text.length() == 0)
		{
			return;
		}
		sw.write("<a:r><a:rPr lang=\"en-US\" sz=\"" + (font.m_nHeight * 5) + "\"");
		sw.write(" b=\"" + (font.m_bBold ? 1 : 0) + "\" i=\"" + (font.m_bItalic ? 1 : 0) + "\"");
		if (font.m_bUnderline)
		{
			sw.write(" u=\"sng\"");
		}
		if (font.m_bStrikeout)
		{
			sw.write(" strike=\"sngStrike\"");
		}
		sw.write(">");
		P.SZ color = font.getColor();
		if (color != null)
		{
			// An actual colour is tagged so the palette does not read it as an index.
			int co = (color.getRGB() != -1) ? (color.getRGB() | 0x01000000) : color.getIndex();
			if (host != null)
			{
				host.writeSolidFill(co, sw);
			}
			else
			{
				chart.writeSolidFill(co, sw);
			}
		}
		sw.write("<a:latin typeface=\"" + T.IM.encodeXML(font.m_name) + "\" />");
		sw.write("</a:rPr><a:t>" + T.IM.encodeXML(text) + "</a:t></a:r>");
	}
}

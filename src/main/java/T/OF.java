package T;

public class OF extends BH
{
	public void Serialize(final java.io.StringWriter ds, final S.DB i, final T.NL context)
	{
	}

	/**
	 * The escaped name fills both name and descr: a shape named A&B gives name="A&amp;B"
	 * descr="A&amp;B".
	 */
	protected void I(final java.io.StringWriter writer, final S.DB i, final T.NL context)
	{
		final CI.R_2 name = new CI.R_2();
		final String id = String.valueOf(i.getID());
		final String decr = escapeAttribute(i.getName((A.I_2)null));
		final StringBuffer temp = new StringBuffer();
		temp.append("<xdr:cNvPr id=\"");
		temp.append(id);
		temp.append("\" name=\"");
		temp.append(decr);
		temp.append("\" descr=\"");
		temp.append(decr);
		temp.append("\" />");
		writer.write(temp.toString());
	}

	// Makes a value safe for use inside a double-quoted XML attribute
	private static String escapeAttribute(final String value)
	{
		final StringBuffer escaped = new StringBuffer(value.length());
		for (int n = 0; n < value.length(); n++)
		{
			final char c = value.charAt(n);
			switch (c)
			{
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				// Apostrophes are escaped too, even though the attribute is double-quoted.
				case '\'':
					escaped.append("&apos;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Converts the anchor's offsets to EMUs once, and both corners are written from that result.
	 */
	protected void I(final S.DB shape, final java.io.StringWriter writer, final T.NL context)
	{
		final T.UC anchor = (T.UC)shape.getClientAnchorReadOnly();
		final P.QZ offsets = new P.QZ();
		shape.m_dg.convertShapeOffsetsToEmus(anchor, offsets);
		writeFrom(anchor, offsets, writer);
		writeTo(anchor, offsets, writer);
	}

	/**
	 * Top-left corner from col1/row1 with the left and top offsets; writeTo uses col2/row2 with
	 * the right and bottom offsets. Column comes before row, each followed by its offset.
	 */
	private void writeFrom(final T.UC anchor, final P.QZ offsets, final java.io.StringWriter writer)
	{
		writer.write("<xdr:from>");
		writer.write(new StringBuffer().append("<xdr:col>").append(anchor.getCol1()).append("</xdr:col>").toString());
		writer.write(new StringBuffer().append("<xdr:colOff>").append(offsets.left).append("</xdr:colOff>").toString());
		writer.write(new StringBuffer().append("<xdr:row>").append(anchor.getRow1()).append("</xdr:row>").toString());
		writer.write(new StringBuffer().append("<xdr:rowOff>").append(offsets.top).append("</xdr:rowOff>").toString());
		writer.write("</xdr:from>");
	}

	private void writeTo(final T.UC anchor, final P.QZ offsets, final java.io.StringWriter writer)
	{
		writer.write("<xdr:to>");
		writer.write(new StringBuffer().append("<xdr:col>").append(anchor.getCol2()).append("</xdr:col>").toString());
		writer.write(new StringBuffer().append("<xdr:colOff>").append(offsets.right).append("</xdr:colOff>").toString());
		writer.write(new StringBuffer().append("<xdr:row>").append(anchor.getRow2()).append("</xdr:row>").toString());
		writer.write(new StringBuffer().append("<xdr:rowOff>").append(offsets.bottom).append("</xdr:rowOff>").toString());
		writer.write("</xdr:to>");
	}
}

/*
 * Writes the drawing XML that places a chart. A chart sheet gets an absolute anchor with a fixed
 * position and size. A chart on a worksheet gets a two-cell anchor taken from the shape's client
 * anchor. For each chart, the chart's own XML is serialized into a separate writer, and a new
 * chart part name and drawing relationship are registered in the shared context. The returned
 * relationship id links the graphic frame to that part.
 */
package T;

public class OC extends T.OF
{
	public static String ChartItemPath = "/xl/charts/chart{0}.xml";

	/**
	 * Advances the context's counter before using it: with a counter of 2 the name is
	 * "/xl/charts/chart3.xml", and the next call gives chart4.
	 */
	public static String GetChartFileName(final T.NL context, final T.DJ chart)
	{
		context.unusedCount += 1;
		return new StringBuffer().append("/xl/charts/chart").append(context.unusedCount).append(".xml").toString();
	}

	public void SerializeChartSheet(final java.io.StringWriter writer, final S.DB i, final T.NL context)
	{
		final T.DJ chart = (T.DJ)i;
		writer.write("<xdr:absoluteAnchor>");
		// The chart part is registered first because its relationship id goes into the graphic
		// frame written below.
		final String rid = addChart(context, chart);
		writer.write("<xdr:pos x=\"0\" y=\"0\" />");
		// The extent is fixed here and is not taken from the chart.
		writer.write("<xdr:ext cx=\"8670192\" cy=\"6293013\" />");
		writeGraphicFrame(writer, chart, rid, context);
		writer.write("<xdr:clientData />");
		writer.write("</xdr:absoluteAnchor>");
	}

	public void Serialize(final java.io.StringWriter writer, final S.DB i, final T.NL context)
	{
		final T.DJ chart = (T.DJ)i;
		writer.write("<xdr:twoCellAnchor>");
		final String rid = addChart(context, chart);
		I(i, writer, context);
		writeGraphicFrame(writer, chart, rid, context);
		writer.write("<xdr:clientData />");
		writer.write("</xdr:twoCellAnchor>");
	}

	private String addChart(final T.NL context, final T.DJ chart)
	{
		final java.io.StringWriter sampledChartWriter = new java.io.StringWriter();
		final app.shape.ChartXmlWriter sampleChartSerializer = new app.shape.ChartXmlWriter();
		sampleChartSerializer.SerializeChart(sampledChartWriter, chart);
		final String chartName = GetChartFileName(context, chart);
		final String drawingId = context.drawingRelations.GenerateRelationId();
		final FI.B_2 rel = new FI.B_2(chartName, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart", false);
		context.drawingRelations.Add(rel);
		// The chart writer is stored under the same id that is returned and written into c:chart,
		// which ties the chart XML to its relationship.
		context.chartWriters.put(drawingId, sampledChartWriter);
		return drawingId;
	}

	private void writeGraphicFrame(final java.io.StringWriter writer, final T.DJ chart, final String rid, final T.NL context)
	{
		writer.write("<xdr:graphicFrame macro=\"\">");
		writeNonVisualFrame(writer, chart, context);
		// Offset and extent are written as zero, so only the enclosing anchor carries a position
		// and size.
		writer.write("<xdr:xfrm>\n        <a:off x=\"0\" y=\"0\" />\n        <a:ext cx=\"0\" cy=\"0\" />\n      </xdr:xfrm>");
		writeGraphic(writer, chart, rid);
		writer.write("</xdr:graphicFrame>");
	}

	private void writeGraphic(final java.io.StringWriter writer, final T.DJ chart, final String rid)
	{
		writer.write("<a:graphic>");
		writer.write("<a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">");
		writer.write(new StringBuffer().append("<c:chart xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" r:id=\"").append(rid).append("\" />").toString());
		writer.write("</a:graphicData>");
		writer.write("</a:graphic>");
	}

	private void writeNonVisualFrame(final java.io.StringWriter writer, final T.DJ chart, final T.NL context)
	{
		writer.write("<xdr:nvGraphicFramePr>");
		I(writer, chart, context);
		writer.write("<xdr:cNvGraphicFramePr></xdr:cNvGraphicFramePr>");
		writer.write("</xdr:nvGraphicFramePr>");
	}
}

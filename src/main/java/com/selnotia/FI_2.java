package com.selnotia;

import app.chart.layout.ChartArea;
import app.core.ResourceException;

import java.awt.Graphics;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An image of a chart model at a size in pixels: the chart is painted through ChartArea and
 * encoded by a ChartImageEncoder.
 */
public class FI_2 implements W_2
{
	private final B.II_2 chart;
	private final int width;
	private final int height;

	private FI_2(B.II_2 chart, int width, int height)
	{
		this.chart = chart;
		this.width = width;
		this.height = height;
	}

	public static FI_2 create(B.II_2 chart, int width, int height)
	{
		return new FI_2(chart, width, height);
	}

	public boolean encodeDraw(P.L_2 dc)
	{
		ChartArea area = new ChartArea(chart, null);
		area.setSize(width, height);
		area.draw(dc);
		return true;
	}

	// A chart draws only through a drawing context.
	public boolean encodeDraw(Graphics g)
	{
		return false;
	}

	/**
	 * Writes the image in the format (PNG, GIF, BMP, EPSIMG1..3 ...) at the resolution. Without a
	 * component the colours are taken from a component of the chart's book.
	 */
	public void encode(String mimeType, BaseComponent gfx, OutputStream os, OutputStream imageMap,
			int dpiX, int dpiY)
		throws IOException, ResourceException, ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		ChartImageEncoder encoder = new ChartImageEncoder();
		encoder.setImageDrawer(this);
		if (gfx == null)
		{
			gfx = chart.getModelSource() instanceof T.DJ
					? new C_2(((T.DJ)chart.getModelSource()).m_sheet.m_book) : new C_2();
		}
		encoder.encode(gfx, width, height, dpiX, dpiY, mimeType, os, imageMap);
	}
}

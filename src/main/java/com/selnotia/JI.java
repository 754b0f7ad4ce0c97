package com.selnotia;

import app.core.LockableGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;

/**
 * What the components need from the JDK: drawing contexts on their graphics, print jobs, the
 * focus, and the images charts are encoded from.
 */
public class JI {
	public JI() {
	}

	public static JI getJDKAdapter() {
		return BaseComponent.getJDKAdapter();
	}

	/**
	 * A context on the graphics, at 96 pixels per inch. The graphics given for a paint stay the
	 * painter's: the context draws on a copy, which release disposes. Without graphics (a
	 * container not shown) there is none.
	 */
	public P.L_2 getDC(Container c, Graphics g, N.Z_2 client, boolean useCache,
			LockableGroup group) {
		if (g == null) {
			return null;
		}
		return new P.GraphicsDC(useCache ? g : g.create(), client, true, group);
	}

	public void releaseDC(P.L_2 dc) {
		if (dc != null) {
			dc.dispose();
		}
	}

	// The job prints on the print service given, or the default one.
	public N.BI_2 createPrintJob(N.ZI_2 options, Container c, BaseComponent component,
			LockableGroup group, Object job) {
		return new N.BI_2(job);
	}

	public void setFocusable(Component c, boolean focusable) {
		c.setFocusable(focusable);
	}

	// The adapter keeps nothing for a component.
	public void destroy() {
	}

	// Images that charts are drawn into and read back from.

	/**
	 * An off-screen image: with a palette an indexed one of bitCount bits a pixel, otherwise an
	 * RGB one.
	 */
	public Image createImage(int bitCount, int[] palette, int width, int height) {
		if (palette == null) {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}
		IndexColorModel colors = new IndexColorModel(bitCount, palette.length, palette, 0, false, -1,
				DataBuffer.TYPE_BYTE);
		return new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, colors);
	}

	// The image as one whose pixels can be read: a loaded image is drawn into a new one.
	public Image getImage(Image image) {
		if (image instanceof BufferedImage) {
			return image;
		}
		image = new javax.swing.ImageIcon(image).getImage();
		BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = copy.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}

	// Whether the image keeps one palette index a pixel, in bytes.
	public boolean isByteImage(Image image) {
		return image instanceof BufferedImage && ((BufferedImage) image).getColorModel() instanceof IndexColorModel
				&& ((BufferedImage) image).getRaster().getDataBuffer() instanceof DataBufferByte
				&& ((BufferedImage) image).getColorModel().getPixelSize() == 8;
	}

	// The palette of an indexed image, in its order.
	public BI.E_2 getImagePalette(Image image) {
		IndexColorModel colors = (IndexColorModel) ((BufferedImage) image).getColorModel();
		int[] rgbs = new int[colors.getMapSize()];
		colors.getRGBs(rgbs);
		return new BI.E_2(rgbs, false, true, false);
	}

	// The palette indexes of the pixels of an indexed image, row by row; null for another image.
	public byte[] getPixelBytes(Image image) {
		if (!isByteImage(image)) {
			return null;
		}
		BufferedImage indexed = (BufferedImage) image;
		return (byte[]) indexed.getRaster().getDataElements(0, 0, indexed.getWidth(), indexed.getHeight(), null);
	}

	// The ARGB values of the pixels, row by row.
	public int[] getPixels(Image image) {
		BufferedImage pixels = (BufferedImage) getImage(image);
		return pixels.getRGB(0, 0, pixels.getWidth(), pixels.getHeight(), null, 0, pixels.getWidth());
	}
}

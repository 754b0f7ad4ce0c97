package com.selnotia;

import java.awt.Image;
import java.nio.ByteBuffer;

/**
 * An image made from the bytes of an image file (PNG, JPEG, GIF, BMP), read when first shown.
 */
public class V_2 implements P.JI {
	private final ByteBuffer buffer;
	private final H.S_2 info;
	private Image image;

	public V_2(ByteBuffer buffer, H.S_2 info) {
		this.buffer = buffer;
		this.info = info;
	}

	public Image getImage() {
		if (image == null) {
			byte[] bytes = new byte[buffer.remaining()];
			buffer.duplicate().get(bytes);
			try {
				image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
			} catch (java.io.IOException e) {
				image = null;
			}
		}
		return image;
	}
}

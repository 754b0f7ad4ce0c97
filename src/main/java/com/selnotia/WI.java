package com.selnotia;

import java.awt.geom.AffineTransform;

/**
 * A device transform of the JDK's 2D graphics.
 */
public class WI implements P.YZ {
	final AffineTransform transform = new AffineTransform();

	public WI() {
	}

	public void translate(int x, int y) {
		transform.translate(x, y);
	}
}

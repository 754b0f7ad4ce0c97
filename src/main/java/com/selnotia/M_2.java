package com.selnotia;

import java.awt.Color;

/**
 * Colour scheme checks.
 */
public class M_2 {
	private M_2() {
	}

	/**
	 * Whether colours meant for a light window need turning for this window colour: a dark
	 * window (less than half bright) has an inverted scheme.
	 */
	public static boolean needsFiltered(Color window) {
		float[] hsb = Color.RGBtoHSB(window.getRed(), window.getGreen(), window.getBlue(), null);
		return hsb[2] < 0.5f;
	}
}

package com.selnotia;

import java.awt.Color;

/**
 * A colour kept in a component's colour map; it is found again by a key of its red, green, blue
 * and alpha. One E_2 made with no colour serves as the key to look up with.
 */
public class E_2 extends Color {
	public static final long serialVersionUID = 1L;

	private int key;

	public E_2() {
		super(0, 0, 0, 0);
	}

	public E_2(int red, int green, int blue, int alpha) {
		super(red, green, blue, alpha);
	}

	public void makeKey(int red, int green, int blue, int alpha) {
		key = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
	}

	public void makeKey(E_2 other) {
		key = other.key;
	}

	public int hashCode() {
		return key;
	}

	public boolean equals(Object o) {
		return o instanceof E_2 && ((E_2) o).key == key;
	}
}

package com.selnotia;

import P.QZ;
import S.DB;

/**
 * The key a shape adapter (RI) is looked up by: the auto shape code, or the shape itself, and
 * the shape's rectangle.
 */
public class TI {
	short shapeCode = -1;
	DB drawable;
	final QZ rect = new QZ();

	public TI() {
	}

	public void set(short shapeCode, DB drawable, QZ rect) {
		this.shapeCode = shapeCode;
		this.drawable = null;
		this.rect.set(rect.left, rect.top, rect.right, rect.bottom);
	}

	public void set(DB drawable, QZ rect) {
		this.shapeCode = -1;
		this.drawable = drawable;
		this.rect.set(rect.left, rect.top, rect.right, rect.bottom);
	}

	public void clear() {
		drawable = null;
		shapeCode = -1;
	}

	public int hashCode() {
		return hash(shapeCode, drawable, rect);
	}

	static int hash(short shapeCode, DB drawable, QZ rect) {
		return (drawable != null ? System.identityHashCode(drawable) : shapeCode) * 31
				+ rect.left * 7 + rect.top * 11 + rect.getWidth() * 13 + rect.getHeight();
	}

	public boolean equals(Object o) {
		return o instanceof RI && ((RI) o).matches(this);
	}
}

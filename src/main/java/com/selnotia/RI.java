package com.selnotia;

import P.QZ;
import S.DB;

/**
 * A shape as the component's device paints it, at its rectangle. Auto shapes (type 1) of one
 * code and size share one adapter; other shapes have their own.
 */
public class RI implements S.XC {
	private final short shapeCode;
	private final DB drawable;
	private final QZ rect;

	public RI(DB drawable, QZ rect) {
		this.shapeCode = drawable.m_eType == 1 ? drawable.m_eShape : -1;
		this.drawable = drawable.m_eType == 1 ? null : drawable;
		this.rect = new QZ(rect);
	}

	boolean matches(TI key) {
		return key.shapeCode == shapeCode && key.drawable == drawable && key.rect.left == rect.left
				&& key.rect.top == rect.top && key.rect.right == rect.right && key.rect.bottom == rect.bottom;
	}

	public int hashCode() {
		return TI.hash(shapeCode, drawable, rect);
	}

	public boolean equals(Object o) {
		return o instanceof TI ? matches((TI) o) : o == this;
	}
}

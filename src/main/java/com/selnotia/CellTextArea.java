package com.selnotia;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field laid over a component's view: the in-cell editor and the edit bar's entry field.
 * It tells its listeners when the user changes the text (not when setCheckedText does). Set to
 * size itself, it grows with its text within the bounds the sizer gives, between its minimum and
 * maximum edges.
 */
public class CellTextArea extends javax.swing.JTextArea implements ZI.D_2, DocumentListener {
	public static final long serialVersionUID = 1L;

	private final java.util.ArrayList<ZI.J_2> listeners = new java.util.ArrayList<ZI.J_2>();
	private final Font baseFont;
	private ZI.G_2 sizer;
	private boolean autoSize;
	private boolean checking;
	private final P.RZ min = new P.RZ();
	private final P.RZ max = new P.RZ(-100000, -100000, 200000, 200000);

	public CellTextArea(BaseComponent component, int backgroundIndex) {
		baseFont = new Font("Dialog", Font.PLAIN, 13);
		setFont(baseFont);
		if (component.getPalette() != null) {
			component.initColors();
			setBackground(component.getColor(backgroundIndex));
		}
		setFocusTraversalKeysEnabled(false);
		setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black));
		getDocument().addDocumentListener(this);
	}

	public Object getNativeComponent() {
		return this;
	}

	public void setScale(int percent) {
		setFont(baseFont.deriveFont(baseFont.getSize2D() * percent / 100));
	}

	public void setSizer(ZI.G_2 sizer) {
		this.sizer = sizer;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
		fit();
	}

	public void setMinSize(int left, int top, int right, int bottom) {
		min.setBounds(left, top, right - left, bottom - top);
	}

	public void setMaxSize(int left, int top, int right, int bottom) {
		max.setBounds(left, top, right - left, bottom - top);
	}

	public boolean isFontChanged() {
		return false;
	}

	public int indexOf(char c) {
		return getText().indexOf(c);
	}

	public void setCheckedText(String text) {
		checking = true;
		try {
			setText(text);
		} finally {
			checking = false;
		}
	}

	public void addListener(ZI.J_2 listener) {
		listeners.add(listener);
	}

	public void removeListener(ZI.J_2 listener) {
		listeners.remove(listener);
	}

	public boolean isFocus() {
		return hasFocus();
	}

	public void destroy() {
		listeners.clear();
		sizer = null;
	}

	// Grows to the text's size, no smaller than the minimum and no larger than the maximum, as far
	// as the sizer lets it.
	private void fit() {
		if (!autoSize || getParent() == null) {
			return;
		}
		Dimension size = getPreferredSize();
		P.RZ bounds = new P.RZ(min.x, min.y, Math.max(min.width, size.width + 4), Math.max(min.height, size.height));
		bounds.setBounds(bounds.x, bounds.y, Math.min(bounds.width, max.right() - bounds.x), Math.min(bounds.height, max.bottom() - bounds.y));
		if (sizer == null || sizer.sizeTextArea(bounds)) {
			setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	private void changed() {
		if (!checking) {
			for (ZI.J_2 listener : new java.util.ArrayList<ZI.J_2>(listeners)) {
				listener.textValueChanged(this);
			}
		}
		javax.swing.SwingUtilities.invokeLater(this::fit);
	}

	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	public void changedUpdate(DocumentEvent e) {
	}
}

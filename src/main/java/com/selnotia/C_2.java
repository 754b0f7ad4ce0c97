package com.selnotia;

import app.core.LockableGroup;

/**
 * The spreadsheet component: a book's view and controller shown in a Swing panel (getPanel()),
 * with the facade T.CZ to work with the book (getWorkbook()). Fields laid over the view are
 * CellTextAreas; header texts are edited in a dialog. Scroll bars at the right and bottom show as
 * the sheet's settings say and scroll it.
 */
public class C_2 extends BaseComponent implements java.awt.event.AdjustmentListener {
	public static final long serialVersionUID = 1L;

	private final T.CZ workbook;
	// The horizontal and the vertical scroll bar; the keys stay with the panel.
	private final javax.swing.JScrollBar[] bars = { new javax.swing.JScrollBar(javax.swing.JScrollBar.HORIZONTAL),
			new javax.swing.JScrollBar(javax.swing.JScrollBar.VERTICAL) };

	public C_2() {
		this(null);
	}

	// Shows the book, or a new one.
	public C_2(app.shape.Workbook book) {
		T.UI ui = (book != null) ? (T.UI) book : new T.UI((LockableGroup) null);
		ui.getLock();
		try {
			setContainer(new ZI.S_2(this));
			T.KL view = new T.KL(ui, this);
			T.SD controller = new T.SD(view);
			B = controller;
			view.setController(controller);
			workbook = new T.CZ(view, controller);
			for (javax.swing.JScrollBar bar : bars) {
				bar.setFocusable(false);
				bar.addAdjustmentListener(this);
				add(bar, false, -1);
			}
		} finally {
			ui.releaseLock();
		}
	}

	public T.CZ getWorkbook() {
		return workbook;
	}

	public LockableGroup getGroup() {
		return (C != null) ? C.getGroup() : null;
	}

	// A press on a chart's own area moves the chart on the sheet.
	public void userMove() {
		((T.SD) B).userMove();
	}

	/**
	 * The lock sections (acquireLock to releaseLock) the thread is in since one that found the
	 * lock free; 0 outside them. When that first one ends the lock is free again, also of a count
	 * a call that threw past its releaseLock kept (YE.API.setEntry of a refused entry).
	 */
	private int lockSections;

	boolean acquireLock() {
		boolean held = getGroup() != null && getGroup().hasLock();
		boolean locked = super.acquireLock();
		if (locked) {
			lockSections = !held ? 1 : (lockSections > 0 ? lockSections + 1 : 0);
		}
		return locked;
	}

	public void releaseLock() {
		boolean held = getGroup() != null && getGroup().hasLock();
		super.releaseLock();
		if (held && lockSections > 0 && --lockSections == 0) {
			getGroup().unwindLock();
		}
	}

	public void paint(java.awt.Graphics g) {
		try {
			if (isRepaint() && acquireLock()) {
				placeScrollBars();
			}
		} finally {
			releaseLock();
		}
		super.paint(g);
	}

	// The bars follow the view, which takes the panel less the bars shown.
	private void placeScrollBars() {
		int[][] range = new int[2][4];
		boolean[] shown = new boolean[2];
		for (int i = 0; i < 2; i++) {
			shown[i] = ((T.SD) B).getScrollBar(i == 1, range[i]);
		}
		int size = bars[1].getPreferredSize().width;
		int width = F - (shown[1] ? size : 0);
		int height = J - (shown[0] ? size : 0);
		bars[0].setBounds(0, height, width, size);
		bars[1].setBounds(width, 0, size, height);
		for (int i = 0; i < 2; i++) {
			bars[i].setVisible(shown[i]);
			bars[i].setValues(range[i][0], range[i][1], range[i][2], range[i][3]);
		}
		P.RZ client = new P.RZ();
		C.getClientRect(client);
		if (client.width != width || client.height != height) {
			C.setClientRect(0, 0, width, height);
			repaint(0, 0, F, J);
		}
	}

	// Nothing lets an application listen to the events of the drop-downs (Top 10..., Custom...).
	public boolean wantsUIEvents() {
		return false;
	}

	public void fireUIEvent(T.QK event) {
	}

	public ZI.D_2 createTextArea(Object parent, int backgroundIndex) {
		return new CellTextArea(this, backgroundIndex);
	}

	/**
	 * Asks for the text in a dialog over the component, with a field of the given rows and
	 * columns and the given part selected; null when it is cancelled.
	 */
	public String editText(String title, String text, int rows, int cols, int selStart, int selEnd) {
		javax.swing.JTextArea area = new javax.swing.JTextArea(text != null ? text : "", rows, cols);
		if (selStart >= 0) {
			area.select(selStart, selEnd);
		}
		javax.swing.JOptionPane pane = new javax.swing.JOptionPane(new javax.swing.JScrollPane(area),
				javax.swing.JOptionPane.PLAIN_MESSAGE, javax.swing.JOptionPane.OK_CANCEL_OPTION);
		javax.swing.JDialog dialog = pane.createDialog(getContainer(), title);
		doModal(dialog);
		dialog.dispose();
		Object value = pane.getValue();
		return (value instanceof Integer && ((Integer) value).intValue() == javax.swing.JOptionPane.OK_OPTION) ? area.getText() : null;
	}
}

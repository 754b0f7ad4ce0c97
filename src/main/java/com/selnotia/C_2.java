package com.selnotia;

import app.core.LockableGroup;

/**
 * The spreadsheet component: a book's view and controller shown in a Swing panel (getPanel()),
 * with the facade T.CZ to work with the book (getWorkbook()). Fields laid over the view are
 * CellTextAreas; header texts are edited in a dialog.
 */
public class C_2 extends BaseComponent {
	public static final long serialVersionUID = 1L;

	private final T.CZ workbook;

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

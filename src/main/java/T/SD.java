package T;

import app.shape.ErrorTypes;
import app.shape.Workbook;
import app.shape.Worksheet;
import app.core.LockableGroup;
import CI.M_2;

import N.SI;

import P.PI;

import W.BC;
import app.pivot.PivotDataSource;

import ZI.D_2;
import ZI.L_2;

import java.awt.Toolkit;

/**
 * Controller that connects a spreadsheet view to its book. It handles key,
 * mouse and focus events, manages in-cell and array-formula editing and
 * carries out the sheet tab actions.
 */
public class SD extends SI implements ZD, ZI.J_2, ZI.G_2, S.E_2 {

	//................................................Member Variables.......
	/** Lazily created helper that performs the actions on the book. */
	transient SheetAction actionHelper;

	/** The view being controlled. */
	final transient KL view;

	/* Hit objects tested by I(N.V_2[]). */
	transient N.V_2 rowResizeHit;
	transient N.V_2 colResizeHit;
	transient N.V_2 moveHit;
	transient N.V_2 fillHandleHit;
	transient N.V_2 editCellHit;
	transient N.V_2 cornerResizeHit;
	transient N.V_2 sheetTabHit;
	transient N.V_2 selectionHit;
	transient N.V_2 cellDragHit;
	/** Pixel bounds computed for the in-cell editor. */
	transient P.QZ editorBounds;

	/** Range waiting to be filled by applyPendingRange(). */
	transient EK pendingRange;
	/** Active cell recorded before a move, used for auto-fill. */
	transient HK anchorCell;
	/** True if the edit fields need to be refreshed. */
	transient boolean needsRefresh;
	/** The cell editor owned by this controller. */
	transient EC cellEditor;
	/** The editor in use, or null if no cell edit is active. */
	transient EC activeEditor;
	/* State recorded before a move, used for auto-fill. */
	transient boolean wantsFormulaRef;
	transient boolean wantsFillCopy;
	transient boolean autoFillPending;
	/** Bumped when an edit is cancelled; callers compare it to detect that. */
	transient int beepCount;
	/** True while the locked cells message is shown. */
	transient boolean showingLockedMessage;
	/** The control being edited, or null. */
	private ZI.E_2 editingControl;
	/** First editable control for array-formula editing. */
	private XF arrayEditA;
	/** Second editable control for array-formula editing. */
	private XF arrayEditB;
	/** Selection snapshot taken when an array-formula edit starts. */
	private SelectionState savedSelection;
	/* Localized function names used when referencing pivot ranges. */
	private transient String rangeFuncName;
	private transient String dateFuncName;
	private transient String timeFuncName;
	/* Pane cycling order for F6 and Shift+F6. */
	static final transient int[] prevPaneOrder = {2, 0, 3, 1};
	static final transient int[] nextPaneOrder = {1, 3, 0, 2};
	/** Last bounds given to the in-cell editor. */
	private P.RZ editorRect = new P.RZ();
	private int reserved1 = 0;
	private int reserved2 = 0;
	private boolean fillDragCopy = false;
	private int listenerCount;
	private AD[] controllerListeners = new AD[2];
	CI.R_2 formulaBuffer = new CI.R_2();
	private PK textboxEditor = new PK(this);

	//..................................................Public Methods.......
	public SD(KL view) {
		super(view);
		this.view = view;
		editCellHit = new OG(this);
		cornerResizeHit = new OA(this);
		sheetTabHit = new DoubleClickHandler(this, false);
		colResizeHit = new IB(this);
		moveHit = new XJ(this);
		fillHandleHit = new LA(this);
		rowResizeHit = new LG(this);
		selectionHit = new NG(this);
		cellDragHit = new V.H_2(this);

		/* These structures are to help in processing selection drag events. */
		editorBounds = new P.QZ();
		anchorCell = new HK();

		init();
	}
	//......................................................................
	protected CI.KB createCopy(CI.SI source) {
		throw new UnsupportedOperationException();
	}
	//......................................................................
	protected void copyFrom(CI.X_2 stack, CI.SI target) {
		throw new UnsupportedOperationException();
	}
	//......................................................................
	/**
	 * The specified ControllerListener is added to the set of listeners. If the
	 * controllerListener is already registered, it will receive two
	 * notifications for any events that occur.
	 */
	public void addControllerListener(AD controllerListener) {
		/* Expand the listener array to accomodate new entries */
		if (listenerCount == controllerListeners.length) {
			AD[] newArray = new AD[controllerListeners.length * 2];
			System.arraycopy(controllerListeners, 0, newArray, 0, listenerCount);
			controllerListeners = newArray;
		}
		controllerListeners[listenerCount++] = controllerListener;
	}
	//......................................................................
	public void cancelEdit() {
		beepCount++;
		endEdit(false, false);
	}
	//......................................................................
	public void cancelFormatPaint() {
		pendingRange = null;
	}
	//......................................................................
	public void editClear(short clearFlags, short lockFlags) throws J_2,
			RangeException, ErrorTypes, app.core.ResourceException {
		RG selection = getSheetViewInfo().getSelection();
		if ((clearFlags & 7) == 0) {
			/* No part given: ask whether everything should be cleared. */
			GG resources = GG.getResources(getBook().getGroup(),
					getAdapter().getUILocale());
			if (selection.getAreaCount() != 0) {
				if (view.messageBox(resources.getString(1073741887),
						resources.getString(1073741888), (short) 12) == 4)
					editClear((short) 7, lockFlags);
			}
			return;
		}
		if ((clearFlags & ~7) != 0)
			throw new ErrorTypes(CI.MC.eGeneric);
		if (clearFlags == 1)
			lockFlags |= 0x4000;
		getAction().checkLocked(lockFlags);
		for (int i = 0; i < selection.getAreaCount(); i++)
			getAction().clearRange(selection.getAreaConst(i), false,
					(short) 0, clearFlags, true);
	}
	//......................................................................
	private void endEditInternal(boolean acceptInputField, boolean abort) {
		if (activeEditor != null) {
			assert editingControl == activeEditor.I();
			view.invalidateSelection();
			if (activeEditor == getCellEditor()) {
				/* Restore the sheets that were selected when the edit started */
				if (getCurrentSheet() != null
						&& (getCurrentSheet().getSheetNumber() != cellEditor.E().sheetNumber || !equals(
								getBookViewInfo().getSheetsSelected(), cellEditor.E().sheetsSelected))) {
					getBookViewInfo().setSheetsSelected(cellEditor.E().sheetsSelected);
					cellEditor.E().restoring = true;
					view.setSheet(getBookUI().getSheet(cellEditor.E().sheetNumber));
					cellEditor.E().restoring = false;
				}
				getSheetViewInfo().getSelection().silentCopy(
						cellEditor.E().selection, getBook().getNullCopyInfo());
				if (commitEdit(acceptInputField, abort)) {
					KL kl = view;
					activeEditor = null;
					kl.I((YF) null);
					cellEditor.I(false);
					cellEditor.I((ZI.E_2) null);
					editingControl = null;
					hideEditor();
					view.requestFocus();
					invalidateEdit();
				}
			} else {
				setCurCellEdit(null);
				editingControl = null;
			}
		}
	}
	//......................................................................
	/**
	 * End a change of content of a table.
	 */
	public boolean endEdit(boolean acceptInputField, boolean abort) {
		if (activeEditor != null) {
			/* End active textbox edit, if any. */
			endEditTextbox(acceptInputField);
			/* Handle other active edits */
			endEditInternal(acceptInputField, abort);
		}
		return editingControl == null;
	}
	//......................................................................
	/**
	 * Dispatch the event with the controller
	 *
	 * @param component
	 *          The component that has focus
	 * @return If this controller has handled the focus event
	 */
	public boolean focusGained(ZI.B_2 component) {
		/* If input event not handled, do own handling. */
		if (!super.focusGained(component)) {
			if (component instanceof ZI.E_2) {
				if (isEditing()) {
					focusCellEdit((ZI.E_2) component);
				} else
					view.requestFocus();
			} else
				focusEditor();
		}
		return true;
	}

	/** Return a manager for Actions involving the spreadsheet document */
	public SheetAction getAction() {
		if (actionHelper == null)
			actionHelper = new SheetAction(this);
		return actionHelper;
	}
	//......................................................................
	public Workbook getBook() {
		return view.getBook();
	}
	//......................................................................
	public SZ getBookViewInfo() {
		return view.getBookViewInfo();
	}
	//......................................................................
	public CompositeHitTester createEditBarController() {
		return new CompositeHitTester(getSSView().M_3);
	}
	//......................................................................
	/** A press on a chart's own area moves the chart: the drawing takes the mouse. */
	public void userMove() {
		takeMouse(view.drawingController);
	}
	//......................................................................
	public S.O_2 createDrawingController() {
		return new S.O_2(this, getSSView().getDrawingView());
	}
	//......................................................................
	public BC createPivotRangeController() {
		return new BC(this, getSSView().getPivotRangeView());
	}
	//......................................................................
	/** Return a reference to the current active sheet */
	public Worksheet getSheet() {
		return view.getSheet();
	}
	//......................................................................
	/** Return a reference to the sheet viewing info */
	public DK getSheetViewInfo() {
		return view.getSheetViewInfo();
	}
	//......................................................................
	/**
	 * Determine the single contiguous range of selected tabs. This is done
	 * by checking which tabs are selected in the view.
	 *
	 * @param firstAndLast receives the first and last indices of the selected tabs.
	 */
	public void getSingleSheetSelection(int[] firstAndLast) throws app.core.ResourceException {
		int selectedSheetIdx = 0;
		int numTabs = getBookUI().getSheetCount();
		SZ bookViewInfo = getBookViewInfo();
		while (!bookViewInfo.isSheetSelected(selectedSheetIdx)) {
			if (++selectedSheetIdx == numTabs)
				throwSXException((short) 35);
		}
		int lastSelectedTabIndex = selectedSheetIdx;
		while (lastSelectedTabIndex + 1 < numTabs
				&& bookViewInfo.isSheetSelected(lastSelectedTabIndex + 1)) {
			lastSelectedTabIndex++;
		}
		for (int i = lastSelectedTabIndex + 1; i < numTabs; i++) {
			if (bookViewInfo.isSheetSelected(i)) {
				throwSXException((short) 35);
			}
		}
		firstAndLast[0] = selectedSheetIdx;
		firstAndLast[1] = lastSelectedTabIndex;
	}
	//......................................................................
	/** Return the view on which the controller is acting */
	public KL getSSView() {
		return view;
	}
	//......................................................................
	/** Initialize the controller */
	public void init() {
		needsRefresh = true;
	}
	//......................................................................
	/**
	 * Force the display and fields being edited to be completely updated.
	 */
	public void invalidateEdit() {
		needsRefresh = true;
		view.updateGUILater();
	}
	//......................................................................
	/**
	 * Determine if an edit is in progress.
	 *
	 * @return isEditing
	 */
	public boolean isEditing() {
		return editingControl != null;
	}
	//......................................................................
	/**
	 * @return true if editing one of the array-formula controls
	 */
	public boolean isEditingMatrixSection() {
		return isEditing() && (editingControl == arrayEditA ||
				editingControl == arrayEditB);
	}
	//......................................................................
	/**
	 * Return true if any selected sheet is protected
	 */
	public boolean isSelectedSheetProtected() {
		for (int i = 0; i < getBookUI().getSheetCount(); i++) {
			if (getBookViewInfo().isSheetSelected(i)
					&& getBookUI().getSheet(i).isProtected())
				return true;
		}
		return false;
	}
	//......................................................................
	/**
	 * Return whether a particular action is allowed by every selected sheet
	 */
	public boolean isAllowedSheetAction(int action) {
		for (int i = 0; i < getBookUI().getSheetCount(); i++) {
			if (getBookViewInfo().isSheetSelected(i)
					&& !getBookUI().getSheet(i).isAllowed(action))
				return false;
		}
		return true;
	}
	//......................................................................
	/**
	 * Dispatch the event.
	 *
	 * @param component
	 *          The component that has focus
	 * @param key
	 *          The key code
	 * @return If this controller has handled the key press event
	 */
	public boolean keyPressed(ZI.B_2 component, int key) {
		/* Check to see if lower listeners handle the event. */
		boolean handled = super.keyPressed(component, key);
		if (handled)
			return handled;
		if (isEditTextbox())
			return false;
		XA painter = view.getPainter(view.getActivePane(), 127);
		boolean altDown = isAltDown();
		if (!altDown) {
			DH sheet = getCurrentSheet();
			boolean emptySel = getSheetViewInfo().getSelection().isEmptySelection();
			boolean hasSel = getSheetViewInfo().getSelection().getAreaCount() > 0;
			boolean allowSelections = getSheetViewInfo().isAllowSelections();
			boolean useInCellTextDlg = getSheetViewInfo().isAllowCellTextDlg();
			boolean controlDown = isControlDown();
			boolean ctrl = hasSel && controlDown;
			boolean shiftDown = isShiftDown();
			boolean shift = hasSel && shiftDown;
			boolean scrollLock = isScrollLock();
			boolean ctrlShift = shift & ctrl;
			boolean freeKey = !altDown && !controlDown && !shiftDown;
			try {
				switch (key) {
				case 9: // Tab
					if (!controlDown) {
						handled = true;
						int oldBeepCount = beepCount;
						if (!ctrlShift)
							beginAutoFill();
						if (getSheetViewInfo().isAllowTabs()) {
							if (endEdit(true, ctrlShift) && !ctrlShift && hasSel
									&& allowSelections && beepCount == oldBeepCount)
								advanceSelection(true, shift);
						} else
							handled = false;
						if (!ctrlShift)
							continueAutoFill();
					}
					break;
				case 10: { // Enter
					handled = true;
					if (getAction().canEditPaste()) {
						getAction().editPaste(true);
						break;
					}
					int oldBeepCount = beepCount;
					if (!ctrlShift)
						beginAutoFill();
					boolean wasMatrixEdit = isEditingMatrixSection();
					if (endEdit(true, ctrlShift) && !ctrlShift && hasSel && allowSelections
							&& beepCount == oldBeepCount && !wasMatrixEdit)
						advanceSelection(false, shift);
					if (!ctrlShift)
						continueAutoFill();
					break;
				}
				case 27: // Escape
					if (freeKey) {
						handled = true;
						if (getAction().isCutOrCopyMode()) {
							getAction().cancelClipboard();
							break;
						}
						cancelFormatPaint();
						if (editingControl != null)
							endEdit(false, false);
					}
					break;
				case 113: // F2: edit multi-line text in a dialog
					if (freeKey) {
						handled = true;
						if (!isEditing() && (!hasSel && !emptySel && isCurSheetProtected()
								|| !startCellEdit(false, true, false, 0, null)
								|| cellEditor.I().indexOf('\n') < 0) || !useInCellTextDlg)
							break;
						do {
							String newText = getAdapter().editText(
									GG.getResources(getBook().getGroup(),
											getAdapter().getUILocale()).getString(1073741891),
									cellEditor.I().getText(), 6, 50,
									cellEditor.I().getSelectionStart(),
									cellEditor.I().getSelectionEnd());
							if (newText == null) {
								cancelEdit();
								break;
							}
							cellEditor.I().setCheckedText(newText);
						} while (!endEdit(true, false));
					}
					break;
				case 114: // F3
					if (freeKey && getBookViewInfo().isAllowDesigner()) {
						handled = true;
						onDesignerToggle(!isControlDown());
					}
					break;
				case 115: // F4
					if (freeKey) {
						handled = true;
						if (activeEditor != null && activeEditor.C())
							insertReference();
					}
					break;
				case 117: // F6: cycle through the visible panes
					if (!ctrl) {
						handled = true;
						if (!getSheetViewInfo().isFrozenPanes()) {
							int paneNumber = view.getActivePane();
							int currentPaneNumber = paneNumber;
							do {
								currentPaneNumber = shift ? nextPaneOrder[currentPaneNumber]
										: prevPaneOrder[currentPaneNumber];
							} while (currentPaneNumber != paneNumber
									&& !view.isVisiblePane(currentPaneNumber));
							if (currentPaneNumber != paneNumber)
								view.C(currentPaneNumber, true);
						}
					}
					break;
				case 118: // F7
				case 123: // F12
					break;
				case 120: // F9
					handled = true;
					if (endEdit(true, false)) {
						if (isControlDown() && isShiftDown())
							getBookUI().forceRecalc();
						getBookUI().recalc();
					}
					break;
				case 127: // Delete
					if (editingControl == null && freeKey) {
						handled = true;
						if (getSheetViewInfo().isAllowDelete() && hasSel) {
							view.showActiveCell();
							TK bue = null;
							if (wantsUndoableEdit())
								bue = TK.getRegionEdit(view, 1073741924);
							editClear((short) 6, (short) 15);
							if (bue != null)
								fireUndoableEdit(bue);
						}
					}
					break;
				default: {
					/* Movement keys */
					HK cell = new HK(shift ? getSheetViewInfo().getSelection().D
							: getSheetViewInfo().getSelection().getActiveCellConst());
					if (allowSelections && !isEditingMatrixSection()
							&& (activeEditor == null || activeEditor.Z)) {
						handled = true;
						switch (key) {
						case 33: // Page Up
						case 34: { // Page Down
							if (!ctrl) {
								EE rowList = painter.m_rowList;
								boolean pageUp = key == 33;
								int oldTopRow = rowList.Z();
								scrollBy(!ctrl, pageUp ? 3 : 2, 0, true);
								if (!scrollLock) {
									int row = rowList.Z();
									if (oldTopRow == row)
										row = pageUp ? rowList.Z() : rowList.B();
									if (ctrl) {
										advanceActiveCell(cell.getRow(), row, shift, false, false);
										break;
									}
									advanceActiveCell(row, cell.getCol(), shift, false, false);
								}
								break;
							}
							/* Ctrl switches to the next or previous visible sheet */
							int sheetIndexToGoTo = getCurrentSheet().getSheetNumber();
							int index = sheetIndexToGoTo;
							search: {
								if (key != 33) {
									do {
										index++;
										if (index >= getBookUI().getSheetCount())
											break search;
									} while (getBookUI().getSheet(index).getHiddenState() != 0);
									sheetIndexToGoTo = index;
								} else {
									while (--index >= 0) {
										if (getBookUI().getSheet(index).getHiddenState() == 0) {
											sheetIndexToGoTo = index;
											break;
										}
									}
								}
							}
							if (sheetIndexToGoTo != getCurrentSheet().getSheetNumber()) {
								view.setSheet(getBookUI().getSheet(sheetIndexToGoTo));
								break;
							}
							beep();
							break;
						}
						case 35: // End
							if (controlDown) {
								CG aRange = sheet.getActiveRange();
								advanceActiveCell(aRange.getRow2(), aRange.getCol2(), shift, false, true);
							} else {
								int lastCol = sheet.getLastColForRow(cell.getRow());
								advanceActiveCell(cell.getRow(), lastCol >= 0 ? lastCol : 0, shift,
										false, true);
							}
							handled = false;
							break;
						case 36: { // Home
							DK info = getSheetViewInfo();
							advanceActiveCell(ctrl
									? info.isFrozenPanes() ? info.getFrozenRow() : 0
									: cell.getRow(),
									info.isFrozenPanes() ? info.getFrozenCol() : 0,
									shift, false, false);
							break;
						}
						case 37: // Left
							if (!getSheetViewInfo().isAllowArrows()) {
								handled = false;
								break;
							}
							if (scrollLock) {
								scrollBy(false, 1, 0, true);
								break;
							}
							if (ctrl) {
								((Worksheet) sheet).getNextEdge((short) 0, cell);
								advanceActiveCell(cell.getRow(), cell.getCol(), shift, false, false);
								break;
							}
							moveActiveCell(0, -1, shift);
							break;
						case 38: // Up
							if (!getSheetViewInfo().isAllowArrows()) {
								handled = false;
								break;
							}
							if (scrollLock) {
								scrollBy(true, 1, 0, true);
								break;
							}
							if (ctrl) {
								((Worksheet) sheet).getNextEdge((short) 2, cell);
								advanceActiveCell(cell.getRow(), cell.getCol(), shift, false, false);
								break;
							}
							moveActiveCell(-1, 0, shift);
							break;
						case 39: // Right
							if (!getSheetViewInfo().isAllowArrows()) {
								handled = false;
								break;
							}
							if (scrollLock) {
								scrollBy(false, 0, 0, true);
								break;
							}
							if (ctrl) {
								((Worksheet) sheet).getNextEdge((short) 1, cell);
								advanceActiveCell(cell.getRow(), cell.getCol(), shift, false, false);
								break;
							}
							moveActiveCell(0, 1, shift);
							break;
						case 40: // Down
							if (!getSheetViewInfo().isAllowArrows()) {
								handled = false;
								break;
							}
							if (scrollLock) {
								scrollBy(true, 0, 0, true);
								break;
							}
							if (ctrl) {
								((Worksheet) sheet).getNextEdge((short) 3, cell);
								advanceActiveCell(cell.getRow(), cell.getCol(), shift, false, false);
								break;
							}
							moveActiveCell(1, 0, shift);
							break;
						default:
							break;
						}
					}
					break;
				}
				}
			} catch (app.core.ResourceException e) {
				view.showError(e);
			}
		} else if (key == 10) {
			/* Alt+Enter inserts a line break into the edit */
			handled = true;
			if (isEditing()) {
				editingControl.replaceSelection("\n");
			}
		}
		return handled;
	}
	//......................................................................
	/**
	 * Dispatch the event with the controller
	 *
	 * @param component
	 *          The component that has focus
	 * @param c
	 *          The character that was typed
	 * @return If this controller has handled the keytyped event
	 */
	public boolean keyTyped(ZI.B_2 component, char c) {
		if (super.keyTyped(component, c))
			return true;
		if (isEditTextbox())
			return false;
		CI.WeightTable weights = CI.WeightTable.getWeightTable(getBook().getGroup());
		if (isEditing() && editingControl == cellEditor.I()) {
			/*
			 * If the text ends with the % just typed over, skip it and move the
			 * cursor after it.
			 */
			if (cellEditor.I().isFocus() && cellEditor.C && c == '%') {
				int selStart = cellEditor.I().getSelectionStart();
				String text = cellEditor.I().getText();
				if (selStart >= 0
						&& selStart == cellEditor.I().getSelectionEnd()
						&& selStart == text.length() - 1
						&& text.charAt(selStart) == '%') {
					cellEditor.I().setCaretPosition(selStart + 1);
					return true;
				}
			}
			/* Update active edit */
			if (getAdapter().isFocus() && c >= ' ') {
				cellEditor.I().replaceSelection(String.valueOf(c));
				return true;
			}
		} else if (!isEditing()
				&& (isControlDown() == isAltDown() || CI.XJ.isCellChar(c)
						&& !weights.isLetterOrDigit(weights.getParseWeight(c)))
				&& (c == '\b' || CI.XJ.isCellChar(c))) {
			/* Initiate a type-in style edit */
			String editText = c != '\b' ? new Character(c).toString() : "";
			if (startCellEdit(true, true, true, c, editText) && getCellEditor().I() != null) {
				cellEditor.I().setCaretPosition(editText.length());
				return true;
			}
		}
		return false;
	}

	public boolean isEditTextbox() {
		KL view = getSSView();
		if (view.getEditInfo() == null || view.getEditInfo().isCellEdit())
			return false;
		return true;
	}

	/**
	 * Dispatch the event
	 *
	 * @param component
	 *          The component that was hit
	 * @param x
	 *          The x location in pixels of where the event occurred
	 * @param y
	 *          The y location in pixels of where the event occurred
	 * @return always true
	 */
	public boolean mouseDown(ZI.B_2 component, int x, int y) {
		/* A click in a text box's edit stays there; one elsewhere ends it */
		if (isEditTextbox(component))
			return true;
		endEditTextbox(true);
		if (!super.mouseDown(component, x, y) && component instanceof ZI.E_2) {
			if (component == arrayEditA) {
				if (editingControl != arrayEditA && endEdit(true, false))
					showArrayEdit(arrayEditA);
			} else if (component == arrayEditB) {
				if (editingControl != arrayEditB && endEdit(true, false))
					showArrayEdit(arrayEditB);
			} else if (activeEditor == null) {
				if (isEditingMatrixSection()) {
					endEdit(true, false);
				}
				if (!isEditing())
					startCellEdit(false, false, false, 0, null);
			}
		}
		return true;
	}
	//......................................................................
	/**
	 * Find the hit object under the mouse.
	 *
	 * @param locHitObj
	 *          receives the hit object in its first element
	 * @return true if something was hit
	 */
	protected boolean I(N.V_2[] locHitObj) {
		fillDragCopy = false;
		boolean hitSomething = selectionHit.hit();
		if (hitSomething) {
			locHitObj[0] = selectionHit;
		} else if (!(hitSomething = super.I(locHitObj) || hit(view.drawingController, locHitObj))) {
			int x = getAdapter().getMouseX();
			int y = getAdapter().getMouseY();
			if (view.isActive() || view.getSheetViewInfo().getShowSelections() == 1) {
				int index = view.getPane(x, y);
				/* Only process events that are over a cell */
				if (index >= 0 && getPainter(index, 127).N.ptInRect(x, y)) {
					KL activeView = (KL) getView();
					KL cr = (KL) getBookUI().m_cache.getCurrentBookListener();
					SD cc = cr != null ? (SD) cr.getController() : null;
					if (getSheetViewInfo().isAllowSelections()) {
						hitSomething = true;
						if (view.isChartSheet()) {
							hitSomething = false;
						} else if (view.O) {
							boolean canResize = getSheetViewInfo().isAllowResize();
							if (canResize && isAllowedSheetAction(1073741824) && cornerResizeHit.hit()) {
								locHitObj[0] = cornerResizeHit;
							} else if (canResize && isAllowedSheetAction(8) && colResizeHit.hit()) {
								locHitObj[0] = colResizeHit;
							} else if (canResize && isAllowedSheetAction(16) && rowResizeHit.hit()) {
								locHitObj[0] = rowResizeHit;
							} else if (!isSelectedSheetProtected() && moveHit.hit()) {
								locHitObj[0] = moveHit;
							} else if (!isSelectedSheetProtected() && fillHandleHit.hit()) {
								locHitObj[0] = fillHandleHit;
								fillDragCopy = true;
							} else if (cellDragHit.hit()) {
								locHitObj[0] = cellDragHit;
							} else if (editCellHit.hit()) {
								locHitObj[0] = editCellHit;
							} else
								hitSomething = false;
						} else if (cc != null && cr.isActive()
								&& cc.activeEditor == cc.getCellEditor() && cc.activeEditor.C()
								&& editCellHit.hit()) {
							/* Another view is editing a formula: allow picking cells here */
							locHitObj[0] = editCellHit;
						} else
							hitSomething = false;
					}
					hitSomething = hitSomething || hit(view.pivotController, locHitObj);
					/* Check for other hits */
					if (!hitSomething) {
						hitSomething = true;
						if (sheetTabHit.hit()) {
							locHitObj[0] = sheetTabHit;
						} else
							hitSomething = false;
					}
				}
			}
		}
		return hitSomething;
	}
	//......................................................................
	/**
	 * Remove the specified ControllerListener. The method has no effect if
	 * controllerListener was not already registered.
	 */
	public void removeControllerListener(AD controllerListener) {
		int j = 0;
		for (int i = 0; i < listenerCount; ++i) {
			if (controllerListeners[i] != controllerListener) {
				/* Listener is not the one being removed, so copy it down */
				controllerListeners[j++] = controllerListeners[i];
			}
		}
		listenerCount = j;
	}
	//......................................................................
	/** Move the cell edit to the given control unless an array formula is edited. */
	private void focusCellEdit(ZI.E_2 c) {
		if (!isEditingMatrixSection()) {
			setCurCellEdit(c);
		}
	}
	//......................................................................
	/**
	 * Set the component to handle the current cell edit.
	 *
	 * @param control
	 *          the new control.
	 */
	public void setCurCellEdit(ZI.E_2 control) {
		if (getCellEditor().Z(control)) {
			editingControl = getCellEditor().I();
			focusEditor();
		}
	}

	/**
	 * Start an edit of the active cell.
	 *
	 * @return true if a cell edit is active afterwards
	 */
	boolean startCellEdit(boolean typing, boolean useInCellEditor,
			boolean global, int key, String valueText) {
		getAction().cancelClipboard();
		boolean selectAll = !typing && valueText != null;
		/* Only start a new cell edit if there is no edit in process */
		if (activeEditor == null) {
			if (isCurCellLocked() || view.getSelection().isEmptySelection() && isCurSheetProtected()) {
				if (!showingLockedMessage) {
					showingLockedMessage = true;
					if (getSheetViewInfo().isAllowLockedCellsErrMsg())
						view.showError(new J_2(J_2.eLockedCells));
					showingLockedMessage = false;
				}
				return false;
			}
			if (view.isChartSheet() || !view.getSelection().isShowableSelection())
				return false;
			ZI.E_2 editableControl = null;
			getCellEditor().Z = global;
			if (cellEditor.I != null || getSheetViewInfo().checkAllowInCellEditing()) {
				view.D();
				cellEditor.I(getCurrentSheet().getBook().getDefaultFont());
				/* Get the content from the cell to use as initial content */
				if (valueText == null && !typing) {
					try {
						valueText = view.getActiveCellRange().getEntry();
						/* Array formulas are edited without their braces */
						if (getCurrentSheet().isArrayFormula(view.getActiveRow(), view.getActiveCol())) {
							valueText = valueText.substring(1, valueText.length() - 1);
						}
					} catch (app.core.ResourceException e) {
					}
				}
				DC cell = getCurrentSheet().getCell(view.getActiveRow(), view.getActiveCol());
				AS format = cell == null ? getCurrentSheet().getTmpFormat(
						view.getActiveRow(), view.getActiveCol(), 1)
						: cell.getFormat();
				byte nFGColorIndex = 1;
				if (typing && format.getValueFormat().getType() == 5) {
					/* Percentage format: append % to typed numbers */
					boolean addPercentOp = true;
					if (valueText != null) {
						CI.WeightTable weightTable = getBook().getGroup().getWeightTable();
						int i = valueText.length();
						while (addPercentOp && i-- > 0) {
							short charWeight = weightTable.getParseWeight(valueText.charAt(i));
							addPercentOp &= weightTable.isDigit(charWeight) || charWeight == 45;
						}
						if (addPercentOp)
							valueText = new StringBuffer().append(valueText).append("%").toString();
					} else
						valueText = "%";
				}
				if (valueText != null) {
					cellEditor.I(valueText);
					if (format != null) {
						cellEditor.Z(format.getFont());
						if (cell != null && cell.getTextRuns() != null) {
							if (typing)
								cellEditor.Z(cell.getTextRuns().getFont(0));
							else {
								PI rt = new PI();
								rt.copy(cell.getTextRuns());
								cellEditor.I(rt);
							}
						}
						cellEditor.Z(format.m_bWrap);
						/* Take over the cell's horizontal alignment */
						switch (format.getHorizontalAlignment()) {
						case 0:
							if (cell == null)
								cellEditor.I(1);
							else if (cell.isNumber())
								cellEditor.I(3);
							else if (cell.isText())
								cellEditor.I(1);
							else
								cellEditor.I(1);
							break;
						case 1:
							cellEditor.I(1);
							break;
						case 2:
							cellEditor.I(2);
							break;
						case 3:
							cellEditor.I(3);
							break;
						case 4:
							cellEditor.I(2);
							break;
						case 5:
							cellEditor.I(3);
							break;
						case 6:
							cellEditor.I(2);
							break;
						default:
							break;
						}
						/* Take over the cell's vertical alignment */
						switch (format.m_eVAlignment) {
						case 1:
							cellEditor.Z(1);
							break;
						case 2:
							cellEditor.Z(2);
							break;
						default:
							cellEditor.Z(0);
							break;
						}
						if (format.m_nFillPattern != 0)
							nFGColorIndex = (byte) format.m_nFGColor.getIndex();
					}
				}
				if (getSheetViewInfo().isAllowFormulas() || (cell == null || !cell.isFormula()) && key != '=') {
					int oldBeepCount = beepCount;
					if (startEditInControllers(cellEditor.A()) || oldBeepCount != beepCount)
						return false;
					createEditorArea(nFGColorIndex);
					if ((editableControl = cellEditor.I) == null || useInCellEditor && cellEditor.D() != null) {
						editableControl = cellEditor.D();
					}
				}
			}
			if (editableControl != null) {
				/* Remember the selection so it can be restored when the edit ends */
				cellEditor.E().selection.silentCopy(getSheetViewInfo().getSelection(),
						getBook().getNullCopyInfo());
				cellEditor.E().sheetsSelected = getBookViewInfo().getSheetsSelected();
				cellEditor.E().sheetNumber = getCurrentSheet().getSheetNumber();
				view.I(activeEditor = cellEditor);
				cellEditor.I(true);
				cellEditor.B = -1;
				layoutEditor();
				setCurCellEdit(editableControl);
				if (selectAll) {
					cellEditor.I(0, cellEditor.A().getLength());
				}
				editingControl = activeEditor.I();
				editableControl.requestFocus();
			} else {
				beep();
			}
			view.invalidateSelection();
		}
		return activeEditor != null;
	}

	//......................................................................
	private void showArrayEdit(XF ta) {
		if (ta.isEditable()) {
			getAction().cancelClipboard();
			savedSelection.selection.silentCopy(getSheetViewInfo().getSelection(),
					getBook().getNullCopyInfo());
			savedSelection.sheetsSelected = getBookViewInfo().getSheetsSelected();
			savedSelection.sheetNumber = getCurrentSheet().getSheetNumber();
			editingControl = ta;
			ta.requestFocus();
			view.invalidateSelection();
		}
	}
	//......................................................................
	public void textValueChanged(ZI.E_2 source) {
	}
	//......................................................................
	/**
	 * Notify the controller listeners that a cell edit starts.
	 *
	 * @return true if a listener refused the edit
	 */
	boolean startEditInControllers(CI.R_2 editText) {
		for (int i = 0; i < listenerCount; ++i) {
			if (controllerListeners[i].startEdit(editText, false))
				return true;
		}
		return false;
	}
	//......................................................................
	/**
	 * Notify the controller listeners that a cell edit ends.
	 *
	 * @return true if a listener wants the edit to continue
	 */
	boolean endEditInControllers(CI.R_2 editText) {
		for (int i = 0; i < listenerCount; ++i) {
			if (controllerListeners[i].endEdit(editText, false)) {
				return true;
			}
		}
		return false;
	}
	//......................................................................
	void hyperlinkClicked(String url, int mods) {
		for (int i = listenerCount - 1; i >= 0; --i) {
			if (controllerListeners[i].hyperlinkClicked(url, mods))
				return;
		}
	}
	//......................................................................
	void showErrorMessage(String msg) {
		getView().showError(msg);
	}
	//......................................................................
	/** Copy text into out, doubling every quote character. */
	private void quoteText(CI.XJ scanner, CI.R_2 out, CI.R_2 text) {
		out.clear();
		scanner.init(text);
		int ci = 0;
		while (scanner.getNrCharsLeft() > 0) {
			if (scanner.getNextWeight() == 34)
				out.append(text.charAt(ci));
			out.append(text.charAt(ci++));
		}
	}
	//......................................................................
	/**
	 * While a formula is edited, insert a reference to the current selection
	 * into it, then end the edit.
	 */
	boolean commitCellEdit() {
		boolean consumed = false;
		if (activeEditor != null && !activeEditor.E().restoring) {
			if (activeEditor.C()) {
				String functionFormula = null;
				RG range = getSheetViewInfo().getSelection();
				int areaCount = range.getAreaCount();
				if (areaCount == 1) {
					GK area = range.getAreaConst(0);
					Worksheet sheet = range.getSheetCount() == 0 ? (Worksheet) getCurrentSheet() : range.getSheet(0);
					int r1 = area.getRow1();
					int r2 = area.getRow2();
					int c1 = area.getCol1();
					int c2 = area.getCol2();
					W.XF pivotRangeSelected = null;
					if (sheet.getPivotRangeCount() > 0 && r1 == r2 && c1 == c2) {
						pivotRangeSelected = sheet.getPivotRange(area);
					}
					if (pivotRangeSelected != null) {
						/* A pivot table cell: build a pivot data lookup formula */
						LockableGroup g = getBook().getGroup();
						if (rangeFuncName == null)
							rangeFuncName = getBookUI().getCalcEngine()
									.getFunctionName(g.getBasicLocaleInfo().m_lcidUI, (short) 358);
						if (dateFuncName == null)
							dateFuncName = getBookUI().getCalcEngine()
									.getFunctionName(g.getBasicLocaleInfo().m_lcidUI, (short) 65);
						if (timeFuncName == null)
							timeFuncName = getBookUI().getCalcEngine()
									.getFunctionName(g.getBasicLocaleInfo().m_lcidUI, (short) 66);
						PivotDataSource pbs = pivotRangeSelected.getBuilderNameSource();
						pbs.init(r1, c2);
						CI.R_2 pbsName = pbs.getSummaryName();
						int pbsFCount = pbs.getNameCount();
						CI.XJ scanner = g.getStringParser();
						if (pbsName != null && rangeFuncName != null
								&& dateFuncName != null && timeFuncName != null) {
							if (!pbs.isBadRef() && pbsFCount <= 14) {
								String start = new StringBuffer().append(rangeFuncName).append('(').toString();
								CI.R_2 temp = new CI.R_2();
								EK pbsBounds = pivotRangeSelected.getBounds();
								if (activeEditor.Z().getSheet() == getCurrentSheet()) {
									WS.formatArea(pbsBounds.getRow1(), pbsBounds.getCol1(),
											pbsBounds.getRow1(), pbsBounds.getCol1(),
											true, true, true, true, false, temp);
								} else {
									WS.formatArea(getCurrentSheet(), pbsBounds.getRow1(),
											pbsBounds.getCol1(), pbsBounds.getRow1(), pbsBounds.getCol1(),
											true, true, true, true, false, temp);
									if (activeEditor.Z().getBook() != getBookUI()) {
										temp.insert(']', 0);
										temp.insert(getBookUI().getName(), 0);
										temp.insert('[', 0);
									}
								}
								CI.R_2 quoted = new CI.R_2();
								quoteText(scanner, quoted, pbsName);
								String formula = new StringBuffer().append(start).append('"')
										.append(quoted.toString()).append("\", ")
										.append(temp.toString()).toString();
								for (int f = 0; f < pbsFCount; f++) {
									quoteText(scanner, temp, pbs.getFieldName(f));
									formula = new StringBuffer().append(formula).append(",\"")
											.append(temp.toString()).append("\",").toString();
									CI.AS eValue = pbs.getItemValue(f);
									if (eValue != null && !eValue.isEmpty()) {
										if (eValue.isText()) {
											quoted.clear();
											eValue.getText(temp, g);
											quoteText(scanner, quoted, temp);
											formula = new StringBuffer().append(formula).append("\"")
													.append(quoted.toString()).append('"').toString();
										} else if (!eValue.isLogical() && !eValue.isError()
												&& (!eValue.isNumber() || pbs.isDateTime(f))) {
											/* Date and time values are written as DATE(...)+TIME(...) */
											app.core.DateTimeHelper dateTimeValue = new app.core.DateTimeHelper(eValue.m_nNumber);
											dateTimeValue.numberToDateTime(0);
											if (eValue.m_nNumber >= 1.0) {
												String withFunc = new StringBuffer().append(formula)
														.append(dateFuncName).append('(').toString();
												temp.clear();
												g.append(dateTimeValue.m_nYear, temp,
														g.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.append(',');
												g.append(dateTimeValue.m_nMonth, temp,
														g.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.append(',');
												g.append(dateTimeValue.m_nDay, temp,
														g.getBasicLocaleInfo().m_ctDecimalSeparator);
												formula = new StringBuffer().append(withFunc)
														.append(temp.toString()).append(')').toString();
												if (Math.IEEEremainder(eValue.m_nNumber, 1.0) != 0.0)
													formula = new StringBuffer().append(formula).append('+').toString();
											}
											if (Math.IEEEremainder(eValue.m_nNumber, 1.0) != 0.0) {
												String withFunc = new StringBuffer().append(formula)
														.append(timeFuncName).append('(').toString();
												temp.clear();
												g.append(dateTimeValue.m_nHour, temp,
														g.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.append(',');
												g.append(dateTimeValue.m_nMinute, temp,
														g.getBasicLocaleInfo().m_ctDecimalSeparator);
												temp.append(',');
												g.append(dateTimeValue.m_nSecond, temp,
														g.getBasicLocaleInfo().m_ctDecimalSeparator);
												formula = new StringBuffer().append(withFunc)
														.append(temp.toString()).append(')').toString();
											}
										} else {
											temp.clear();
											eValue.appendValue(temp, g, g.getBasicLocaleInfo());
											formula = new StringBuffer().append(formula).append((Object) temp).toString();
										}
									}
								}
								functionFormula = new StringBuffer().append(formula).append(')').toString();
							} else
								functionFormula = CI.AS.getValueErrorToken((short) 4, g,
										g.getUILocale()).toString();
						}
						g.release(scanner);
					}
				}
				if (functionFormula == null) {
					/* Send String of selected cell range */
					String sheetName = null;
					if (areaCount > 0) {
						GK firstArea = range.getAreaConst(0);
						firstArea.getRow1();
						firstArea.getCol1();
					}
					/* A single merged cell is referenced by its top left cell */
					if (sheetName == null && areaCount == 1) {
						GK mergedRange = range.getAreaConst(0);
						int row = mergedRange.getRow1();
						int col = mergedRange.getCol1();
						DC cell = getCurrentSheet().getCell(row, col);
						if (cell != null && cell.m_format.m_bMergeCells
								&& getCurrentSheet().getMergedCell(row, col).equals(mergedRange)) {
							formulaBuffer.clear();
							WS.formatRCNr(row, col, false, false, formulaBuffer);
							functionFormula = formulaBuffer.toString();
						}
					}
					if (functionFormula == null) {
						functionFormula = range.areasToText(
								getBook().getGroup().getBasicLocaleInfo(), sheetName).toString();
					}
				}
				int len = functionFormula.length();
				int begI = activeEditor.I().getSelectionStart();
				int endI = activeEditor.I().getSelectionEnd();
				if (begI < 1) {
					if (endI < 1)
						endI = 1;
					begI = 1;
					activeEditor.I().select(1, endI);
				}
				/* Replace the reference inserted last, if the caret is still behind it */
				if (begI == endI && begI == activeEditor.D)
					activeEditor.I().select(activeEditor.B, activeEditor.D);
				String bName = null;
				if (activeEditor.Z().getBook() != getBookUI()) {
					bName = getBookUI().getName();
					len += bName.length() + 2;
					activeEditor.I().replaceSelection(
							new StringBuffer().append("[").append(bName).append("]").toString());
				}
				if (bName != null
						|| getCurrentSheet().getSheetNumber() != getCellEditor().E().sheetNumber
						|| !equals(getBookViewInfo().getSheetsSelected(), cellEditor.E().sheetsSelected)) {
					/* Qualify the reference with the sheet name(s) */
					int[] resultArray = new int[2];
					try {
						getSingleSheetSelection(resultArray);
						String sName = getBookUI().getSheet(resultArray[0]).getName();
						len += sName.length() + 1;
						activeEditor.I().replaceSelection(sName);
						if (resultArray[1] != resultArray[0]) {
							String lastName = getBookUI().getSheet(resultArray[1]).getName();
							len += lastName.length() + 1;
							activeEditor.I().replaceSelection(
									new StringBuffer().append(":").append(lastName).toString());
						}
						activeEditor.I().replaceSelection("!");
					} catch (app.core.ResourceException e) {
						view.showError(e);
						return true;
					}
				}
				activeEditor.I().replaceSelection(functionFormula);
				activeEditor.J();
				int end = activeEditor.I().getSelectionEnd();
				activeEditor.B = end - len;
				activeEditor.D = end;
				consumed = true;
			}
			RG selectionToRestore = getSheetViewInfo().getSelection().clone(getSheetViewInfo());
			if (!consumed && endEdit(true, false)) {
				getSheetViewInfo().I(getSheetViewInfo().getActivePane(), selectionToRestore);
			}
		}
		if (isEditingMatrixSection()) {
			RG restore = getSheetViewInfo().getSelection().clone(getSheetViewInfo());
			boolean[] oldSheetsSelected = getBookViewInfo().getSheetsSelected();
			int oldSheetNumber = getCurrentSheet().getSheetNumber();
			consumed = !endEdit(true, false);
			if (!consumed) {
				getBookViewInfo().setSheetsSelected(oldSheetsSelected);
				view.setSheet(getBookUI().getSheet(oldSheetNumber));
				getSheetViewInfo().I(getSheetViewInfo().getActivePane(), restore);
			}
		} else
			endEditTextbox(true);
		return consumed;
	}
	//......................................................................
	/**
	 * Fill the selected area from the pending range.
	 *
	 * @param confirm
	 *          ask before filling many cells
	 */
	void applyPendingRange(boolean confirm) throws J_2,
			M_2, RangeException, ErrorTypes, SheetException, app.core.ResourceException {
		if (pendingRange != null) {
			EK targetRange = pendingRange;
			pendingRange = null;
			RG currentSelection = getSheetViewInfo().getSelection();
			if (currentSelection.getAreaCount() != 1)
				throw new SheetException(SheetException.eOnlyOneArea);
			EK targetRangeAccordingToUse = new EK(currentSelection.getAreaConst(0));
			if (new EK().intersect(targetRangeAccordingToUse, targetRange)) {
				showErrorMessage(GG.getResources(getBook().getGroup(),
						getAdapter().getUILocale()).getString(1073741892));
				throw new M_2();
			}
			SheetAction action = getAction();
			int nDests = view.A()
					* targetRangeAccordingToUse.getNrRows()
					* targetRangeAccordingToUse.getNrCols();
			action.checkLocked(targetRangeAccordingToUse.getRow1(),
					targetRangeAccordingToUse.getCol1(), targetRangeAccordingToUse.getRow2(),
					targetRangeAccordingToUse.getCol2(), (short) 45);
			action.checkAllowedSheetAction(4);
			/* Ask for confirmation when many cells would be filled. */
			if (nDests >= 100 && confirm) {
				int existingCells = 0;
				action.start();
				while (action.getNext()) {
					Worksheet sheet = (Worksheet) action.getSheet();
					VI vi = new VI(sheet, targetRangeAccordingToUse);
					if (vi.getFirst()) {
						do {
							existingCells++;
						} while (vi.getNext());
					}
				}
				if (nDests - existingCells > 100) {
					GG resources = GG.getResources(getBook().getGroup(),
							getAdapter().getUILocale());
					if (view.messageBox(
							resources.formatString(1073741893,
									Integer.toString(nDests - existingCells)),
							resources.getString(1073741894),
							(short) 3) == 2)
						return;
				}
			}
			TK bue = null;
			if (wantsUndoableEdit())
				bue = TK.getRegionEdit(view, 1073741925);
			action.copyRange(targetRangeAccordingToUse, targetRange,
					(short) 0, false, (short) 4);
			if (bue != null)
				fireUndoableEdit(bue);
		}
	}
	//......................................................................
	ZI.E_2 getEditControl() {
		return getCellEditor().I;
	}
	//......................................................................
	/** Set the text control used for cell editing. */
	void setActiveEditor(ZI.E_2 c) {
		ZI.E_2 originalFocusedControl = getEditControl();
		if (originalFocusedControl != c) {
			if (originalFocusedControl != null)
				originalFocusedControl.removeListener(this);
			if (c == null)
				getAdapter().removeListeners(originalFocusedControl);
			else {
				getAdapter().addListeners(c);
				c.addListener(this);
			}
			endEdit(false, false);
			cellEditor.I = c;
		}
	}
	//......................................................................
	/**
	 * Set the first control for array-formula editing.
	 */
	void setArrayEditA(XF a) {
		this.arrayEditA = a;
		this.arrayEditA.addListener(this);
		getAdapter().addListeners(a);
		if (savedSelection == null) {
			savedSelection = new SelectionState();
		}
	}
	//......................................................................
	/**
	 * Set the second control for array-formula editing.
	 */
	void setArrayEditB(XF b) {
		this.arrayEditB = b;
		this.arrayEditB.addListener(this);
		getAdapter().addListeners(b);
		if (savedSelection == null) {
			savedSelection = new SelectionState();
		}
	}
	//......................................................................
	/**
	 * Return the cell editor, creating it on first use.
	 */
	EC getCellEditor() {
		if (cellEditor == null) {
			cellEditor = new EC(this);
		}
		return cellEditor;
	}
	//......................................................................
	/** Record the state needed to continue an auto-fill after a move. */
	void beginAutoFill() {
		wantsFormulaRef = getCellEditor().Z;
		wantsFillCopy = getCellEditor().B();
		autoFillPending = getSheetViewInfo().isAllowAutoFill() && isEditing();
		anchorCell.copy(getSheetViewInfo().getSelection().getActiveCellConst());
	}
	//......................................................................
	/**
	 * After moving one cell down or right, start editing the cell with the
	 * next item of the series found by the auto-filler, if any.
	 */
	void continueAutoFill() throws app.core.ResourceException {
		if (autoFillPending) {
			HK currentPoint = new HK(getSheetViewInfo().getSelection().getActiveCellConst());
			currentPoint.subtract(anchorCell);
			if (currentPoint.getRow() == 1 && currentPoint.getCol() == 0
					|| currentPoint.getCol() == 1 && currentPoint.getRow() == 0) {
				CI.TC[] data = new CI.TC[1];
				int[] newdataidx = new int[1];
				if (getBookUI().getAutoFiller().I(
						getCurrentSheet(), anchorCell.getRow(), anchorCell.getCol(),
						data, newdataidx, null,
						currentPoint.getRow() == 0 ? 0 : anchorCell.getRow(),
						currentPoint.getCol() == 0 ? 0 : anchorCell.getCol())) {
					String editText = data[0].getItem(newdataidx[0]);
					startCellEdit(false, !wantsFillCopy, wantsFormulaRef, 0, editText);
				}
			}
		}
	}
	//......................................................................
	/** Update the edit fields when no edit is in progress. */
	void refreshEditFields() {
		if (editingControl == null) {
			updateEditBarText();
			clearArrayEdits();
		}
	}
	//......................................................................
	/** Show the active cell's entry in the edit bar. */
	private void updateEditBarText() {
		if (cellEditor != null && cellEditor.I != null) {
			assert activeEditor == null;
			try {
				formulaBuffer.init(view.getActiveCellRange().getEntry());
				if (!formulaBuffer.equals(cellEditor.I.getText())) {
					cellEditor.I.setCheckedText(formulaBuffer.toString());
					cellEditor.I.select(formulaBuffer.getLength(), formulaBuffer.getLength());
				}
			} catch (app.core.ResourceException e) {
			}
		}
	}
	//......................................................................
	private void clearArrayEdits() {
		if (arrayEditA != null && arrayEditB != null) {
			arrayEditA.setCheckedText("");
			arrayEditB.setCheckedText("");
		}
	}
	//......................................................................
	void refreshIfNeeded() {
		if (needsRefresh) {
			refreshEditFields();
			needsRefresh = false;
		}
	}
	//......................................................................
	void advanceSelection(boolean row, boolean shift) {
		getSheetViewInfo().getSelection().advanceActiveCell(row, shift);
		view.showActiveCell();
	}
	//......................................................................
	/**
	 * Rewrite the reference at the selection of the formula being edited.
	 */
	private void insertReference() {
		int b = activeEditor.I().getSelectionStart();
		int e = activeEditor.I().getSelectionEnd();
		/* Use the reference inserted last, if the caret is still behind it */
		if (b == e && b == activeEditor.D) {
			b = activeEditor.B;
			e = activeEditor.D;
			activeEditor.I().select(b, e);
		}
		CI.XJ parser = new CI.XJ(getAdapter().getGroup());
		parser.init(activeEditor.A().m_chars, b, e);
		/* Skip any sheet name, so that we don't misinterpret it */
		int sheetNamePos = -1;
		int i = parser.m_nLength;
		while (--i > parser.m_nNext) {
			if (parser.m_chars[i] == '!') {
				sheetNamePos = i;
				break;
			}
		}
		if (sheetNamePos != -1) {
			parser.m_nNext = sheetNamePos + 1;
		}
		U_2 range = new U_2();
		if (!range.cvtArea(parser, true) || !parser.atEnd()) {
			beep();
			return;
		}
		/* Create a String from the range reference */
		CI.R_2 rangeText = new CI.R_2();
		int numRefs = range.I ? 2 : 1;
		boolean rowAbs = false;
		boolean colAbs = false;
		for (int ref = 0;;) {
			int row = range.C[ref];
			int col = range.B[ref];
			switch (range.Z[ref]) {
			case 1:
				colAbs = true;
				rowAbs = true;
				break;
			case 2:
				rowAbs = true;
				break;
			case 3:
				colAbs = true;
				break;
			default:
				break;
			}
			rangeText.append(getBookUI().formatRCNr(row, col, !rowAbs, !colAbs));
			if (++ref == numRefs) {
				break;
			} else {
				rangeText.append(':');
			}
		}
		/* Insert the reference string into the edit control */
		activeEditor.I().replaceSelection(rangeText.toString());
		activeEditor.J();
		b = activeEditor.I().getSelectionEnd();
		activeEditor.B = b - rangeText.getLength();
		activeEditor.D = b;
	}
	//......................................................................
	/**
	 * Indicate to the user that an error has been encountered
	 */
	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}
	//......................................................................
	void onDesignerToggle(boolean toggleMode) {
	}
	//......................................................................
	/**
	 * Move the active cell, or extend the selection, to the given cell and
	 * scroll it into view.
	 */
	void advanceActiveCell(int row, int col, boolean shift, boolean movingToGroup, boolean silent) {
		DK sheet = getSheetViewInfo();
		int pane = sheet.pickActivePane(row, col);
		HK activeRef = shift ? sheet.getSelection().D : sheet.getSelection().F;
		XA parts = getPainter(pane, 35);
		if (silent) {
			row = parts.m_rowList.I(activeRef.getRow(), row);
			col = parts.m_colList.I(activeRef.getCol(), col);
		}
		/* Scroll into view if necessary */
		if (row < view.getTopRow()) {
			view.setTopRow(row);
		}
		if (col < view.getLeftCol()) {
			view.setLeftCol(col);
		}
		int newRow = parts.m_rowList.I(activeRef.getRow(), row);
		int newCol = parts.m_colList.I(activeRef.getCol(), col);
		if (shift) {
			extendSelectionTo(newRow, newCol, movingToGroup);
		} else if (!view.I(newRow, newCol, newRow, newCol, newRow, newCol, newRow, newCol, movingToGroup)) {
			advanceSelection(newCol != activeRef.getCol(), newRow < activeRef.getRow() || newCol < activeRef.getCol());
		}
	}
	//......................................................................
	/**
	 * Extend the selection to the specified cell.
	 *
	 * @param allPanes
	 *          true to not scroll the cell into a pane
	 */
	void extendSelectionTo(int row, int col, boolean allPanes) {
		extendSelectionTo(row, col, allPanes ? -1 : view.getActivePane());
	}
	//......................................................................
	/**
	 * Extend the selection to the specified cell.
	 *
	 * @param pane
	 *          pane in which to show the cell, or -1 for none
	 */
	void extendSelectionTo(int row, int col, int pane) {
		RG selection = getSheetViewInfo().getSelection();
		boolean rowChanged = selection.getExtentRow() != row;
		boolean colChanged = selection.getExtentCol() != col;
		if (rowChanged | colChanged) {
			selection.extend(row, col);
			if (pane >= 0) {
				view.showCell(pane, rowChanged ? row : selection.getActiveRow(),
						colChanged ? col : selection.getActiveCol());
			}
			view.invalidateSelection();
		}
	}
	//......................................................................
	/**
	 * Move the active cell by the given steps, skipping over merged cells.
	 */
	void moveActiveCell(int vert, int horiz, boolean shift) throws app.core.ResourceException {
		beginAutoFill();
		HK target = shift ? getSheetViewInfo().getSelection().D
				: getSheetViewInfo().getSelection().F;
		int row = target.getRow() + vert;
		int col = target.getCol() + horiz;
		Worksheet sheet = getSheet();
		EK currentMergeRange = sheet.getMergedCell(target.getRow(), target.getCol());
		if (currentMergeRange != null) {
			while (sheet.getMergedCell(row, col) == currentMergeRange) {
				row += vert;
				col += horiz;
				if (row < 0 || row > 1073741823 || col < 0 || col > 32767) {
					break;
				}
			}
		}
		advanceActiveCell(row, col, shift, false, false);
		continueAutoFill();
	}
	//......................................................................
	public boolean isCurSheetProtected() {
		for (int i = 0; i < getBookUI().getSheetCount(); i++) {
			if (getBookViewInfo().isSheetSelected(i)
					&& getBookUI().getSheet(i).isProtected())
				return true;
		}
		return false;
	}
	//......................................................................
	public boolean isCurCellLocked() {
		int row = view.getActiveRow();
		int col = view.getActiveCol();
		for (int i = 0; i < getBookUI().getSheetCount(); i++) {
			if (getBookViewInfo().isSheetSelected(i)) {
				DH sheet = getBookUI().getSheet(i);
				if (sheet.isProtected()
						&& sheet.getTmpFormat(sheet.getCell(row, col), row, col, 0).isLocked())
					return true;
			}
		}
		return false;
	}
	//......................................................................
	void scrollBy(boolean vertical, int mode, int amount, boolean update) {
		view.I(vertical, false, mode, amount, update);
	}
	/** A scroll bar moved: the pane that scrolls shows from the index on. */
	public void scroll(boolean vertical, int index) {
		scrollBy(vertical, 4, index, true);
	}
	/**
	 * The scroll bar of the rows (or columns) of the pane that scrolls: range gets the first one
	 * shown, the number shown, the first one it can show and the end of its range (a page past
	 * the used cells or what shows). Whether the bar shows: as the sheet's setting says, on auto
	 * when the pane is scrolled or used cells lie past what shows.
	 */
	public boolean getScrollBar(boolean vertical, int[] range) {
		DK dk = getSheetViewInfo();
		int pane = vertical ? view.rowScrollPane(view.getActivePane()) : view.colScrollPane(view.getActivePane());
		EE list = vertical ? view.getPainter(pane, 127).m_rowList : view.getPainter(pane, 127).m_colList;
		int last = vertical ? getSheet().getLastRow() : getSheet().getLastCol();
		range[0] = list.Z();
		range[1] = list.B() - list.Z() + 1;
		range[2] = dk.isFrozenPanes() ? (vertical ? dk.getFrozenRow() : dk.getFrozenCol()) : 0;
		range[3] = Math.min(Math.max(last, list.B()) + 1 + range[1], (vertical ? GK.MAX_ROW : GK.MAX_COL) + 1);
		short show = vertical ? dk.getShowVScrollbar() : dk.getShowHScrollbar();
		return show == 1 || show == 2 && (range[0] > range[2] || last > list.B());
	}
	//......................................................................
	/**
	 * Create the in-cell editor area if in-cell editing is allowed.
	 */
	void createEditorArea(int fgColorIndex) {
		if (getSheetViewInfo().checkAllowInCellEditing() && getCellEditor().D() == null) {
			try {
				D_2 pui = cellEditor.I(view.M_3 == null ? null : view.M_3.Z(), fgColorIndex);
				pui.setScale(getSheetViewInfo().getScale());
				pui.setSizer(this);
				view.add(pui.getNativeComponent(), true, 3);
				pui.setAutoSize(true);
			} catch (Throwable tr) {
				/* Failures to create the in-cell editor are ignored. */
			}
		}
	}
	//......................................................................
	/**
	 * Position the in-cell editor over the edited cell.
	 */
	void layoutEditor() {
		if (cellEditor != null) {
			D_2 pui = cellEditor.D();
			if (pui != null) {
				pui.setScale(getSheetViewInfo().getScale());
				pui.setSizer(this);
				KK ref = cellEditor.E().selection.getActiveCellConst();
				int r1 = ref.getRow();
				int r2 = r1;
				int c1 = ref.getCol();
				int c2 = c1;
				EK mergedRange = getSheet().getMergedCell(r1, c1);
				if (mergedRange != null) {
					r1 = mergedRange.getRow1();
					c1 = mergedRange.getCol1();
					r2 = mergedRange.getRow2();
					c2 = mergedRange.getCol2();
				}
				if ((getCurrentSheet().getSheetNumber() == cellEditor.E().sheetNumber
						? view.rangeToPixels(r1, c1, r2, c2, editorBounds) : 0) != 1) {
					/* Move the editor out of sight */
					editorBounds.set(-1000, -1000, 0, 0);
				} else {
					editorBounds.inflate(2, 2);
					/* Make the editor at least as large as it wants to be */
					int height = pui.getPreferredSize().height;
					if (editorBounds.getHeight() < height) {
						editorBounds.bottom = editorBounds.top + height;
					}
					int width = pui.getPreferredSize().width;
					if (editorBounds.getWidth() < width) {
						editorBounds.right = editorBounds.left + width;
					}
					pui.setMinSize(editorBounds.left, editorBounds.top,
							editorBounds.right, editorBounds.bottom);
					/* Limit the editor to the visible cells of the active pane */
					XA partsPainter = view.getPainter(view.getActivePane(), 35);
					int minLeft = partsPainter.m_colList.E + 1;
					int minTop = partsPainter.m_rowList.E + 1;
					int maxRight = partsPainter.m_colList.A + 1;
					int maxBottom = partsPainter.m_rowList.A + 1;
					if (maxRight > partsPainter.m_colList.W)
						maxRight = partsPainter.m_colList.W;
					if (maxBottom > partsPainter.m_rowList.W)
						maxBottom = partsPainter.m_rowList.W;
					pui.setMaxSize(minLeft - 2, minTop - 2, maxRight + 2, maxBottom + 2);
				}
				pui.setBounds(editorRect.x = editorBounds.left, editorRect.y = editorBounds.top,
						editorRect.width = editorBounds.getWidth(),
						editorRect.height = editorBounds.getHeight());
				view.invalidateSelection();
			}
		}
	}

	/** Remove the in-cell editor from the view. */
	void hideEditor() {
		if (cellEditor != null) {
			D_2 pui = cellEditor.D();
			if (pui != null) {
				boolean hasFocus = pui.isFocus();
				view.remove(pui.getNativeComponent(), true);
				cellEditor.F();
				if (hasFocus) {
					view.requestFocus();
				}
			}
		}
	}

	/**
	 * Store the edited text into the active cell.
	 *
	 * @return false if the edit has to continue
	 */
	private boolean commitEdit(boolean acceptInputField, boolean abort) {
		ZI.E_2 comp = getCellEditor().I();
		try {
			int row = view.getActiveRow();
			int col = view.getActiveCol();
			if (comp == null && activeEditor == cellEditor) {
				comp = cellEditor.B() && cellEditor.I != null ? cellEditor.I : cellEditor.D();
			}
			if (!acceptInputField) {
				String entryText = view.getActiveCellRange().getEntry();
				if (getCurrentSheet().isArrayFormula(row, col)) {
					entryText = entryText.substring(1, entryText.length() - 1);
				}
				cellEditor.I(entryText);
			}
			activeEditor.J();
			/* Formulas may only be entered if the sheet allows them */
			if (activeEditor.C() && !getSheetViewInfo().isAllowFormulas()) {
				beep();
				cellEditor.Z = false;
				setCurCellEdit(comp);
				return false;
			}
			boolean arrayFormula = abort && activeEditor.C();
			setCurCellEdit(null);
			CI.R_2 buf = cellEditor.A();
			N.PI bue = null;
			boolean restartEdit = endEditInControllers(buf);
			if (activeEditor == null)
				return false;
			if (restartEdit) {
				setCurCellEdit(comp);
				return false;
			}
			SheetAction action = getAction();
			if (buf.getLength() != 0) {
				PI rt = null;
				if (cellEditor.D() != null)
					rt = cellEditor.S();
				if (arrayFormula) {
					if (wantsUndoableEdit())
						bue = TK.getRegionEdit(view, 1073741915);
					P.T_2 bf = null;
					if (rt != null && rt.getNumFonts() > 0)
						bf = getBookUI().newFont(rt.getFont(0));
					GK selRange = view.getSelection().getAreaConst(0);
					action.enterArrayFormula(view, selRange.getRow1(), selRange.getCol1(),
							selRange.getRow2(), selRange.getCol2(), buf);
					if (bf != null) {
						DC cell = getCurrentSheet().getCell(row, col);
						if (cell != null && !cell.m_format.m_font.equals(bf)) {
							cell.setFont(bf);
						}
					}
				} else {
					PI fd = null;
					if (rt != null && rt.getNumFonts() > 0) {
						fd = new PI();
						fd.copy(rt);
					}
					if ((view.getActiveCellRange().setEntry(buf, fd) & 0x10) != 0) {
						getCurrentSheet().getCell(row, col).setTextRuns(null);
					}
				}
			} else {
				/* Empty text clears the cell */
				if (wantsUndoableEdit())
					bue = TK.getRegionEdit(view, 1073741915);
				action.clearRange(row, col, row, col, false, (short) 11, (short) 6, false);
			}
			if (bue != null) {
				fireUndoableEdit(bue);
				bue = null;
			}
			if (bue != null)
				bue.die();
		} catch (app.core.ResourceException e) {
			beep();
			setCurCellEdit(comp);
			return false;
		}
		return true;
	}
	//......................................................................
	void focusEditor() {
		if (view.isActive() && view.isFocus() && isEditing()) {
			editingControl.requestFocus();
		}
	}

	//..................................................Non public methods...
	UI getBookUI() {
		return view.getBook();
	}
	DH getCurrentSheet() {
		return view.getSheet();
	}
	XA getPainter(int pane, int bits) {
		return view.getPainter(pane, bits);
	}
	XA getActivePainter(int bits) {
		return getPainter(view.getActivePane(), bits);
	}
	XA getDefaultPainter() {
		return getActivePainter(0);
	}
	/**
	 * Grow the in-cell editor over neighbouring cells until it covers the
	 * requested bounds.
	 */
	public boolean sizeTextArea(P.RZ bounds) {
		view.getLock();
		if (bounds.equals(editorRect)) {
			view.releaseLock();
			return false;
		}
		view.invalidateSelection();
		if (cellEditor == null) {
			view.releaseLock();
			return false;
		}
		if (cellEditor.D() == null) {
			view.releaseLock();
			return false;
		}
		KK ref = cellEditor.E().selection.getActiveCellConst();
		int r1 = ref.getRow();
		int r2 = ref.getRow();
		int c1 = ref.getCol();
		int c2 = ref.getCol();
		EK mergedRange = getSheet().getMergedCell(r1, c1);
		if (mergedRange != null) {
			r1 = mergedRange.getRow1();
			c1 = mergedRange.getCol1();
			r2 = mergedRange.getRow2();
			c2 = mergedRange.getCol2();
		}
		boolean isBigger = true;
		int max = getSheetViewInfo().getMaxCol();
		int maxRows = getSheetViewInfo().getMaxRow();
		while (isBigger && (getCurrentSheet().getSheetNumber() == cellEditor.E().sheetNumber
				? view.rangeToPixels(r1, c1, r2, c2, editorBounds) : 0) == 1) {
			editorBounds.inflate(2, 2);
			if (editorBounds.getHeight() < bounds.height) {
				editorBounds.bottom = editorBounds.top + bounds.height;
			}
			isBigger = false;
			if (bounds.x < editorBounds.left && c1 > 0) {
				isBigger = true;
				c1--;
			}
			if (bounds.y < editorBounds.top && r1 > 0) {
				isBigger = true;
				r1--;
			}
			if (bounds.x + bounds.width > editorBounds.right && c2 < max) {
				isBigger = true;
				c2++;
			}
			if (bounds.y + bounds.height > editorBounds.bottom && r2 < maxRows) {
				isBigger = true;
				r2++;
			}
		}
		bounds.x = editorBounds.left;
		bounds.y = editorBounds.top;
		bounds.width = editorBounds.right - editorBounds.left;
		bounds.height = editorBounds.bottom - editorBounds.top;
		if (bounds.right() > getDefaultPainter().N.right)
			bounds.width = getDefaultPainter().N.right - bounds.x;
		editorRect.setBounds(bounds);
		view.releaseLock();
		return true;
	}
	//......................................................................
	public void update(ZI.E_2 e, int event, int lastC, int first) {
		if (!view.m_bInEatSelectionChanged && view.getEditInfo() != null) {
			D_2 a = view.getEditInfo().getMFTextArea();
			if (a != null && a.isFontChanged())
				view.Z();
		}
	}
	//......................................................................

	//
	// Tab handling methods
	//

	/** Rename a sheet after a double-click on its tab. */
	protected void onDblClickTab(int hitTab) {
		if (!getBookUI().isProhibited(Integer.MIN_VALUE)) {
			while (true) {
				CI.R_2 sb = new CI.R_2();
				view.getTabModel().getTabText(hitTab, sb);
				GG res = GG.getResources(view.getGroup(), view.getAdapter().getUILocale());
				String u = view.getAdapter().editText(res.getString(1073741895),
						sb.toString(), 1, 40, -1, -1);
				if (u == null)
					return;
				try {
					TK bue = wantsUndoableEdit() ? TK.getNonCellEdit(view, 1073741899, true) : null;
					view.setTabText(hitTab, u);
					fireUndoableEdit(bue);
					return;
				} catch (app.core.ResourceException ex) {
					/* Show the error and ask again */
					view.showError(ex);
				}
			}
		}
		view.showError(new J_2(J_2.eBookIsProtected));
	}
	protected int getTabAt(int x, int y) {
		return view.getTabModel().getTabAt(x, y);
	}
	protected int getTabCount() {
		return getBook().getSheetCount();
	}
	/** Show the sheet of a clicked tab. */
	protected void onClickTab(int tab) {
		view.setSheet(getBookUI().getSheet(tab));
	}
	/** Run a tab action as one undoable edit, unless the book is protected. */
	private void runTabAction(int kind, TabAction r) {
		if (getBookUI().isProhibited(Integer.MIN_VALUE)) {
			view.showError(new J_2(J_2.eBookIsProtected));
		} else
			try {
				TK bue = wantsUndoableEdit() ? TK.getGlobalEdit(view, kind) : null;
				r.run();
				fireUndoableEdit(bue);
			} catch (Throwable tr) {
				view.showError(tr);
			}
	}
	protected void onMoveTabs(final int insertAt) {
		runTabAction(1073741896, new TabAction() {
			public void run() throws app.core.ResourceException {
				getBook().moveSheet(insertAt, getSSView().getBookViewInfo().getAPI());
			}
		});
	}
	protected void onCopyTabs(final int insertAt) {
		runTabAction(1073741897, new TabAction() {
			public void run() throws app.core.ResourceException {
				getBook().copySheet(insertAt, getSSView().getBookViewInfo().getAPI());
			}
		});
	}
	/** Append a new sheet and show it. */
	protected void onNewTab() {
		runTabAction(1073741898, new TabAction() {
			public void run() throws app.core.ResourceException {
				getBook().setNumSheets(getBook().getSheetCount() + 1);
				getSSView().setSheet(getBook().getSheet(getBook().getSheetCount() - 1));
				getSSView().ensureVisibleTab(getBook().getSheetCount());
			}
		});
	}
	protected String I() {
		return GG.getResources(getSSView().getGroup()).getString(1073741898);
	}
	//......................................................................
	protected L_2.EContext Z() {
		return QK.eContextSheetTabs;
	}

	public void endEditTextbox(boolean commit) {
		textboxEditor.endEdit(commit);
	}
	public D_2 getEditTextboxArea() {
		return textboxEditor.getMFTextArea();
	}
	public boolean isEditTextbox(app.shape.TextFrame eou) {
		return textboxEditor.isEditing(eou);
	}
	public boolean isEditTextbox(ZI.B_2 obj) {
		return textboxEditor.isEditing(obj);
	}
	public void setEditTextboxBounds(P.QZ bounds) {
		textboxEditor.setEditorBounds(bounds);
	}
	public void startEditTextbox(app.shape.TextFrame eou, P.QZ b) {
		textboxEditor.startEdit(eou, b);
	}

	SelectionState newSelectionState() {
		return new SelectionState();
	}

	private interface TabAction {
		void run() throws app.core.ResourceException;
	}

	/** Selection and sheet state saved when an edit starts. */
	class SelectionState {
		/** True while the saved state is being restored. */
		private boolean restoring;
		private RG selection;
		private boolean[] sheetsSelected;
		private int sheetNumber;

		public String toString() {
			return super.toString();
		}

		private SelectionState() {
			selection = new RG(SD.this.getSheetViewInfo());
		}
	}
}

package com.selnotia;

import CI.CS;
import app.core.LocalizedResources;
import app.core.LockableGroup;

import N.BI_2;
import N.F_2;
import N.Z_2;

import P.QZ;
import P.RZ;
import P.WZ;
import P.XI;
import P.YZ;

import S.DB;
import S.I_2;
import S.XC;

import ZI.S_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;

import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The BaseComponent class implements the required methods defined in JDK
 * related interfaces to finish the abstraction of platform independence.
 */
public abstract class BaseComponent extends S.WI.Adapter implements I_2, XI, Runnable {
	public static final long serialVersionUID = 1L;

	public static boolean s_bChildIsAlwaysActive;

	public static Color scWindow;
	public static Color scWindowText;
	public static Color scTextHighlight;
	public static Color scTextHighlightText;
	public static Color scControl;
	public static Color scControlText;
	public static Color scText;
	public static Color scTextText;
	public static Color scControlHighlight;
	public static Color scControlLtHighlight;
	public static Color scControlShadow;
	public static Color scControlDkShadow;
	public static Color scControlBorder;
	public static Color scActiveCaption;

	public static boolean s_bInvertedColorScheme;

	private static JI jdkAdapter;

	public static K_2 s_clipboardAdapter = new K_2();

	private transient boolean childActive, altDown, shiftDown, controlDown,
			listening, repaintRequested, popupTrigger, focused, active,
			mouseDown, layoutPending, allowChangeSelection = true;

	private transient int mouseX, mouseY, pressX, pressY, mouseButton, screenX,
			screenY;

	private transient Point screenOrigin = null;

	private transient long pressTime, dragTime;

	private transient short lastCursor = -1, requestedCursor = -1;

	private transient Container container;

	private transient InputEvent pendingEvent;

	private transient Color[] colorCache;

    private transient boolean destroyed=false;

	private transient Cursor[] cursors;

	private transient RepaintManager repaintManager;

	private transient ZI.B_2 mouseComponent;

	private transient P.UI currentPalette;

	private transient LayoutRunnable layoutRunnable;

	private transient SI adapter;

	private transient CI.L_2 shapeCache; //RI

	private transient CI.L_2 colorMap; //E_2
	private transient TI shapeKey = new TI();

	private transient E_2 colorKey = new E_2();

	private transient OI borderHelper = new OI(this);

	private transient J_2 boundsHelper = new J_2(this);

	static {
		QI.setRepaintManager();

		String fileSep = System.getProperty("file.separator");
		String pathSep = System.getProperty("path.separator");
		String lineSep = System.getProperty("line.separator");

		// Forward slash, colon and newline separators choose fixed colors and keep child windows
		// always active; elsewhere the platform's system colors are used.
		if (fileSep != null && pathSep != null && lineSep != null
				&& lineSep.equals("\n") && pathSep.equals(":") && fileSep.equals("/")) {

			// probably UNIX
			s_bChildIsAlwaysActive = true;

			scWindow = Color.white;
			scWindowText = Color.black;
			scTextHighlight = new Color(49, 106, 197);
			scTextHighlightText = Color.white;
			scControl = Color.lightGray;
			scControlText = Color.black;
			scText = Color.white;
			scTextText = Color.black;
			scControlHighlight = Color.white;
			scControlLtHighlight = new Color(224, 224, 224);
			scControlShadow = Color.gray;
			scControlDkShadow = Color.black;
			scControlBorder = Color.black;
			scActiveCaption = scTextHighlight;
		} else {
			scWindow = SystemColor.window;
			scWindowText = SystemColor.windowText;
			scTextHighlight = SystemColor.textHighlight;
			scTextHighlightText = SystemColor.textHighlightText;
			scControl = SystemColor.control;
			scControlText = SystemColor.controlText;
			scText = SystemColor.text;
			scTextText = SystemColor.textText;
			scControlHighlight = SystemColor.controlHighlight;
			scControlLtHighlight = SystemColor.controlLtHighlight;
			scControlShadow = SystemColor.controlShadow;
			scControlDkShadow = SystemColor.controlDkShadow;

			javax.swing.border.Border border = UIManager
					.getBorder("TextField.border");
			// The text field's line color is used as the border color only when the look and feel
			// gives a LineBorder.
			if (border instanceof javax.swing.border.LineBorder) {
				scControlBorder = ((javax.swing.border.LineBorder) border)
						.getLineColor();
			} else {
				scControlBorder = SystemColor.windowBorder;
			}

			scActiveCaption = SystemColor.activeCaption;
		}

		s_bInvertedColorScheme = M_2.needsFiltered(scWindow);

		jdkAdapter = new JI();
	}

	public BaseComponent() {
		adapter = new SI();
		adapter.setAdapter(this);
	}

	/**
     * Add another view component
     * 
     * @param c
     * @param bListener
     * @param offset
     */
	public void add(Object c, boolean bListener, int offset) {
		addListeners(c instanceof Component ? (Component) c
				: ((BaseComponent) ((N.TI) c).getAdapter()).container,
				bListener, offset);
	}

	/**
     * Install listeners on the view component
     * 
     * @param c - the view component
     */
	public void addListeners(Object c) {
		if (c instanceof Component)
			addListeners((Component) c);
	}

	/**
	 * Install listeners on the view component
	 * 
	 * @param comp
	 *            the view component
	 */
	public void addListeners(Component comp) {
		adapter.addListeners(comp);
	}

	/**
	 * Adjustment value has changed.
	 */
	public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
		try {
			if (acquireLock() && B != null) {
				B.scroll(evt.getAdjustable().getOrientation() == java.awt.Adjustable.VERTICAL, evt.getValue());
			}
		} finally {
			releaseLock();
		}
	}

	/** Enables the child active flag. **/
	public void childIsActive() {
		try {
			// lock needed for correct lock/unlock pairs (in case of error)
			if (!acquireLock()) {
				return;
			}

			childActive = true;
			checkActive();
		} catch (java.lang.Exception e) {
		} finally {
			releaseLock();
		}
	}

	/**
	 * Creates a print preview job; not supported here.
     * 
     * @param he print options.
     * @return null.
	 */
	public BI_2 createPreviewJob(N.ZI_2 he) {
		return null;
	}

	/**
	 * Creates a print job.
     * 
     * @param options print options object.
     * @param job print job data.
     * @return the print job.
	 */
	public BI_2 createPrintJob(N.ZI_2 options, Object job) {
		return jdkAdapter.createPrintJob(options, container, this, getGroup(),
				job);
	}

	/**
	 * create text layout object
     * 
     * @return P.WZ 
	 */
	public WZ createTextLayout() {
		return new VI(this);
	}

	/**
	 * create transform object
     * 
     * @return P.YZ
	 */
	public YZ createTransform() {
		return new WI();
	}

	/**
	 * Releases the resources held by this component.
	 **/
	public void destroy() {
		LockableGroup group = getGroup();
		if (group != null) {
			CS tp = group.getThreadPool();
			if (tp != null) {
				tp.killThreads();
			}
		}

		super.destroy();

		if (currentPalette != null) {
			currentPalette.removePaletteListener(this);
			currentPalette = null;
			colorCache = null;
		}

        jdkAdapter.destroy();
		if( shapeCache != null )
			shapeCache.destroy();

		if( colorMap != null )
			colorMap.destroy();

		borderHelper.destroy();
		boundsHelper.destroy();
	}

	/**
	 * Layout the view.
	 **/
	public void doLayout() {
		// Set before queuing; the flag is also used by applyPendingLayout() on the next
		// acquireLock(), even when there is no thread pool.
		layoutPending = true;

		if (layoutRunnable == null) {
			layoutRunnable = new LayoutRunnable();
		}

		LockableGroup group = getGroup();
		if (group != null) {
			CS tp = group.getThreadPool();
			if (tp != null) {
				boolean doit = false;
				// The queued flag is tested and set under the runnable's monitor, so many
				// doLayout() calls queue only one task; run() clears it before taking the lock, so
				// a call made during the layout queues again.
				synchronized (layoutRunnable) {
					if (!layoutRunnable.queued) {
						doit = layoutRunnable.queued = true;
					}
				}

				if (doit) {
					tp.invokeLater(layoutRunnable);
				}
			}
		}
	}

	class LayoutRunnable implements Runnable {
		transient boolean queued;

		public void run() {
			LockableGroup group = null;

			// Same group recheck as acquireLock(): if the group changes while waiting for its
			// lock, that lock is released and the loop retries with the new group.
			while (true) {
				synchronized (this) {
					queued = false;
				}
				group = getGroup();
				if (group == null)
					return;

				group.getLock();
				if (group != getGroup()) {
					group.releaseLock();
					continue;
				} else
					break;
			}

			updateGUILater();

			group.releaseLock();
		}
	}

	/**
	 * Handle modal dialogs.
	 * 
	 * @param d
	 *            the modal dialog
	 */
	public void doModal(Dialog d) {
		boolean saveChildren = childActive;
		// Marks a child active while the dialog is up; the saved value is restored afterwards.
		childActive = true;

		resetMouse();

		// Unwind any "lock" references we might have. Otherwise, no one else
		// can call refresh() while the modal dialog is up.
		LockableGroup group = getGroup();
		// All lock levels on the group are released while the modal dialog runs and taken back
		// afterwards, so other threads can lock the group meanwhile.
		int unwind = group.unwindLock();

		// show the dialog
		d.setVisible(true);

		// Wind up the "lock" references again.
		rewindLock(unwind);

		// Done. Restore the old child active status.
		childActive = saveChildren;
		checkActive();
	}

	/**
	 * handle focusGained events
	 * 
	 * @param evt
	 *            FocusEvent - FocusEvent notification.
	 **/
	public void focusGained(java.awt.event.FocusEvent evt) {
		synchronized (container.getTreeLock()) {
			try {
				if (acquireLock()) {
					Component focus = evt.getComponent();

					if (focus == container) {
						focused = true;
						childActive = false;
					} else {
						childActive = true;
					}

					checkActive();

					if (B != null) {
						// If the handler refuses the focus, toggling focusable off and on makes
						// the component drop it.
						if (!B.focusGained(getUIComponent(focus))) {
							JI.getJDKAdapter().setFocusable(focus, false);
							JI.getJDKAdapter().setFocusable(focus, true);
						}
					}
				}
			} finally {
				releaseLock();
			}
		}
	}

	/**
	 * handle focusLost events
	 * 
	 * @param evt
	 *            FocusEvent - FocusEvent notification.
	 **/
	public void focusLost(java.awt.event.FocusEvent evt) {
		synchronized (container.getTreeLock()) {
			try {
				if (acquireLock()) {
					Component focus = evt.getComponent();
					if (focus == container) {
						focused = false;
					}

					checkActive();

					if (B != null) {
						B.focusLost(getUIComponent(focus));
					}
				}
			} finally {
				releaseLock();
			}
		}
	}

	/**
	 * Return a Color pointer given an encoded RGB value (and alpha value).
	 * 
     * @param rgb
     * @return
	 */
	public Color getAlphaColor(int rgb) {
		// The top byte is the alpha; for example 0x80FF0000 gives alpha 128, red 255, green 0,
		// blue 0.
		return getAlphaColor((rgb >>> 24), (rgb >>> 16) & 0xFF,
				(rgb >>> 8) & 0xFF, rgb & 0xFF);
	}

	/**
	 * Return a Color pointer given an encoded RGB (alpha, red, green, blue)
	 * value.
	 * 
     * @param alpha
     * @param red
     * @param green
     * @param blue
     * @return
	 */
	public Color getAlphaColor(int alpha, int red, int green, int blue) {
		// One reusable key object is filled for the lookup; a new E_2 gets its own key copy before
		// it is stored, so the shared key is never kept in the map.
		colorKey.makeKey(red, green, blue, alpha);
		CI.L_2 map = getColorMap();
		E_2 color = (E_2) map.get(colorKey);
		if (color == null) {
			color = new E_2(red, green, blue, alpha);
			color.makeKey(colorKey);
			map.add(color);
		}

		return color;
	}

	/**
	 * Returns the basic locale information.
	 * 
	 * @return locale information.
	 */
	public CI.E_2 getBasicLocaleInfo() {
		return getGroup().getBasicLocaleInfo();
	}

	/**
	 * Copies the bounds of the container into the given rectangle.
	 * 
     * @param bounds rectangle object
	 */
	public void getBounds(RZ bounds) {
		Rectangle r = container.getBounds();
		bounds.setBounds(r.x, r.y, r.width, r.height);
	}

	/**
	 * Return a Color pointer given an index value.
	 * 
     * @param iColor index value
     * @return color.
	 */
	public Color getColor(int iColor) {
		int rgb = 0;

		// Indices inside the palette range are cached lazily from the current palette. Other
		// values carry the RGB in the low 24 bits and an alpha or flag in the top byte.
		if (iColor >= 0 && iColor < colorCache.length) {
			Color color = colorCache[iColor];
			if (color != null)
				return color;

			rgb = currentPalette.getRGB(iColor);
			return colorCache[iColor] = new Color(P.UI.getRValue(rgb),
					P.UI.getGValue(rgb), P.UI.getBValue(rgb));
		}

		rgb = iColor & 0xffffff;
		int index = iColor >>> 24;
		// A top byte of 1 over a small RGB value becomes alpha 0; for example 0x01000005 gives
		// getAlphaColor(0, 0, 0, 5).
		if (index == 0x1 && rgb >= 0 && rgb < colorCache.length) {
			--index;
		}

		return getAlphaColor(index, P.UI.getRValue(rgb), P.UI
				.getGValue(rgb), P.UI.getBValue(rgb));
	}

	/**
	 * Return the container.
	 * 
     * @return container
	 */
	public Container getContainer() {
		return container;
	}

	/**
	 * Return whether or not the container is displayable.
	 * 
     * @return boolean.
	 */
	public boolean isDisplayable() {
		return container.isDisplayable();
	}

	/**
	 * get the DC. This is a special method.
	 * 
     * @return - the descriptor.
	 */
	public P.L_2 getDC() {
		return getDC(container, container.getGraphics(), this, true);
	}

	/**
	 * get the DC. This is a special method.
     * 
     * @param g
     * @return 
	 */
	public P.L_2 getDC(Graphics g) {
		return getDC(container, g, this, false);
	}

	/**
	 * Get the DC.
     * 
     * @param c
     * @param g
     * @param client
     * @param useCache
     * @return 
	 */
	public P.L_2 getDC(Container c, Graphics g, Z_2 client,
			boolean useCache) {
		return jdkAdapter.getDC(c, g, client, useCache,
				getGroup());
	}

	public static JI getJDKAdapter() {
		return jdkAdapter;
	}

	/**
	 * Returns the mouse button of the last mouse event.
	 * 
     * @return int.
	 */
	public int getMouseButton() {
		return mouseButton;
	}

	/**
	 * getMouseComponent
     * 
     * @return B_2
	 */
	public ZI.B_2 getMouseComponent() {
		return mouseComponent;
	}

	/**
	 * Returns the mouseX value (location).
	 * 
     * @return int.
	 */
	public int getMouseX() {
		return mouseX;
	}

	/**
	 * Returns the mouseY value (location).
	 * 
     * @return int.
	 */
	public int getMouseY() {
		return mouseY;
	}

	/**
	 * Get the palette for this object.
	 * 
	 * @return a pointer to a color palette.
	 */
	public P.UI getPalette() {
		return getView().getPalette();
	}

	public S_2 getPanel() {
		return (S_2) container;
	}

	/**
	 * Return the preferred size of this component.
	 * 
     * @return Dimension.
	 */
	public java.awt.Dimension getPreferredSize() {
		return container.getPreferredSize();
	}

	private boolean invertedColorScheme() {
		return s_bInvertedColorScheme;
	}

	/**
	 * Returns the screen x position of the mouse.
	 * 
     * @return int.
	 */
	public int getScreenMouseX() {
		return screenX;
	}

	/**
	 * Returns the screen y position of the mouse.
	 * 
     * @return int
	 */
	public int getScreenMouseY() {
		return screenY;
	}

	/**
	 * Update the internal state of this object.
	 * 
     * @param evt
     * @return modified? 
	 */
	public boolean getStatus(InputEvent evt) {
		boolean result = false;
		popupTrigger = false;

		try {
			if (acquireLock()) {
				if (B != null) {
					B.setDragSource(null);

					altDown = evt.isAltDown();
					controlDown = evt.isControlDown();
					shiftDown = evt.isShiftDown();

					boolean wasDown = mouseDown;
					mouseComponent = getUIComponent((Component) evt.getSource());

					int modifier = evt.getModifiers();
					boolean d = false;
					int clickCount = 0;

					if (evt instanceof MouseEvent) {
						if ((modifier & InputEvent.BUTTON1_MASK) != 0) {
							mouseButton = 1;
						} else if ((modifier & InputEvent.BUTTON2_MASK) != 0) {
							mouseButton = 2;
						} else {
                            // With no button bit set the button is 0, and the default branch below
                            // then ends a stale mouse-down.
                            mouseButton = (byte) (((modifier & InputEvent.BUTTON3_MASK) != 0) ? 3 : 0);
						}

						switch (evt.getID()) {
						case MouseEvent.MOUSE_PRESSED:
						case MouseEvent.MOUSE_DRAGGED:
							if (mouseDown)
								d = true;
							mouseDown = true;
							break;

						case MouseEvent.MOUSE_RELEASED:
							mouseDown = false;
							allowChangeSelection = true;
							break;

						case MouseEvent.MOUSE_ENTERED:
						case MouseEvent.MOUSE_EXITED:
							// special case - may not have mouse down
							break;

						default:
							if (mouseDown && mouseButton == 0) {
								mouseDown = false;
							}
							break;
						}

						MouseEvent me = (MouseEvent) evt;
						if (mouseDown) {
							if (me.isPopupTrigger()) {
								popupTrigger = true;
							}
						} else {
							pendingEvent = null;
						}

						mouseX = me.getX();
						mouseY = me.getY();

						Component c = (Component) evt.getSource();
						// Walks up from the source to the container, adding each child's offset,
						// so mouseX/mouseY end in container coordinates. A source outside the
						// container's tree reaches null and returns early, leaving the mouse state
						// updated but with no handler called.
						while (true) {
							if (c == container || c == null) {
								if (c == null) {
									return result;
								}

								// The screen origin is refreshed only while showing; otherwise the
								// last known origin is reused.
								if (container.isShowing())
									screenOrigin = container.getLocationOnScreen();

								screenX = mouseX + screenOrigin.x;
								screenY = mouseY + screenOrigin.y;

								clickCount = me.getClickCount();
								break;
							}

							Rectangle r = ((Component) c).getBounds();
							mouseX += r.x;
							mouseY += r.y;
							c = ((Component) c).getParent();
						}
					}

					// A release, or any non-press event with no button, clears mouseDown and the
					// drag timer before the mouser sees the state.
					if (!mouseDown) {
						resetMouse();
					}

					// mouse move/drag will have clicks == 0
					updateMouseState(wasDown);
					updateCursor();

					switch (evt.getID()) {
					case MouseEvent.MOUSE_PRESSED:
						// A repeated press while already down (d) does not restart the press time,
						// position or mouse-down handling.
						if (d)
							break;
						pressTime = evt.getWhen();
						pressX = mouseX;
						pressY = mouseY;

						// A double click is handed to the mouser and then ends the press at once,
						// so no mouseDown and no drag follow it.
						if (clickCount == 2 && mouser().wantDblClk()) {
							if (mouser().dblClk()) {
								result = B.mouseDblClk(mouseComponent, mouseX,
										mouseY);
							} else {
								B.mouseDblClk(mouseComponent, mouseX, mouseY);
							}

							mouseDown = false;
							break;
						}

						dragTime = System.currentTimeMillis();

						if (mouser().down()) {
							result = B.mouseDown(mouseComponent, mouseX, mouseY);
						} else {
							B.mouseDown(mouseComponent, mouseX, mouseY);
						}

						// keep the view updating while the button is held
						getGroup().getThreadPool().invokeLater(new Runnable() {
							public void run() {
								try {
									while (mouseDown) {
										Thread.sleep(100);
										updateGUILater();
									}
								} catch (java.lang.Throwable t) {
								}
							}
						});
						break;

					case MouseEvent.MOUSE_RELEASED:
						if (wasDown) {
							getView().invalidateCheckScroll();
							if (mouser().up()) {
								result = B.mouseUp(mouseComponent, mouseX, mouseY);
							} else {
								B.mouseUp(mouseComponent, mouseX, mouseY);
							}
						}
						break;

					case MouseEvent.MOUSE_MOVED:
					case MouseEvent.MOUSE_DRAGGED:
						// Uses a non-short-circuit AND, so autoScroll() and mouseMove() both
						// always run.
						result = autoScroll() & B.mouseMove(mouseComponent,
								mouseX, mouseY);
						break;

					case MouseEvent.MOUSE_ENTERED:
						result = B.mouseEntered(mouseComponent, mouseX, mouseY);
						break;

					case MouseEvent.MOUSE_EXITED:
						result = B.mouseExited(mouseComponent, mouseX, mouseY);
						break;

					default:
						break;
					}

					updateMouseState(mouseDown);
					updateCursor();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseLock();
		}

		return result;
	}

	/**
	 * getClipboardAdapter
     * 
     * @return F_2
	 */
	public F_2 getClipboardAdapter() {
		return s_clipboardAdapter;
	}

	/**
	 * get tool tip text for mouse position.
     * 
     * @param evt
     * @return 
	 */
	public String getToolTipText(java.awt.event.MouseEvent evt) {
		getStatus(evt);
		try {
			if (!acquireLock()) {
				return null;
			}

			return getToolTipText();
		} finally {
			releaseLock();
		}
	}

	/**
	 * getUIComponent
     * 
     * @param c
     * @return B_2
	 */
	public ZI.B_2 getUIComponent(Component c) {
		// The given component must have a ZI.B_2 ancestor or itself be one; otherwise this walks
		// to null and throws.
		while (!(c instanceof ZI.B_2)) {
			c = c.getParent();
		}

		return (ZI.B_2) c;
	}

	/**
	 * Get UI Locale
     * 
     * @return int
	 */
	public int getUILocale() {
		return getGroup().getUILocale();
	}

	private CI.L_2 getShapeCache() {
		if (shapeCache == null) {
			shapeCache = new CI.L_2(getGroup());
		}

		return shapeCache;
	}

	private CI.L_2 getColorMap() {
		if (colorMap == null) {
			colorMap = new CI.L_2(getGroup());
		}

		return colorMap;
	}

	OI getBorderHelper() {
		return borderHelper;
	}

	J_2 getBoundsHelper() {
		return boundsHelper;
	}

	/**
	 * Initializes the colors (for RGB values above 8).
	 */
	public void initColors() {
		P.UI palette = getPalette();

		if (palette == currentPalette) {
			return;
		}

		if (currentPalette != null) {
			currentPalette.removePaletteListener(this);
			currentPalette = null;
		}

		if (colorCache != null) {
			// Only slots 8 to 63 follow the palette; the fixed colors set below in slots 4 to 7
			// and 64 and up stay cached.
			for (int i = 8; i <= 63; ++i) {
				colorCache[i] = null;
			}
		}

		if (palette == null) {
			return;
		}

		currentPalette = palette;

		// The system colors are written into the palette only the first time the cache is made; a
		// later palette gets just the listener and the reset slots.
		if (colorCache == null) {
			colorCache = new Color[P.UI.getNumColors()];

			currentPalette.setRGB(1, toRgb(scWindow));
			currentPalette.setRGB(0, toRgb(scWindowText));
			currentPalette.setRGB(2, toRgb(scControl));
			currentPalette.setRGB(3, toRgb(scControlText));

			currentPalette
					.setRGB(67, toRgb(scControlLtHighlight));

			colorCache[4] = Color.black;
			currentPalette.setRGB(4, toRgb(Color.black));

			colorCache[5] = Color.white;
			currentPalette.setRGB(5, toRgb(Color.white));

			colorCache[6] = Color.red;
			currentPalette.setRGB(6, toRgb(Color.red));

			colorCache[7] = Color.green;
			currentPalette.setRGB(7, toRgb(Color.green));

			colorCache[64] = Color.blue;
			currentPalette.setRGB(64, toRgb(Color.blue));

			colorCache[65] = Color.gray;
			currentPalette.setRGB(65, toRgb(Color.gray));

			colorCache[66] = Color.lightGray;
			currentPalette.setRGB(66, toRgb(Color.lightGray));

			colorCache[68] = Color.yellow;
			currentPalette.setRGB(68, toRgb(Color.yellow));

			colorCache[69] = Color.cyan;
			currentPalette.setRGB(69, toRgb(Color.cyan));

			colorCache[70] = Color.magenta;
			currentPalette.setRGB(70, toRgb(Color.magenta));

			currentPalette.setRGB(71, toRgb(scControlDkShadow));
			currentPalette.setRGB(72, toRgb(scControlShadow));
			currentPalette.setRGB(73, toRgb(scControlHighlight));
			currentPalette.setRGB(74,
					toRgb(scTextHighlight));

			currentPalette.setRGB(78,
					toRgb(scTextHighlightText));

			currentPalette.setRGB(80,
					invertedColorScheme() ? blendColor(scTextHighlight,
							scTextHighlightText, .35f) : toRgb(scTextHighlight));

			// Reads slot 80 through getColor(), so slot 80 must be set before; slot 84 must also
			// come before slot 85.
			currentPalette.setRGB(76, blendColor(
					getColor(80), scWindow, .35f));

			currentPalette.setRGB(79, blendColor(
					scControl, scWindow, .15f));

			if (invertedColorScheme()) {
				currentPalette.setRGB(77, blendColor(
						getColor(80), scWindow, .35f));

				currentPalette.setRGB(81,
						blendColor(getColor(80),
								scWindow, .20f));

				currentPalette.setRGB(82,
						blendColor(getColor(80),
								scWindow, .65f));
			}

			currentPalette.setRGB(83,
					toRgb(scControlBorder));

			currentPalette.setRGB(84, blendColor(scActiveCaption, scWindow,
					.15f));

			currentPalette.setRGB(85, blendColor(
					getColor(84), scControl, .5f));
		}

		currentPalette.addPaletteListener(this);
	}

	/**
	 * Returns the active flag.
	 * 
     * @return boolean.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Returns the altDown flag.
	 * 
     * @return boolean.
	 */
	public boolean isAltDown() {
		return altDown;
	}

	/**
	 * Returns if this is child active.
	 * 
     * @return boolean.
	 */
	public boolean isChildActive() {
		return childActive;
	}

	/**
	 * Returns the controlDown flag.
	 * 
     * @return boolean.
	 */
	public boolean isControlDown() {
		return controlDown;
	}

	/**
	 * Returns whether the container has the focus.
	 * 
     * @return boolean.
	 */
	public boolean isFocus() {
		return focused;
	}

	/**
	 * Returns whether to invert on drag.
	 * 
     * @return boolean.
	 */
	public boolean isInvertOnDrag() {
		return true;
	}

	/**
	 * Return whether the mouse was clicked.
	 * 
     * @return boolean.
	 */
	public boolean isMouseClick() {
		// A press counts as a click when the pointer moved at most 4 pixels in each axis and less
		// than 200 ms have passed since the press.
		return Math.abs(mouseX - pressX) <= 4
				&& Math.abs(mouseY - pressY) <= 4
				&& System.currentTimeMillis() - pressTime < 200;
	}

	/**
	 * Returns whether the mouse is down.
	 * 
     * @return boolean.
	 */
	public boolean isMouseDown() {
		return mouseDown;
	}

	/**
	 * Returns if this is popup trigger.
	 * 
     * @return boolean.
	 */
	public boolean isPopupTrigger() {
		// Button 3 is always treated as a popup trigger, besides the platform's own trigger.
		return popupTrigger || mouseButton == 3;
	}

	/**
	 * Returns if scroll lock is on or not.
	 * 
     * @return boolean.
	 */
	public boolean isScrollLock() {
		return false;
	}

	/**
	 * Returns the shiftDown flag.
	 * 
     * @return boolean.
	 */
	public boolean isShiftDown() {
		return shiftDown;
	}

	/**
	 * Returns whether this is visible.
	 * 
     * @return boolean.
	 */
	public boolean isShowing() {
		return container.isShowing();
	}

	/**
	 * begin dragging. Override to implement dragging for this component.
     * 
     * @param dc: N.V_2
	 */
	public void beginDrag(N.V_2 dc) {
	}

	/**
	 * Return the nearest whole number given a numerator and denominator.
     * 
     * @param ulValue 
     * @param divisor 
     * @return the rounded quotient
	 */
	public static int round(int ulValue, int divisor) {
		// Rounds half up for non-negative values; round(7, 2) is 4. A divisor of 0 throws
		// ArithmeticException.
		return (ulValue + (divisor / 2)) / divisor;
	}

	/**
	 * get text height
     * 
     * @param font
     * @return int
	 */
	public int getTextHeight(P.T_2 font) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		FontMetrics metrics = toolkit.getFontMetrics(A_2.I(getGroup())
				.getCachedFont(font.m_name,
						round(font.m_nHeight * toolkit.getScreenResolution(), 1440),
						font.m_bBold, font.m_bItalic).I);

		return metrics.getMaxAscent() + metrics.getMaxDescent();
	}

	/**
	 * Returns the width of the view.
	 * 
     * @return int.
	 */
	public int getWidth() {
		return container.getWidth();
	}

	/**
	 * Returns the height of the view.
	 * 
     * @return int.
	 */
	public int getHeight() {
		return container.getHeight();
	}

	/**
	 * Called by the UI to notify this component that a key was pressed.
	 * 
     * @param evt
	 */
	public void keyPressed(KeyEvent evt) {
		// releaseLock() is called on every path, even when the lock was never taken.
		if (evt.isConsumed() || B == null) {
			releaseLock();
			return;
		}

		if (acquireLock()) {
			getStatus(evt);

			if (B.keyPressed(getUIComponent((Component) evt.getSource()), evt
					.getKeyCode())) {
				evt.consume();
			}

			releaseLock();
		} else {
			releaseLock();
		}
	}

	/**
	 * Called by the UI to notify this component that a key was released.
	 * 
     * @param evt
	 */
	public void keyReleased(KeyEvent evt) {
		if (B == null) {
			releaseLock();
			return;
		}

		if (acquireLock()) {
			getStatus(evt);

			if (B.keyReleased(getUIComponent((Component) evt.getSource()),
					evt.getKeyCode())) {
				evt.consume();
			}

			releaseLock();
		} else {
			releaseLock();
		}
	}

	/**
	 * Called by the UI to notify this component that a key has been typed.
     * 
     * @param evt
	 */
	public void keyTyped(KeyEvent evt) {
		if (B == null) {
			releaseLock();
			return;
		}

		if (acquireLock()) {
			getStatus(evt);

			if (B.keyTyped(getUIComponent((Component) evt.getSource()), evt
					.getKeyChar())) {
				evt.consume();
			}

			releaseLock();
		} else {
			releaseLock();
		}
	}

	/**
	 * modified
     * 
     * @param mod
	 */
	public void modified(P.WI mod) {
		// Only palette changes that touch slots 8 to 63 clear the cache; the range is clipped, for
		// example a change of 2 to 70 clears 8 to 63.
		if (colorCache != null) {
			int start = mod.getStartIndex();
			if (start < 8)
				start = 8;
			else if (start > 63)
				return;
			int end = mod.getEndIndex();
			if (end < 8)
				return;
			else if (end > 63)
				end = 63;

			for (int i = start; i <= end; ++i)
				colorCache[i] = null;

			container.repaint();
		}
	}

	/**
	 * componentResized
     * 
     * @param evt
	 */
	public void componentResized(ComponentEvent evt) {
		C.onResize();
	}

	/**
	 * componentMoved
     * 
     * @param evt
	 */
	public void componentMoved(ComponentEvent evt) {
		C.onMove();
	}

	/**
	 * componentShown
     * 
     * @param evt
	 */
	public void componentShown(ComponentEvent evt) {
		C.onShow();
	}

	/**
	 * component Hidden
     * 
     * @param evt
	 */
	public void componentHidden(ComponentEvent evt) {
		C.onHide();
	}

	/**
	 * Shows a message box.
     * 
     * @param text String: text to display
     * @param caption String: caption text to display
     * @param flagsAndID short: button and icon flags
     * @return int.
	 */
	public int messageBox(java.lang.String text, java.lang.String caption,
			short flagsAndID) {
		getLock();

		isFocus();
		int unwind = getGroup().unwindLock();
		isChildActive();

        byte buttons = -1;

		switch (flagsAndID & 0xff00) {
        case 256  : buttons = 1; break;
        case 512  : buttons = 0; break;
        case 768  : buttons = 3; break;
        case 1024 : buttons = 2; break;
		default:
			break;
		}

		short icon = (short) (flagsAndID & 0x00ff);
		if (buttons == -1) {
            // With no button flag, icon 1 selects button set 1 and any other icon set 3.
            buttons = (byte) ((icon==1)?1:3);
		}

		childIsActive();

		showMessage(text, caption, -1, buttons);

		// The result is always 1; the return value of showMessage() is not used.
		int result=1;		
		rewindLock(unwind);
		releaseLock();

		return result;
	}

	/**
	 * Signals the message with a beep.
     * 
     * @param text String: the text to display
     * @param caption String: The window title
     * @param activate int: debug.
     * @param buttons int: Flags
     * @return int.
	 */
	private int showMessage(String text, String caption, int activate,
			int buttons) {
		java.awt.Toolkit.getDefaultToolkit().beep();

		int result = 0;

		return result;
	}

	/**
	 * mouse Clicked
     * 
     * @param evt
	 */
	public void mouseClicked(java.awt.event.MouseEvent evt) {
		getStatus(evt);
	}

	/**
	 * mouse Dragged
     * 
     * @param evt
	 */
	public void mouseDragged(java.awt.event.MouseEvent evt) {
		getStatus(evt);
	}

	/**
	 * mouse Entered
     * 
     * @param evt
	 */
	public void mouseEntered(java.awt.event.MouseEvent evt) {
		getStatus(evt);
	}

	/**
	 * mouse Exited
     * 
     * @param evt
	 */
	public void mouseExited(java.awt.event.MouseEvent evt) {
		getStatus(evt);
	}

	/**
	 * mouse Moved
     * 
     * @param evt
	 */
	public void mouseMoved(java.awt.event.MouseEvent evt) {
		getStatus(evt);
	}

	/**
	 * mouse Pressed
     * 
     * @param evt
	 */
	public void mousePressed(java.awt.event.MouseEvent evt) {
		getStatus(evt);
	}

	/**
	 * mouse Released
     * 
     * @param evt
	 */
	public void mouseReleased(java.awt.event.MouseEvent evt) {
		getStatus(evt);
	}

	/**
	 * Paint method - calls paint with a pointer to DC.
     * 
     * @param g java.awt.graphics
	 */
	public void paint(java.awt.Graphics g) {
		// Painting is skipped entirely when repaint is off; as in paintSelections(), the lock
		// here is released in finally.
		if (!isRepaint()) {
			return;
		}

		java.awt.Rectangle rect = g.getClipBounds();

		synchronized (container.getTreeLock()) {
			try {
				if (acquireLock()) {
					C.checkLayout();
					P.L_2 dc = getDC(container, g, this, false);
					C.paint(dc, rect.x, rect.y, rect.width,
							rect.height);
					jdkAdapter.releaseDC(dc);
				}
			} finally {
				releaseLock();
			}
		}
	}

	public void paintSelections(java.awt.Graphics g) {
		if (!isRepaint()) {
			return;
		}

		java.awt.Rectangle rect = g.getClipBounds();

		synchronized (container.getTreeLock()) {
			try {
				if (acquireLock()) {
					C.checkLayout();
					P.L_2 dc = getDC(container, g, this, false);
					C.paintSelections(dc, rect.x, rect.y,
							rect.width, rect.height);
					jdkAdapter.releaseDC(dc);
				}
			} finally {
				releaseLock();
			}
		}
	}

	/**
	 * release the DC.
     * 
     * @param dc 
	 */
	public void release(P.L_2 dc) {
        jdkAdapter.releaseDC(dc);
	}

	/**
	 * Removes another view component
     * 
     * @param c 
     * @param bListener 
	 */
	public void remove(Object c, boolean bListener) {
		removeComponent(c instanceof Component ? (Component) c
				: ((BaseComponent) ((N.TI) c).getAdapter()).container,
				bListener);
	}

	/**
	 * removeListeners
     * 
     * @param c
	 */
	public void removeListeners(Object c) {
		if (c instanceof Component)
			removeListeners((Component) c);
	}

	/**
	 * removeListeners
     * 
     * @param comp 
	 */
	public void removeListeners(Component comp) {
		adapter.removeListeners(comp);
	}

	/**
	 * Requests the focus for the canvas.
	 */
	public void requestFocus() {
		if (!isFocus()) {
			container.requestFocus();
		}
	}

	/**
	 * repaint the area
     * 
     * @param x
     * @param y
     * @param w
     * @param h
	 */
	public void repaint(int x, int y, int w, int h) {
		container.repaint(x, y, w, h);
	}

	/**
	 * Called when we want update the view. Gets called inside the event
	 * handling thread. if you override this, KEEP THESE LINES.
	 **/
	public void run() {
		synchronized (container.getTreeLock()) {
			try {
				// Updates happen only after a request; repaintRequested is cleared in finally even
				// when the lock fails, so a later updateGUILater() can queue again.
				if (acquireLock() && repaintRequested) {
					// While the button is held, the last pending input event is replayed at most
					// once per 100 ms, so dragging keeps scrolling without mouse motion.
					if (mouseDown
							&& System.currentTimeMillis() - dragTime >= 100L
							&& pendingEvent != null) {
						dragTime = System.currentTimeMillis();
						getStatus(pendingEvent);
					}

					if (C != null) {
						C.updateGUI();
					}
				}
			} finally {
				repaintRequested = false;
				releaseLock();
			}
		}
	}

	/**
	 * Allow change selection.
     * 
     * @param allow boolean.
	 */
	public void setAllowChangeSelection(boolean allow) {
		allowChangeSelection = allow;
	}

	/**
	 * Sets the bounds of the view.
     * 
     * @param x int
     * @param y int
     * @param width int
     * @param height int
     * @see Z_2
	 */
	public void setBounds(int x, int y, int width, int height) {
		container.setBounds(x, y, width, height);
	}

	/**
	 * Set the childActive to the given value.
     * 
     * @param bActive 
	 */
	public void setChildActive(boolean bActive) {
		childActive = bActive;
	}

	/**
	 * Set the Container
     * 
     * @param c java.awt.Container
	 */
	public void setContainer(java.awt.Container c) {
		if (c != null) {
			// The repaint manager is taken from every non-null container, even the current one;
			// listeners move only when the container changes.
			repaintManager = QI.currentManager(c);
		}

		if (container != c) {
			if (container != null) {
				removeListeners(container);
			}
			container = c;
			if ( container != null )
				addListeners(container);
		}
	}

	/**
	 * Sets the visibility of the view.
     * 
     * @param visible boolean.
	 */
	public void setVisible(boolean visible) {
		container.setVisible(visible);
	}
	
	/**
	 * textValueChanged
     * 
     * @param evt
	 */
	public void textValueChanged(java.awt.event.TextEvent evt) {
		if (B != null) {
			B.textValueChanged((ZI.E_2) evt.getSource());
		}
	}

	/**
	 * update the GUI.
	 **/
	public void updateGUILater() {
		// allow only one repaint at a time.
		if (repaintRequested) {
			return;
		}

		repaintRequested = true;

		if (listening) {
			SwingUtilities.invokeLater(this);
		}
	}

	/**
	 * update the View
	 * 
	 */
	public void updateView() {
		repaintManager.paintDirtyRegions();
	}

	/**
	 * Internal method to gain the lock that ensures only one thread talks to
	 * the group through this Java object at a time.
	 * 
     * @return boolean whether the lock succeeded or not
	 **/
	boolean acquireLock() {
		// Loops until it holds the lock of the group that is still current; the group can be
		// swapped between getGroup() and getLock(), so the identity is checked again after
		// locking. Returns false when destroyed (D) or when there is no group, and callers still
		// call releaseLock() in that case.
		while (!D) { // keep looking until a good group is locked
			LockableGroup group = getGroup();
			if (group == null) {
				return false; // destroyed
			}

			group.getLock(); // lock the group while we're working

			if (group != getGroup()) { // changed groups, try again
				group.releaseLock();
				continue;
			}

			// have a good group with its lock
			if (D) { // destroyed
				group.releaseLock();
				break;
			}

			group.useThreadPool();

			// finally ready to do work
			if (!listening && (listening = isReady())) {
				// go into listening mode!
				if (repaintRequested) { // don't loose existing repaint request
					// The flag must be cleared first, because updateGUILater() returns at once
					// while repaintRequested is true.
					repaintRequested = false;
					updateGUILater();
				}
			}

			// A layout asked for by doLayout() runs here, under the group lock, on the next
			// successful lock.
			applyPendingLayout();
			return true;
		}

		return false;
	}

	/** Recomputes the active flag. **/
	public void checkActive() {
		// Active is the OR of own focus, child focus and the platform flag; a GUI update is
		// requested only when it changes.
		if ((focused | childActive | s_bChildIsAlwaysActive) != active) {
			active = focused | childActive | s_bChildIsAlwaysActive;
			updateGUILater();
		}
	}

	void resetMouse() {
		// mouseDown is cleared before dragTime so the update thread stops polling.
		mouseDown = false; // must be set before resetting dragTime
		if (dragTime != 0) {
			dragTime = 0;
		}
	}

	private void addListeners(java.awt.Component c, boolean bListener,
			int offset) {
		if (bListener) {
			addListeners(c);
		}

		// An offset past the last child becomes -1, which appends.
		if (offset != -1 && offset >= container.getComponentCount()) {
			offset = -1;
		}

		container.add(c, offset);
	}

	/**
	 * Weighted mix of two colors rounded to the nearest value; weight .35 of (255,0,0) with
	 * (0,0,255) gives (89,0,166).
	 */
	private int blendColor(Color c1, Color c2, float weight) {
		float weight2 = (1.0f - weight);
		return P.UI.RGB(
				(int) (((c1.getRed() * weight) + (c2.getRed() * weight2)) + .5),
				(int) (((c1.getGreen() * weight) + (c2.getGreen() * weight2)) + .5),
				(int) (((c1.getBlue() * weight) + (c2.getBlue() * weight2)) + .5));
	}

	private int toRgb(Color c) {
		return P.UI.RGB(c.getRed(), c.getGreen(), c.getBlue());
	}

	private void loadCursors() {
		if (cursors == null) {
			// slots from 39 on hold custom cursors
			cursors = new Cursor[39];
			cursors[0] = Cursor.getDefaultCursor();
			cursors[1] = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			cursors[2] = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			cursors[3] = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			cursors[4] = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			cursors[5] = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			cursors[6] = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			cursors[7] = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			cursors[8] = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			cursors[9] = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
			cursors[10] = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			cursors[11] = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			cursors[12] = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			cursors[13] = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		}
	}

	private void applyPendingLayout() {
		if (layoutPending) {
			layoutPending = false;
			try {
				Rectangle r = container.getBounds();
				// Layout is redone only when the size differs from the stored F by J.
				if (F != r.width || J != r.height) {
					F = r.width;
					J = r.height;
					invalidateLayout();
					C.checkLayout();
				}
			} catch (java.lang.Throwable t) {
			}
		}
	}

	private N.V_2 mouser() {
		return B.getMouser();
	}

	private Object dragSource() {
		return B.getDragSource();
	}

	private boolean isReady() {
		return F > 0 && J > 0 && container != null && container.isShowing()
				&& SwingUtilities.isEventDispatchThread();
	}

	private boolean autoScroll() {
		boolean moved = false;
		if (dragTime != 0) {
			dragTime = System.currentTimeMillis();
		}

		Object drag = dragSource();
		N.V_2 mouser = mouser();
		if (allowChangeSelection
				&& (mouseDown || mouser.wantMovesWithMouseUp())) {
			if (mouser.wantViewAutoScrolling()) {
				C.checkScroll((drag == null || !(drag instanceof N.V_2)) ? mouser
						: (N.V_2) drag, mouseX, mouseY);
			}

			moved |= mouser.move();
		}

		return moved;
	}

	private void updateMouseState(boolean wasMouseDown) {
		if (B != null) {
			B.checkMouser(wasMouseDown);
		}
	}

	/**
	 * The bounds are read before removing so the freed area can be repainted.
	 */
	private void removeComponent(java.awt.Component c, boolean bListener) {
		java.awt.Rectangle r = c.getBounds();
		container.remove(c);
		if (bListener) {
			removeListeners(c);
		}

		container.repaint(r.x, r.y, r.width, r.height);

		if (c instanceof ZI.B_2) {
			getUIComponent(c).destroy();
		}
	}

	public short setCursor(short value) {
		loadCursors();

		short ret = requestedCursor;
		requestedCursor = value;
		updateCursor();

		return ret;
	}

	private void updateCursor() {
		loadCursors();

		short cursor = requestedCursor;
		// -1 means no explicit cursor, so the mouser's cursor is used; a result of -1 changes
		// nothing.
		if (cursor == -1) {
			cursor = mouser().getCursor();
		}

		if (cursor != lastCursor && container != null) {
			lastCursor = cursor;
			if (cursor != -1) {
				container.setCursor(cursors[cursor]);
			}
		}
	}

	public short createCursor(LocalizedResources fontMetrics, int blinkRate) {
		if (GraphicsEnvironment.isHeadless()) {
			return (short) 0;
		}

		loadCursors();

		short id = (short) 39;
		// Finds the first free custom slot from 39 on, growing the array by 8 when all are full.
		for (; id < cursors.length && cursors[id] != null; ++id) {
		}

		if (id == cursors.length) {
			Cursor[] temp = new Cursor[cursors.length + 8];
			System.arraycopy(cursors, 0, temp, 0, cursors.length);
			cursors = temp;
		}

		return id;
	}

	/**
	 * Delete the custom cursor with the given ID (returned by
	 * createCursor).
	 * 
     * @param id 
	 **/
	public void deleteCursor(short id) {
		if (id >= 39) {
			cursors[id] = null;
		}
	}

	/**
	 * Create a P.FI_2 image object; not supported here.
     * 
     * @param fontMetrics 
     * @param width 
     * @param height 
     * @return null
	 */
	public P.FI_2 createImageIcon(LocalizedResources fontMetrics, int width,
			int height) {
		return null;
	}

	public void checkController() {
		updateMouseState(mouseDown);
		updateCursor();
	}

	public V_2 createImageAdapter(ByteBuffer buffer,
			H.S_2 imageInfo) {
		return new V_2(buffer, imageInfo);
	}

	public XC getShapeAdapter(DB drawable,
			QZ dc) {
		// Type 1 drawables key on their shape, others on the drawable; the shared key is cleared
		// after the lookup.
		if (drawable.m_eType == 1) {
			shapeKey.set(drawable.m_eShape, drawable, dc );
		} else {
			shapeKey.set(drawable, dc );
		}

		CI.L_2 map = getShapeCache();
		RI shapeAdapter = (RI) map.get(shapeKey);
		if (shapeAdapter == null) {
			map.add(shapeAdapter = new RI(drawable, dc ));
		}

		shapeKey.clear();
		return shapeAdapter;
	}
}

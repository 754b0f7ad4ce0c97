/*
 * Acts as a chart's view client. It lazily creates its ChartArea painter, selection, view event
 * and drawing view, and forwards axis, chart, data, point, legend, plot, series and title changes
 * to the painter's change flags. It registers as a chart listener only when an adapter is given,
 * and destroy unregisters it under the group lock before dropping its references. GUI work is
 * queued as bits by scheduleUpdate and run by updateGUI. There is a single pane, numbered 3, with
 * no splits or scrolling.
 */
package B;

import app.chart.layout.ChartArea;
import app.chart.layout.ChartPrintable;
import S.QB;
import S.TC;

/**
 * Represents the active chart client for a chart.
 */
public class OF extends N.TI implements CI_2, S.L_2 {
	public OF(II_2 chart, N.Z_2 adapter) {
		super(chart, adapter);

		this.chart = chart;
		// Remembered so that destroy removes only a registration this object made.
		listening = adapter != null;
		if (listening) {
			this.chart.addChartListener(this);
		}
	}

	/**
	 * Copying is not supported for this client, and each copy entry point throws.
	 */
	protected CI.KB createCopy(CI.SI context) {
		throw new UnsupportedOperationException();
	}

	protected void copyFrom(CI.X_2 source, CI.SI context) {
		throw new UnsupportedOperationException();
	}

	public void clientCopy(CI.X_2 source, CI.SI context) {
		throw new UnsupportedOperationException();
	}

	public void destroy() {
		if (chart != null && listening) {
			getLock();

			chart.removeChartListener(this);

			releaseLock();
		}

		chart = null;
		painter = null;
		selection = null;
		viewEvent = null;
		viewSource = null;
		drawingView = null;
		uiHelper = null;

		super.destroy();
	}

	/**
	 * Return the drawing model.
	 */
	public S.CI_2 getDrawingModel() {
		// viewSource must be set first. The drawing view is built once and added as overlay 0.
		ensureDrawingView();
		return drawingView.getAPI();
	}

	II_2 getChart() {
		return chart;
	}

	ChartArea getPainter() {
		if (painter == null)
			painter = new ChartArea(chart, this);
		return painter;
	}

	public P.UI getPalette() {
		return getShapeModel().getPalette();
	}

	public int getScale() {
		return getPainter().getScale();
	}

	public void setScale(int scale) {
		getLock();

		final ChartArea painter = getPainter();
		// An unchanged scale does nothing beyond taking and releasing the lock. A change refreshes
		// with auto-scaling, which invalidates both the painter and the view.
		if (painter.getScale() != scale) {
			painter.setScale(scale);

			refreshView(true);
		}

		releaseLock();
	}

	public void setLayoutResolution(int iXRes, int iYRes) {
		getPainter().setLayoutResolution(iXRes, iYRes);
	}

	public boolean hasUIHelper() {
		return uiHelper != null;
	}

	private void invalidateUIHelper() {
		if (hasUIHelper())
			uiHelper.invalidate();
	}

	public RF getViewSource() {
		return viewSource;
	}

	public void setViewSource(RF viewSource) {
		this.viewSource = viewSource;
	}

	public void layoutView() {
		super.layoutView();
		createDrawingModelImpl();

		final ChartArea painter = getPainter();
		// Captures the old inner size and bounds before getClientRect overwrites the painter's
		// rectangle.
		P.ZZ size = painter.getGlobalPoint();
		painter.getInnerSize(size);
		final int oldWidth = size.x;
		final int oldHeight = size.y;
		P.RZ oldBounds = painter.getGlobalRectangle(painter);
		getClientRect(painter);
		if (!oldBounds.equals(painter)) {
			painter.invalidateAll();
			invalidateOverlays();
			// The drawing is rescaled by the ratio of new to old inner size. For example, width
			// 400 growing to 600 gives an x factor of 1.5. This is skipped when the old bounds
			// were empty.
			if (hasActiveDrawing() && !oldBounds.isEmpty()) {
				painter.getInnerSize(size);
				final int newWidth = size.x;
				final int newHeight = size.y;

				chart.fixupDrawingScale((double) newWidth / (double) oldWidth, (double) newHeight / (double) oldHeight);
			}
		}

		// Returns the point and rectangle borrowed from the painter.
		painter.releaseGlobalPoint();
		painter.releaseGlobalRectangle();
	}

	public void draw(P.L_2 dc, int dcWidth, int dcHeight) {
		final ChartArea painter = getPainter();
		painter.setSize(dcWidth, dcHeight);
		painter.invalidateAll();
		painter.draw(dc);
	}

	public void paint(final P.L_2 dc, final int inval, final int clientX, final int clientY,
							final int flags) {
		ND sel = getSelectionInfo();

		// An unsized painter during printing takes the client rectangle, so there is something to
		// lay out.
		if (dc.isPrinting() && getPainter().width == 0 && getPainter().height == 0) {
			getClientRect(getPainter());
		}

		getPainter().paintChart(dc, sel);
		// The chart is painted first, then the base view, and sel.I(dc) runs last.
		super.paint(dc, inval, clientX, clientY, flags);
		sel.I(dc);
	}

	public void print(boolean showDlg, Object application) throws app.core.ResourceException {
		getLock();
		try {
			final ChartPrintable job = new ChartPrintable(chart, getAdapter(), this, application);
			job.filePrint(showDlg, true);
			// The painter is invalidated after the print job. The finally block releases the lock
			// even if printing throws.
			getPainter().invalidateAll();
		} finally {
			releaseLock();
		}
	}

	public boolean isChartSelection() {
		return getSelectionInfo().isChartSelection();
	}

	public void setChartSelection() {
		getSelectionInfo().setChartSelection();
	}

	public ND getSelectionInfo() {
		if (selection == null) {
			selection = new ND(this);
		}
		return selection;
	}

	void notifyOtherCharts() {
		final int n = chart.getChartListenerCount();
		for (int i = 0; i < n; i++) {
			final CI_2 listener = chart.getChartListener(i);
			if (listener instanceof OF) {
				((OF) listener).refreshView(listener != this);
			}
		}
	}

	void notifySelectionChanged() {
		if (ensureViewEvent()) {
			final int n = chart.getViewListenerCount();
			for (int i = 0; i < n; i++) {
				chart.getViewListener(i).selectionChanged(viewEvent);
			}
		}
		invalidateUIHelper();
	}

	void notifyViewChanged() {
		if (ensureViewEvent()) {
			final int n = chart.getViewListenerCount();
			for (int i = 0; i < n; i++) {
				chart.getViewListener(i).viewChanged(viewEvent);
			}
		}
	}

	private boolean ensureViewEvent() {
		// The event object is created only when view listeners exist, and it is reused afterwards.
		if (chart.getViewListenerCount() > 0) {
			if (viewEvent == null)
				viewEvent = new PF(this);
			return true;
		}

		return false;
	}

	private void createDrawingModelImpl() {
	}

	private WC getShapeModel() {
		return chart.getModelSource();
	}

	private void ensureDrawingView() {
		if (drawingView == null) {
			drawingView = viewSource.createDrawingModelImpl(this);
			addOverlay(0, drawingView.getView());
		}
	}

	private void refreshView(boolean autoScale) {
		if (autoScale) {
			getPainter().invalidateAll();
			invalidate();
		}

		notifyViewChanged();
		getShapeModel().modified();
	}

	public P.L_2 dc;

	public void releaseDc() {
		if (dc != null) {
			release(dc);
			dc = null;
		}
	}

	/**
	 * The device context is cached and given the view scale. The method returns false when getDC
	 * yields none.
	 */
	public boolean ensureDc() {
		if (dc == null) {
			dc = getDC();
			if (dc != null)
				dc.setScale(getScale());
		}
		return dc != null;
	}

	/**
	 * The guard skips nested calls; the flag and pending bits are cleared only when the outer call
	 * finishes.
	 */
	public void updateGUI() {
		if (!inUpdateGUI) {
			inUpdateGUI = true;

			super.updateGUI();

			// Bit 1 calls I(true) on the selection, bit 2 calls E(), and bit 4 flushes the
			// painter's invalidations.
			if ((pendingUpdates & 1) != 0)
				getSelectionInfo().I(true);

			if ((pendingUpdates & 2) != 0)
				getSelectionInfo().E();

			if ((pendingUpdates & 4) != 0)
				getPainter().flushInvalidations();

			inUpdateGUI = false;
			// Bits scheduled while this pass was running are also cleared here.
			pendingUpdates = 0;
		}
	}

	public void scheduleUpdate(int type) {
		// ORing merges repeated requests, so each kind runs at most once per updateGUI pass.
		pendingUpdates |= type;
		updateGUILater();
	}

	/**
	 * Unselect all objects and replace with the object identified by the given
	 * coordinates if one exists.
	 */
	ND initSelection(int x, int y, ND sel) {
		// The painter pass runs with a null device context and this selection, between sel.I and
		// sel.A.
		sel.I(x, y, (short) 1);
		getPainter().paintChart(null, sel);
		sel.A();
		return sel;
	}

	public boolean canEditPasteShapes() {
		return false;
	}

	public void checkAllowSelection(S.DB drawing, short childType)
			throws CI.D_2 {
	}

	public S.II_2 getActiveDrawing() {
		return (S.II_2) chart.getDrawing();
	}

	public S.W_2 getActiveDrawingClient() {
		return chart;
	}

	public int getActivePane() {
		return 3;
	}

	public S.G_2 getClientPainter(int iPane) {
		ChartArea painter = getPainter();
		painter.updateFromHost(this);
		return painter;
	}

	public S.E_2 getClientController() {
		return (AI) getController();
	}

	public TC getDrawingSelection() {
		return getSelectionInfo().D();
	}

	public S.TB getDrawingView() {
		return viewSource.getDrawingView(((S.II_2) chart.getDrawing()).m_dgg, this);
	}

	public void getLock() {
		getGroup().getLock();
	}

	public int getPane(int x, int y) {
		return getPane(x, y, false);
	}

	public int getPane(int x, int y, boolean bytesOnly) {
		// only the chart pane exists in this view
		return 3;
	}

	public void getPaneBounds(int pane, P.QZ bounds) {
		ChartArea painter = getPainter();
		// Every pane reports the whole painter area, starting at 0,0.
		bounds.set(0, 0, painter.width, painter.height);
	}

	public QB getUndoableObject() {
		return null;
	}

	public int getViewScale() {
		return getScale();
	}

	public boolean hasActiveDrawing() {
		// Requires viewSource to be set, as it is asked first.
		return viewSource.isDrawingClient() && chart.hasDrawing();
	}

	public boolean isHSplit() {
		return false;
	}

	public boolean isVSplit() {
		return false;
	}

	public boolean isScrollable() {
		return false;
	}

	public boolean isVisiblePane(int pane) {
		return pane == 3;
	}

	public S.GB newShapeView(S.DB drawing, N.Z_2 adapter) {
		return viewSource.createShapeView(drawing, adapter);
	}

	public void release(S.GB view) {
	}

	public void releaseLock() {
		getGroup().releaseLock();
	}

	public void setActivePane(int pane) {
	}

	public Object saveViewState() {
		return getPainter().saveViewState();
	}

	public void restoreViewState(Object state) {
		getPainter().restoreViewState((MD) state);
	}

	public void axisChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	public void chartChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	public void dataChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	public void dataPointChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	public void legendChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	public void modified() {
		invalidateUIHelper();
	}

	public void plotChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	public void seriesChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	public void titleChanged(Y_2 e) {
		getPainter().applyChangeFlags(e);
	}

	private II_2 chart;
	private ChartArea painter;
	private ND selection;
	private PF viewEvent;
	private S.DI_2 drawingView;
	private boolean listening;

	private RF viewSource;
	private HF uiHelper;

	private int pendingUpdates;
	private boolean inUpdateGUI;

}

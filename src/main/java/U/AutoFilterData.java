package U;

import CI.CS;
import app.core.ResourceException;
import CI.FJ;
import CI.JC;
import CI.JD;
import CI.KB;
import CI.PC;
import CI.R_2;
import CI.SI;
import CI.X_2;

import app.graphics.ShapeContainer;

import T.AG;
import T.BB;
import T.CG;
import T.DB;
import T.DC;
import T.ED;
import T.EK;
import app.shape.SheetObject;
import T.II_2;
import T.CI_2;
import app.shape.ComboBoxShape;
import T.RZ;
import T.SheetException;
import T.UI;
import T.WS;
import app.shape.Worksheet;
import T.ZD;

/**
 * Internal data of the auto filter of a sheet.
 */
public class AutoFilterData extends FJ implements Runnable, ZD
{
	private transient boolean dataChanged, runScheduled;
	//Scratch objects reused by the methods below
	private final transient EK tempArea = new EK();
	private final transient AG tempRange = new AG();
	private final EK cachedArea = new EK();
	private final Anchor anchor;
	private final N_2.Array columns = new N_2.Array();
	private boolean hidingData = false, extractable = true, copyFormulas = false, rangeDirty = true;
	private final transient Worksheet sheet;
	private EK hiddenArea;
	private int headerRow;
	private transient F_2 filterEngine;
	private transient Q_2 extractEngine;
	private transient Z_2 exceptFilter;
	private transient RZ dataRange, criteriaRange;
	private transient API api;

	protected AutoFilterData(AutoFilterData dataSrc, SI dup)
	{
		super(dataSrc, dup);
		sheet = (Worksheet)JC.getDstCopy(dataSrc.sheet, dup);
		anchor = new Anchor();
	}

	public AutoFilterData(Worksheet sheet)
	{
		this.sheet = sheet;
		anchor = new Anchor();
	}

	protected KB createCopy(SI dup)
	{
		return new AutoFilterData(this, dup);
	}

	/**
	 * Sets the settings and properties of this auto filter from the specified source
	 * auto filter.
	 * 
	 * @param source The auto filter that will be used as the source for this auto filter.
	 */
	protected void copyFrom(X_2 source, SI dup)
	{
		AutoFilterData dataSource = (AutoFilterData)source;
		cachedArea.copy(dataSource.cachedArea);
		anchor.copy(dataSource.anchor, dup);
		columns.copy(dataSource.columns, dup);
		hidingData = dataSource.hidingData;
		extractable = dataSource.extractable;
		copyFormulas = dataSource.copyFormulas;
		hiddenArea = (EK)JC.clone(dataSource.hiddenArea, dup);
		rangeDirty = dataSource.rangeDirty;
		headerRow = dataSource.headerRow;
		super.copyFrom(source, dup);

		//Drop the cached engines and ranges
		extractEngine = null;
		filterEngine = null;
		exceptFilter = null;
		dataRange = null;
		criteriaRange = null;
	}

	/**
	 * Get the sheet associated with this data
	 */
	protected final Worksheet getSheet()
	{
		return sheet;
	}

	/**
	 * Get the workbook associated with this data
	 */
	protected final UI getWorkbook()
	{
		return sheet.m_book;
	}

	/**
	 * Gets the <code>F_2</code> for filtering.
	 * 
	 * @param extractable <code>true</code> engine will be able to extract
	 *            data to the destination Range.
	 * @param copyFormulas Passed on to the extracting engine.
	 * @return F_2 used for filtering.
	 */
	protected F_2 getEngine(boolean extractable, boolean copyFormulas)
	{
		if (extractable)
		{
			//create the generic engine or grab a cached one
			if (extractEngine == null)
				extractEngine = new Q_2();

			// The cached extract engine is shared, so the formula flag is set again on every call.
			extractEngine.Z(copyFormulas);
			return extractEngine;
		}

		if (filterEngine == null)
			filterEngine = new F_2(true);

		return filterEngine;
	}

	/**
	 * Evaluates the filter of this autoFilter.
	 * 
	 * @param extractable <code>true</code> engine will be able to extract
	 *            data to the destination Range.
	 * @param copyFormulas Passed on to the filter info of the engine.
	 */
	private void runFilter(boolean extractable, boolean copyFormulas) throws ResourceException
	{
		this.extractable = extractable;
		this.copyFormulas = copyFormulas;

		// The engine is set up for copying formulas; the caller's copyFormulas flag reaches it
		// through getFilterInfo.
		F_2 engine = getEngine(extractable, true);
		if (dataRange == null)
			engine.setDatabase(sheet, getDatabaseRef());
		else
		{
			dataRange.getRange(tempArea);
			engine.setDatabase(dataRange.get3dSheet(), tempArea.toString());
		}

		if (criteriaRange == null)
			engine.setCriteria(sheet, getCriteriaRef());
		else
		{
			criteriaRange.getRange(tempArea);
			engine.setCriteria(criteriaRange.get3dSheet(), tempArea.toString());
		}

		engine.setExtract(sheet, getExtractRef());
		engine.extract(engine.getFilterInfo(false, copyFormulas));

		if (extractable)
			setHidingData(engine.dataWasExtracted());
		else
			hiddenArea = null;
	}

	/**
	 * Sets the range of the data that the autoFilter is using for in the filter.
	 * This can be on the same sheet or on a different sheet than the sheet the
	 * autoFilter is attached.
	 * 
	 * @param dataRange The range that will be used as the data for the filter.
	 * @param criteriaRange The range that will be used for the criteria of the
	 *            filter.
	 * @param extractRange The range that will be used for the destination of the
	 *            filter.
	 * @param mustMatch If true, the data is filtered in place and must be on this
	 *            sheet. If false, the filtered data is copied to the extract range,
	 *            whose field names are checked against the data range.
	 * @param copyFormulas Passed on to the filter engine.
	 */
	public void extract(RZ dataRange, RZ criteriaRange, RZ extractRange, boolean mustMatch, boolean copyFormulas) throws SheetException, ResourceException
	{
		// Any running auto filter is stopped first, so its columns and hidden rows do not mix with
		// the advanced filter.
		stopAutoFilter();

		// With mustMatch the data is filtered in place, so the data range must sit on this sheet.
		if (mustMatch && sheet != dataRange.get3dSheet())
			throw new SheetException();

		this.dataRange = dataRange;
		this.criteriaRange = criteriaRange;
		this.dataRange.get3dSheet().setDefinedNameForFilter(13, this.dataRange);
		if (sheet == this.criteriaRange.get3dSheet())
			this.criteriaRange.get3dSheet().setDefinedNameForFilter(5, this.criteriaRange);

		if (!mustMatch)
		{
			//destination range
			AG pasteRange = new AG();
			getWorkbook().m_cache.getCalcEngine().evaluate(extractRange, sheet, 0, 0, false).getRegion(pasteRange);
			if (pasteRange.m_sheet != sheet)
				throw new ResourceException("You can only copy filtered data to the active sheet.");

			Worksheet extractSheet = pasteRange.m_sheet;

			//database range
			AG databaseRange = new AG();
			dataRange.get3dSheet().getDatabaseRegion(databaseRange);
			Worksheet databaseSheet = databaseRange.m_sheet;
			EK databaseArea = databaseRange.getArea(0);
			int databaseRow1 = databaseArea.getRow1();
			int databaseCol1 = databaseArea.getCol1();
			int databaseCol2 = databaseArea.getCol2();
			int databaseCol = databaseCol1;

			//extract range
			EK extractArea = pasteRange.getArea(0);
			int extractRow1 = extractArea.getRow1(), extractRow2 = extractArea.getRow2();
			int extractCol = extractArea.getCol1();
			int extractCol1 = extractArea.getCol1(), extractCol2 = extractArea.getCol2();
			int extractAreaCount = (extractCol2 + 1 - extractCol1);

			boolean singles = true;
			// Header cells of the extract range are walked against the database headers, column by
			// column from the left. Once one header matches, every later extract header must match
			// its database header too, or the field name counts as illegal.
			while (extractCol <= extractCol2)
			{
				DC dataHeader = extractSheet.getCell(extractRow1, extractCol);
				if (!singles)
				{
					if (dataHeader == null || dataHeader.isEmpty() || !dataHeader.equals(databaseSheet.getCell(databaseRow1, databaseCol)))
						throw new ResourceException("The extract range has a missing or illegal field name.");
				}

				if (dataHeader != null && databaseSheet.getCell(databaseRow1, databaseCol) != null && dataHeader.equals(databaseSheet.getCell(databaseRow1, databaseCol)))
					singles = false;

				databaseCol++;
				extractCol++;
			}

			// With no matching header, a one-row extract range wider than one cell must be exactly
			// as wide as the database.
			if (singles)
			{
				if (!extractArea.isSingleCell() && extractRow1 == extractRow2 && extractAreaCount != (databaseCol2 + 1 - databaseCol1))
					throw new ResourceException("The extract range has a missing or illegal field name.");
			}

			sheet.setDefinedNameForFilter(3, extractRange);
		}
		// runFilter receives mustMatch as its extractable flag, so in-place filtering updates
		// hidingData and copying clears hiddenArea.
		runFilter(mustMatch, copyFormulas);
	}

	/**
	 * Gets the number of filter columns.
	 * 
	 * @return Number of filter columns
	 */
	public int getAutoFilterCount()
	{
		return columns.getSize();
	}

	/**
	 * Gets the <code>N_2</code> at the specified index.
	 * 
	 * @param index Index of the filter column that will be looked up.
	 * @return Column information at the specified index.
	 */
	public final N_2 getAutoFilter(int index)
	{
		return columns.I(index);
	}

	/**
	 * Gets the index of the <code>N_2</code>.
	 * 
	 * @param filterColumn Filter to find in the auto filter
	 * @return Index of the N_2
	 */
	protected int indexOf(N_2 filterColumn)
	{
		return columns.find(filterColumn);
	}

	/**
	 * Get a filter that filters all autofilters except the autofilter specified by
	 * the index.
	 * 
	 * @param excludedIndex The auto filter excluded from the filter
	 * @return Z_2 with the auto filters from all other filters except the
	 *         specified base
	 */
	protected Z_2 filterExcept(int excludedIndex)
	{
		Z_2 filter = getExceptFilter();
		// The shared except filter is reset before reuse so earlier columns do not carry over.
		filter.I();

		int iterateTo = getAutoFilterCount();
		for (int index = 0; index < iterateTo; ++index)
		{
			if (index != excludedIndex)
			{
				N_2 column = getAutoFilter(index);
				if (!column.isShowAll())
				{
					try
					{
						// A column whose filter throws is left out rather than stopping the rest.
						column.I(tempArea);
						filter.setDatabase(sheet, tempArea.toString());
						filter.extract(filter.getFilterInfo(column.N().B, column.O().B, column.M().S(), column.S()));
					}
					catch (ResourceException ex)
					{
						//The column is left out of the filter
					}
				}
			}
		}

		return filter;
	}

	private Z_2 getExceptFilter()
	{
		if (exceptFilter == null)
			exceptFilter = new Z_2();
		return exceptFilter;
	}

	/**
	 * Returns the listener for the filter column whose combo box is shown in
	 * the specified view.
	 * 
	 * @param comboBar View of the combo box that will be used for the listener.
	 * @return Listener for the combo box, or null if no column uses it.
	 */
	public DB getComboBoxListener(ComboBoxShape.View comboBar)
	{
		FilterComboListener listener = null;

		for (int index = getAutoFilterCount() - 1; index >= 0; --index)
		{
			N_2 column = getAutoFilter(index);
			if (column.K() == comboBar.m_comboBox)
			{
				listener = new FilterComboListener(column, comboBar);
				break;
			}
		}

		return listener;
	}

	/**
	 * Creates an string for the criteria range of this autoFilter.
	 */
	private String getCriteriaRef()
	{
		String user = null;
		sheet.getCriteriaRegion(tempRange);
		if (tempRange.getAreaCount() > 0)
			user = tempRange.getArea(0).toString();
		return user;
	}

	/**
	 * Creates an string for the database range of this autoFilter.
	 */
	private String getDatabaseRef()
	{
		String user = null;
		sheet.getDatabaseRegion(tempRange);
		if (tempRange.getAreaCount() > 0)
			user = tempRange.getArea(0).toString();
		return user;
	}

	/**
	 * Creates an string for the extract range of this autoFilter.
	 */
	private String getExtractRef()
	{
		String user = null;
		sheet.getExtractRegion(tempRange);
		if (tempRange.getAreaCount() > 0)
			user = tempRange.getArea(0).toString();
		return user;
	}

	/**
	 * Grows the specified area from the header row, or reuses the area
	 * computed before.
	 */
	protected void adjustRange(EK tempArea)
	{
		// The grown area is cached until resetColumns marks it dirty; otherwise the given area is
		// overwritten with the cached one.
		if (rangeDirty)
		{
			sheet.growRange(tempArea, headerRow);
			cachedArea.copy(tempArea);
			rangeDirty = false;
		} else
			tempArea.copy(cachedArea);
	}

	/**
	 * Gets the range used by this autoFilter.
	 */
	protected EK getDatabaseArea()
	{
		EK user = null;
		sheet.getDatabaseRegion(tempRange);
		if (tempRange.getAreaCount() > 0)
			user = tempRange.getArea(0);
		return user;
	}

	public void attachFilterControls()
	{
		EK user = getDatabaseArea();
		if (user != null)
			headerRow = user.getRow1();
		else
		{
			CG range = sheet.getActiveRange();
			headerRow = range.getRow1();
			anchor.set(range.getRow1(), range.getCol1());
		}

		int count = getAutoFilterCount();
		if (count > 0)
		{
			int areaCount = 0;
			ShapeContainer list = sheet.getDrawingImpl();

			for (int index = list.getShapeCount(); index-- > 0;)
			{
				//Only the auto filter combo controls are attached
				S.DB shape = list.getShapeImpl(index);
				if (shape.m_eType != 2)
					continue;

				SheetObject baseShape = (SheetObject)shape;
				if (baseShape.m_eControl != 20)
					continue;

				ComboBoxShape formButton = (ComboBoxShape)baseShape;
				BB autoDelegate = ((ComboBoxShape.Model)formButton.getModel()).getHandler();
				if (!(autoDelegate instanceof A_2))
					continue;

				A_2 filterDelegate = (A_2)autoDelegate;
				// The column index is taken relative to the first database column; user is read
				// here, or the anchor column when the database area was null above.
				int column = filterDelegate.S() - (user != null ? user.getCol1() : anchor.getCol1());

				getAutoFilter(column).I(filterDelegate);
				getAutoFilter(column).I(formButton);

				areaCount++;
				// The search stops early once one control has been attached per filter column.
				if (areaCount == count)
					break;
			}

			insertAnchor();
		}
	}

	/**
	 * Reinitialize all the autoFilter columns
	 */
	protected void resetColumns()
	{
		int width = getAutoFilterCount();
		if (width > 0)
		{
			for (int index = 0; index < width; ++index)
				getAutoFilter(index).P();
		}
		rangeDirty = true;
	}

	/**
	 * Determines if the specified row is hidden.
	 * 
	 * @param row The row in question
	 * @return <code>true</code> if hidden
	 */
	public boolean isHidden(int row)
	{
		boolean user = false;

		if (isHidingData())
		{
			if (hiddenArea == null)
			{
				sheet.getDatabaseRegion(tempRange);
				if (tempRange.getAreaCount() > 0)
					hiddenArea = tempRange.getArea(0);
			}

			//The first row holds the headers
			user = ((row >= hiddenArea.getRow1() + 1) && (row <= hiddenArea.getRow2()));
		}
		return user;
	}

	/**
	 * Are filters evaluated and are they hiding data?
	 * 
	 * @return <code>true</code> if the data has been filtered.
	 */
	public boolean isHidingData()
	{
		boolean user = hidingData;
		if (getAutoFilterCount() > 0)
		{
			int count = getAutoFilterCount();
			for (int index = 0; index < count; index++)
			{
				// Returns true at the first column that is not showing all. With columns present,
				// the stored hidingData flag only counts when no column filters.
				user = !getAutoFilter(index).isShowAll();
				if (user)
					return user;
			}
		}
		return user;
	}

	/**
	 * Reads the data of one filter column.
	 */
	public void read(II_2 iPSI) throws Exception
	{
		getAutoFilter(iPSI.getShort()).I(iPSI);
	}

	/**
	 * Adds the specified number of filter columns.
	 */
	public void createAutoFilters(int total)
	{
		for (int index = 0; index < total; ++index)
			columns.add(new N_2(this));
	}

	/**
	 * Removes all filter columns from all cells.
	 * DOES NOT EVALUATE
	 */
	protected void removeColumns() throws ResourceException
	{
		applyColumns(false);
		columns.clear();
	}

	/**
	 * Inserts the anchor of the autoFilter over the header row of the
	 * database range.
	 */
	private void insertAnchor()
	{
		if (getAutoFilterCount() > 0)
		{
			EK range = getDatabaseArea();
			if (range != null)
			{
				tempArea.copy(range);
				adjustRange(tempArea);
				// The anchor covers only the header row of the grown range.
				tempArea.setRow2(tempArea.getRow1());

				//The anchor covers the header row only
				anchor.init(tempArea);
				anchor.insertAnchor(sheet, false);
			}
		}
	}

	/**
	 * Places the filter columns along the specified row, starting at startCol.
	 */
	private void placeColumns(int row, int startCol)
	{
		int count = getAutoFilterCount();

		for (int index = 0; index < count; ++index)
			getAutoFilter(index).I(row, startCol + index);
	}

	/**
	 * Passes the specified state on to all filter columns.
	 * 
	 * @param apply <code>true</code> when the filters are applied,
	 *            <code>false</code> when they are removed
	 */
	private void applyColumns(boolean apply) throws ResourceException
	{
		int count = getAutoFilterCount();
		for (int index = 0; index < count; ++index)
		{
			getAutoFilter(index).I(apply);
		}
	}

	/**
	 * Whether filters are applied and are they hiding data.
	 * 
	 * @param hidingData If the filter is hiding data
	 */
	public void setHidingData(boolean hidingData)
	{
		this.hidingData = hidingData;
		hiddenArea = null;
	}

	/**
	 * Shows all the rows of the database range without resetting the filters.
	 */
	protected void clearFilters() throws ResourceException
	{
		showAll(false);
	}

	/**
	 * Unhide all the rows on the sheet. Reset all selections in the auto filters.
	 * @param resetFilters <code>true</code> to also reset the selections of the
	 *                     filter columns.
	 */
	public void showAll(boolean resetFilters) throws ResourceException
	{
		sheet.getDatabaseRegion(tempRange);
		setHidingData(false);
		if (tempRange.getAreaCount() > 0)
		{
			EK range = tempRange.getArea(0);
			sheet.setRowHiddenDirect(range.getRow1(), range.getRow2(), false);
		}

		//Reset all the combo boxes to their first selection
		if (resetFilters)
		{
			int count = getAutoFilterCount();
			for (int index = 0; index < count; ++index)
			{
				N_2 column = getAutoFilter(index);
				column.L().setSelection(1, false);
				column.Q();
				// The rows are shown again after each column is reset.
				showAll(false);
			}
		}
	}

	/**
	 * Sets the range that the autoFilter is using, evaluates and displays it.
	 * 
	 * @param initialRange The range to set the autoFilter to be activated on
	 */
	public void startAutoFilter(EK initialRange) throws ResourceException
	{
		int row = initialRange.getRow1();

		// Rows are shown again before the range changes, so rows hidden under the old range are
		// not left hidden.
		clearFilters();
		setDatabaseRange(initialRange);
		int col = initialRange.getCol1();
		headerRow = row;
		// One filter column per cell of the header row, e.g. columns 2..6 give 5.
		createAutoFilters((initialRange.getCol2() + 1 - col));
		insertAnchor();
		placeColumns(row, col);
		isReversed(initialRange.getRow1(), initialRange.getCol1(), initialRange.getRow1(), initialRange.getCol2());

		boolean updateScreen = false;
		sheet.invalidateAll(updateScreen, updateScreen);
	}

	/**
	 * Sets up the data range of the autoFilter from the database range
	 * of the sheet.
	 */
	public void initDataRange()
	{
		EK area = getDatabaseArea();

		if (area != null)
		{
			tempArea.copy(area);
			adjustRange(tempArea);
		}
	}

	/**
	 * Returns whether the first column lies after the last column.
	 */
	private boolean isReversed(int row1, int col1, int row2, int col2)
	{
		if (col1 <= col2)
			return false;
		else
			return true;
	}

	/**
	 * Stops the autoFilter Mechanism from processing and deletes its anchor.
	 */
	public void stopAutoFilter() throws ResourceException
	{
		stopFiltering(true);
	}

	/**
	 * Stops the autoFilter Mechanism from processing.
	 */
	protected void stopFiltering(boolean deleteAnchor) throws ResourceException
	{
		if (getAutoFilterCount() > 0)
		{
			// Columns are first told the filters are removed, then rows are shown, then columns
			// are re-initialized.
			removeColumns();
			//restore to the state the filter was in when it was activated
			showAll(true);
			resetColumns();
			if (deleteAnchor)
			{
				anchor.deleteAnchor(sheet, false);
			}
		}
	}

	/**
	 * Sets the database range of the filter to the specified area, unless
	 * it is already that range.
	 */
	protected void setDatabaseRange(EK activeRange) throws ResourceException
	{
		EK range = getDatabaseArea();
		// The defined name is only rewritten when the range actually changes.
		if ((range == null || !range.equals(activeRange)))
		{
			R_2 sb = new R_2();
			//Build the reference text of the range
			WS.formatArea(sheet, activeRange.getRow1(), activeRange.getCol1(), activeRange.getRow2(), activeRange.getCol2(), true, true, true, true, false, sb);
			sheet.setDefinedNameForFilter(13, sb.toString());
		}
	}

	/**
	 * Runs any filter operations that have been delayed
	 */
	public void run()
	{
		sheet.getLock();
		try
		{
			// dataChanged is cleared only after the filters apply; if they throw, it stays set.
			if (dataChanged)
			{
				applyFilters();
				dataChanged = false;
			}
		} catch (ResourceException e)
		{
			//The filters stay unapplied
		}
		// Always cleared, so a later change can schedule another run.
		runScheduled = false;
		sheet.releaseLock();
	}

	/**
	 * Evaluates the filter later on the thread pool of the book.
	 */
	private void scheduleRun()
	{
		if (!runScheduled)
		{
			CS threadPool = sheet.getBook().getGroup().getThreadPool();
			// Without a thread pool nothing is scheduled and the change waits in dataChanged.
			if (threadPool != null)
			{
				synchronized (this)
				{
					runScheduled = true;
				}
				threadPool.invokeLater(this);
			}
		}
	}

	/**
	 * Someone changed the data that we're filtering on.
	 */
	private void markDataChanged()
	{
		dataChanged = true;
		scheduleRun();
	}

	/**
	 * Apply all the current filter criteria.
	 */
	private void applyFilters() throws ResourceException
	{
		applyColumns(true);

		// previousRightCol stays -1 when no gap is found; implied is then 0 and nothing is
		// inserted.
		int lastDataCol = 0, previousRightCol = -1, implied = 0;
		int width = getAutoFilterCount();
		for (int index = 0; index < width; ++index)
		{
			N_2 column = getAutoFilter(index);
			int lastCol = column.H();
			column.M().I(lastCol);
			if (index > 0 && implied == 0)
			{
				// Only the first gap between neighbouring filter columns is measured. Columns at 3
				// and 6 give implied = 2, and the new columns are inserted starting at index
				// previousRightCol.
				implied = (lastCol - lastDataCol) - 1;
				if (implied > 0)
					previousRightCol = index;
			}
			lastDataCol = lastCol;
		}

		//Fill the gap with new columns
		for (int index = 0; index < implied; ++index)
		{
			N_2 column = new N_2(this);
			columns.insert(column, previousRightCol + index);
		}

		placeColumns(headerRow, anchor.getCol1());
		resetColumns();
	}

	/**
	 * Writes the filter columns out.
	 */
	public void write(CI_2 iPSI) throws Exception
	{
		int iWidth = getAutoFilterCount();
		if (iWidth > 0)
		{
			// Record 157 carries the column count, then each column writes its own record with its
			// index.
			iPSI.start(157);
			iPSI.putShort((short)iWidth);
			iPSI.write();

			for (int col = 0; col < iWidth; col++)
			{
				N_2 column = getAutoFilter(col);
				column.I(iPSI, col);
			}
		}
	}

	/**
	 * Reinitializes the filter columns.
	 */
	public void recalc()
	{
		resetColumns();
	}

	/**
	 * Get the API delegate for this autoFilter.
	 * @return The autoFilter API.
	 */
	public I_2 getAPI()
	{
		if (api == null)
			api = new API();
		return api;
	}

	public EK getAutoFilterRef()
	{
		return getDatabaseArea();
	}

	/**
	 * The autoFilter anchor.
	 */
	public class Anchor extends T.R_2
	{
		/**
		 * Returns this anchor on undo, otherwise the anchor of the
		 * auto filter of the destination sheet.
		 */
		public T.N_2 getClonedAnchor(SI si)
		{
			// On undo the anchor stays itself; otherwise it maps to the anchor of the destination
			// sheet's filter.
			if (si.isUndo())
				return this;

			return ((ED)si).getDstSheet().getDataFilter().anchor;
		}

		protected void onMove()
		{
			//The header row follows the anchor
			headerRow = getRow1();
			markDataChanged();
		}

		protected void detach()
		{
			try
			{
				stopFiltering(false);
			} catch (ResourceException e)
			{
			}
		}

		public boolean diesWithCells(short bFlags)
		{
			// The anchor dies with its cells only when flag bit 4 is also set.
			return super.diesWithCells(bFlags) && ((bFlags & 4) != 0);
		}

		Anchor()
		{
			super(AutoFilterData.this.sheet, 0, 0, 0, 0, eAutoFilter, 124);
		}
	}

	/**
	 * Gives access to the raw data.
	 */
	protected class API extends JD implements I_2
	{
		public final void getLock()
		{
			sheet.getLock();
		}

		public final void releaseLock()
		{
			sheet.releaseLock();
		}

		public int getNumFilters()
		{
			getLock();
			int width = getAutoFilterCount();
			releaseLock();
			return width;
		}

		public S_2 getFilter(int index) throws PC
		{
			getLock();
			// The index is checked under the lock, and the lock is released before throwing.
			if (index < 0 || index >= getAutoFilterCount())
			{
				releaseLock();
				throw new PC();
			}

			S_2 user = getAutoFilter(index).getAPI();
			releaseLock();
			return user;
		}

		public CG getRange()
		{
			getLock();
			EK area = getDatabaseArea();
			if (area != null)
				tempArea.copy(area);
			adjustRange(tempArea);
			CG range = new CG(tempArea);
			releaseLock();
			return range;
		}

		public void stop() throws ResourceException
		{
			getLock();
			try
			{
				stopAutoFilter();
			}
			finally
			{
				releaseLock();
			}
		}
	}
}

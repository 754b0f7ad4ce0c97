package app.pivot;

import W.CB;
import W.JA;
import W.JC;
import W.OC;
import W.WD;
import CI.R_2;
import CI.SI;
import CI.X_2;
import app.core.EncryptionException;
import CI.FJ;
import app.core.InvalidIndexException;
import CI.JD;
import CI.KB;
import app.core.ResourceException;
import T.AG;
import app.shape.Book;
import T.EK;
import app.shape.ZJ;
import app.shape.CellRange;
import app.shape.ComboBoxShape;
import app.shape.Worksheet;

/**
 * Ordered list of the pivot fields in one area, along with that area's selection bounds and layout
 * hooks.
 */
public abstract class PivotFieldContainer extends FJ
{

	private final transient R_2 m_oCaption;
	private final W.XF mPiJTOwner;
	private final WD.Array mItemPs = new WD.Array();
	private final transient R_2 m_oBuffer = new R_2();
	private transient API api;

	/**
	 * Public facade for the container. Each method locks the owning pivot through getPivot().
	 */
	protected class API
			implements FieldAreaAPI
	{

		public final void getLock()
		{
			I().getPivot().lock();
		}

		public final void releaseLock()
		{
			I().getPivot().unlock();
		}

		public void addField(OC field)
				throws InvalidFieldException, EncryptionException, JC, PivotRangeException, ResourceException
		{
			getLock();
			JA oaction;
			// The range check and the field check both run before any action is created, so a
			// rejected add leaves the pivot unchanged.
			if (I().getPivot().hasInvalidRange())
			{
				throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
			}
			if (!WD.fromAPI(field).canAddTo(I()))
			{
				throw new InvalidFieldException(InvalidFieldException.eGeneric);
			}
			oaction = JA.create(I().getPivot(), I().getPivot().getBook());
			// -1 is out of range, so moveField appends the field at the end.
			I().moveField(null, WD.fromAPI(field), -1);
			oaction.apply();
			oaction.finish();
			releaseLock();
		}

		public OC getField(int nField)
				throws InvalidIndexException
		{
			OC field;
			getLock();
			// Valid indices run from 0 to getFieldCount() - 1.
			if (nField < 0 || nField >= I().getFieldCount2())
			{
				throw new InvalidIndexException();
			} else
			{
				field = I().getField2(nField).getFieldAPI();
				releaseLock();
				return field;
			}
		}

		public int getFieldCount()
		{
			int count;
			getLock();
			count = I().getFieldCount2();
			releaseLock();
			return count;
		}

		/**
		 * Returns the container's own AreaList and takes no lock.
		 */
		public AG getFieldLabels()
		{
			return I().getAreas();
		}

		protected final PivotFieldContainer I()
		{
			return PivotFieldContainer.this;
		}

		protected API()
		{
			super();
		}
	}

	/**
	 * Fixed layout record built once through its constructors. Both copy methods throw
	 * UnsupportedOperationException.
	 */
	protected static class LayoutInfo extends JD
	{

		private final EK layoutRange;
		private final boolean copy;
		private final int set;
		private final int firstIndex;
		private final int secondIndex;
		private final boolean fixed;

		public final KB newInstance(SI context)
		{
			throw new UnsupportedOperationException();
		}

		public final void copy(X_2 item, SI context)
		{
			throw new UnsupportedOperationException();
		}

		protected EK getLayoutRange()
		{
			return layoutRange;
		}

		protected boolean isFixed()
		{
			return fixed;
		}

		LayoutInfo(boolean copy, int set, int firstIndex, int secondIndex, boolean fixed)
		{
			layoutRange = new EK();
			this.copy = copy;
			this.set = set;
			this.firstIndex = firstIndex;
			this.secondIndex = secondIndex;
			this.fixed = fixed;
		}

		LayoutInfo(int loc0, int loc1, int loc2, int loc3, boolean copy, int set, int firstIndex, int secondIndex, boolean fixed)
		{
			this(copy, set, firstIndex, secondIndex, fixed);
			layoutRange.set(loc0, loc1, loc2, loc3);
		}

		LayoutInfo(EK layoutRange, boolean copy, int set, int firstIndex, int secondIndex, boolean fixed)
		{

			this(copy, set, firstIndex, secondIndex, fixed);
			this.layoutRange.copy(layoutRange);
		}
	}

	private final transient EK m_oBounds2;
	private final transient EK m_oRange2;
	private final transient AG areas;

	PivotFieldContainer(W.XF areaSet, int nCaptionResID)
	{
		// -1 in every coordinate marks an empty selection, and resetSelection restores that same
		// state.
		m_oRange2 = new EK(-1, -1, -1, -1);
		m_oBounds2 = new EK(-1, -1, -1, -1);
		mPiJTOwner = areaSet;
		PivotResources res = PivotResources.getResources(mPiJTOwner.getLocaleObject());
		String strTitle = res.getString(nCaptionResID);
		m_oCaption = new R_2(strTitle);
		areas = new AG(mPiJTOwner.getSheet());
	}

	protected void copyFrom(X_2 item, SI context)
	{
		PivotFieldContainer container;

		container = (PivotFieldContainer)item;
		super.copyFrom(item, context);
		mItemPs.shallowCopy(container.mItemPs, context);
	}

	protected void resetSelection()
			throws EncryptionException, ResourceException
	{
		this.m_oRange2.set(-1, -1, -1, -1);
		this.m_oBounds2.set(-1, -1, -1, -1);
		this.areas.clearAreas();
	}

	protected abstract LayoutInfo getLayoutInfo(int i);

	protected abstract int getItemCount();

	protected LayoutInfo newLayoutInfo(EK bounds, boolean copy, int set, int firstIndex, int secondIndex, boolean fixed)
	{
		return new LayoutInfo(bounds, copy, set, firstIndex, secondIndex, fixed);
	}

	protected LayoutInfo newLayoutInfo(int loc0, int loc1, int loc2, int loc3, boolean copy, int set, int firstIndex, int secondIndex, boolean fixed)
	{
		return new LayoutInfo(loc0, loc1, loc2, loc3, copy, set, firstIndex, secondIndex, fixed);
	}

	protected abstract void layoutFields(PivotIterationOptions ppidata, CellRange range);

	protected final W.XF getPivot()
	{
		return mPiJTOwner;
	}

	protected Book getBook2()
	{
		return getPivot().getBook();
	}

	protected Worksheet getSheet2()
	{
		return getPivot().getSheet();
	}

	protected final R_2 getCaption()
	{
		return m_oCaption;
	}

	/**
	 * Clears and returns the one shared buffer, so a second call empties whatever the first caller
	 * wrote.
	 */
	protected final R_2 getScratchBuffer()
	{
		m_oBuffer.clear();
		return m_oBuffer;
	}

	protected void preAllocate(int nItems)
	{
		mItemPs.preAllocate(nItems);
	}

	protected int findFieldIndex()
	{
		return mItemPs.find(getPivot().getDataField());
	}

	/**
	 * An index at or past the size gives null. Any other index goes straight to mItemPs.get.
	 */
	protected WD getField2(int nField)
	{
		if (nField >= mItemPs.getSize())
		{
			return null;
		}

		return mItemPs.get(nField);
	}

	protected abstract WD createField(int nField, int nFlags);

	protected void addField2(WD item)
			throws EncryptionException, JC, ResourceException
	{
		mItemPs.add(item);
	}

	protected void moveField(PivotFieldContainer source, WD movinfItem, int nDestIndex, boolean bUpdate)
			throws EncryptionException, JC, ResourceException
	{
		PivotFieldContainer dest;
		int oldIndex;
		W.XF dpiFld;
		int i;

		// A negative or too-large destination appends the field at the end.
		if (nDestIndex > mItemPs.getSize() || nDestIndex < 0)
		{
			nDestIndex = mItemPs.getSize();
		}
		dest = movinfItem.getContainer();
		dpiFld = this.getPivot();

		// A field used by a calculated item cannot be moved, and such a move throws ChartPlot.
		if (dpiFld.getCache().getCalcItemCount() > 0)
		{
			for (i = 0; i < dpiFld.getCalcItems().getCount(); i++)
			{
				if (movinfItem == dpiFld.getCalcItems().get(i).getField())
				{
					throw new ChartPlot(ChartPlot.eTwiceEnteredFieldsAndCalcItems);
				}
			}

		}

		if (source == this || source == null && dest == this)
		{
			oldIndex = this.indexOfField(movinfItem);
			// The destination counts the moving field itself. In [a,b,c,d,e], moving b to 4
			// removes it and then inserts it at 3, giving [a,c,d,b,e].
			if (nDestIndex > oldIndex)
			{
				nDestIndex -= 1;
			}
			if (oldIndex != nDestIndex)
			{
				this.mItemPs.remove(movinfItem);
				this.mItemPs.insert(movinfItem, nDestIndex);
			}
		}
		else
		{
			// An explicit source gives the field up first. With no source, the field's current
			// container gives it up unless allowsCrossMove() is true. Removal here skips the
			// update, because the update runs once below.
			if (source != null)
			{
				source.removeField(movinfItem, false);
			}
			else if (dest != null && allowsCrossMove() == false)
			{
				dest.removeField(movinfItem, false);
			}
			this.mItemPs.insert(movinfItem, nDestIndex);
		}

		if (bUpdate == true)
		{
			movinfItem.update();
		}

		// The pivot is invalidated after every move, including one that leaves the order
		// unchanged.
		dpiFld.invalidate();
	}

	protected final void moveField(PivotFieldContainer source, WD capturedField, int nDestIndex)
			throws EncryptionException, JC, ResourceException
	{
		moveField(source, capturedField, nDestIndex, true);
	}

	protected void removeField(WD item, boolean bUpdate)
			throws EncryptionException, ResourceException
	{
		mItemPs.remove(item);
		item.clearContainer();
		if (bUpdate == true)
			item.update();

	}

	protected final void removeField(WD item)
			throws EncryptionException, ResourceException
	{
		removeField(item, true);

	}

	protected void removeAllFields()
			throws EncryptionException, ResourceException
	{
		int nIndex;

		// Removing from the end keeps the indices of the fields not yet visited valid.
		nIndex = getFieldCount2();
		while (--nIndex >= 0)
		{
			removeField(mItemPs.get(nIndex), true);
		}
		return;
	}

	protected int indexOfField(WD item)
	{
		return mItemPs.find(item);
	}

	protected int getLastIndex()
	{
		return mItemPs.getLast();
	}

	protected void resetIndexes()
	{
		mItemPs.setNewIndexToIdentity();
	}

	protected int getFieldCount2()
	{
		return mItemPs.getSize();
	}

	protected boolean allowsCrossMove()
	{
		return false;
	}

	protected boolean isEnabledFor(CB field, PivotDataItem item)
	{
		// Only an item that is restricted and not allowed is disabled.
		if (item.isRestricted() && !item.isAllowed())
		{
			return false;
		} else
		{
			return true;
		}
	}

	protected abstract short getFieldType();

	protected ComboField findComboField(ComboBoxShape.View view)
	{
		int nIndex;
		ComboField comboField;

		comboField = null;
		nIndex = getFieldCount2();

		// Fields are matched by combo box identity, and the search runs from the last field. The
		// result is null when no field matches.
		while (--nIndex >= 0)
		{
			WD item;

			item = getField2(nIndex);
			if (item.getComboBox() == view.m_comboBox)
			{
				comboField = new ComboField(item.getFieldAPI(), view);
				break;
			}
		}
		return comboField;
	}

	protected abstract void updateLayout();


	/**
	 * The selection range (m_oRange2) and the selection area (m_oBounds2) are separate.
	 * isInSelectionRange checks the range, while containsCell and intersectsSelection check the
	 * area.
	 */
	protected EK getSelectionRange()
	{
		return this.m_oRange2;
	}

	protected void setSelectionRange(int nStartRow, int nStartColumn, int nEndRow, int nEndColumn)
	{
		this.m_oRange2.set(nStartRow, nStartColumn, nEndRow, nEndColumn);
	}

	public EK getSelectionArea()
	{
		return m_oBounds2;
	}

	protected void setSelectionAreas(int nStartRow, int nStartColumn, int nEndRow, int nEndColumn)
	{
		this.m_oBounds2.set(nStartRow, nStartColumn, nEndRow, nEndColumn);
	}

	protected boolean isInSelectionRange(int nRow, int nColumn)
	{
		return getSelectionRange().contains(nRow, nColumn);
	}

	/**
	 * Checks whether the given range intersects the selection area.
	 */
	protected boolean intersectsSelection(CellRange range)
	{
		return getSelectionArea().intersects(range);
	}

	protected abstract boolean isCovered(CellRange range);

	protected abstract boolean containsArea(CellRange range);

	protected abstract boolean touchesArea(CellRange range);

	protected abstract int compareArea(CellRange range);

	protected abstract int indexOfArea(CellRange range);

	/**
	 * Tells, if the given cell coordinates are within the selection area.
	 */
	protected boolean containsCell(int nRow, int nColumn)
	{
		return getSelectionArea().contains(nRow, nColumn);
	}

	protected void addArea(int nRow, int nColumn)
	{
		areas.add(nRow, nColumn);
	}

	protected AG getAreas()
	{
		return areas;
	}

	/**
	 * True if any listed area contains the cell, and false when the list is empty.
	 */
	protected boolean isCellInAreas(int nRow, int nColumn)
	{
		AG areas;
		int nIndex;
		EK bounds;

		areas = getAreas();
		nIndex = areas.getAreaCount();

		while (--nIndex >= 0)
		{
			bounds = areas.getArea(nIndex);
			if (bounds.contains(nRow, nColumn))
			{
				return true;
			}
		}
		return false;
	}


	protected abstract boolean selectRange(int nRow, int nColumn, int nRowSpan, int nColSpan)
			throws JC;

	protected abstract boolean handleEvent(int nRow, int nColumn, ZJ cellEntry)
			throws EncryptionException, JC, ResourceException;

	public FieldAreaAPI getAPI()
	{
		// Created on first call and cached. The field is transient, so it is rebuilt on the next
		// call after deserialization.
		if (api == null)
		{
			return api = new API();
		} else
		{
			return api;
		}
	}

	/**
	 * Null gives null. Any other FieldAreaAPI must be this class's API, or the cast throws
	 * ClassCastException.
	 */
	public static PivotFieldContainer fromAPI(FieldAreaAPI item)
	{
		if (item != null)
		{
			PivotFieldContainer container;

			container = ((API)item).I();
			return container;
		} else
		{
			return null;
		}
	}
}

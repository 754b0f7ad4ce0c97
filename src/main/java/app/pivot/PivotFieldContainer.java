/*
 * Base for a pivot area that keeps an ordered list of fields and moves fields into it, within it
 * or out to other containers. It also tracks a selection range, selection bounds and a set of
 * label areas that subclasses fill while laying out. Subclasses supply the layout, hit testing and
 * event handling. After a move or removal the owning pivot's Z() is called. A lazily created inner
 * API object wraps field access in the pivot's J()/S() pair, and fromAPI maps such an object back
 * to its container.
 */
package app.pivot;

import W.WJ;
import W.CC;
import W.CD;
import W.Q_2;
import W.TB;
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
import CI.PC;
import CI.JD;
import CI.KB;
import app.core.ResourceException;
import T.AG;
import T.UI;
import T.EK;
import app.shape.ZJ;
import app.shape.ComboBoxShape;
import app.shape.Worksheet;

public abstract class PivotFieldContainer extends FJ
{

	private final transient R_2 m_oCaption;
	private final W.XF mPiJTOwner;
	/**
	 * The order of this list is the field order in the area; every index used by the methods below
	 * is a position in it.
	 */
	private final WD.Array mItemPs = new WD.Array();
	private final transient R_2 m_oBuffer = new R_2();
	/**
	 * Created on the first getAPI call and then reused, so the same object comes back each time.
	 */
	private transient API api;

	protected class API
			implements Q_2
	{

		public final void getLock()
		{
			// Each locking API method calls getLock first and releaseLock afterwards, which call
			// J() and S() on the pivot.
			I().getPivot().J();
		}

		public final void releaseLock()
		{
			I().getPivot().S();
		}

		public void addField(OC field)
				throws InvalidFieldException, EncryptionException, JC, PivotRangeException, ResourceException
		{
			getLock();
			try
			{
				JA oaction;
				// Both checks run before the action object exists, so a rejected field raises its
				// exception without creating one.
				if (I().getPivot().OI())
				{
					throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
				}
				if (!WD.fromAPI(field).canAddTo(I()))
				{
					throw new InvalidFieldException(InvalidFieldException.eGeneric);
				}
				oaction = JA.I(I().getPivot(), I().getPivot().getBook());
				try
				{
					// A negative destination is replaced by the list size, so the field is
					// appended at the end. oaction.I() runs only if the move succeeds, while
					// oaction.Z() runs in either case.
					I().moveField(null, WD.fromAPI(field), -1);
					oaction.I();
				}
				finally
				{
					oaction.Z();
				}
			}
			finally
			{
				releaseLock();
			}
		}

		public OC getField(int nField)
				throws PC
		{
			OC field;
			getLock();
			// Out-of-range indexes raise PC, and the lock is released before the throw.
			if (nField < 0 || nField >= I().getFieldCount2())
			{
				releaseLock();
				throw new PC();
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

		public AG getFieldLabels()
		{
			// Returns the label areas without taking the lock.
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

	public static class LayoutInfo extends JD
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

		public EK getLayoutRange()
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

	protected PivotFieldContainer(W.XF areaSet, int nCaptionResID)
	{
		// A value of -1 in every corner marks an empty selection, and resetSelection restores that
		// same state.
		m_oRange2 = new EK(-1, -1, -1, -1);
		m_oBounds2 = new EK(-1, -1, -1, -1);
		mPiJTOwner = areaSet;
		PivotResources res = PivotResources.getResources(mPiJTOwner.D());
		String strTitle = res.getString(nCaptionResID);
		m_oCaption = new R_2(strTitle);
		areas = new AG(mPiJTOwner.getSheet());
	}

	protected void copyFrom(X_2 item, SI context)
	{
		PivotFieldContainer container;

		container = (PivotFieldContainer)item;
		super.copyFrom(item, context);
		// Field lists are copied with shallowCopy after the superclass copy.
		mItemPs.shallowCopy(container.mItemPs, context);
	}

	public void resetSelection()
			throws EncryptionException, ResourceException
	{
		this.m_oRange2.set(-1, -1, -1, -1);
		this.m_oBounds2.set(-1, -1, -1, -1);
		this.areas.clearAreas();
	}

	public abstract LayoutInfo getLayoutInfo(int i);

	public abstract int getItemCount();

	protected LayoutInfo newLayoutInfo(EK bounds, boolean copy, int set, int firstIndex, int secondIndex, boolean fixed)
	{
		return new LayoutInfo(bounds, copy, set, firstIndex, secondIndex, fixed);
	}

	protected LayoutInfo newLayoutInfo(int loc0, int loc1, int loc2, int loc3, boolean copy, int set, int firstIndex, int secondIndex, boolean fixed)
	{
		return new LayoutInfo(loc0, loc1, loc2, loc3, copy, set, firstIndex, secondIndex, fixed);
	}

	public abstract void layoutFields(WJ ppidata, EK range);

	protected final W.XF getPivot()
	{
		return mPiJTOwner;
	}

	protected UI getBook2()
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

	protected final R_2 getScratchBuffer()
	{
		// Cleared on every call, and the same buffer is returned each time, so text from an
		// earlier caller is lost.
		m_oBuffer.clear();
		return m_oBuffer;
	}

	public void preAllocate(int nItems)
	{
		mItemPs.preAllocate(nItems);
	}

	public int findFieldIndex()
	{
		return mItemPs.find(getPivot().q());
	}

	public WD getField2(int nField)
	{
		// An index at or past the end gives null rather than an exception.
		if (nField >= mItemPs.getSize())
		{
			return null;
		}

		return mItemPs.I(nField);
	}

	public abstract WD createField(int nField, int nFlags);

	public void addField2(WD item)
			throws EncryptionException, JC, ResourceException
	{
		mItemPs.add(item);
	}

	public void moveField(PivotFieldContainer source, WD movinfItem, int nDestIndex, boolean bUpdate)
			throws EncryptionException, JC, ResourceException
	{
		PivotFieldContainer dest;
		int oldIndex;
		W.XF dpiFld;
		int i;

		// Out-of-range destinations, including -1, are clamped to the list size, meaning "append".
		if (nDestIndex > mItemPs.getSize() || nDestIndex < 0)
		{
			nDestIndex = mItemPs.getSize();
		}
		dest = movinfItem.VI();
		dpiFld = this.getPivot();

		// When the pivot's cache P() is positive, a field used by any calculated item cannot be
		// moved and raises TB.
		if (dpiFld.getCache().P() > 0)
		{
			for (i = 0; i < dpiFld.getCalcItems().getCount(); i++)
			{
				if (movinfItem == dpiFld.getCalcItems().getItem(i).getField())
				{
					throw new TB(TB.eTwiceEnteredFieldsAndCalcItems);
				}
			}

		}

		// Reordering within this container: the field is taken out and put back at the adjusted
		// index.
		if (source == this || source == null && dest == this)
		{
			oldIndex = this.indexOfField(movinfItem);
			// Removing the field first shifts later positions down by one. For example, moving
			// from index 1 to destination 4 in a list of 5 gives 3, so after removal the field
			// lands before the item that was at 4. If the index is unchanged, the list is left
			// alone.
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
			// Coming from another container, the field is removed there first without an update.
			// With no source given, it is taken from the container VI() returns, unless
			// allowsCrossMove permits keeping it there.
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
			getPivot().Z();
		}

		dpiFld.Z();
	}

	public final void moveField(PivotFieldContainer source, WD capturedField, int nDestIndex)
			throws EncryptionException, JC, ResourceException
	{
		moveField(source, capturedField, nDestIndex, true);
	}

	public void removeField(WD item, boolean bUpdate)
			throws EncryptionException, ResourceException
	{
		mItemPs.remove(item);
		item.Z((PivotFieldContainer)null);
		if (bUpdate == true)
			getPivot().Z();

	}

	public final void removeField(WD item)
			throws EncryptionException, ResourceException
	{
		removeField(item, true);

	}

	protected void removeAllFields()
			throws EncryptionException, ResourceException
	{
		int nIndex;

		nIndex = getFieldCount2();
		// Removing from the end backwards keeps the indexes of the fields still waiting to be
		// removed valid.
		while (--nIndex >= 0)
		{
			removeField(mItemPs.I(nIndex), true);
		}
		return;
	}

	public int indexOfField(WD item)
	{
		return mItemPs.find(item);
	}

	public int getLastIndex()
	{
		return mItemPs.getLast();
	}

	protected void resetIndexes()
	{
		mItemPs.setNewIndexToIdentity();
	}

	// The field count and the field at an index, as the pivot table writer asks for them.
	public int G()
	{
		return getFieldCount2();
	}

	public WD Z(int nField)
	{
		return getField2(nField);
	}

	public int getFieldCount2()
	{
		return mItemPs.getSize();
	}

	protected boolean allowsCrossMove()
	{
		return false;
	}

	public boolean isEnabledFor(CB field, CD item)
	{
		// Returns false only when item.I() is true and item.D() is false, and true in every other
		// case.
		if (item.I() && !item.D())
		{
			return false;
		} else
		{
			return true;
		}
	}

	public abstract short getFieldType();

	public CC findComboField(ComboBoxShape.View view)
	{
		int nIndex;
		CC comboField;

		comboField = null;
		nIndex = getFieldCount2();

		// The scan runs from the last field to the first and stops at the first match, returning
		// null when no field's shape is the view's combo box.
		while (--nIndex >= 0)
		{
			WD item;

			item = getField2(nIndex);
			if (item.getShape() == view.m_comboBox)
			{
				comboField = new CC(item.getFieldAPI(), view);
				break;
			}
		}
		return comboField;
	}

	protected abstract void updateLayout();


	public EK getSelectionRange()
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

	public boolean isInSelectionRange(int nRow, int nColumn)
	{
		return getSelectionRange().contains(nRow, nColumn);
	}

	/**
	 * Checks whether the given range intersects the selection area.
	 */
	public boolean intersectsSelection(EK range)
	{
		return getSelectionArea().intersects(range);
	}

	public abstract boolean isCovered(EK range);

	public abstract boolean containsArea(EK range);

	public abstract boolean touchesArea(EK range);

	public abstract int compareArea(EK range);

	public abstract int indexOfArea(EK range);

	/**
	 * Tells, if the given cell coordinates are within the selection area.
	 */
	public boolean containsCell(int nRow, int nColumn)
	{
		return getSelectionArea().contains(nRow, nColumn);
	}

	protected void addArea(int nRow, int nColumn)
	{
		areas.add(nRow, nColumn);
	}

	public AG getAreas()
	{
		return areas;
	}

	public boolean isCellInAreas(int nRow, int nColumn)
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

	public abstract boolean handleEvent(int nRow, int nColumn, ZJ cellEntry)
			throws EncryptionException, JC, ResourceException;

	public Q_2 getAPI()
	{
		if (api == null)
		{
			return api = new API();
		} else
		{
			return api;
		}
	}

	public static PivotFieldContainer fromAPI(Q_2 item)
	{
		if (item != null)
		{
			PivotFieldContainer container;

			// Any Q_2 that is not this class's API object makes the cast throw ClassCastException.
			container = ((API)item).I();
			return container;
		} else
		{
			return null;
		}
	}
}

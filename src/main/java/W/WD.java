/*
 * Abstract base for one field of the XF pivot object it is built with; it holds the field's name,
 * the PivotFieldContainer area it sits in, a summary flag, a hit bitmask, a ComboBoxShape and one
 * NullItem. Outside callers work through the inner API class, got from getFieldAPI. Most API
 * methods call getLock (QI().J()), run checkNotDeleted, forward to a protected method of the field
 * and end with releaseLock (QI().S()). Most changing API calls first throw PivotRangeException
 * when QI().OI() is true, then build a JA from the pivot and book and call I() and Z() on it after
 * the change. Many protected hooks in this class throw CI.NF, and the page-field hooks throw JC
 * with eFieldNotInPageArea.
 */
package W;

import app.pivot.AxisScaleSettings;
import app.pivot.PivotFieldContainer;
import app.pivot.PivotItem2;
import app.pivot.PivotNameException;
import app.pivot.PivotRangeException;
import app.pivot.PivotTable;
import CI.CZ;
import app.core.ResourceException;
import CI.GS;

import T.ED;
import app.shape.ComboBoxShape;
import T.UI;
import app.shape.Worksheet;

public abstract class WD extends CI.YF implements A_2
{
	private final XF pivot;		// what PivotTable the Field belongs to
	private PivotFieldContainer area;				// what Area of the PT the Field belongs to

	private boolean deleted = false;	// Set to true if field currently being deleted
	/**
	 * Bitmask of hit flags: setHit(short) ORs in one bit, setHit() sets the low 16 bits, clearHit
	 * zeroes it, and isHit() is true when any bit is set.
	 */
	private int hitBits;

	/**
	 * One per field, made in the constructor and handed out by getNullItem.
	 */
	private final NullItem nullItem;

	/**
	 * Placeholder item: every accessor returns null, false or -1 and every setter does nothing,
	 * except the hit flag, which setHit and clearHit change and isHit reads; isNullItem reports
	 * true.
	 */
	private class NullItem extends CI.YF implements PivotItem2
	{
		private boolean hit;

		public CI.KB createInstance( CI.SI si)
		{
			return null;	// Nulls are never copied
		}
		public void			checkName(CI.R_2 name){}
		public CI.R_2		getName()						{ return null; }
		public CI.R_2		getSourceName()					{ return null; }
		public boolean 			isCalculated()					{ return false; }
		public boolean 			isHit()							{ return hit; }
		public boolean 			isNullItem()					{ return true; }
		public boolean 			isShowingDetail()				{ return false; }
		public boolean 			isSummary()						{ return false; }
		public boolean 			isVisible()						{ return false; }
		public String 			getFormula(CI.E_2 locale)			{ return null; }
		public app.core.LockableGroup			getGroup()						{ return null; }
		public XB 		getItemAPI()					{ return null; }
		public int 					getPosition()					{ return -1; }
		public void				setFormula( String formula, CI.E_2 locale){}
		public void				setHit()						{ hit = true; }
		public void				setName( CI.R_2 name){}
		public void				clearHit()						{ hit = false; }
		public void				setPosition(int n){}
		public void				setShowDetail(boolean show){}
		public void				setVisibility(boolean visible){}
	};

	/**
	 * Handle for outside callers; getFieldAPI creates it lazily, and every method reaches the
	 * enclosing field through getField.
	 */
	protected class API implements OC
	{
		public final WD 	getField() 		{ return WD.this; }
		/**
		 * Shared body of addCalculatedItem and addCalculatedItemLocal, which differ only in the
		 * CI.E_2 they pass: getBasicLocaleInfo with the argument 536870912 versus with no
		 * argument. It neither takes nor releases the lock; the caller does both.
		 */
		private XB	addCalculatedItemImpl( String name, String formula, CI.E_2 locale) throws ResourceException
		{
			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			// Built from QI().F() here, while hide, the settings setters, setPage, setPosition and
			// ungroup pass QI() itself.
			JA undo = JA.I( getField().QI().F(), getField().QI().getBook());

			CD item = getField().I( name, formula, locale);	// Create the item
			undo.I();
			// The item's API is read between undo.I() and undo.Z(), after the item has been
			// created.
			XB retVal = item.getItemAPI();
			undo.Z();

			return retVal;
		}
		private void	checkNotDeleted()			// If the field is deleted we should abort whatever
		{												// it is we were in the middle of doing...
			// The lock is released before CZ is thrown, so a caller that ran getLock just before
			// leaves it balanced on this path.
			if ( getField().isDeleted()) { releaseLock(); throw new CZ(); }
		}
		public XB 	addCalculatedItem( String name, String formula) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			XB retVal = addCalculatedItemImpl( name, formula, getField().getGroup().getBasicLocaleInfo( 536870912));

			releaseLock();
			return retVal;
		}
		public XB 	addCalculatedItemLocal( String name, String formula) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			XB retVal = addCalculatedItemImpl( name, formula, getField().getGroup().getBasicLocaleInfo());

			releaseLock();
			return retVal;
		}
		public void					applyFieldGroupDef( TC def) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI().F(), getField().QI().getBook());

			// The TC is cast to AxisScaleSettings, so a TC of any other class fails with
			// ClassCastException before the field's I(AxisScaleSettings) runs.
			getField().I( (AxisScaleSettings)def);

			undo.I();
			undo.Z();
			releaseLock();
		}
		public boolean				canAddToArea( Q_2 p_area)
		{
			getLock();
			checkNotDeleted();

			// The area is converted with PivotFieldContainer.fromAPI and the decision is left to
			// canAddTo.
			boolean retVal = getField().canAddTo( PivotFieldContainer.fromAPI( p_area));

			releaseLock();
			return retVal;
		}
		public void					checkCanAddCalculatedItem() throws JC, PivotRangeException
		{
			getLock();
			checkNotDeleted();

			// The finally block releases the lock both on the PivotRangeException path and when
			// EI() throws JC.
			try {
				if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

				getField().EI();	// Throws JC: cannot add calculated item...
			} finally {
				releaseLock();
			}
		}
		/**
		 * The four checkCanShow methods run the same check: they throw PivotRangeException only
		 * when QI().OI() is true; otherwise they release the lock and return.
		 */
		public void					checkCanShowDateGroupDialog() throws PivotRangeException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			releaseLock();
		}
		public void					checkCanShowFieldSettings() throws PivotRangeException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			releaseLock();
		}
		public void					checkCanShowItemFilterDlg() throws PivotRangeException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			releaseLock();
		}
		public void					checkCanShowNumericGroupDialog() throws PivotRangeException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			releaseLock();
		}
		public TC 		createFieldGroupDef() throws PivotRangeException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			// NI() throws CI.NF in this class; getFieldGroupDef reads OI() instead.
			AxisScaleSettings def = getField().NI();

			releaseLock();
			return def;
		}
		public void					deleteCalculatedItem( String name) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI().F(), getField().QI().getBook());
			// Removal goes through the field's C(String), which throws CI.NF in this class.
			getField().C( name);
			undo.I();
			undo.Z();
			releaseLock();
		}
		public int 							getCalculatedItemCount()
		{
			getLock();
			checkNotDeleted();

			try {
				int count = getField().LI();
				releaseLock();
				return count;
			} catch ( JC e) {
				releaseLock();
				return 0;
			}
		}
		public XB 	getCalculatedItem( int index)
		{
			getLock();
			checkNotDeleted();

			try {
				CD calcItem = (CD)getField().L( index);

				XB retVal = calcItem.getItemAPI();
				releaseLock();
				return retVal;
			} catch ( JC e) {
				releaseLock();
				return null;
			}
		}
		public boolean 						hasCalculatedItem()
		{
			getLock();
			checkNotDeleted();

			try {
				boolean retVal = getField().dI();
				releaseLock();
				return retVal;
			} catch ( JC e) {
				releaseLock();
				return false;
			}
		}
		public YJ 			getDataFieldSettings()
		{
			getLock();
			checkNotDeleted();

			YJ settings = getField().E();

			releaseLock();
			return settings;
		}
		public TC getFieldGroupDef()
		{
			getLock();
			checkNotDeleted();

			AxisScaleSettings def = getField().OI();

			releaseLock();
			return def;
		}
		/**
		 * Lock-free helper; getFormula and getFormulaLocal take the lock and choose the CI.E_2, as
		 * the calculated-item methods do.
		 */
		private String	getFormulaImpl( CI.E_2 locale)
		{
			return getField().getFormula(locale);
		}
		public String 			getFormula()
		{
			getLock();
			checkNotDeleted();

			String retVal = getFormulaImpl( getField().getGroup().getBasicLocaleInfo( 536870912));

			releaseLock();
			return retVal;
		}
		public String 			getFormulaLocal()
		{
			getLock();
			checkNotDeleted();

			String retVal = getFormulaImpl( getField().getGroup().getBasicLocaleInfo());

			releaseLock();
			return retVal;
		}
		public AB 		getFieldSettings()
		{
			getLock();
			checkNotDeleted();

			EB settings = getField().PI();

			releaseLock();
			// The EB from PI() is returned cast to AB.
			return (AB)settings;
		}
		public XB 	getItem( int index) throws CI.PC
		{
			getLock();
			checkNotDeleted();

			// The bound comes from getItemCount, which calls getLock and releaseLock itself and
			// maps a JC to 0, so with 0 items every index throws CI.PC. With 5 items, -1 and 5
			// throw, and 4 goes to getAbstractItem(4).
			if ( index < 0 || index >= getItemCount()) throw new CI.PC();

			PivotItem2 item = getField().getAbstractItem( index);

			XB retVal = item.getItemAPI();

			releaseLock();

			return retVal;
		}
		public XB 	getItem( String itemName)
		{
			getLock();
			checkNotDeleted();

			// The field's shared nameBuffer is reused for the lookup instead of a new CI.R_2, so
			// the lookup through Z(CI.R_2) must finish before the buffer is filled again.
			getField().nameBuffer.init( itemName);

			PivotItem2 item = getField().Z( getField().nameBuffer);

			XB retVal = (item != null)? item.getItemAPI() : null;

			releaseLock();
			return retVal;
		}
		public int 			getItemCount()
		{
			int retVal;

			getLock();
			try {
				// checkNotDeleted runs inside the try, but only JC is caught; a JC from
				// getDisplayedItemCount gives 0.
				checkNotDeleted();
				retVal = getField().getDisplayedItemCount();
			} catch ( JC e) {
				retVal = 0;	// Can't decide what else to do...
			}
			releaseLock();

			return retVal;
		}
		/**
		 * Every other public API method except getArea and getField calls this before it touches
		 * the field.
		 */
		public void				getLock()
		{
			getField().QI().J();
		}
		public String 			getName()
		{
			getLock();
			checkNotDeleted();

			String retVal = getField().getName().toString();

			releaseLock();
			return retVal;
		}
		public PivotFieldContainer getArea()
		{
			// Reads the area without taking the lock; getOrientation calls it while it holds the
			// lock.
			return getField().VI();	// Null if not currently in an area
		}
		public PivotTable.EArea getOrientation()
		{
			getLock();
			checkNotDeleted();

			// Starts from area value 0. A field in an area gets that area's getFieldType; a field
			// with no area but with summaryFlag set (UI()) gets 4, the value setAxis(4) records
			// through U(true).
			PivotTable.EArea retVal = PivotTable.EArea.fromValue((short)0);

			PivotFieldContainer p_Area = getArea();

			if ( p_Area != null) retVal = PivotTable.EArea.fromValue( p_Area.getFieldType());
			else
				if ( getField().UI()) retVal = PivotTable.EArea.fromValue( (short)4);

			releaseLock();
			return retVal;
		}
		public int 		getPosition()
		{
			getLock();
			checkNotDeleted();

			int retVal = getField().getPosition();

			releaseLock();
			return retVal;
		}
		public String			getSourceName()
		{
			getLock();
			checkNotDeleted();

			String retVal = getField().getSourceName().toString();

			releaseLock();
			return retVal;
		}
		public OC getSummary( int index) throws JC, CI.PC
		{
			getLock();
			checkNotDeleted();

			// The bound comes from getSummaryCount, which calls B(); in this class B() throws
			// CI.NF.
			if ( index < 0 || index >= getSummaryCount()) throw new CI.PC();

			OC retVal = getField().I( index).getFieldAPI();

			releaseLock();
			return retVal;
		}
		public int 		getSummaryCount()
		{
			getLock();
			checkNotDeleted();

			int retVal = getField().B();

			releaseLock();
			return retVal;
		}
		public ZA getSummaryFieldSettings()
		{
			getLock();
			checkNotDeleted();

			ZA settings = getField().bI();

			releaseLock();
			return settings;
		}
		public void		hide() throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			// fI() removes the field from its area, or from QI().m() for a summary field, as fI
			// explains.
			getField().fI();
			undo.I();
			undo.Z();
			releaseLock();
		}
		public boolean 				isCalculated()
		{
			getLock();
			checkNotDeleted();

			boolean retVal = getField().isCalculated();

			releaseLock();
			return retVal;
		}
		public boolean 				isDataField()
		{
			getLock();
			checkNotDeleted();

			boolean retVal = getField().Z();

			releaseLock();
			return retVal;
		}
		public boolean				isDeleted()
		{
			getLock();
			checkNotDeleted();

			boolean retVal = getField().isDeleted();

			releaseLock();
			return retVal;
		}
		public boolean 				isGrouped()
		{
			getLock();
			checkNotDeleted();

			boolean retVal = getField().SI();

			releaseLock();
			return retVal;
		}
		public boolean 				isInner()
		{
			getLock();
			checkNotDeleted();

			boolean retVal = getField().jI();

			releaseLock();
			return retVal;
		}
		public boolean 				isNumeric()
		{
			getLock();
			checkNotDeleted();

			boolean retVal = getField().AI();

			releaseLock();
			return retVal;
		}
		public boolean 				isSummary()
		{
			getLock();
			checkNotDeleted();

			boolean retVal = getField().isSummary();

			releaseLock();
			return retVal;
		}
		public void					releaseLock()
		{
			getField().QI().S();
		}
		public void					setDataFieldSettings( YJ settings) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			getField().setDataFieldSettings( settings);
			undo.I();
			undo.Z();
			releaseLock();
		}
		public void					setFieldSettings( AB settings) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			getField().I( (EB)settings);
			undo.I();
			undo.Z();
			releaseLock();
		}
		private void					setFormulaImpl( String formula, CI.E_2 locale) throws ResourceException
		{
			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI().F(), getField().QI().getBook());

			getField().setFormula( formula, locale);

			undo.I();
			undo.Z();
		}
		public void			setFormula( String formula) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			setFormulaImpl( formula, getField().getGroup().getBasicLocaleInfo( 536870912));

			releaseLock();
		}
		public void			setFormulaLocal( String formula) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			setFormulaImpl( formula, getField().getGroup().getBasicLocaleInfo());

			releaseLock();
		}
		public void					setName( String name) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			// Null is rejected before the CI.R_2 is built. checkName throws LC when another field
			// of the pivot has the name, and the finally block releases the lock on that path too.
			// No JA is built here.
			if ( name == null) throw new PivotNameException( PivotNameException.eInvalidFieldName);

			try {
				CI.R_2 nname = new CI.R_2( name);
				getField().checkName( nname);
				getField().setName( nname);
			} finally {
				releaseLock();
			}
		}
		public void			setSummaryFieldSettings( ZA settings) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			// I(ZA) runs before the JA is built and Z(ZA) after it; in this class both throw
			// CI.NF.
			getField().I( settings);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			getField().Z( settings);
			undo.I();
			undo.Z();
			releaseLock();
		}
		public XB					getPage() throws JC
		{
			getLock();
			checkNotDeleted();

			XB retVal;
			try {
				// HI() throws JC with eFieldNotInPageArea in this class; the finally block
				// releases the lock before that JC leaves.
				PivotItem2 item = getField().HI();

				retVal = (item != null)? item.getItemAPI() : null;
			} finally {
				releaseLock();
			}
			return retVal;
		}
		public void					setPage( String item) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			// Selection by name goes through Z(String), which throws JC in this class, as does the
			// XB overload through C(CD).
			getField().Z( item);
			undo.I();
			undo.Z();
			releaseLock();
		}
		public void					setPage( XB item) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			// The XB is turned back into a CD with CD.fromAPI before it is passed to C(CD).
			getField().C( CD.fromAPI( item));
			undo.I();
			undo.Z();
			releaseLock();
		}
		public XB[] getPageItems() throws JC
		{
			getLock();
			checkNotDeleted();

			XB[] retVal;

			PivotItem2.Array itemArray;
			try {
				itemArray = getField().KI();
			} catch ( JC e) {
				releaseLock();
				throw e;
			}

			try {
				retVal = CD.I( itemArray);
				releaseLock();
			} catch ( Exception e) {
				releaseLock();
				return null;
			}
			return retVal;
		}
		public void					setPosition( int position) throws ResourceException
		{
			getLock();
			checkNotDeleted();

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			// The field's setPosition explains how the target index is adjusted and clamped.
			getField().setPosition( position);
			undo.I();
			undo.Z();
			releaseLock();
		}
		public void					ungroup() throws ResourceException
		{
			getLock();
			checkNotDeleted();

			// A field whose SI() is false returns with no change, before the OI() check, so it
			// never throws PivotRangeException.
			if ( !getField().SI())
			{ // not a grouped field so don't do anything
				releaseLock();
				return;
			}

			if ( getField().QI().OI()) throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

			JA undo = JA.I( getField().QI(), getField().QI().getBook());
			// The field is cast to CB, so a grouped field of any other class fails here with
			// ClassCastException.
			CB cf = (CB) getField();
			cf.GI();
			undo.I();
			undo.Z();
			releaseLock();
		}

	};

	/**
	 * Inverse of getFieldAPI: returns the field that the OC wraps.
	 */
	public static WD fromAPI( OC wp) { return wp.getField(); }

	// Fields:
	private final CI.R_2 nameBuffer;
	/**
	 * Null until a name is given; setName creates it on the first call and then re-inits the same
	 * object.
	 */
	private CI.R_2 name;

	private boolean summaryFlag;

	private ComboBoxShape		shape;
	/**
	 * transient, so it is not serialized; getFieldAPI makes a new API whenever it is null.
	 */
	private transient API fieldApi;

	// Constructors:

	WD( XF pivotTable)
	{
		this.nullItem = new NullItem();
		this.pivot = pivotTable;

		area = null;

		summaryFlag = false;
		name = null;
		shape = null;
		nameBuffer = new CI.R_2();
	}

	WD( XF pivotTable, CI.R_2 name)
	{
		this( pivotTable);
		// The given CI.R_2 is stored as is, while setName and copyFrom make their own CI.R_2.
		this.name = name;
	}

	public void copyFrom( CI.X_2 field, CI.SI si)
	{
		// field must be a WD and si an ED, or the casts throw ClassCastException.
		WD otherField = (WD)field;
		ED pio = (ED)si;

		this.name = (otherField.name != null ? new CI.R_2( otherField.name) : null);
		summaryFlag = otherField.summaryFlag;
		super.copyFrom( field, si);

		// The area is not shared with the other field; it is looked up in this field's own pivot
		// by the other area's getFieldType, so the copy points at the matching area of its own
		// table.
		PivotFieldContainer otherArea = otherField.VI();
		if ( otherArea != null) {
			this.area = QI().getArea( otherArea.getFieldType());
		} else {
			this.area = null;
		}

		// The shape is copied only for undo or whole-book copies; otherwise this field keeps the
		// shape it already has.
		if ( si.isUndo() || pio.isCopyEntireBook()) {
			this.shape = (ComboBoxShape) CI.JC.getDstCopy( otherField.shape, si);
		}
	}
	public boolean isDeleted() { return deleted; }
	/**
	 * Sets the flag and then calls pivot.C(); from then on every API method that runs
	 * checkNotDeleted throws CZ.
	 */
	public void setDeleted()
	{
		this.deleted = true;
		pivot.C();
	}
	protected abstract void refreshValueFormat();

	// Protected methods:
	protected final XF QI()  { return pivot; }
	protected final UI RI() { return pivot.getBook(); }

	public final 	app.core.LockableGroup getGroup()									{ return QI().D(); }

	protected GS	  h()										{ return null; }
	protected GS getGS( boolean forRead)						{ return null; }

	/**
	 * Get the null item associated with the field
	 */
	protected PivotItem2 getNullItem()							{ return nullItem; }

	abstract void		   	setAllHit();
	abstract void	   		clearAllHit();
	abstract boolean		isAllHit();

	/**
	 * Replaces the whole mask, unlike setHit(short), which adds one bit.
	 */
	public final void			setHit( int hitBits)							{ this.hitBits = hitBits; }
	/**
	 * An offset of 3 sets 0x8. Java masks int shift counts to five bits, so an offset of 32 acts
	 * like 0.
	 */
	public final void			setHit( short offset)							{ this.hitBits |= (0x1 << offset); }
	/**
	 * Sets only bits 0 to 15, so isHit for an offset of 16 is still false afterwards.
	 */
	public final void			setHit()										{ this.hitBits = 0xFFFF; }
	public final void			clearHit()										{ this.hitBits = 0; }
	public final int 			getHit()										{ return hitBits; }
	public final boolean		isHit()										{ return hitBits != 0; }
	public final boolean		isHit( short offset)							{ return (hitBits & (0x1 << offset)) != 0; }

	public boolean setHitItems( int offset)						{ return false; }
	// Mapping functions:
	protected boolean			N()											{ return true; }

	// Area info:
	protected boolean	   	UI()											{ return summaryFlag; }
	/**
	 * Stores summaryFlag, which UI() returns and getPosition, getOrientation, setPosition and fI
	 * consult.
	 */
	protected void				U( boolean isSummary)						{ summaryFlag = isSummary; }
	public PivotFieldContainer VI()									{ return area; }
	/**
	 * Only records the area; it does not move the field. placeIn asks the containers to do the
	 * move.
	 */
	public void	   	Z( PivotFieldContainer area)						{ this.area = area; }
	/**
	 * Position -1 is passed through to moveField unchanged.
	 */
	protected final void		C( PivotFieldContainer area) throws ResourceException		{ placeIn( area, -1); }
	/**
	 * With a null area the field is removed from its previous area, if any; otherwise the target
	 * area's moveField gets the previous area and the position. This method never assigns the area
	 * field itself.
	 */
	protected void				placeIn( PivotFieldContainer area, int position) throws ResourceException
	{
		PivotFieldContainer prevArea = this.VI();
		if ( area == null)
		{
			if ( prevArea != null)
				prevArea.removeField( this);
		}
		else
			area.moveField( prevArea, this, position);
	}
	public int					getPosition()
	{
		int result = 0;

		// A summary field with summaryFlag set is placed by QI().q().I(this cast to YS); any other
		// field takes its index in its area, or 0 when it has none.
		if ( isSummary() && UI())
			result = QI().q().I( (YS)this);
		else
		if ( area != null)
			result = area.indexOfField( this);

		return result;
	}
	protected boolean			canMove( TJ.EMoveType direction)
	{
		PivotFieldContainer p_Area = VI();
		if ( p_Area == null) return false;

		int defaultSize = p_Area.getFieldCount2();
		int currentPosition = getPosition();

		// With 3 fields, position 0 may only move toward the end and position 2 only toward the
		// start; a field with no area, or an unknown direction, gives false.
		if ( direction == TJ.EMoveType.eToBeginning || direction == TJ.EMoveType.eToPrevious) return currentPosition > 0;
		if ( direction == TJ.EMoveType.eToEnd || direction == TJ.EMoveType.eToNext) return currentPosition < defaultSize - 1;
		return false;
	}
	/**
	 * Creates the filter button shape for this field on the given sheet.
	 */
	public void				createShape( Worksheet sheet, int x1, int y1, int x2, int y2, boolean forDesigner) throws ResourceException
	{
		// The rectangle is fixed with m_bDontMove. The shape is flagged as used by a filter, added
		// to the sheet's drawing, and then stored through setShape.
		T.UC dragRect = new T.UC();
		dragRect.set( x1, y1, x2, y2);
		dragRect.m_bDontMove = true;
		ComboBoxShape shape = new ComboBoxShape( sheet, dragRect, forDesigner);
		shape.setUsedByFilter( true);
		ComboBoxShape.Model model = (ComboBoxShape.Model)shape.getModel();
		model.setType( 2);
		model.getHandler().setType( (short)1);
		sheet.getDrawingImpl().addShape( shape);
		setShape( shape);
	}
	public void				clearShape() throws ResourceException
	{
		// The shape is deleted unless it is already marked deleted, and the reference is dropped
		// in every case.
		if ( shape != null)
		{
			if ( !shape.deleted)
				shape.deleteNoCheck();
		}
		shape = null;
	}
	protected void				setShape( ComboBoxShape shape) throws ResourceException
	{
		// Passing null is the same as calling clearShape.
		if ( shape == null) clearShape();
		else this.shape = shape;
	}
	public ComboBoxShape 			getShape()									{ return shape; }
	/**
	 * Info & status:
	 */
	protected boolean		isSummary()										{ return false; }
	// is this a data field?
	public boolean		Z()										{ return false; }
	protected boolean 		isCalculated()									{ return false; }
	protected boolean		AI()											{ return true; }
	public CI.R_2		getName()										{ return name; }
	/**
	 * After the first call the existing object is re-inited, so any holder of the same CI.R_2 sees
	 * the new text.
	 */
	public void				setName( CI.R_2 name)						{ if ( this.name == null) this.name = new CI.R_2( name); else this.name.init( name); }
	public void				checkName( CI.R_2 name) throws LC
	{
		WD found = QI().A( name);
		// A match on this same field is allowed, so giving a field its current name passes.
		if ( found != null && found != this)
			throw new LC( LC.eDuplicateFieldName);
	}
	protected void		C() throws ResourceException {}
	protected void		D() {};

	protected abstract void		markUsed( XF pivotTable);

	protected boolean			JI() { return false; }
	// is this field valid for moving into the specified area
	protected abstract boolean 			isDragToRow();
	protected abstract boolean 			isDragToColumn();
	protected abstract boolean 			isDragToPage();
	protected abstract boolean 			isDragOff();
	public boolean canAddTo( PivotFieldContainer area)
	{
		// With a null area the answer is isDragOff(). Types 1, 2 and 3 ask the row, column and
		// page checks; any other type, such as 4, is allowed.
		if ( area == null) return isDragOff();

		boolean retVal = true;

		switch ( area.getFieldType())
		{
			case 1:
				retVal = isDragToRow();
				break;
			case 2:
				retVal = isDragToColumn();
				break;
			case 3:
				retVal = isDragToPage();
				break;
			default:				retVal = true;
		}

		return retVal;
	}
	public void				setPosition( int dstPos) throws ResourceException
	{
		// With 4 fields, moving from 1 to 2 bumps dstPos to 3 to allow for the source slot, while
		// moving from 2 to 0 keeps 0. Moving from 1 to 3 gives 4, which is not below count and
		// becomes -1, so the field goes to the end.
		int srcPos = getPosition();
		if ( srcPos == dstPos) return;

		if ( srcPos < dstPos) ++dstPos;		// We move the source... move dst 1 extra...

		PivotFieldContainer deletePt = null;

		// A summary field can be reordered only with summaryFlag set, and then within QI().m();
		// any other field uses its own area. A null container throws QS eCannotReorder.
		if ( isSummary())
		{
			if ( !UI())
				throw new QS( QS.eCannotReorder);
			deletePt = QI().m();
		}
		else	// Regular field
			deletePt = VI();

		if ( deletePt == null)
			throw new QS( QS.eCannotReorder);

		int count = deletePt.getFieldCount2();

		// A negative or too-large target becomes -1, which moveField receives as the end.
		if ( dstPos < 0 || dstPos >= count) dstPos = -1;	// Add to end

		deletePt.moveField( deletePt, this, dstPos);

		QI().Z();

		return;
	}
	protected void YI() throws ResourceException			{ setPosition(  0); }
	protected void iI() throws ResourceException			{ setPosition( -1); }
	/**
	 * From the last position this passes count, which setPosition turns into -1, so the field
	 * stays at the end.
	 */
	protected void zI() throws ResourceException			{ setPosition( getPosition() + 1); }
	protected void cI() throws ResourceException			{ setPosition( getPosition() - 1); }
	/**
	 * Data field functions:
	 */
	protected YJ 	E()								{ throw new CI.NF(); }
	protected void							setDataFieldSettings( YJ settings) throws JC		{ throw new CI.NF(); }
	/**
	 * Summary field functions:
	 */
	protected YS				I( int index)									{ throw new CI.NF(); }
	protected int 						B()												{ throw new CI.NF(); }
	protected ZA bI()					{ throw new CI.NF(); }
	protected void						I( ZA settings) throws JC					{ throw new CI.NF(); }
	protected void						Z( ZA settings) throws ResourceException						{ throw new CI.NF(); }
	/**
	 * Calculated fields:
	 */
	protected CD					I( String name, String formula, CI.E_2 locale) throws ResourceException { throw new CI.NF(); }
	protected void							I( AxisScaleSettings group) throws ResourceException									{ throw new CI.NF(); }
	protected void							EI() throws JC											{ throw new CI.NF(); }
	protected AxisScaleSettings 			NI()											{ throw new CI.NF(); }
	protected AxisScaleSettings 			OI()											{ throw new CI.NF(); }
	protected void							C( String name) throws ResourceException						{ throw new CI.NF(); }
	protected int 					LI() throws JC							{ throw new CI.NF(); }
	protected CD					L( int index) throws JC					{ throw new CI.NF(); }
	protected String						getFormula( CI.E_2 locale)				{ throw new CI.NF(); }
	protected boolean 							dI() throws JC							{ return false; }
	protected void							setFormula(  String forumla, CI.E_2 locale) throws ResourceException  	{ throw new CI.NF(); }
	/**
	 * Field Settings:
	 */
	protected EB PI()						        { throw new CI.NF(); }
	protected void		        I( EB settings) throws ResourceException   { throw new CI.NF(); }
	/**
	 * Throws CI.NF in this class, so API.getItem(int) depends on it being overridden.
	 */
	public PivotItem2 getAbstractItem( int index)
	{
		throw new CI.NF();
	}
	protected PivotItem2 Z( CI.R_2 name)						{ throw new CI.NF(); }
	protected abstract int				findItemIndexByAbstract( PivotItem2 item);
	protected int 			getDisplayedItemCount() throws JC								{ throw new CI.NF(); }
	protected void							fI() throws ResourceException
	{
		XF pivot = QI();

		// A summary field with no area but with summaryFlag set is removed from QI().m(); QI().Z()
		// runs only when some area was found.
		PivotFieldContainer targetArea = VI();
		if ( isSummary() && targetArea == null && UI())
			targetArea = pivot.m();

		if ( targetArea != null)
		{
			targetArea.removeField( this);
			pivot.Z();
		}
	}
	/**
	 * Page field support:
	 */
	protected boolean 					SI()											{ return false; }
	protected PivotItem2			HI() throws JC									{ throw new JC( JC.eFieldNotInPageArea); }
	protected void						Z( String item) throws JC				{ throw new JC( JC.eFieldNotInPageArea); }
	protected void						C( CD item) throws JC				{ throw new JC( JC.eFieldNotInPageArea); }
	protected PivotItem2.Array 		KI() throws JC					{ throw new JC( JC.eFieldNotInPageArea); }
	/**
	 * Inner field support:
	 */
	protected boolean 						jI()											{
		// Only area types 1 and 2 count. The field is inner when its position equals the area's
		// getLastIndex; with 3 fields and last index 2, that is the field at 2.
		PivotFieldContainer area = VI();
		if ( area != null && ( area.getFieldType() == 1 || area.getFieldType() == 2))
			return getPosition() == area.getLastIndex();
		return false;
	}
	protected CI.R_2		getSourceName()								{ throw new CI.NF(); }

	public OC 		getFieldAPI()
	{
		// Created on first call and reused afterwards, so repeated calls return the same handle
		// until the field is deserialized.
		if ( fieldApi == null) {
			fieldApi = new API();
		}

		return fieldApi;
	}

	/**
	 * Abstract Array implementation:
	 */
	public static class Array extends CI.GC
	{
		/**
		 * Typed view of the array handed to setItems, so I(int) can index without a cast.
		 */
		private WD[] items;

		public Array()
		{
			super( WD.class);
		}

		public CI.KB newInstance( CI.SI si)
		{
			return new WD.Array();
		}
		/**
		 * The array passed in must really be a WD[], or the cast throws ClassCastException.
		 */
		protected void 	setItems( Object[] propertyItems)		{ super.setItems( propertyItems); items = (WD[])propertyItems; }
		public WD	I( int index)					{ return items[ index]; }
		protected int			I( CI.R_2 str)
		{
			int n = getSize();
			// Scans from the end, so with duplicate names the highest index wins. Each compare
			// uses that item's own getGroup and the flag true; -1 means no match.
			while ( --n >= 0)
			{
				WD item = I( n);
				if ( item.getName().compare( item.getGroup(), str, true) == 0) return n;
			}

			return -1;
		}
	}
	/**
	 * The rest of the API (added to update field):
	 */
	public int 				getIndex()	{ return getLegacyNewIndex();	}
	/**
	 * Returns null when no name has been set, instead of failing on toString.
	 */
	public String 				getName000()	{ return getRawName()==null?null:getRawName().toString(); }
	private CI.R_2		getRawName()								{ return name; }
	public void					setAxis( int newAxis)
	{
		// Axes 1, 2 and 3 assign QI().h(), k() or l() through Z(area) without placeIn. Axis 4 only
		// sets summaryFlag, 0 does nothing, and any other value throws AssertionError.
		if (newAxis == 1)
			Z( QI().h());
		else
		if (newAxis == 2)
			Z( QI().k());
		else
		if (newAxis == 3)
			Z( QI().l());
		else
		if (newAxis == 4)
			U( true);
		else
		if (newAxis != 0)
			throw new AssertionError();
	}
}

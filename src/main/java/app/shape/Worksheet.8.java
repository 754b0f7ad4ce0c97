/*
 * Holds one worksheet's cell-level state and the operations that change it: data validations,
 * sheet view records, protection flags, comment shapes, copying from another sheet, and clearing a
 * rectangular cell range. Validation edits always first strip the target areas from every existing
 * validation, then drop validations that end up with no areas or a zero type. Clearing is done in
 * two phases by the inner _Clear class: its constructor gathers the anchors the range affects and
 * checks locking, and applyClear then rewrites cells and formats, deletes the gathered anchors and
 * notifies the workbook. RWSheetImpl exposes the protection bits as locked/unlocked flags over
 * fields shared with the enclosing sheet.
 */
package app.shape;

import T.AG;
import T.DC;
import T.DH;
import T.EK;
import T.GK;
import T.N_2;
import T.OD;
import T.Q_2;
import T.RangeException;
import T.XB;
import CI.SI;
import CI.X_2;
import app.core.CopyableObject;
import CI.KB;
import app.core.ShapeException;
import app.core.SheetBase;
import app.core.SheetState;
import app.graphics.AutoShapeImpl;
import app.graphics.ShapeImpl;
import app.graphics.ShapeUtils;
import P.RTree;
import W.XF;
import app.protection.SheetLockOptions;
import java.util.HashMap;

/**
 * Row and column layout, rows, conditional formats, anchors and validations are all held in the
 * public m_ fields, which the inner classes read and write directly.
 */
public class Worksheet extends SheetBase implements DH, Fragmentable {
	private _CopyRange copyRange;
	CellFormat[] formats;
	Worksheet iterationSheet;
	int mark;
	int level;
	int mode;
	/**
	 * Starts at 7, so the lowest three bits are set.
	 */
	int options = 7;
	boolean sheetLocked;
	// Protection bits: a set bit allows the action on a protected sheet.
	int protectionFlags;
	short protectionPassword;
	SheetProperties properties = new SheetProperties();
	String headerText;
	public RowColInfoList m_rowInfo;
	public RowColInfoList m_colInfo;
	/**
	 * Rows are fetched by index with get, which returns null for a row that holds nothing, so
	 * callers must check before use.
	 */
	public KG.Array m_rows = new KG.Array();
	public final XB.Array m_conditionalFormatInfos = new XB.Array();
	private SheetState sheetState;
	private boolean matrixScriptInstance;
	private final SheetViewInfoCollection sheetViewInfos;
	public final Q_2 m_anchors;
	public final OD.Array m_datavValidations = new OD.Array();

    /**
     * Copyable wrapper around its enclosing sheet, so a whole sheet can go through the generic
     * copy machinery that works on CopyContext.
     */
    public class CacheSheet extends CopyableObject { 
		public final Worksheet getSheet() { 
    		return Worksheet.this; 
    	}
    	
        @Override
		public KB createInstance(SI context) {
        	// Builds a new sheet with newInstance and then a CacheSheet bound to that new sheet,
        	// so the copy always wraps a different sheet than the original.
        	return ((Worksheet)getSheet().newInstance(context)).new CacheSheet(this, context);
        }
        
        @Override
		public void assign(X_2 other, SI context) {
        	// The context must be a SheetCopyInfo; any other CopyContext fails the cast.
        	SheetCopyInfo info = (SheetCopyInfo)context;
        	// A fresh copy info for the two sheets is used, and only the copy-entire-book flag is
        	// taken over from the caller's context.
        	SheetCopyInfo copyInfo = new SheetCopyInfo(getSheet(), ((CacheSheet)other).getSheet());
        	if (info.isCopyEntireBook())
        		copyInfo.setCopyEntireBook();
        	getSheet().copy(((CacheSheet)other).getSheet(), copyInfo);
        }
        
        @Override
		public int compare(X_2 other) {
        	// Only identity counts as equal; two wrappers around sheets with the same contents
        	// still compare as 1.
        	return (other == this ? 0 : 1);
        }
        
        CacheSheet() {
        	//nothing to do
        }
        
        protected CacheSheet(CacheSheet orig, SI context) { 
        	super(orig, context); 
        }
    }
    
    public static CacheSheet createCacheSheet(Workbook book) {
    	// The new sheet is created with index -1, then flagged internal and given sheet type 3
    	// before it is returned.
    	CacheSheet sh = (new Worksheet(book, -1, true)).new CacheSheet();
    	sh.getSheet().setInternal(true);
    	sh.getSheet().setSheetType((short) 3);
    	return sh;    	
    }
    
    public final Workbook m_book;
    /**
     * Copies everything from another sheet into this one, but keeps this sheet's own header text,
     * which is saved before copy and restored after it.
     */
    void copyFrom(Worksheet from, boolean fixupRefs) {
    	SheetCopyInfo info = new SheetCopyInfo();
    	// The sheet copier must be prepared with source and target before copy runs.
    	m_book.sheetCopier.prepare(from, this, null);
    	String s = headerText;
    	copy(from, info);
    	headerText = s; // keep this sheet's own header text
    	m_book.sheetsChanged();
    	// Map the source sheet to this one when fixing up the copied references.
    	if(fixupRefs) {
    		m_book.getCalcEngine().checkSupBooks();
			Workbook fromBook = from.m_book;
    		// The array is sized to the source book's sheet count and only the source sheet's slot
    		// is filled; every other slot stays null. For example, copying sheet 2 of a 4-sheet
    		// book gives {null, null, this, null}.
    		Worksheet[] fixupCopyWorksheets = new Worksheet[fromBook.getSheetCount()];
    		fixupCopyWorksheets[from.getSheetNumber()] = this;
			m_book.getCalcEngine().fixupCopySheets(fromBook, m_book, fixupCopyWorksheets);
    	}
	}

	public boolean isMatrixScriptInstance() {
		return matrixScriptInstance;
	}
	
	public void setIsMatrixScriptInstance(boolean scriptInstance) {
		matrixScriptInstance = scriptInstance;				
	}
    
	public boolean isRowOutlineSummaryBeforeDetail() {
		return m_rowInfo.summaryBeforeDetail;
	}
    
    public boolean isColOutlineSummaryBeforeDetail() {
    	return m_colInfo.summaryBeforeDetail;
    }
    
    /**
     * The new record starts from the headless view settings and is then stored in the collection.
     */
    SheetViewInfo addSheetViewInfo(app.shape.Worksheet r) {
    	SheetViewInfo sRec = new SheetViewInfo(this, r);
    	sRec.copyFrom(getHeadlessSheetViewInfo());
    	return sheetViewInfos.add(sRec);
    }
    
	/**
	 * Looks the record up by the range key first; remove is handed whatever find returns,
	 * including null when no record matches.
	 */
	void removeSheetViewInfo(app.shape.Worksheet sk) {
		sheetViewInfos.remove(sheetViewInfos.find(sk.getKey()));
	}
	
	SheetViewInfo findSheetViewInfo(app.shape.Worksheet sk) {
		return sheetViewInfos.find(sk.getKey());
	}
	
    /**
     * Never returns null for a missing key: a range without its own record falls back to the
     * headless view settings.
     */
    SheetViewInfo getSheetViewInfo(app.shape.Worksheet sk) {
    	SheetViewInfo sRec = sheetViewInfos.find(sk.getKey());
    	return (sRec != null ? sRec :getHeadlessSheetViewInfo());
    }
    
	/**
	 * Only the locked flag is stored; the lock options argument is not read.
	 */
	void setSheetLocked(boolean locked, SheetLockOptions lockOptions) {
		sheetLocked = locked;
	}
	
    // Prepares copying the given sheet into this one.
    void copySheetInfo(Worksheet source, SI context) {
    	// The destination must be registered on the source and the drawing copy info prepared
    	// before the row and column layout is copied.
    	source.setDstCopy(this, context);        
        ShapeUtils.initCopyInfo(context, source.getDrawingImpl(), getDrawingImpl());
    	
    	m_rowInfo.copyFrom(source.m_rowInfo);
    	m_colInfo.copyFrom(source.m_colInfo);    	
    }
    
	public OD getValidation(int index) {
		return m_datavValidations.get(index);
	}
	
	public void removeDVRecord(OD ext) {
		m_datavValidations.remove(ext);
		
	}
	/**
	 * Searches from the last validation to the first, so when several validations cover the cell,
	 * the most recently added one wins.
	 */
	public OD getValidation(int sRow, int sCol) {
		int count = getValidationCount();
		for (int i = count;i-- > 0;) {
			OD dv = getValidation(i);
			if (dv.containsCell(sRow, sCol))
				return dv;
		}
		return null;
	}
	
    public void addValidation(OD dv) {
    	m_datavValidations.add(dv);
    }
    
    /**
     * Each area is removed in turn, so overlapping areas are just cleared more than once.
     */
    public void removeValidations(GK[] refs) {
    	for (int i = 0; i < refs.length; i++)
    		removeValidations(refs[i]);
    }
    
    public void removeValidations(GK ref) {
    	removeValidations(ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
    }

    /**
     * Rows are updated before the validations are trimmed; validations are then walked backwards
     * so that later removals cannot shift entries not yet visited.
     */
    public void removeValidations(int row1, int col1, int row2, int col2) {
    	updateRows(row1, row2, false, true);    	
		 
    	for (int i = getValidationCount() - 1;i >= 0; i--) {
    		OD dv = getValidation(i);
    		 
    		if (dv.intersects(row1, col1, row2, col2)) {
    			dv.remove(row1, col1, row2, col2);
    		} 
    	}
		
    	removeEmptyValidations();
    }
    
    // Drops validations without areas or without a type.
    private void removeEmptyValidations() {
 		// Iterates from the end because removing an entry shifts all later indices down by one.
 		for (int i = getValidationCount() - 1; i >= 0; i--) {
 			OD dv = getValidation(i);  
 	     	
 	    	if(dv.getAreaCount() == 0 || dv.getType() == 0) {
 	    		m_datavValidations.remove(dv);
 	    	}      		
     	}    	
 	}

	/**
	 * Existing validations are always stripped of the given areas first, even when dv is null;
	 * only after that is dv merged or added.
	 */
	public void addValidation(OD dv, GK[] refs) { 
  		removeValidations(refs);  		  
  		
  		if(dv != null && refs != null) {
  			OD lastDV = null;  		
  			int size = getValidationCount();
    	
  			// Reuse an equal validation that still has room for more areas.
  			for (int i = 0;i < size; i++) {
  				OD newDV = getValidation(i);
    		
  				// An equal validation is reused only while it holds fewer than 432 areas; once
  				// full, dv is added as a separate entry.
  				if(newDV.equals(dv) && newDV.getAreaCount() < 432) { 
  					lastDV = newDV;
  					break;
  				}
  			}    	
    	
  			if(lastDV == null) {
  				lastDV = dv;
    		 
  				m_datavValidations.add(dv);
  			}
 		      
  			// Every given area goes into one list that is handed to the chosen validation in a
  			// single call.
  			AG ar = new AG();  
  	   	
  			for(int i=0;i< refs.length;i++) { 
  				ar.add(refs[i]);
  			} 
  	   	  	   	
  			lastDV.setAreas(ar);
  		}
  	   	// Runs again because the removal step above may have emptied validations that are not
  	   	// reused.
  	   	removeEmptyValidations();  	  	 
    }
    
    /**
     * Adds without stripping the cell from other validations, so the cell can be covered by more
     * than one of them afterwards.
     */
    public void addValidation(OD dv, int sRow, int sCol) {
    	m_datavValidations.add(dv);
  	   	AG ar = new AG(); 
  	   	ar.add(new EK(sRow, sCol));
  	   	
  	   	dv.setAreas(ar); 
    }
    
    public int getValidationCount() {
    	return m_datavValidations.getSize();
    }
   
	/**
	 * Searches in insertion order and returns the first validation that contains the whole area,
	 * or null.
	 */
	public OD getDVRecord(GK aRefs) {
		int count = getValidationCount();		
		
    	for (int i = 0;i < count; i++) {
    		OD dv = getValidation(i);
    		
			if (dv.containsArea(aRefs))
				return dv;
		}
		return null;
	}
	
	public void setDefaultRowHeight(int height) {
		m_rowInfo.defaultSize = height;
	}
	
	public void setDefRowHeightAuto(boolean autoheight_) { 
		m_rowInfo.defaultSizeAuto = autoheight_;
	}
	
	public void setDefaultColumnWidth(int width) {
		m_colInfo.setDefaultSize(width, false);
	}
	
    public XF makePivotRange() { 
        return new XF(m_book, this);
    }

    private byte[] sheetLayoutData;
    public byte[] getSheetLayoutData() {
		return sheetLayoutData;
	}
	
	public void setSheetLayoutData(byte[] buf) {
		sheetLayoutData = buf;
	}
	
	private int sheetTabColor;
	public int getSheetTabColor() {		
		return sheetTabColor;
	}
	
	public void setSheetTabColor(int nColor) {		
		sheetTabColor = nColor;
	}
	
	/**
	 * Each call returns a new view object; all views read and write the same fields of this sheet.
	 */
	public RWSheetImpl getRWSheet() 
	{
		return new RWSheetImpl();
	}
	
	public class RWSheetImpl
	{

		private RWSheetImpl() {}
		public boolean isObjectsLocked() 
		{
			// A set bit means the action is allowed, so the getter reports locked when the bit is
			// clear. For example, with protectionFlags 0x0005 objects and cell formatting are
			// unlocked and scenarios are locked.
			return ((protectionFlags & 0x0001) == 0);
		}

		public void setObjectsLocked(boolean lock) 
		{
			// Locking clears the bit and unlocking sets it; the other bits are left unchanged.
			// Every setter below follows this pattern with its own mask.
			if (lock)
				protectionFlags &= ~0x0001;
			else
				protectionFlags |= 0x0001;
		}

		public boolean isScenariosLocked() 
		{
			return ((protectionFlags & 0x0002) == 0);		
		}

		public void setScenariosLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0002;
			else
				protectionFlags |= 0x0002;
		}

		public boolean isAutoFilterLocked() 
		{
			return ((protectionFlags & 0x1000) == 0);
		}

		public void setAutoFilterLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x1000;
			else
				protectionFlags |= 0x1000;
		}

		public boolean isDeleteColumnsLocked() 
		{
			return ((protectionFlags & 0x0100) == 0);
		}

		public void setDeleteColumnsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0100;
			else
				protectionFlags |= 0x0100;
		}

		public boolean isDeleteRowsLocked() 
		{
			return ((protectionFlags & 0x0200) == 0);
		}

		public void setDeleteRowsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0200;
			else
				protectionFlags |= 0x0200;
		}

		public boolean isFormatCellsLocked() 
		{
			return ((protectionFlags & 0x0004) == 0);
		}

		public void setFormatCellsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0004;
			else
				protectionFlags |= 0x0004;
		}

		public boolean isFormatColumnsLocked() 
		{
			return ((protectionFlags & 0x0008) == 0);
		}

		public void setFormatColumnsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0008;
			else
				protectionFlags |= 0x0008;
		}

		public boolean isFormatRowsLocked() 
		{
			return ((protectionFlags & 0x0010) == 0);
		}

		public void setFormatRowsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0010;
			else
				protectionFlags |= 0x0010;
		}

		public boolean isInsertColumnsLocked() 
		{
			return ((protectionFlags & 0x0020) == 0);
		}

		public void setInsertColumnsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0020;
			else
				protectionFlags |= 0x0020;
		}

		public boolean isInsertHyperlinksLocked() 
		{
			return ((protectionFlags & 0x0080) == 0);
		}

		public void setInsertHyperlinksLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0080;
			else
				protectionFlags |= 0x0080;
		}

		public boolean isInsertRowsLocked() 
		{
			return ((protectionFlags & 0x0040) == 0);
		}

		public void setInsertRowsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0040;
			else
				protectionFlags |= 0x0040;
		}

		public boolean isPivotTablesLocked() 
		{
			return ((protectionFlags & 0x2000) == 0);
		}

		public void setPivotTablesLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x2000;
			else
				protectionFlags |= 0x2000;
		}

		public boolean isSelectLockedCellsLocked() 
		{
			return ((protectionFlags & 0x0400) == 0);
		}

		public void setSelectLockedCellsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0400;
			else
				protectionFlags |= 0x0400;
		}

		public boolean isSelectUnlockedCellsLocked() 
		{
			return ((protectionFlags & 0x4000) == 0);
		}

		public void setSelectUnlockedCellsLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x4000;
			else
				protectionFlags |= 0x4000;
		}

		/**
		 * Unlike the other flags, this one is the separate sheetLocked field, not a bit of
		 * protectionFlags.
		 */
		public boolean isSheetLocked() 
		{
			return sheetLocked;
		}

		public void setSheetLocked(boolean lock) 
		{
			sheetLocked = lock;
		}

		public boolean isSortLocked() 
		{
			return ((protectionFlags & 0x0800) == 0);
		}

		public void setSortLocked(boolean lock) 
		{
			if (lock)
				protectionFlags &= ~0x0800;
			else
				protectionFlags |= 0x0800;
		}

		public short getProtectionPassword() 
		{
			return protectionPassword;
		}

		public void setProtectionPassword( short passwd) 
		{
			protectionPassword = passwd;
		}

		public boolean isChartSheet() 
		{
			return Worksheet.this.isChartSheet();
		}	
	}
	
	private String controlsContent;
	public void setControlsContent(String request) {
		controlsContent = request;	
	}
	
	public String getControlsContent() {
		return controlsContent;
	}
	
	private HashMap controlsRels;
	public void setControlsRels(HashMap rels) {
		controlsRels = rels;
	}
	
	public HashMap getControlsRels() {
		return controlsRels;
	}
	
	private HeaderFooterShapes headerFooterShapes;

	/**
	 * Created on first request and then reused for later calls.
	 */
	public HeaderFooterShapes getHeaderFooterShapes()	{
		if(headerFooterShapes == null)
			headerFooterShapes = new HeaderFooterShapes(this);

		return headerFooterShapes;
	}
	
	public void clearAllComments() throws ShapeException {
		// The count is read once and the loop goes from the last shape down, so deleting a shape
		// never moves the lower indices still to be visited.
		int shapeCount = getDrawingImpl().getShapeCount();

		while(shapeCount>0) {

			ShapeImpl st = getDrawingImpl().getShapeImpl(shapeCount -1);

			// shape type 4 marks a cell comment
			if(st instanceof AutoShapeImpl && st.m_eShape == 4)
				getDrawingImpl().deleteShape(st);

			shapeCount--;
		}
	}
	
	private ClearedCellSet listObjects;
	public ClearedCellSet getListObjects() 
	{
		// Created on first request so that sheets without list objects carry no set.
		if (listObjects == null)
			listObjects = new ClearedCellSet();
		
		return listObjects;		
	}	
	private class Fragmenter extends N_2.Fragmenter
    {
        @Override
        protected void finish() 
        {
            // Whether anything was fragmented is read before super.finish, so the decision does
            // not depend on the state finish leaves behind.
            boolean fragmented = getCount() > 0;
            super.finish();
            if (fragmented)
                m_conditionalFormatInfos.update(); // Conditional formatting can be changed.
        }
    } 
	
	private class _Clear
    {
        /**
         * Phase one of a clear: records the range and options, gathers the anchors the range
         * affects, and checks the range against lockFlags. The actual change is made later by
         * applyClear.
         */
        _Clear(int startRow, int startCol, int endRow, int endCol, boolean wholeRows, short lockFlags, short clearMask, boolean adjustFormats,
           boolean handleAnchors, boolean skipAutoFilter, boolean movingAnchors) throws ProtectionException,RangeException
        {
			int sRow1 = startRow;
			int sCol1 = startCol;
			int sRow2 = endRow;
			int sCol2 = endCol;
			this.startRow = sRow1;
            this.startCol = sCol1;
            this.endRow = sRow2;
            this.endCol = sCol2;
            this.wholeRows = wholeRows;
            this.lockFlags = lockFlags;
            this.clearMask = clearMask;
            this.adjustFormats = adjustFormats;
            this.handleAnchors = handleAnchors; 
            this.skipAutoFilter = skipAutoFilter;
            
            // A clear mask of exactly 1 also adds 0x4000 to the lock flags checked below.
            if(this.clearMask == 1)
            	this.lockFlags |= 0x4000;
            
            // Collect the anchors inside the range; anchors only partly inside are handled apart.
            if (handleAnchors)
            {
                params = N_2.Params.getClearParams(clearMask, 
                    Worksheet.this, sRow1, sCol1, sRow2, sCol2);

                // Repeats while the fragmenter reports more fragmenting, because fragmenting can
                // change the anchors in the range. Each pass therefore drops the hits of the pass
                // before and starts a new list.
                do
                {                    
                    if (hitAnchors != null)
                    {
                        hitAnchors.clearHits();
                        hitAnchors = null;
                    }
                    RTree.Iterator it = m_anchors.getIterator(null, sRow1, sCol1, sRow2, sCol2);
                    while (it.next())
                    {
                        N_2 anchor = (N_2)it.get();
                        
                        // With skipAutoFilter set, auto filter anchors are neither collected nor
                        // processed.
                        if(this.skipAutoFilter && anchor.getType() == N_2.eAutoFilter)
                 			continue;
                        
                        if (anchor.isContainedBy(sRow1, sCol1, sRow2, sCol2))
                        {
                            // When anchors are moving, those that move with cells are collected;
                            // otherwise those that die with the cleared content are collected,
                            // each after checkDie with the clear params.
                            if (movingAnchors ? anchor.movesWithCells() : anchor.diesWithCells(clearMask))
                            {
                                if (!movingAnchors)
                                    anchor.checkDie(params);
                                // Hits form a singly linked list through setNextHit, newest first,
                                // with hitAnchors as the head.
                                anchor.setNextHit(hitAnchors);
                                hitAnchors = anchor;
                            }
                        }
                        else
                            processAnchor(anchor);
                    }
                    it.release();
                } while (fragmenter.fragment(sRow1, sCol1, sRow2, sCol2));
            }
			
            // Locking is checked only after anchors have been gathered, using the lock flags as
            // given to the constructor.
            checkLocked(sRow1, sCol1, sRow2, sCol2, lockFlags);
            
            if (1 == 0)
                reset();
        }
        
        // Anchors only partly inside the range are checked and may be fragmented.
        private void processAnchor(N_2 anchor) throws RangeException
        {
            // Partial changes are always checked, but the anchor is queued for fragmenting only
            // when anchors are being handled and the anchor asks for it.
            anchor.checkPartialChange(params);
            if (handleAnchors && anchor.fragmentOnPartialChange())
                fragmenter.add(anchor);
        }
		
        /**
         * Phase two: applies the clear recorded by the constructor, then deletes the gathered
         * anchors, finishes fragmenting and notifies the workbook.
         */
        void applyClear()
        {
            int lastRow = endRow;
            // Row visits stop at the sheet's last row, so rows past it are never fetched.
            if (lastRow > getRow2()) 
                lastRow = getRow2();
            
            int rMark = 0;
            int cMark = 0;
            boolean clearFormat = (clearMask & 1) != 0;
            CellFormat defaultFormat = (skipAutoFilter && sheetLocked 
                ? m_book.m_formats.derive(m_book.getDefaultFormat()) : m_book.getDefaultFormat());
            // A format clear over a full column span writes the default format into the column
            // info; otherwise cMark is set so per-cell formats are created later. Rows work the
            // same way with rMark.
            if (clearFormat)
            {
                // Whole columns: set the column format.
                if (startRow == 0 && endRow == 1073741823)
                    m_colInfo.setFormat(startCol, endCol, defaultFormat);
                else
                    cMark = 1;
                
                // Whole rows: set the row format.
                if (startCol == 0 && endCol == 32767)
                    m_rowInfo.setFormat(startRow, endRow, defaultFormat);
                else
                    rMark = 1;
            }

            // One change count is taken for the whole clear and stamped on every cell that is
            // touched.
            int changeCount = m_book.m_relatedBooks.getNewChangeCount();
            int sRow = startRow;
            while (sRow <= lastRow)
            {
                if (wholeRows)
                    clearRow(sRow);
                else
                {
                    KG row = m_rows.get(sRow);
                    if (row != null)
                    {
                        // Mask bits 1 and 2 together allow a bulk clear of endCol - startCol + 1
                        // cells, for example 4 cells for columns 2 to 5. This is only done when
                        // the default format is kept or formats are not being adjusted.
                        if ((clearMask & 3) == 3 && (defaultFormat == m_book.getDefaultFormat() || !adjustFormats))
                            row.clear(startCol, endCol - startCol + 1);
                        else
                        {
                            // Cells are visited only up to the smaller of the row's last cell and
                            // endCol.
                            int cell2 = row.getCell2();
                            if (cell2 > endCol) cell2 = endCol;
                            for (int i = startCol; i <= cell2; i++ ) 
                            {
                                DC dc = row.m_cells[i];
                                if (dc != null)
                                {
                                    dc.setLastChangeCount(changeCount);
                                    if ((clearMask & 1) != 0)
                                        dc.setFormat(defaultFormat);
                                    else
                                    {
                                        CellFormat f2 = dc.getFormat();
                                        // When the mask has no format bit, a cell already in the
                                        // default format is removed entirely, an extended cell is
                                        // replaced by a plain one, and any other cell only loses
                                        // its value.
                                        if (f2 == defaultFormat)
                                            row.clear(i);
                                        else if (dc.isExtendedCell())
                                        {
                                            // Replace the extended cell by a plain cell with its format.
                                            row.clear(i);    
                                            dc = new DC(Worksheet.this, f2);
                                            row.setCell(i, dc);
                                        }
                                        else
                                            dc.clearValue();
                                    }
                                    // Resets the followed-link state of the cell that stays in the
                                    // row (the new cell when one was created).
                                    dc.setHyperlinkFollowed(false);
                                }
                            }
                        }
                        // The row is shrunk after each visit so trailing empty cells do not
                        // remain.
                        m_rows.shrink(sRow);
                    }
                }
                sRow++;
            }
            
            // Where a row or column keeps a format of its own, create cells with the cleared format.
            if (adjustFormats)
            {
                if (rMark != 0)
                {
                    // Walks row info one run at a time, jumping to the run's last index plus one.
                    // For example, clearing rows 3 to 10 with a formatted run over rows 0 to 5
                    // creates cells in rows 3 to 5, and the walk then resumes at row 6.
                    for (int sPos = startRow; sPos <= endRow;)
                    {
                        RowColInfo rt = getRowInfo(sPos);
                        if (rt.getFormat() != defaultFormat)
                        {
                            int last = rt.getLastRC();
                            if (last > endRow) 
                                last = endRow;

                            createNewValueCells(sPos, startCol, last, endCol, defaultFormat);
                        }
                        sPos = rt.getLastRC() + 1;
                    }
                }
                if (cMark != 0)
                {
                    // Same run-by-run walk as for rows, applied to column info and limited to
                    // endCol.
                    for (int sPos = startCol; sPos <= endCol;)
                    {
                        RowColInfo st = getColInfo(sPos);
                        if (st.getFormat() != defaultFormat)
                        {
                            int last = st.getLastRC();
                            if (last > endCol) 
                                last = endCol;
                            createNewValueCells(startRow, sPos, endRow, last, defaultFormat);
                        }
                        sPos = st.getLastRC() + 1;
                    }
                }
            }

            // Delete the collected anchors.
            N_2 xx = hitAnchors;
            // Each collected anchor is deleted in list order, newest first.
            while (xx!= null) 
            {
            	 xx.deleteAnchor(Worksheet.this, false);
                 xx = xx.getNextHit();
            }
            
            // Fragmenting finishes only after the collected anchors are deleted; this may also
            // refresh conditional formats.
            fragmenter.finish();
           
            shrink();
            
            m_book.m_relatedBooks.clearedCells();
            invalidateCalc();
            m_book.cellsChanged();
            // Rows are updated last, after the cells, anchors and calculation state have all been
            // changed.
            updateRows(startRow, endRow, false, true);
        }
        
        int startRow;
        int startCol;
        int endRow;
        int endCol;
        short lockFlags;
        short clearMask;
        N_2 hitAnchors;
        boolean wholeRows;
        boolean adjustFormats;
        boolean handleAnchors; 
        boolean skipAutoFilter;
        private final N_2.Fragmenter fragmenter = new Fragmenter();
        N_2.Params params;
        /**
         * Releases the collected anchor hits and drops the clear params.
         */
        void reset()
        {
            // Release the collected anchors.
            Q_2.clearAnchorHits(hitAnchors);
            params = null;
        }
    }
}

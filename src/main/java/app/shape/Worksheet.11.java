/*
 * Keeps a worksheet's shapes and their cell anchors consistent when cells shift or shapes change.
 * _Move sorts every anchor touched by an insert, delete or move of a cell block into linked hit
 * lists. It repeats that pass while the fragmenter keeps splitting anchors. DrawingClientImpl is
 * the drawing layer's view of the sheet: it converts anchors between cell positions, pixels and
 * EMUs, checks protection, hands out shape ids from maxShapeId, and keeps m_shapes and m_anchors
 * in step as shapes are added, deleted, grouped or placed. CacheSheet and DrawingClientImpl both
 * route copying back to the enclosing worksheet, so a copy carries its anchors, shapes and id
 * counter together.
 */
package app.shape;

import T.DH;
import T.EK;
import T.N_2;
import T.Q_2;
import T.RangeException;
import CI.SI;
import CI.X_2;
import app.core.CopyableObject;
import CI.UF;
import CI.S_2;
import CI.JD;
import app.core.ObjectHolder;
import CI.KB;
import app.core.PatriarchHolder;
import app.core.SheetBase;
import app.graphics.ClientAnchor;
import app.graphics.ClientAnchorSpecRef;
import app.graphics.ClientSheet;
import app.graphics.DrawingGroup;
import app.graphics.ShapeContainer;
import app.graphics.ShapeFormatting;
import app.graphics.ShapeImpl;
import P.RTree;
import app.paint.PaintRectLong;
import app.paint.PaintSizeLong;

public class Worksheet extends SheetBase implements DH,WorkbookComponent {
	/**
	 * Scratch rectangle shared by the size getters and setters of DrawingClientImpl; each call
	 * overwrites it, so its contents mean something only within the call that filled it.
	 */
	public PaintRectLong m_tmpLRect = new PaintRectLong();

	CellFormat cellFormats[];
	CellFormat altCellFormats[];
	CellFormat rowFormats[];
	int reorderIndices[];
	int nIndex;
	int nReordered;

	public final Workbook2 m_book;

	int nFormats;

	public HeaderInfo m_rowInfo;
	public HeaderInfo m_colInfo;

	int maxShapeId;		// the maximum ever shape id on this sheet

	/**
	 * Its current object is the drawing group that the shape callbacks compare against db.m_dg, so
	 * events from any other drawing are ignored.
	 */
	private ObjectHolder drawingHolder;

	private final SheetViewInfoCollection sheetViewInfos;

	/**
	 * Indexed by shape id: onAddShape stores each shape at its id and onDeleteShape clears that
	 * slot, leaving gaps rather than compacting.
	 */
	public final S_2 m_shapes;
	/**
	 * Holds anchors of top-level shapes only, added by onAddShape and onPlacedShape; _Move scans
	 * it to find anchors affected by a cell shift.
	 */
	public final Q_2 m_anchors;
	public final Q_2 m_anchorsEx;

	private HeaderFooterShapes headerFooterShapes;
	private ClearedCellSet clearedCells;

	/**
	 * Copyable handle on the enclosing sheet; its copy work is handed to Worksheet.copy with a
	 * fresh undo copy context.
	 */
	public class CacheSheet extends CopyableObject {
		public final Worksheet getSheet() { return Worksheet.this; }

		@Override
		public KB createInstance(SI si) {
			return ((Worksheet)getSheet().newInstance(si)).new CacheSheet(this,si);
		}
		@Override
		public void copyContents(X_2 x_,SI si) {
			UndoCopyContext ed = (UndoCopyContext)si;
			CacheSheet sheet = (CacheSheet)x_;
			// A new context is built for this sheet pair instead of reusing si, and only the
			// copy-entire-book flag is carried over from the caller's context.
			UndoCopyContext ed2 = new UndoCopyContext(getSheet(),sheet.getSheet());
			if (ed.isCopyEntireBook())
				ed2.setCopyEntireBook();
			getSheet().copy(((CacheSheet)x_).getSheet(),ed2);
		}
		@Override
		public int compare(X_2 x_) {
			// Equal only to itself; any other handle, even one for the same sheet, compares as
			// different.
			return x_ != this ? 1 : 0;
		}
		protected CacheSheet(CacheSheet sheet,SI si) { super(sheet, si); }
		CacheSheet() {
		}
	}

	private class Fragmenter extends N_2.Fragmenter {
		@Override
		protected void flush() {
			// The count is taken before super.flush runs, so the check reflects the fragments
			// pending when the flush began; conditional format infos are invalidated only when
			// there were any.
			int count = getCount();
			boolean hadFragments=count>0;
			super.flush();
			if (hadFragments) {
				m_conditionalFormatInfos.invalidate();
			}
		}
	}

//////////////////////////////////////////////////////////////////////////////////
// insert/delete cells on sheet support functions

	// for moving cells from one location to another
	private class _Move {

		/**
		 * Set when both shifts are zero, in which case the constructor returns before setting any
		 * other field.
		 */
		private boolean noChange;			// does this operation cause any real change on this sheet

		private int row1;					// the range to be moved
		private int col1;
		private int row2;
		private int col2;

		private int rowShift;				// the row amount of movement
		private int colShift;				// the column amount of movement
		private boolean inserting;
		private boolean deleting;
		private boolean moveOption;
		private boolean partialOption;
		/**
		 * Bit 0x10 asks for replication before the range and bit 0x20 after it, as read into
		 * replicateBefore and replicateAfter below.
		 */
		private int	replicateFlags;
		// anchors collected during a pass, each list chained through setNextHit
		private N_2 movedHits;
		private N_2 sizedHits;
		private N_2 appendReplicaHits;
		private N_2 prependReplicaHits;
		private N_2 diedHits;
		private N_2 deletedSizedHits;
		private N_2 constrainedHits;
		private N_2 overlapSizedHits;
		private N_2 floatingHits;
		private N_2.Params moveParams;
		private final N_2.Fragmenter fragmenter;		// anchors that are split on a partial change

		/**
		 * Classifies anchors for a shift of block r1..r2, c1..c2 by r rows and c columns;
		 * inserting and deleting pick the kind of change, and neither set means a plain move. Each
		 * anchor chosen for a hit list first gets the matching checkMove, checkSize,
		 * checkReplicate or checkDie call on moveParams, then is pushed onto the list head.
		 */
		_Move(int r1, int c1, int r2, int c2, int r, int c, boolean inserting, boolean deleting, boolean moveOption, boolean partialOption, int replicateFlags) throws RangeException {
			fragmenter = new Fragmenter();
			noChange = (r == 0 && c == 0);
			if (noChange)
				return;

			row1 = r1;
			col1 = c1;
			row2 = r2;
			col2 = c2;
			rowShift = r;
			colShift = c;
			this.inserting = inserting;
			this.deleting = deleting;
			this.moveOption = moveOption;
			this.partialOption = partialOption;
			this.replicateFlags = replicateFlags;

			boolean replicateBefore = ((replicateFlags & 0x10) != 0);
			boolean replicateAfter = ((replicateFlags & 0x20) != 0);

			EK oldRange;
			EK newRange;
			int newRow1, newCol1, newRow2, newCol2;
			// Any column shift makes this a column operation, so a shift with both r and c nonzero
			// is handled by column.
			boolean byColumn = (c != 0);

			// coordinate checks
			if (r1 < 0) r1 = 0;
			// Clamp to rows 0..1073741823 and columns 0..32767; a block left empty after clamping,
			// start past end, ends the operation at once.
			if (r2 > 1073741823) r2 = 1073741823;
			if (c1 < 0) c1 = 0;
			if (c2 > 32767) c2 = 32767;
			if (r1 > r2 || c1 > c2) {
				finish();
				return;
			}

			// new range map stuff
			newRow1 = r1 + r;
			// The target block is the source shifted; e.g. inserting with r = 3 at rows 5..10
			// gives a new block of rows 8..13.
			newRow2 = r2 + r;
			newCol1 = c1 + c;
			newCol2 = c2 + c;
			oldRange = new EK(r1, c1, r2, c2);
			newRange = new EK(newRow1, newCol1, newRow2, newCol2);
			moveParams= N_2.Params.getMoveParams(Worksheet.this,r1,c1,r2,c2,Worksheet.this,newRow1,newCol1,inserting,deleting);

			// Repeats the whole classification while the fragmenter reports that it split anchors;
			// resetHits empties the hit lists at the start of each pass so no anchor is listed
			// twice.
			do {
				resetHits();
				RTree.Iterator iterator = m_anchors.getIterator(null, oldRange, newRange);
				while (iterator.next()) {
					N_2 n = (N_2) iterator.get();
					boolean intersectsOldRange = n.isContainedBy(r1, c1, r2, c2);
					boolean intersectsNewRange = n.isContainedBy(newRow1, newCol1, newRow2, newCol2);
					if (inserting) {
						if (intersectsOldRange || intersectsNewRange) {
							// By rows the test region runs from r1 to the last row and from c1 to
							// newCol2; by columns it runs from c1 to the last column and rows
							// r1..newRow2.
							if (n.isContainedBy(r1, c1, byColumn ? newRow2 : 1073741823, byColumn ? 32767 : newCol2)) {
								boolean resizePrepend = (!replicateAfter && n.prependsByDefault(byColumn));
								boolean replicate = ((replicateBefore) || resizePrepend);
								// Replication or prepend sizing applies only when the anchor's
								// first row or column is exactly the insertion edge; any other
								// anchor moves or floats with the cells.
								boolean atStart = byColumn ? (n.getCol1() == c1) : (n.getRow1() == r1);
								if (atStart && replicate && n.replicatesWithCells(replicateMode())) {
									n.checkReplicate(moveParams);
									n.setNextHit(prependReplicaHits);
									prependReplicaHits = n;
								} else if (atStart && replicate && n.sizesWithPrepend(byColumn)) {
									n.checkSize(moveParams);
									n.setNextHit(sizedHits);
									sizedHits = n;
								} else
								if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(movedHits);
									movedHits = n;
								} else
								if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else if (byColumn ? (n.getCol1() >= c1) : (n.getRow1() >= r1)) {
							// Anchors starting at or past the insertion edge but outside both
							// blocks are shifted outright and join no hit list.
							shiftAnchor(n);
						} else if (byColumn ? (n.getCol1() < c1 && n.getRow1() >= r1 && n.getRow2() <= r2) : (n.getRow1() < r1 && n.getCol1() >= c1 && n.getCol2() <= c2)) {
							if (n.sizesWithCells(byColumn)) {
								if (n.fragmentOnPartialChange()) {
									fragmenter.add(n);
								} else {
									n.checkSize(moveParams);
									n.setNextHit(sizedHits);
									sizedHits = n;
								}
							} else {
								processAnchor(n);
								if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else
							processAnchor(n);

						// Overflow guard: with r = 3, a moved anchor ending at row 1073741822
						// fails, because 1073741823 - 3 = 1073741820 is below that row end.
						if (movedHits == n || sizedHits == n)
							if (!(byColumn ? (32767 - c >= n.getCol2()) : (1073741823 - r >= n.getRow2())))
								throw new RangeException(RangeException.eInsertShiftOffWorkbook);
					} else if (deleting) {
						if (intersectsOldRange || intersectsNewRange) {
							if (intersectsOldRange) {
								if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(movedHits);
									movedHits = n;
								} else if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							} else if (byColumn ? (n.getCol2() >= c1) : (n.getRow2() >= r1)) {
								if (n.sizesWithCells(byColumn)) {
									n.checkSize(moveParams);
									n.checkMove(moveParams);
									n.setNextHit(overlapSizedHits);
									overlapSizedHits = n;
								} else if (!n.floatsOverCells())
									processAnchor(n);
								else if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(constrainedHits);
									constrainedHits = n;
								} else {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							} else {
								// The anchor touches the new block but ends before c1 (or r1):
								// replicating and dying anchors die, sizing ones are moved and
								// shrunk, moving ones are constrained.
								if (n.replicatesWithCells(replicateMode())) {
									n.checkDie(moveParams);
									n.setNextHit(diedHits);
									diedHits = n;
								} else if (n.diesWithCells((short) 7)) {
									n.checkDie(moveParams);
									n.setNextHit(diedHits);
									diedHits = n;
								} else if (n.sizesWithCells(byColumn)) {
									n.checkMove(moveParams);
									n.checkSize(moveParams);
									n.setNextHit(deletedSizedHits);
									deletedSizedHits = n;
								} else if (n.movesWithCells()) {
									n.checkMove(moveParams);
									n.setNextHit(constrainedHits);
									constrainedHits = n;
								} else if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else if (byColumn ? (n.getCol1() >= newCol1) : (n.getRow1() >= newRow1)) {
							// Anchors at or past the start of the new block, outside both blocks,
							// are shifted directly.
							shiftAnchor(n);
						} else if (byColumn ? (n.getCol1() < newCol1 && n.getRow1() >= newRow1 && n.getRow2() <= newRow2) : (n.getRow1() < newRow1 && n.getCol1() >= newCol1 && n.getCol2() <= newCol2)) {
							if (n.sizesWithCells(byColumn)) {
								n.checkSize(moveParams);
								n.setNextHit(sizedHits);
								sizedHits = n;
							} else {
								processAnchor(n);
								if (n.floatsOverCells()) {
									n.setNextHit(floatingHits);
									floatingHits = n;
								}
							}
						} else
							processAnchor(n);
					} else {
						// A plain move carries unprotected anchors from the old block that move
						// with cells, and lets unprotected anchors at the destination die if their
						// flags allow; protected anchors are skipped entirely.
						if (intersectsOldRange) {
							if (n.isProtected())
								continue;
							if (!n.movesWithCells())
								continue;
							n.checkMove(moveParams);
							n.setNextHit(movedHits);
							movedHits = n;
						} else if (intersectsNewRange) {
							if (n.isProtected())
								continue;
							if (n.diesWithCells((short) 7)) {
								n.checkDie(moveParams);
								n.setNextHit(diedHits);
								diedHits = n;
							}
						} else
							processAnchor(n);
					}
				}
				iterator.release();

				// find anchors dependent on insert replication
				if (!inserting)
					continue;
				// Scans the single column left of c1 (rows r1..r2) or the single row above r1
				// (columns c1..c2); the containment test below keeps only anchors lying wholly
				// before the insertion edge, the candidates for appending.
				iterator = byColumn ? m_anchors.getIterator(null, r1, c1 - 1, r2, c1 - 1)
						: m_anchors.getIterator(null, r1 - 1, c1, r1 - 1, c2);
				while (iterator.next()) {
					N_2 n = (N_2) iterator.get();
					if (!(byColumn ? n.isContainedBy(r1, 0, r2, c1 - 1) :
							n.isContainedBy(0, c1, r1 - 1, c2)))
						continue;
					// Append applies when replication after was requested, or when neither
					// direction was requested and the anchor appends by default.
					boolean replicate = ((replicateAfter) || (!replicateBefore && n.appendsByDefault(byColumn)));
					if (!replicate)
						continue;
					if (n.replicatesWithCells(replicateMode())) {
						n.checkReplicate(moveParams);
						n.setNextHit(appendReplicaHits);
						appendReplicaHits = n;
					} else if (n.sizesWithAppend(byColumn)) {
						n.checkSize(moveParams);
						n.setNextHit(sizedHits);
						sizedHits = n;
					}
				}
				iterator.release();

			} while (fragmenter.process(oldRange, newRange));
		}
	}

	public class CalcDataExtensionFixup {
	}

	// requests a partial change check on anchors not wholly inside the given range
	public static class CheckAnchorVisitor {
		protected boolean visit(N_2 anchor, N_2.Params context) throws RangeException {
			// Anchors wholly inside the context's range are left alone; the visit returns true for
			// every anchor.
			if (!anchor.isContainedBy(context.getRow1(), context.getCol1(), context.getRow2(), context.getCol2())) {
				anchor.checkPartialChange(context);
			}
			return true;
		}
	}

	/**
	 * Drawing layer's callback interface onto the enclosing sheet; every method reads or writes
	 * Worksheet.this state.
	 */
	private class DrawingClientImpl extends JD implements ClientSheet {
		Worksheet getWorksheet() { return Worksheet.this; }

		public boolean hasDstCopy(SI si) { return Worksheet.this.hasDstCopy(si); }
		/**
		 * Reuses the drawing client of the sheet's existing destination copy when there is one,
		 * otherwise clones this client.
		 */
		public UF getDstCopy(SI si) { return Worksheet.this.hasDstCopy(si) ? (((Worksheet)Worksheet.this.getDstCopy(si)).getDrawingClient()) : (DrawingClientImpl)clone(si);
		}
		public void setDstCopy(UF uf, SI si) { Worksheet.this.setDstCopy(((DrawingClientImpl)uf).getWorksheet(), si); }

		@Override
		public KB newInstance(SI si) {
			return ((Worksheet)Worksheet.this.newInstance(UndoCopyContext.getCopyInfo(si,(FormShapeCollection) Worksheet.this.drawingHolder.getObjectIfThere()))).getDrawingClient();
		}

		@Override
		public void copy(X_2 x_, SI si) {
			super.copy(x_, si);
			Worksheet ws = ((DrawingClientImpl) x_).getWorksheet();
			// Anchor lists are copied directly and shapes shallowly, and maxShapeId is copied too,
			// so ids handed out after the copy stay clear of copied shapes.
			Worksheet.this.m_anchors.directCopy(ws.m_anchors, si);
			Worksheet.this.m_anchorsEx.directCopy(ws.m_anchorsEx, si);
			Worksheet.this.m_shapes.shallowCopy(ws.m_shapes, si);
			Worksheet.this.maxShapeId = ws.maxShapeId;

		}

		public void checkAllowNewShapes() throws ProtectionException {
			if (!Worksheet.this.isAllowed(1)) {
				throw new ProtectionException(ProtectionException.eSheetIsProtected);
			}
		}

		public void checkAllowSelection(ShapeImpl db, short flagsProt) throws ProtectionException {
			boolean okSelect = false;
			// For flag 5 only a shape with a client text box can pass, and for 0 only a shape not
			// marked noSelect; in both, sheet permission or an unlocked object is enough, and
			// every other value throws.
			switch (flagsProt) {
				case 5:
					if ( db.hasClientTextbox() ) {
						TextFrame text = db.m_ct;
						okSelect = (Worksheet.this.isAllowed(1)) || !text.locked;
					} break;
				case 0:
					Shape pShapeObj = db.m_cd;
					if (!pShapeObj.noSelect)
						okSelect = (Worksheet.this.isAllowed(1)) || !pShapeObj.locked;
					break;
				default:
					break;
			}
			if (!okSelect) {
				throw new ProtectionException(ProtectionException.eSheetIsProtected);
			}
		}

		public void checkAllowChanges(ShapeImpl db) throws ProtectionException {
		}

		public ShapeContainer createDrawing(DrawingGroup dg) {
			return new FormShapeCollection(this, dg);
		}

		public ShapeContainer createDrawing(DrawingGroup dg, int incRef, PatriarchHolder holder) {
			return new FormShapeCollection(this, dg, incRef, holder);
		}

		public ClientAnchor getClientAnchor(long left, long top, long right, long bottom) {
			ClientAnchor anch = new ClientAnchor();
			Worksheet.this.emusToRange(anch, left, top, right, bottom);
			return anch;
		}

		public ClientAnchor getClientAnchor(ClientAnchor pAnchor, ClientAnchorSpecRef pAnchDrag) {
			// With no existing anchor a new one is built from the drag spec; otherwise the given
			// anchor is overwritten in place and that same object returned.
			if (pAnchor == null) {
				return new ClientAnchor((ShapeAnchor) pAnchDrag, Worksheet.this);
			}
			((ClientAnchor) pAnchor).copy((ShapeAnchor) pAnchDrag, Worksheet.this);
			return pAnchor;
		}

		public ClientAnchorSpecRef getShapeAnchor(ClientAnchor pAnchor) {
			return new ShapeAnchor((ClientAnchor) pAnchor, Worksheet.this);
		}

		public void getRectPixels(ClientAnchor pAnchor, PaintRectLong rect) {
			ClientAnchor anch = (ClientAnchor) pAnchor;
			// Each edge is a row or column index plus the anchor's offset within it (m_nR1 and so
			// on), turned into a position by the header info.
			rect.top = Worksheet.this.m_rowInfo.getLPosPixels(anch.getRow1(), anch.m_nR1);
			rect.bottom = Worksheet.this.m_rowInfo.getLPosPixels(anch.getRow2(), anch.m_nR2);
			rect.left = Worksheet.this.m_colInfo.getLPosPixels(anch.getCol1(), anch.m_nC1);
			rect.right = Worksheet.this.m_colInfo.getLPosPixels(anch.getCol2(), anch.m_nC2);
		}

		public void getRectEMUs(ClientAnchor pAnchor, PaintRectLong rect) {
			ClientAnchor anch = (ClientAnchor) pAnchor;
			// Twip positions are multiplied by 635, the number of EMUs per twip.
			rect.top = Worksheet.this.m_rowInfo.getLPosTwips(anch.getRow1(), anch.m_nR1) * 635L;
			rect.bottom = Worksheet.this.m_rowInfo.getLPosTwips(anch.getRow2(), anch.m_nR2) * 635L;
			rect.left = Worksheet.this.m_colInfo.getLPosTwips(anch.getCol1(), anch.m_nC1) * 635L;
			rect.right = Worksheet.this.m_colInfo.getLPosTwips(anch.getCol2(), anch.m_nC2) * 635L;
		}

		public void getSizePixels(ClientAnchor pAnchor, PaintSizeLong m) {
			getRectPixels(pAnchor, m_tmpLRect);
			m.cx = m_tmpLRect.getWidth();
			m.cy = m_tmpLRect.getHeight();
		}

		public void getSizeEMUs(ClientAnchor pAnchor, PaintSizeLong m) {
			getRectEMUs(pAnchor, m_tmpLRect);
			m.cx = m_tmpLRect.getWidth();
			m.cy = m_tmpLRect.getHeight();
		}

		public void setRectPixels(ClientAnchor pAnchor, PaintRectLong rect) {
			ClientAnchor anch = (ClientAnchor) pAnchor;
			Worksheet.this.pixelsToRange(anch, rect.left, rect.top, rect.right, rect.bottom);
		}

		public void setRectEMUs(ClientAnchor pAnchor, PaintRectLong rect) {
			ClientAnchor anch = (ClientAnchor) pAnchor;
			Worksheet.this.emusToRange(anch, rect.left, rect.top, rect.right, rect.bottom);
		}

		/**
		 * Keeps the top-left corner and moves only the far edges; e.g. left 100, top 20, cx 40, cy
		 * 10 gives right 140 and bottom 30, which setRectPixels maps back into the anchor.
		 */
		public void setSizePixels(ClientAnchor pAnchor, long cx, long cy) {
			getRectPixels(pAnchor, m_tmpLRect);
			m_tmpLRect.right = m_tmpLRect.left + cx;
			m_tmpLRect.bottom = m_tmpLRect.top + cy;
			setRectPixels(pAnchor, m_tmpLRect);
		}

		public void setSizeEMUs(ClientAnchor pAnchor, long cx, long cy) {
			getRectEMUs(pAnchor, m_tmpLRect);
			m_tmpLRect.right = m_tmpLRect.left + cx;
			m_tmpLRect.bottom = m_tmpLRect.top + cy;
			setRectEMUs(pAnchor, m_tmpLRect);
		}

		/**
		 * Creates the client shape data if the shape has none, then pre-increments maxShapeId, so
		 * each new id is one above the highest recorded.
		 */
		public void initNewShape(ShapeImpl db) {
			Shape pShapeObj = db.m_cd;
			if (pShapeObj == null) {
				pShapeObj = new Shape(db);
				db.m_cd = pShapeObj;
			}
			pShapeObj.shapeId = (++Worksheet.this.maxShapeId);
		}

		public void onAddShape(ShapeImpl db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			Shape pShapeObj = db.m_cd;
			// growSize to id + 1 makes slot id valid; e.g. id 7 needs a size of at least 8.
			Worksheet.this.m_shapes.growSize(pShapeObj.shapeId + 1);
			Worksheet.this.m_shapes.setObject(pShapeObj.shapeId, db);

			// A shape added with an id above the counter raises it, keeping later ids from
			// initNewShape unique.
			if (pShapeObj.shapeId > Worksheet.this.maxShapeId) {
				Worksheet.this.maxShapeId = pShapeObj.shapeId;
			}
			if (db.isTopLevel()) {
				Worksheet.this.m_anchors.insert(pShapeObj.getAnchor());
			}
		}

		public void onDeleteShape(ShapeImpl db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			Shape pShapeObj = db.m_cd;
			// The slot is cleared but maxShapeId is not lowered, so initNewShape never hands out a
			// deleted shape's id again.
			Worksheet.this.m_shapes.setObject(pShapeObj.shapeId, null);

			if (db.isTopLevel()) {
				Worksheet.this.m_anchors.delete(pShapeObj.getAnchor());
			}
		}

		public void onGroupShape(ShapeImpl db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			Shape pShapeObj = db.m_cd;
			// Removes the anchor from m_anchors; onUngroupShape reinserts it, so the two calls
			// must pair up or the list gains or loses an entry.
			Worksheet.this.m_anchors.delete(pShapeObj.getAnchor());
		}

		public void onPlacingShape(ShapeImpl db) {
			// The anchor is removed here and reinserted by onPlacedShape, so the two must bracket
			// the placement for m_anchors to hold it once.
			if (db.isTopLevel() && db.m_dg == Worksheet.this.drawingHolder.getObjectIfThere()) {
				Shape pShapeObj = db.m_cd;
				if (pShapeObj != null) {
					Worksheet.this.m_anchors.delete(pShapeObj.getAnchor());
				}
			}
		}

		public void onPlacedShape(ShapeImpl db) {
			if (db.isTopLevel() && db.m_dg == Worksheet.this.drawingHolder.getObjectIfThere()) {
				Shape pShapeObj = db.m_cd;
				if (pShapeObj != null) {
					Worksheet.this.m_anchors.insert(pShapeObj.getAnchor());
				}
			}
		}

		public void onUngroupShape(ShapeImpl db) {
			if (db.m_dg != Worksheet.this.drawingHolder.getObjectIfThere()) {
				return;
			}
			Shape pShapeObj = db.m_cd;
			Worksheet.this.m_anchors.insert(pShapeObj.getAnchor());
		}

		public void setModified() { Worksheet.this.setModified(); }
		public TextFrame createClientTextbox() {
			TextFrame text = new TextFrame();
			// The text box is tied to this sheet's workbook before being handed back.
			text.setWorkbook(m_book);
			return text;
		}

		public ShapeFormatting createShapeFormat(DrawingGroup dg) {
			return new ShapeFormat(Worksheet.this, dg);
		}
	}
}

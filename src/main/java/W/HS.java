/*
 * Works out the rectangles that a pivot selection covers and adds them to a main list and an
 * optional sibling list. collect stores the field and its container in shared fields, then
 * switches on the field type. Some types take fixed blocks from the container bounds. Hit-driven
 * types run collectHits, which reapplies the filters' hits and lets the page, row and column
 * helpers scan their axes into per-field runs. It then picks which runs go to which list and
 * releases the helpers in a finally block.
 */
package W;

import app.pivot.PivotFieldContainer;
import app.pivot.PivotPageArea;
import T.AG;
import T.EK;
import T.YE;

final class HS implements R_2 {
	/**
	 * Set at the start of each collect call; all helpers and inner classes read these instead of
	 * taking parameters.
	 */
	private CS field;
	private XF fieldContainer;
	
	/**
	 * Records, for one axis field, runs of consecutive axis rows with an unchanged column span,
	 * stored as flat groups of four ints (row1, col1, row2, col2). RCSelections.prepare writes
	 * runs through update, close and flush; readers replay them with rewind and advance, which
	 * overwrite the row1..col2 fields.
	 */
	private abstract class Hitter {
		/**
		 * RCSelections.prepare links the hitters into a ring, so walking size() steps from the
		 * first one returns to it.
		 */
		private Hitter next;
		private boolean selected;
		private boolean allowOther;
		private int[] ranges = new int[32];
		/**
		 * used is always a multiple of four; readPos is the cursor advance reads from.
		 */
		private int used;
		private int readPos;
		private boolean open;
		private int row1, col1, row2, col2;
		
		void init(boolean selected, boolean allowOther, Hitter prev) {
			// Resets the buffer length but keeps the array, so a reused hitter starts empty
			// without reallocating; linking prev builds the chain in init order.
			this.row1 = this.row2 = -1;
			this.used = this.readPos = 0;
			this.open = false;
			this.selected = selected;
			this.allowOther = allowOther;
			if (prev != null) prev.next = this;
		}
		
		void setNext(Hitter next) {
			this.next = next;
		}
		
		final Hitter next() {
			return next;
		}

		void clearNext() {
			next = null;
		}
		
		/**
		 * Only DataAreaHitter returns true: collectRemaining always skips such hitters, and
		 * collectRuns skips them when the field has no data.
		 */
		boolean keepsOpen() {
			return false;
		}
		
		/**
		 * One doubling is enough: callers only reserve 4 ints, and both used and the length (32,
		 * then doubled) stay multiples of four.
		 */
		private int allocate(int nElems) {
			if (used + nElems > ranges.length) {
				int[] tmp = new int[ranges.length * 2];
				System.arraycopy(ranges, 0, tmp, 0, ranges.length);
				ranges = tmp;
			}
			int result = used;
			used += nElems;
			return result;
		}
		
		/**
		 * Stores the open run as ending on the row before row and keeps that end in row2; a run
		 * opened at row 3 and stored at row 7 becomes (3, col1, 6, col2).
		 */
		private void store(int row2) {
			int i = allocate(4);
			ranges[i++] = row1;
			ranges[i++] = col1;
			ranges[i++] = this.row2 = row2-1;
			ranges[i++] = col2;
		}
		
		/**
		 * Opens a run, or stores the open one up to row-1 and starts anew when the span changes.
		 * With storePrev the open run is stored first, so every such row starts a new run even
		 * when the span is unchanged.
		 */
		final void update(int row, int col1, int col2, boolean storePrev) {
			if (storePrev && open) close(row);
			if (open) {
				if ((col1 != this.col1) || (col2 != this.col2)) {
					store(row);
					this.row1 = row;
					this.col1 = col1;
					this.col2 = col2;
				}
			} else {
				this.row1 = row;
				this.col1 = col1;
				this.col2 = col2;
				open = true;
			}
		}
		
		final void close(int row) {
			if (open) {
				store(row);
				open = false;
			}
		}
		
		/**
		 * Unlike close, the run stays open; prepare flushes with the row count so runs end on the
		 * last row.
		 */
		final void flush(int row) {
			if (open) store(row);
		}
		
		public int checkHit(int flags, int row, SD selectionDim) {
			return 0;
		}
		
		final boolean isSelected() {
			return selected;
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		public final boolean allowOtherSelections() {
			return allowOther;
		}
		
		final int getRow1() {
			return row1;
		}

		final int getRow2() {
			return row2;
		}

		/**
		 * Area cols 1..3 on rows 0..4 plus a run on cols 4..6, rows 0..4, becomes cols 1..6.
		 */
		final boolean extendIfAdjacent(EK area) {
			if ((area.getCol2() == col1-1) &&
				(area.getRow1() == row1) &&
				(area.getRow2() == row2)) {
				area.setCol2(col2);
				return true;
			}
			return false;
		}
		
		final void copyTo(EK dest) {
			dest.set(row1, col1, row2, col2);
		}
		
		final void rewind() {
			readPos = 0;
		}

		/**
		 * Returns false once all used ints are read; otherwise getRow1, getRow2 and copyTo
		 * describe the run just read.
		 */
		final boolean advance() {
			if (readPos < used) {
				row1 = ranges[readPos++];
				col1 = ranges[readPos++];
				row2 = ranges[readPos++];
				col2 = ranges[readPos++];
				return true;
			}
			return false;
		}
	}
	
	private class FieldHitter extends Hitter {
		/**
		 * itemMask holds the field's item hit bits; clearMask is stripped from the flags word when
		 * the row does not match.
		 */
		private int itemMask;
		private int fieldIndex;
		private int clearMask;
		private boolean allItemsHit;
		
		void init(WD wd, int fieldIndex, Hitter prev, int clearMask) {
			boolean selected = wd.isHit((short)31);
			super.init(selected, selected && wd.isAllHit(), prev);
			this.fieldIndex = fieldIndex;
			this.itemMask = wd.getHit();
			this.clearMask = clearMask;
			allItemsHit = false;
		}

		void init(WD wd, int fieldIndex, int nFields, Hitter prev) {
			// Positional fields clear only bit 1 on a mismatch, others bits 1 and 8.
			init(wd, fieldIndex, prev, field.isPositional() ? 1 : 9);
		}
		
		/**
		 * Decides whether this field matches the current axis row and passes the flags word on to
		 * the next hitter in the ring.
		 */
		public int checkHit(int flags, int row, SD selectionDim) {
			boolean indentedHeading = field.isIndentedHeading();
			boolean outDim = selectionDim.C();
			short subTotal = selectionDim.V();
			int lastField = selectionDim.R();
			int firstField = selectionDim.P();
			// Example: with lastField 3, fieldIndex 2 and subTotal 2, the match below tests
			// itemMask bit value 4 rather than bit 0.
			boolean lastFieldHeading = (fieldIndex == lastField-1)
									&& ((subTotal != 0) || indentedHeading);
			boolean hit;
			if (fieldIndex >= firstField) {
				hit = (fieldIndex < lastField)
					&& selectionDim.J(fieldIndex).isHit();
			} else
				hit = allItemsHit;
			
			boolean matched = (!indentedHeading || outDim) && hit
				&& (itemMask & (1 << (lastFieldHeading
										? subTotal : 0))) != 0;
			// A run is recorded only while bit 1 or 8 survived the earlier hitters; col2 is -1 for
			// the last-field heading.
			if (matched && (flags & 9) != 0 && fieldIndex < lastField
					&& (!indentedHeading
							|| (outDim && fieldIndex >= firstField))) {
				int skipped = selectionDim.T();
				// storePrev makes update start a new run on every row; bit 0x10 passes it on to
				// the area hitter.
				boolean storePrev = field.Z()
							&& (firstField <= fieldIndex);

				update(row, fieldIndex-skipped,
						lastFieldHeading ? -1 : fieldIndex-skipped,
						storePrev);
				// Setting bits 1 and 2 satisfies the area hitter's test whichever of the two
				// otherMask is.
				flags |= 3;
				if (storePrev) flags |= 0x10;
			} else {
				close(row);
				if (outDim) flags &= ~1; 
			}
			if (!outDim && !field.isPositional())
				flags &= ~8;
			// Saved for the next row, in case this field lies below firstField there.
			allItemsHit = hit;
			return matched ? flags : flags & ~clearMask;
		}
		
		int fieldIndex() {
			return fieldIndex;
		}
	}
	
	/**
	 * Used for the field whose WD.Z() is true. When it is the only hit field and the matching
	 * grand total is on, grandTotal is set and it never records runs.
	 */
	private final class DataHitter extends FieldHitter {
		private boolean grandTotal;
		
		void init(WD wd, int fieldIndex, int nFields, Hitter prev) {
			super.init(wd, fieldIndex, prev, 5);
			grandTotal = (nFields == 1)
						&& (wd.VI().getFieldType() != 1
								? field.isColumnGrandTotal()
								: field.isRowGrandTotal());
		}

		public int checkHit(int flags, int row, SD selectionDim) {
			// Here the run is closed. If J(fieldIndex) is hit, only the grandTotal case drops bit
			// 1; if not, bits 1 and 4 are dropped.
			if (grandTotal || (fieldIndex() >= selectionDim.R())) {
				close(row);
				if (selectionDim.J(fieldIndex()).isHit()) {
					if (grandTotal) flags &= ~1;
				} else {
					flags &= ~5;
				}
			} else
				flags = super.checkHit(flags, row, selectionDim);
			return flags;
		}
	}
	
	private final class GrandTotalHitter extends Hitter {
		int mask;
		
		void init(int nFields, Hitter prev) {
			super.init(true, true, prev);
			// Only when no fields are hit does a miss clear bit 1.
			mask = (nFields == 0) ? 1 : 0;
		}

		public int checkHit(int flags, int row, SD selectionDim) {
			// Records only while bit 4 survived and R() is 0; col1 is negative, for example -1
			// when T() is 0.
			if ((flags & 4) != 0 && selectionDim.R() == 0) {
				boolean storePrev = field.Z();

				update(row, -Math.max(selectionDim.T(), 1), -1,
								storePrev);
				if (storePrev) flags |= 0x10;
				return flags | 1;
			} else {
				close(row);
				return flags & ~mask;
			}
		}
	}
	
	/**
	 * Tracks the rows where the flags kept otherMask, spanning columns 0..count-1 with count from
	 * the other axis's z().
	 */
	private final class DataAreaHitter extends Hitter {
		private int count;

		void init(int count) {
			super.init(true, true, null);
			this.count = count;
		}
		
		void update(int row, boolean storePrev) {
			update(row, 0, count-1, storePrev);
		}
		
		boolean keepsOpen() {
			return true;
		}
	}
	
	void reset() {
	}
	
	/**
	 * -1 picks val2, other values offset val1: select 2 with val1 5 gives 7.
	 */
	private int pick(int select, int val1, int val2) {
		return (select == -1) ? val2 : val1+select;
	}
	
	private EK tmpRect = new EK();
	private EK tmpArea = new EK();
	
	/**
	 * All four corners are read first so that each pick uses the untrimmed rectangle.
	 */
	private void adjustForPartial(EK area) {
		if (field.isPartial()) {
			int row1 = area.getRow1();
			int row2 = area.getRow2();
			int col1 = area.getCol1();
			int col2 = area.getCol2();
			
			area.setRow1(pick(field.getPartialRow1(), row1, row2));
			area.setCol1(pick(field.getPartialCol1(), col1, col2));
			area.setRow2(pick(field.getPartialRow2(), row1, row2));
			area.setCol2(pick(field.getPartialCol2(), col1, col2));
		}
	}
	
	private void addHeaderAndData(YE areas) {
		if (!field.isNoHeader()) {
			int s = fieldContainer.s();
			// With s() at 10, the header ends on row 8 when h() has fields, else on row 9.
			int offset = fieldContainer.h().getFieldCount2() > 0 ? 2 : 1;
			tmpRect.set(
					fieldContainer.getBounds().getRow1(),
					fieldContainer.getBounds().getCol1(),
					s-offset,
					fieldContainer.a()-1);
			if (!tmpRect.isInvalid()) {
				adjustForPartial(tmpRect);
				areas.add(tmpRect);
			}
		}
		if (!field.isNoData()) {
			tmpRect.set(
					fieldContainer.s(),
					fieldContainer.a(),
					fieldContainer.getBounds().getRow2(),
					fieldContainer.getBounds().getCol2());
			if (!tmpRect.isInvalid()) {
				adjustForPartial(tmpRect);
				areas.add(tmpRect);
			}
		}
	}
	
	/**
	 * With no data, two blocks: everything left of a() at full height, and the strip right of it
	 * above s().
	 */
	private void addBounds(YE areas) {
		if (field.isNoHeader()) {
			areas.add(
					fieldContainer.s(),
					fieldContainer.a(),
					fieldContainer.getBounds().getRow2(),
					fieldContainer.getBounds().getCol2());
		}
		else if (field.isNoData()) {
			areas.add(
				fieldContainer.getBounds().getRow1(),
				fieldContainer.getBounds().getCol1(),
				fieldContainer.getBounds().getRow2(),
				fieldContainer.a()-1);
			areas.add(
				fieldContainer.getBounds().getRow1(),
				fieldContainer.a(),
				fieldContainer.s()-1,
				fieldContainer.getBounds().getCol2());
		} else {
			areas.add(fieldContainer.getBounds());
		}
	}
	
	void collect(CS field, YE areas) {
		collect(field, areas, null);
	}
	
	/**
	 * Only type 1 uses sibling; type 2 passes null, so rectangles meant for the sibling list are
	 * dropped.
	 */
	void collect(CS field, YE areas, YE sibling) {
		this.field = field;
		this.fieldContainer = (XF) field.getFieldContainer();
		switch (field.getType()) {
		case 4:
			addHeaderAndData(areas);
			break;
		case 3:
			addBounds(areas);
			break;
		case 1:
			collectHits(areas, sibling);
			break;
		case 2:
			collectHits(areas, null);
			break;
		case 5: {
			WD wd = (WD) field.getExtraField();
			PivotFieldContainer fieldArea = wd.VI();
			if (fieldArea != null) {
				AG data = fieldArea.getAreas();
				// Adds the container's area at the WD's index there, skipped when VI() is null.
				areas.add(data.getArea(fieldArea.indexOfField(wd)));
			}
			break;
		}
		case 17: {
			PivotFieldContainer fieldArea = fieldContainer.getArea(
					field.getExtraFieldArea());
			// Only when the extra area holds no fields.
			if (fieldArea.getFieldCount2() == 0) {
				if (!field.isNoData()) {
					areas.add(fieldContainer.m().getSelectionArea());
				}
				if (!field.isNoHeader()) {
					areas.add(fieldArea.getSelectionArea());
				}
			}
			break;
		}
		case 6:
			OJ axis = fieldContainer.k();
			EK selArea = axis.getSelectionArea();
			// Example: selArea cols 2..9 over 3 rows with 3 fields adds its first row, cols 5..9.
			if ((selArea.getNrRows() > 1)
					&& (axis.getFieldCount2() < selArea.getNrCols())) {
				tmpRect.set(selArea.getRow1(),
						selArea.getCol1()+axis.getFieldCount2(),
						selArea.getRow1(),
						selArea.getCol2());
				adjustForPartial(tmpRect);
				areas.add(tmpRect);
			}
			break;
		case 16:
			AG data = fieldContainer.getArea(
					field.getExtraFieldArea()).getAreas();
			int s = data.getAreaCount();
			if (s > 0) {
				boolean selected;
				// Bit 1 picks the first area, bits 2 and 4 alternate over the middle ones starting
				// with 2, and bit 8 picks the last; 8 alone adds only the last, 0 only a single
				// area.
				int mask = field.getExtraFieldPos();
				
				if (mask == 8) {
					areas.add(data.getArea(s-1));
					break;
				}
				if (mask == 0) {
					if (s == 1)
						areas.add(data.getArea(0));
					break;
				}
				selected = (mask & 0x01) != 0;
				boolean skipBetween = false;
				// With 4 areas and mask 3: area 0 (bit 1) and area 1 (bit 2) are added, area 2 is
				// not (bit 4 clear), and area 3 needs bit 8. The last choice made in the loop is
				// unused.
				for (int i=1; i<s; ++i) {
					if (selected) areas.add(data.getArea(i-1));
					selected = (mask & (skipBetween ? 0x04 : 0x02)) != 0;
					skipBetween = !skipBetween;
				}
				if ((mask & 0x08) != 0) {
					areas.add(data.getArea(s-1));
				}
			}
			break;
		}
	}
	
	/**
	 * areaFlags[i] keeps bit 0 and bit 31 of a matching page field's hit mask, or 0.
	 */
	private final class PageSelections {
		private boolean anyHit;
		private boolean headHit;
		private boolean anyMiss;
		private int[] areaFlags = new int[4];
		
		/**
		 * A hit field gives flags only if its resolved item is hit, or, with none, all items are;
		 * zero flags then count as a miss. Fields that are not hit count neither way.
		 */
		boolean prepare(boolean withDetails) {
			anyMiss = headHit = anyHit = false;
			PivotPageArea data = fieldContainer.l();
			int nAreas = data.getFieldCount2();
			// Old contents are dropped; the loop rewrites every slot below nAreas.
			if (areaFlags.length < nAreas) {
				int newLen = areaFlags.length*2;
				while (newLen < nAreas) newLen *= 2;
				areaFlags = new int[newLen];
			}
			for (int i=0; i<nAreas; ++i) {
				CB area = (CB) data.getField2(i);
				int flags = 0;
				if (area.isHit()) {
					if (area.isHit((short)0)) {
						CD details = area.resolveCurrentItem();
						if (details != null
							? details.isHit()
							: area.isAllHit()) {
							flags = area.getHit() & 0x80000001;
						}
					}
					if (flags != 0) {
						anyHit = true;
						if ((flags & 0x80000000) != 0) headHit = true;
					} else {
						anyMiss = true;
					}
				}
				areaFlags[i] = flags;
			}
			return headHit;
		}

		void release() {
		}

		boolean hasHeadHit() {
			return headHit;
		}
		
		boolean hasMiss() {
			return anyMiss;
		}

		/**
		 * Bit-31 fields go to areas, others to siblings; only bit-0 fields are added, and a null
		 * target list skips them.
		 */
		void collect(YE areas, YE siblings) {
			if (anyHit) {
				PivotPageArea data = fieldContainer.l();
				for (int i=0; i<data.getFieldCount2(); ++i) {
					int status = areaFlags[i];
					YE element = ((status & 0x80000000) == 0) ? siblings : areas;
					if ((element != null) && ((status & 1) != 0)) {
						T.GK area = data.getAreas().getAreaConst(i);
						element.add(area.getRow1(), area.getCol1()+1);
					}
				}
			}
		}
	}

	private final class RCSelections {
		private boolean isRow;
		private int hitCount;
		private OJ axis;
		private Hitter[] hitters = new Hitter[4];
		private DataHitter dataHitter = new DataHitter();
		private GrandTotalHitter grandTotalHitter = new GrandTotalHitter();
		private DataAreaHitter areaHitter = new DataAreaHitter();
		
		RCSelections(boolean isRow) {
			this.isRow = isRow;
		}
		
		/**
		 * Builds the hitter ring for one axis and runs all hitters over every axis row in a single
		 * pass.
		 */
		boolean prepare(boolean withDetails) {
			axis = isRow ? fieldContainer.h()
						 : fieldContainer.k();
			OJ sibling =
				isRow ? fieldContainer.k()
						: fieldContainer.h();
			areaHitter.init(sibling.z());
			hitCount = 0;
			for (int i=0; i<axis.getFieldCount2(); ++i) {
				WD wd = axis.getField2(i);
				if (wd.isHit())
					++hitCount;
			}
			// The +2 leaves room for the grand total hitter and the area hitter added later.
			if (hitters.length < hitCount+2) {
				int newLen = hitters.length*2;
				while (newLen < hitCount+2) newLen *= 2;
				hitters = new Hitter[newLen];
			}
			
			Hitter prev = null;
			for (int i=0, pos=0; i<axis.getFieldCount2() && pos<hitCount; ++i) {
				WD wd = axis.getField2(i);
				if (wd.isHit()) {
					if (wd.Z()) {
						hitters[pos++] = dataHitter;
						dataHitter.init(wd, i, hitCount, prev);
						prev = dataHitter;
					} else {
						FieldHitter hitter = new FieldHitter();
						hitters[pos++] = hitter;
						hitter.init(wd, i, hitCount, prev);
						prev = hitter;
					}
				}
			}
			if (isRow ? field.isRowGrandTotal() : field.isColumnGrandTotal()) {
				grandTotalHitter.init(hitCount, prev);
				// hitCount now includes the grand total hitter, linked in after the last field
				// hitter.
				hitters[hitCount++] = prev = grandTotalHitter;
			}
			int nRows = axis.c();
			if (hitCount != 0) {
				// Closes the ring back to the first hitter.
				prev.setNext(hitters[0]);

				// a hitter that forbids other selections deselects all hitters before it
				for (int i=hitCount; i-- > 0;) {
					if (!hitters[i].allowOtherSelections()) {
						for (; i-- > 0;) {
							hitters[i].setSelected(false);
						}
						break;
					}
				}
				int myMask, otherMask;

				// Each row starts with bits 1, 4 and 8; the area hitter follows bit 2 for
				// positional fields, bit 1 otherwise.
				myMask = 0x000d;
				otherMask = field.isPositional() ? 2 : 1;
				Hitter last = hitters[0];
				for (int row=0; row<nRows; ++row) {
					SD row0 = axis.D(row);
					int flags = myMask;
					// Visits hitters 0..hitCount-1 in ring order; the ring brings last back to
					// hitters[0] for the next row.
					for (int i=hitCount; i-- > 0; flags = last.checkHit(flags, row, row0), last = last.next());
					if ((flags & otherMask) != 0) {
						areaHitter.update(row, (flags & 0x10) != 0);
					} else {
						areaHitter.close(row);
					}
				}
				for (int i=hitCount; i-- > 0; last.flush(nRows), last = last.next());
				// Splices the area hitter into the ring after the last hitter.
				hitters[hitCount-1].setNext(areaHitter);
			} else {
				// With no hit field the area run starts at row 0 unconditionally.
				areaHitter.update(0, field.Z());
			}
			hitters[hitCount++] = areaHitter;
			areaHitter.setNext(hitters[0]);
			areaHitter.flush(axis.z());
			// True when any hitter besides the area hitter exists.
			return hasMultiple();
		}

		/**
		 * Only valid after prepare, which always adds the area hitter, so hitCount is at least 1;
		 * clearing links breaks the ring.
		 */
		void release() {
			axis = null;
			do {
				hitters[--hitCount].clearNext();
				hitters[hitCount] = null;
			} while (hitCount > 0);
		}
		
		boolean isRow() {
			return isRow;
		}
		
		boolean hasMultiple() {
			return hitCount > 1;
		}
		
		int size() {
			return hitCount;
		}
		
		Hitter get(int index) {
			return hitters[index];
		}
		
		Hitter getAreaHitter() {
			return areaHitter;
		}
	}
	
	RCSelections rowSelections = new RCSelections(true);
	RCSelections colSelections = new RCSelections(false);
	PageSelections pageSelections = new PageSelections();
	
	private void collectHits(YE areas, YE sibling) {
		OJ headers = fieldContainer.h();
		OJ data = fieldContainer.k();
		PivotPageArea dataHeaders = fieldContainer.l();
		
		// Clearing first keeps marks from an earlier call out of this scan.
		for (int i=0; i<headers.getFieldCount2(); ++i)
			headers.getField2(i).clearHit();
		for (int i=0; i<data.getFieldCount2(); ++i)
			data.getField2(i).clearHit();
		for (int i=0; i<dataHeaders.getFieldCount2(); ++i)
			dataHeaders.getField2(i).clearHit();
		
		for (int i=field.getFilterCount(); i-- > 0;) {
			// A failing filter returns before any prepare, so no release is needed.
			if (!field.getFilter(i).hitItems(fieldContainer))
				return;
		}

		int nHits = 0;
		
		if (pageSelections.prepare(sibling != null)) {
			++nHits;
		}
		
		if (rowSelections.prepare(sibling != null)) {
			++nHits;
		}
		
		if (colSelections.prepare(sibling != null)) {
			++nHits;
		}
		
		try {
			if (pageSelections.hasMiss()) {
				// a page area without hit: nothing is collected
			} else if (field.isNoData()) {
				// With no data and one source hit, runs of a multi-hitter axis are used, else the
				// page hits.
				if (nHits == 1) {
					if (rowSelections.hasMultiple())
						collectRuns(areas, sibling, rowSelections);
					else if (colSelections.hasMultiple())
						collectRuns(areas, sibling, colSelections);
					else
						pageSelections.collect(areas, sibling);
				} else {
					pageSelections.collect(sibling, sibling);
					collectRemaining(sibling, colSelections, true);
					collectRemaining(sibling, rowSelections, true);
				}
			} else if (field.isNoHeader() || (nHits > 1)) {
				pageSelections.collect(sibling, sibling);
				collectRemaining(sibling, colSelections, true);
				collectRemaining(sibling, rowSelections, true);
				collectExtraFieldArea(areas, sibling);
			} else if (pageSelections.hasHeadHit()) {
				pageSelections.collect(areas, sibling);
				collectRemaining(sibling, colSelections, true);
				collectRemaining(sibling, rowSelections, true);
				collectExtraFieldArea(areas, sibling);
			} else if (rowSelections.hasMultiple()) {
				collectRuns(areas, sibling, rowSelections);
			} else if (colSelections.hasMultiple()) {
				collectRuns(areas, sibling, colSelections);
			}
		} finally {
			rowSelections.release();
			colSelections.release();
			pageSelections.release();
		}
	}
	
	private void addRect(boolean rowSelections, YE areas, EK area) {
		// Column-axis runs hold the axis position as row and the field position as column, so they
		// are transposed first.
		if (!rowSelections) {
			area.transpose();
		}
		area.add(fieldContainer.s(), fieldContainer.a());
		adjustForPartial(area);
		areas.add(area);
	}

	private EK extendOrAdd(boolean rowSelections, YE areas, EK area, Hitter h, EK tmpRect) {
		// The first run is copied into the scratch tmpRect and becomes the pending area.
		if (area == null) {
			h.copyTo(tmpRect);
			return tmpRect;
		}
		// With field.Z() true, runs never merge: each pending area is emitted.
		if (field.Z() || !h.extendIfAdjacent(area)) {
			addRect(rowSelections, areas, area);
			h.copyTo(area);
		}
		return area;
	}
	
	private void collectRuns(YE areas, YE sibling, RCSelections selections) {
		boolean hasData = !field.isNoData();
		Hitter firstHitter = selections.get(0);
		boolean rowSelections = selections.isRow();
		EK area = null;

		// Rewinds each hitter once; the ring returns firstHitter to its start.
		for (int i=selections.size(); i-- > 0; firstHitter.rewind(), firstHitter = firstHitter.next());
		
		// walk the ring of hitters until none of them yields another range
		for (boolean repeat = true; repeat;) {
			repeat = false;
			
			// Takes one run per hitter per pass, so runs of side-by-side fields can merge with the
			// pending area.
			for (int i=selections.size(); i-- > 0;) {
				if (firstHitter.isSelected() && (hasData || !firstHitter.keepsOpen())) {
					if (firstHitter.advance()) {
						repeat = true;
						area = extendOrAdd(rowSelections, areas, area, firstHitter, tmpRect);
					} 
				}
				firstHitter = firstHitter.next();
			}
		}
		if (area != null) addRect(rowSelections, areas, area);
		
		// Runs of unselected hitters go to the sibling.
		collectRemaining(sibling, selections, false);
		
		pageSelections.collect(sibling, sibling);
	}

	/**
	 * selectedOnly true copies every hitter's runs, false only unselected ones; the area hitter is
	 * always skipped.
	 */
	private void collectRemaining(YE sibling, RCSelections selections, boolean selectedOnly) {
		if ((sibling != null) && selections.hasMultiple()) {
			boolean rowSelections = selections.isRow();
			Hitter firstHitter = selections.get(0);
			for (int i=selections.size(); i-- > 0;) {
				if ((selectedOnly || !firstHitter.isSelected())
					&& !firstHitter.keepsOpen()) {
					for (firstHitter.rewind(); firstHitter.advance();) {
						firstHitter.copyTo(tmpArea);
						addRect(rowSelections, sibling, tmpArea);
					}
				}
				firstHitter = firstHitter.next();
			}
		}
	}
	
	/**
	 * The column area hitter's rows are columns, as that axis is transposed. Row run 0..2 with s()
	 * 4 and column run 1..1 with a() 3 give rows 4..6, cols 4..4.
	 */
	private void collectExtraFieldArea(YE areas, YE sibling) {
		Hitter rowHitter = rowSelections.getAreaHitter();
		Hitter colHitter = colSelections.getAreaHitter();
		for (rowHitter.rewind(); rowHitter.advance();) {
			int row1 = rowHitter.getRow1()+fieldContainer.s();
			int row2 = rowHitter.getRow2()+fieldContainer.s();
			
			if (!field.isNoData()) {
				for (colHitter.rewind(); colHitter.advance();) {
					areas.add(row1,
							colHitter.getRow1()+fieldContainer.a(),
							row2, colHitter.getRow2()+fieldContainer.a());
				}
			}
		}
	}
}

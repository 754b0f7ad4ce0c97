/*
 * Keeps a list of conditional formats (QB) together with the rectangular regions of one worksheet
 * that they apply to. Each region is an Anchor, which is both an area in the AnchorRegion and an
 * entry in the sheet's anchor tree, so adding or removing an area also inserts or deletes its
 * anchor on the sheet. Adding with coalescing uses AnchorIterator to find this object's anchors
 * that touch or overlap the new range, takes them out, merges them with the range and adds the
 * result back. Copy and clone paths read the stream's undo and cross-sheet flags to choose the
 * sheet a copy belongs to, and Array.update merges entries whose formats compare equal.
 */
package T;

import app.shape.Worksheet;
import CI.JD;
import CI.SI;

public class XB extends JD
{
    /**
     * Scratch range overwritten by remove(int, int, int, int), coalesceAnchor and cross-sheet
     * cloneAtOffset, so its contents only hold until the next of those calls; transient keeps it
     * out of serialization.
     */
    private final transient EK tempRange = new EK();

    private final Worksheet   sheet;
    /**
     * Regions of this object; createArea builds Anchors, and the casts to Anchor elsewhere rely on
     * every element being one.
     */
    private final XB.AnchorRegion areas  = new XB.AnchorRegion();
    private final QB.Array formats = new QB.Array();

        /**
         * Set by add when a format of type 2 is added and carried over by copy; add never clears
         * it.
         */
        private            boolean cloneFlag;

        // ---------------------------------------------------------------

        public static XB create(Worksheet sheet)
        {
            return new XB(sheet);
        }

    private XB(Worksheet sheet)
    {
        this.sheet = sheet;
    }

    public CI.KB newInstance(SI stream)
    {
        ED     eStream   = (ED)stream;
        // Undo and cross-sheet copies belong to the stream's destination sheet; any other copy
        // stays on this object's sheet.
        Worksheet dummySheet = eStream.isUndo() || eStream.isCopyBetweenSheets()
                                    ? eStream.getDstSheet() : getSheet();
                
        return XB.create(dummySheet);
    }

    public void copy(CI.X_2 other, SI stream)
    {
        // Base state is copied first, then the formats are copied through the stream and the areas
        // are copied into this object's own AnchorRegion.
        super.copy(other, stream);

        final XB  source  = (XB)other;
        final ED eStream = (ED)stream;

        cloneFlag = source.cloneFlag;
        formats.copy(source.formats, eStream);
        areas.copy(source.areas, stream);
    }

    public boolean equals(CI.X_2 other)
    {
        final XB    obj = (XB)other;
        final QB[] formats2;

        // The other object's formats are cloned with the book's null copy info so they can be
        // compared slot by slot with this object's formats.
        formats2 = obj.copyFormats(sheet.m_book.getNullCopyInfo());
        return equals(formats2);
    }

    public boolean equals(QB[] others)
    {
        // Only the first three slots are compared, and a slot present on just one side still
        // counts as equal when that format is empty. Example: others holds one empty format and
        // formats holds none, so slot 0 pairs an empty format with null and passes.
        for(int i=0; i<3; i++)
        {
            QB other = i >= others.length     ? null : others[i];
            QB my    = i >= formats.getSize() ? null : formats.get(i);

            if(other != null && my != null)
            {
                if(!other.equals(my))
                    return false;
            }
            else if(other != null && !other.isEmpty() ||
                    my    != null && !my.isEmpty())
            {
                return false;
            }
        }

        return true;
    }

    protected final void setCloneFlag(boolean flag) { cloneFlag = flag; }

    protected final boolean getCloneFlag() { return cloneFlag; }
        
    private Worksheet getSheet() { return sheet; }

    public final int getAreaCount() { return areas.getAreaCount(); }

    public final GK getAreaConst(int index) { return areas.getAreaConst(index); }

    public final EK getArea(int index) { return areas.getArea(index); }

    /**
         * Calculate the bounds of the area.
         */
        protected final GK getBounds() { return areas.getBounds(); }

        public final boolean intersects(final int row1, final int col1,
                                        final int row2, final int col2)
        {
            return areas.intersects(row1, col1, row2, col2);
        }
        
        public final boolean contains(GK range)
        {
            return areas.contains(range);
        }

        public final boolean contains(int row, int col)
        {
            return areas.contains(row, col);
        }

        /***************************************************************
         * Object
         ***************************************************************/

        public String  toString()
        {
            return super.toString();
        }

        /***************************************************************
         * Actions
         ***************************************************************/

        public void C()
	{
	    // Walks from the last format down to index 0.
	    for(int c = formats.getSize(); c-- > 0; )
		formats.get(c).setFormulasAsUsed();
	}

        /***************************************************************
         * Conditionals
         ***************************************************************/

        public int getConditionalFormatCount()
        {
            return formats.getSize();
        }

        public QB getConditionalFormat(int index)
        {
            return formats.get(index);
        }

        public void add(QB format)
        {
            QB   newFormat;

            // The clone is made with a stream from the format's own sheet to this sheet, so the
            // stored object is the copy and not the caller's format.
            newFormat = (QB)format.clone(
                                     new ED(sheet, format.getSheet()));
            formats.add(newFormat);
                        
            if(format.getType() == 2)
                cloneFlag = true;
        }

        /***************************************************************
         * Areas
         ***************************************************************/

        protected EK setRegion(int row1, int col1, int row2, int col2)
        {
            return areas.set(row1, col1, row2, col2);
        }

        private EK addRegion(int row1, int col1, int row2, int col2)
        {
            return areas.add(row1, col1, row2, col2);
        }
        
        private AG anchorsIn(int row1, int col1, int row2, int col2)
        {
            XB.AnchorRegion anchoredAreas = new XB.AnchorRegion();

            // The iterator covers every conditional-format anchor on the sheet and hands back only
            // those owned by this object.
            XB.AnchorIterator anchors = new XB.AnchorIterator();

            while(anchors.hasNext())
            {
                Anchor anchor = anchors.next();

                if(anchor.intersects(row1, col1, row2, col2))
                {
                    anchoredAreas.addDirect(anchor);
                }
            }

            // The iterator must be released once the walk is done.
            anchors.release();

            return anchoredAreas;
        }

        private void addRange(int row1, int col1, int row2, int col2,
                              boolean coalesce)
        {
            AG others = null;
                        
            // Anchors are searched only when coalescing and when areas already exist; the
            // rectangle is grown by one cell on each side, clamped at 0 and at 1073741823 rows and
            // 32767 columns, so ranges that merely touch are found too. Example: rows 5..9, cols
            // 2..3 searches rows 4..10, cols 1..4.
            if(coalesce && areas.getAreaCount() > 0)
            {
                // Look for anchors touching or overlapping the range.
                int o_row1 = row1 != 0          ? row1 - 1 : 0;
                int o_col1 = col1 != 0          ? col1 - 1 : 0;
                int o_row2 = row2 != 1073741823 ? row2 + 1 : 1073741823;
                int o_col2 = col2 != 32767      ? col2 + 1 : 32767;

                others = anchorsIn(o_row1, o_col1, o_row2, o_col2);
            }

            if(others               != null &&
               others.getAreaCount() != 0)
            {
                // Remove items before coalesce.
                removeAreas(others);                        

                others.add(row1, col1, row2, col2, 
                           AG.Coalesce.YES);

                addAreas(others, false);
            }
            else
            {
                // Simple add.
                Anchor anchor = (Anchor)areas.add(row1, col1, row2, col2);

                // With nothing to merge, the new area is stored as-is and its anchor is inserted
                // into the sheet.
                anchor.insertAnchor(sheet, true);
            }
        }

        protected void addArea(int row1, int col1, int row2, int col2)
        {
            // This is the normal add for the user.
            addRange(row1, col1, row2, col2, true);
        }

        public void add(GK range)
        {
            addArea(range.getRow1(), range.getCol1(),
                        range.getRow2(), range.getCol2());
        }

        public void remove(GK range)
        {
            // Passes infoStayed false, so any sheet anchor is deleted only through
            // AnchorRegion.removeArea.
            removeArea(range, false);
        }

        private void addAreas(AG areas, boolean coalesce)
        {
            for(java.util.Iterator it = areas.getAreas().iterator();
                it.hasNext(); )
            {
                EK area = (EK)it.next();

                addRange(area.getRow1(), area.getCol1(), 
                          area.getRow2(), area.getCol2(), 
                          coalesce);
            }
        }

        /**
         * Each area goes through addRange with coalescing on, so it may absorb this object's
         * existing areas that touch it.
         */
        public void mergeAreas(AG otherAreas)
        {
            // Adds the areas, coalescing with the existing ones.
            addAreas(otherAreas, true);
        }
                
        protected void removeArea(GK range, boolean infoStayed)
        {
            // An area whose range equals the given one is removed whole; otherwise every
            // intersecting area is removed, the range is subtracted from them, and what is left is
            // added back without coalescing.
            Anchor anchor = findAnchorExact(range);
                        
            if(anchor != null)
            {
                // With infoStayed true the anchor is deleted with that flag first;
                // AnchorRegion.removeArea then deletes it with false only if it is still on the
                // sheet.
                if(anchor.isOnSheet() && infoStayed)
                {
                    anchor.deleteAnchor(getSheet(), infoStayed);
                }
                areas.removeArea(anchor);
            }
            else
            {
                AG anchoredAreas = 
                    anchorsIn(range.getRow1(), range.getCol1(),
                               range.getRow2(), range.getCol2());

                removeAreas(anchoredAreas);

                anchoredAreas.subtract(range);

                addAreas(anchoredAreas, false);
            }
        }

        public void remove(int row1, int col1, int row2, int col2)
        {
            // tempRange is overwritten here and handed on as the range to remove.
            tempRange.set(row1, col1, row2, col2);
            remove(tempRange);
        }

        private void removeAreas(AG areas)
        {
            // Each range is removed with infoStayed true.
            for(java.util.Iterator it = areas.getAreas().iterator(); 
                it.hasNext(); )
            {
                GK range = (GK) it.next();

                removeArea(range, true);
            }
        }

        /***************************************************************
         * Components
         ***************************************************************/

        public boolean isEmpty()
        {
            return getAreaCount() == 0;
        }

        private Anchor findAnchorExact(GK range)
        {
            // Linear scan that returns the first area whose range equals the given one, or null.
            final int max = getAreaCount();

            for(int i=0; i<max; i++)
            {
                Anchor anchor = (Anchor)getArea(i);

                if(anchor.getRangeDirect().equals(range))
                    return anchor;
            }

            return null;
        }

        private Anchor findAnchorContaining(GK range)
        {
            // Linear scan that returns the first area whose range contains the given one, or null.
            final int max = getAreaCount();

            for(int i=0; i<max; i++)
            {
                Anchor anchor = (Anchor)getArea(i);

                if(anchor.getRangeDirect().contains(range))
                    return anchor;
            }

            return null;
        }

        public QB.Array getConditionalFormats()
        {
                // Hands out a clone made with a null stream, so the caller does not get the stored
                // array.
                return (QB.Array)formats.directClone(null);
        }

        public void setConditionalFormatsDirect(QB.Array formats2)
        {
                formats.directCopy(formats2, null);
        }

        public QB[] copyFormats(SI stream)
        {
                // Each format is cloned through the stream; the result has one slot per current
                // format and is empty when there are none.
                final int      size = formats.getSize();
                final QB[] copies = new QB[size];

                for(int i=0; i<size; i++)
                        copies[i] = (QB)formats.get(i).clone(stream);

                return copies;
        }

        /***************************************************************
         * Anchor class
         ***************************************************************/

        private Anchor newAnchor(int row1, int col1, int row2, int col2)
        {
            return new Anchor(getSheet(), row1, col1, row2, col2);
        }

        /**
         * Anchor at 0,0,0,0 that createArea supplies before the caller sets its real bounds.
         */
        private Anchor newEmptyAnchor() { return newAnchor(0, 0, 0, 0); }

    /**
     * Area that is also a sheet anchor; owner ties it to one XB, and AnchorIterator uses that link
     * to filter the sheet's anchors.
     */
    private class Anchor extends R_2
    {
        private final XB owner;

        private XB getInfo() { return owner; }

        /**
         * Only when the target is this object's own sheet: a new XB gets this object's formats and
         * areas copied in, is registered on the sheet, and the area setRegion gives for this
         * anchor's range is returned. For any other sheet the result is null.
         */
        protected CI.X_2 copyTo(SI stream)
        {
            ED     eStream   = (ED)stream;
            Worksheet dummySheet = eStream.isUndo() || eStream.isCopyBetweenSheets()
                                        ? eStream.getDstSheet() : getInfo().getSheet();

            if (dummySheet == getInfo().getSheet())
            {
                XB others = XB.create(dummySheet);

                others.copy(getInfo(), stream);

                dummySheet.addConditionalFormatInfo(others);

                return others.setRegion(getRow1(), getCol1(), getRow2(),
                                        getCol2());
            }
            else
                return null;
        }

        public N_2 cloneAtOffset(SI   stream, int rowChange,
                                      int colChange)
        {
            ED     eStream   = (ED)stream;
            Worksheet dummySheet = eStream.isUndo() || eStream.isCopyBetweenSheets()
                                        ? eStream.getDstSheet() : getInfo().getSheet();

            // Same sheet: clone normally.  Otherwise set the formats on the
            // destination sheet and take the anchor created there.
            if(dummySheet == getInfo().getSheet())
            {
                return super.cloneAtOffset(stream, 
                                           rowChange, colChange);
            }
            else
            {
                final Anchor newAnchor;
                XB info;
                GK[] areas;
                // The shifted range is built in the owner's tempRange from this anchor's range and
                // the row and column change, then passed as the only area for the copied formats
                // on the destination sheet.
                this.owner.tempRange.copy(getRangeDirect());
                this.owner.tempRange.add(rowChange, colChange);
                areas = new GK[] { this.owner.tempRange };

                dummySheet.setConditionalFormats(
                                                this.owner.copyFormats(eStream), areas);
                // The info the destination sheet now holds for that range is looked up, and its
                // anchor covering the range is taken, deleted from the destination sheet with flag
                // true, and returned.
                info = dummySheet.getConditionalFormatInfo(this.owner.tempRange);   
                newAnchor = info.findAnchorContaining(this.owner.tempRange);
                newAnchor.deleteAnchor(dummySheet, true);

                return newAnchor;
            }
        }

        public N_2 getClonedAnchor(SI stream)
        {
            final XB newContainer;
            final EK   range = getRangeDirect();

            // Uses this anchor's unshifted range on the stream's destination sheet and returns the
            // anchor there with exactly that range, or null.
            newContainer = ((ED)stream).getDstSheet().getConditionalFormatInfo(range);

            return newContainer.findAnchorExact(range);
        }

        public boolean copiesWithCells(short pieces)
        {
            // Requires bit 4 of pieces in addition to the base rule.
            return super.copiesWithCells(pieces) && 
                   (pieces & 4) != 0;
        }

        public boolean diesWithCells(short pieces)
        {
                // Requires bit 1 of pieces in addition to the base rule.
                return super.diesWithCells(pieces) && 
                   (pieces & 1) != 0;
        }

                /**
                 * Overrides the base move handling with no action.
                 */
                protected void onMove() {}

        protected void detach()
        {
            // After dropping this area, an owner left with no areas is also removed from the
            // sheet's conditional formats, so an empty XB does not stay registered.
            if(owner.areas.hasArea(this))
                owner.areas.removeArea(this);
            if(getInfo().isEmpty())
                getInfo().getSheet().removeConditionalFormat(getInfo());
        }

        protected EK.Array split(int row1, int col1, int row2, int col2)
        {
            EK.Array  fragments;
                        
            // The fragments come from this anchor's range before that range is subtracted from the
            // owner's areas; each fragment is then added back through addRegion, and the returned
            // array holds the new areas.
            fragments = getRangeDirect().fragment(row1, col1, row2, col2);

            owner.areas.subtract(getRangeDirect());

            final XB info       = getInfo();
            final int     max        = fragments.getSize();
            final EK.Array 	newSection = new EK.Array();

            for(int i=0; i<max; i++)
            {
                final EK fragment = fragments.get(i);
                                
                newSection.add(info.addRegion(
                                               fragment.getRow1(), fragment.getCol1(), 
                                               fragment.getRow2(), fragment.getCol2()));
            }

            return newSection;
        }

        protected N_2 coalesceAnchor() 
        {
                // Remember our range, then coalesce
                XB.this.tempRange.copy(getRangeDirect());
                XB.this.areas.coalesce();
                
                // Get the anchor now covering our range.
                return findAnchorContaining(XB.this.tempRange);
        }

        /***************************************************************
         * Anchor
         ***************************************************************/

        private Anchor(Worksheet sheet, int row1, int col1,
                                          int row2, int col2)
        {
            // Registering with kind eConditionalFormat is what lets AnchorIterator's getIterator
            // call find these anchors.
            super(sheet, row1, col1, row2, col2, 
                  eConditionalFormat,
                  272);
                        
            owner = XB.this;
        }
    }

        /*******************************************************************
         * AnchorRegion class
         *******************************************************************/

        private class AnchorRegion extends AG
        {
            private final XB owner;

            /***************************************************************
             * AnchorRegion
             ***************************************************************/

            protected EK createArea() { return XB.this.newEmptyAnchor(); }
                        
            /**
             * Takes the area out of the region first, then deletes its sheet anchor with flag
             * false if it is still on the sheet; the cast requires every area to be an Anchor.
             */
            protected void removeArea(EK area)
                {
                super.removeArea(area);
                        
                Anchor anchor = (Anchor)area;

                if(anchor.isOnSheet())
                    anchor.deleteAnchor(owner.getSheet(), false);
            }

            private AnchorRegion()
            {
                owner = XB.this;
            }
        }

        /*******************************************************************
         * AnchorIterator class
         *******************************************************************/

        private class AnchorIterator 
        {
            /**
             * Walks the sheet's anchor tree over anchors of kind eConditionalFormat only.
             */
            private final P.RTree.Iterator iterator;
            private final XB        owner;
        
            /**
             * Look-ahead slot holding the next anchor owned by this object, or null once the walk
             * is over, so hasNext is just a null test.
             */
            private XB.Anchor nextAnchor;
        
            private XB.Anchor findNextAnchor()
            {
                // Skips anchors whose info is another XB.
                while(iterator.next())
                {
                    XB.Anchor  next = (XB.Anchor)iterator.get();
                                
                    if(next.getInfo() == owner)
                        return next;
                }
                                
                return null;
            }
        
            /***************************************************************
             * AnchorIterator
             ***************************************************************/
        
            protected boolean hasNext() { return nextAnchor != null; }
            
            protected XB.Anchor next() 
            {
                // Returns the buffered anchor and moves the look-ahead one step.
                XB.Anchor anchor = nextAnchor;
                
                nextAnchor = findNextAnchor();
                
                return anchor;
            }
        
            protected void release() { iterator.release(); }
            
            AnchorIterator()
            {
                owner                  = XB.this;
                iterator      = sheet.m_anchors.getIterator(Anchor.eConditionalFormat);
                // The first match is buffered here so hasNext is correct before next is ever
                // called.
                nextAnchor = findNextAnchor();
            }
        }

    /**
         * An array of {@link XB}s.
         */
    public static class Array extends CI.S_2
    {
        /**
         * Typed view of the backing array, kept in step with the base class by setItems.
         */
        private XB[] items;

        public CI.KB newInstance(SI stream)
        {
            return new XB.Array();
        }

        protected void setItems(Object[] array)
        {
            super.setItems(array);
            items = (XB[])array;
        }

        public XB get(int i) 
        {
            return items[i];
        }

        public Array()
        {
            // The class for "T.XB" is looked up by name once and kept in classCache for later
            // arrays.
            super(classCache == null
                  ? (classCache = CI.BS
                     .classForName("T.XB"))
                  : classCache);
        }

        public void update()
        {
            // Merge the areas of entries with equal formats into the
            // first such entry.
            for (int c = 0; c < getSize(); c++)
            {
                XB others = get(c);
                boolean needsCoalesce = false;
                
                for (int d = c + 1; d < getSize(); d++)
                {
                    XB dothers = get(d);

                    // A later entry with equal formats has its areas copied into a new AG and
                    // removed from the sheet, then it is deleted and d is decremented so the entry
                    // shifted into slot d is not skipped; the copied areas are merged into entry
                    // c. Example: entries A, B, A2 with A equal to A2: at c=0, d=2 matches, A2 is
                    // deleted and the size drops to 2.
                    if (others.equals(dothers))
                    {
                        AG farAreas = new AG(dothers.areas);

                        dothers.removeAreas(farAreas);

                        delete(d, 1);
                        d--;

                        others.mergeAreas(farAreas);
                        needsCoalesce = true;
                    }
                }

                // Coalesce runs once per kept entry, after all its merges.
                if (needsCoalesce)
                    others.areas.coalesce();
            }
        }
    }

    // Class cache
    static Class classCache;
}

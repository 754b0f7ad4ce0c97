/*
 * Keeps an R-tree spatial index of items that each report a long-coordinate rectangle; inner nodes
 * and leaves are rectangles themselves whose bounds cover their children. Insertion descends by
 * least area enlargement, appends to a leaf, splits overfull nodes quadratically and pushes splits
 * upward, adding a new root when the root splits. Deletion finds the item's leaf, removes it,
 * condenses underfull nodes by reinserting their children and collapses a single-child inner root.
 * Nodes, leaves and iterators are reused through free lists held by the tree, and iterators walk
 * depth-first with a per-level position array so each getNext resumes after the previous hit.
 */
package P;

import CI.JD;
import CI.KB;
import CI.SI;
import app.core.ErrorTypeBase;
import app.paint.PaintRectLong;

import java.util.Arrays;

/**
 * Every node except the root is meant to hold between minChildren and maxChildren entries; all
 * leaves sit at depth height-1, which the iterators rely on.
 */
public class RTree extends JD implements CI.I_2 {
    public void clear() {
        this.clear(true);
    }

    public void deepClear() {
        throw new UnsupportedOperationException();
    }

    /**
     * onExtractData is passed down so leaves call rtOnRemove on their items only when it is true;
     * the old nodes go back to the free lists and a fresh empty leaf becomes the root.
     */
    public void clear(boolean onExtractData) {
        root.clear(onExtractData);
        root.recycle();
        root = newLeaf(null);
        height = 1;
        size = 0;
    }

    public void preallocateForCopy(CI.X_2 source, SI copyInfo) {
        throw new UnsupportedOperationException();
    }

    public void copy(CI.X_2 source, SI copyInfo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Clears this tree, with removal notices unless copyInfo is an undo, then takes the source's
     * limits and counts and rebuilds its structure through copyFrom, where leaves clone their
     * items. The new root must be the same kind as the source root because Leaf.copyFrom casts its
     * source to Leaf.
     */
    public void shallowCopy(CI.X_2 source, SI copyInfo) {
        final RTree cp = (RTree)source;

        clear = copyInfo != null && copyInfo.isUndoSave();
        clone = false;
        clear(!copyInfo.isUndo());
        minChildren = cp.minChildren;
        maxChildren = cp.maxChildren;
        height = cp.height;
        size = cp.size;

        root.recycle();
        root = cp.root.asLeaf() != null ? newLeaf(null) : newNode(null);
        root.copyFrom(cp.root, copyInfo);
    }

    /**
     * Works like shallowCopy, but clear(false) sends no removal notices and Leaf.directCopy shares
     * the source's item references instead of cloning them.
     */
    public void directCopy(CI.X_2 source, SI copyInfo) {
        final RTree cp = (RTree)source;
        
        clear = copyInfo != null && copyInfo.isUndoSave();
        clone = false;
        clear(false);
        minChildren = cp.minChildren;
        maxChildren = cp.maxChildren;
        height = cp.height;
        size = cp.size;

        root.recycle();
        root = cp.root.asLeaf() != null ? newLeaf(null) : newNode(null);
        root.directCopy(cp.root, copyInfo);
    }

    public int getItemCount() {
        return size;
    }

    /**
     * Leaf.copyFrom duplicates each stored item through this method, so a subclass can change how
     * items are cloned.
     */
    protected Item cloneItem(Item item, SI copyInfo) {
        return (Item)item.clone(copyInfo);
    }

    public RTree() {
        this(4, 20);
    }

    public RTree(int minChildren, int maxChildren) {
        this.minChildren = minChildren;
        this.maxChildren = maxChildren;
        init();
    }

    /**
     * Starts empty with its own leaf root; shallowCopy or directCopy fills in the structure
     * afterwards.
     */
    protected RTree(RTree source, SI copyInfo) {
        super(source, copyInfo);
        init();
        clone = true;
        clear = copyInfo != null && copyInfo.isUndoSave();
    }

    private void init() {
        root = newLeaf(null);
        height = 1;
        size = 0;
    }

    public KB newInstance(SI copyInfo) {
        return new RTree(this, copyInfo);
    }

    public final KB deepNewInstance(SI copyInfo) {
        final RTree result = (RTree)newInstance(copyInfo);
        result.preallocateForCopy(this, copyInfo);
        return result;
    }

    public CI.X_2 shallowClone(SI copyInfo) {
        final RTree result = (RTree)newInstance(copyInfo);
        result.shallowCopy(this, copyInfo);
        return result;
    }

    public CI.X_2 directClone(SI copyInfo) {
        final RTree result = (RTree)newInstance(copyInfo);
        result.directCopy(this, copyInfo);
        return result;
    }

    /**
     * Distinct instances that iterators compare by reference when filtering on type.
     */
    final static Item.EType NODE_TYPE = new Item.EType();
    final static Item.EType LEAF_TYPE = new Item.EType();

    int minChildren;
    int maxChildren;
    /**
     * Nonzero while a split or condense runs; Leaf.makeChild then skips rtOnAdd, because items are
     * only being moved between leaves.
     */
    short splitDepth = 0;
    short condenseDepth = 0;
    Node root;
    int height;
    int size;
    /**
     * Number of pooled Iterators currently open, changed only inside synchronized blocks on the
     * tree.
     */
    int iteratorCount = 0;
    private boolean clear = false; 
    private boolean clone = false;
    /**
     * Heads of singly linked free lists: nodes and leaves chain through their link field,
     * iterators through nextFree.
     */
    Iterator freeIterator;
    Node freeNode;
    Leaf freeLeaf;

    /**
     * Contract for stored items; Node implements it too, so an inner node holds its child nodes as
     * Items and gets them back through rtGetNode.
     */
    public interface Item extends KB {
        public static class EType extends ErrorTypeBase { }
        public void rtOnAdd(RTree tree);
        public void rtOnRemove(RTree tree);
        public RTree.Node rtGetNode();
        public Item.EType rtGetType();
        public long rtGetUnionArea(RTree.Item i);
        public long rtGetIntersectionArea(RTree.Item i);
        public long rtGetArea();
        public void rtGetRect(PaintRectLong rect);
        public long rtGetUnionArea(PaintRectLong rect);
        public void rtUnion(PaintRectLong rect);
        public boolean rtIntersects(PaintRectLong rect);
        public boolean rtIsContainedBy(PaintRectLong rect);
        public boolean rtContains(KI i);
    };

    /**
     * Inner node whose own inherited rectangle bounds all its children. The children array has
     * maxChildren+1 slots, so a node may overflow by one entry before it is split.
     */
    public class Node extends PaintRectLong implements Item {

        public KB newInstance(SI copyInfo) { throw new UnsupportedOperationException(); }
        /**
         * link is the parent pointer while the node is in use and the free-list pointer after
         * recycle, so a recycled node no longer knows its parent.
         */
        Node parent() { return link; }
        void setParent(Node parent) { link = parent; }
        Node nextFree() { return link; }
        void setNextFree(Node nextFree) { link = nextFree; }
        void recycle() {
            this.setNextFree(tree.freeNode);
            tree.freeNode = this;
        }

        Leaf asLeaf() { return null; }

        public void copy(CI.X_2 source, SI copyInfo) { throw new UnsupportedOperationException(); }

        /**
         * Copies the rectangle and count, then makes a fresh child of the matching kind for each
         * source child, parented to this node, and recurses so the whole subtree is duplicated.
         */
        void copyFrom(CI.X_2 source, SI copyInfo) {
            final Node cp = (Node)source;

            copy(cp);
            count = cp.count;
            for (int i = 0; i < count; i++) {
                final Node child = cp.children[i].rtGetNode();
                final Node clone = child.asLeaf() != null ? tree.newLeaf(this) : tree.newNode(this);

                clone.copyFrom(child, copyInfo);
                children[i] = clone;
            }
        }

        void directCopy(Node cp, SI copyInfo) {
            copy(cp);
            count = cp.count;
            for (int i = 0; i < count; i++) {
                final Node child = cp.children[i].rtGetNode();
                final Node clone = child.asLeaf() != null ? tree.newLeaf(this) : tree.newNode(this);

                clone.directCopy(child, copyInfo);
                children[i] = clone;
            }
        }

        /**
         * Clears and recycles every child depth-first before resetting this node; recycling this
         * node itself is left to the caller.
         */
        public void clear(boolean onExtractData) {
            for (int i = 0; i < count; i++) {
                final Node child = children[i].rtGetNode();
                child.clear(onExtractData);
                child.recycle();
            }
            shallowClear();
        }

        public void shallowClear() {
            Arrays.fill(children, null);
            count = 0;
            setParent(null);
            setUndefinedRect();
        }

        final RTree tree = RTree.this;
        private Node link;
        Item[] children;
        int count;

        /**
         * All four coordinates at Long.MIN_VALUE mark a node with no bounds yet; makeChild then
         * copies the first child's rectangle instead of forming a union with it.
         */
        public boolean isUndefinedRect() {
            return left == Long.MIN_VALUE && top == Long.MIN_VALUE &&
                right == Long.MIN_VALUE && bottom == Long.MIN_VALUE;
        }

        public void setUndefinedRect() {
            set(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE);
        }

        /**
         * A reused children array is kept only when it already has at least maxChildren+1 slots.
         */
        void init(Node parent, int maxChildren) {
            setParent(parent);
            if (children == null || children.length <= maxChildren) children = new Item[maxChildren + 1];
            count = 0;
            setUndefinedRect();
        }

        /**
         * Descends only into children whose rectangle contains the item's rectangle, since every
         * item lies inside its ancestors' bounds; a leaf matches by reference, and null means the
         * item was not found.
         */
        Leaf findLeaf(Item i) {
            for (int n = 0; n < count; n++) {
                final Node node = children[n].rtGetNode();
                if (i.rtIsContainedBy(node)) {
                    final Leaf leaf = node.findLeaf(i);
                    if (leaf != null) return leaf;
                }
            }
            return null;
        }

        /**
         * Descends maxNodeDepth levels, or until a leaf, whose override returns itself. Example:
         * two children of area 100 and 50 that would grow to 120 and 80 need 20 and 30 more area,
         * so the first is chosen despite being larger.
         */
        Node chooseSubtree(Item i, int maxNodeDepth) {
            if (maxNodeDepth == 0) return this;
            maxNodeDepth--;

            Node result = children[0].rtGetNode();
            long a = result.rtGetArea();
            long dA = i.rtGetUnionArea((PaintRectLong)result) - a;

            for (int n = 1; n < count; n++) {
                final Node child = children[n].rtGetNode();
                final long a2 = child.rtGetArea();
                final long dA2 = i.rtGetUnionArea((PaintRectLong)child) - a2;

                // Prefers the child needing the least enlargement, then the smaller area. a2 is
                // the child's own area, so the area tie-break picks the smaller child.
                if (dA2 < dA || (dA2 == dA && a2 < a)) {
                    result = child;
                    a = a2;
                    dA = dA2;
                }
            }

            return result.chooseSubtree(i, maxNodeDepth);
        }

        /**
         * Integer.MAX_VALUE as the depth means the descent ends only at a leaf.
         */
        Leaf chooseLeaf(Item i) {
            return chooseSubtree(i, Integer.MAX_VALUE).asLeaf();
        }

        /**
         * Inner-node version: appends without a bounds check, grows this rectangle to cover the
         * child and makes this node the child's parent.
         */
        public void makeChild(Item i) {
            children[count++] = i;
            if (isUndefinedRect()) i.rtGetRect(this); else i.rtUnion(this);
            i.rtGetNode().setParent(this);
        }

        /**
         * After appending, an overfull node splits; _condense then climbs to the root, enlarging
         * each ancestor and inserting split halves into parents, which may split in turn. A
         * non-null result means the root itself split, so the tree grows a level.
         */
        void insertItem(Item i) {
            Node splitNode = null;
            makeChild(i);
            if (count > tree.maxChildren) splitNode = split();
            final Node growNode = _condense(splitNode);
            if (growNode != null) tree.growTree(growNode);
        }

        /**
         * Moves every entry still left in the working array; doSplit uses it when one group needs
         * all remaining entries to reach minChildren.
         */
        void addItems(Item[] array) {
            for (int i = 0; i < array.length; i++) {
                final Item ci = array[i];
                if (ci != null) makeChild(ci);
            }
        }

        /**
         * The new sibling gets this node's parent, but it is added to that parent only later, by
         * _condense.
         */
        Node split() {
            return splitInto(tree.newNode(this.parent()));
        }

        /**
         * splitDepth stays raised for the whole redistribution so leaf makeChild calls do not fire
         * rtOnAdd.
         */
        Node splitInto(Node secondNode) {
            tree.splitDepth++;
            final Node result = doSplit(secondNode);
            tree.splitDepth--;
            return result;
        }

        /**
         * Quadratic split: the old children array becomes the working set and this node gets an
         * empty array. Each round moves the remaining item whose enlargement differs most between
         * the two groups into the group that needs less enlargement.
         */
        Node doSplit(Node secondNode) {
            setUndefinedRect();
            Item[] array = children;
            children = new Item[array.length];
            int stillLeft = count;
            count = 0;

            pickSeeds(array, secondNode);
            stillLeft -= 2;

            while (stillLeft > 0) {
                // Guarantees both halves reach minChildren. Example: with minChildren 4, if this
                // node holds 2 and 2 items remain, both are added here at once.
                if (count + stillLeft == tree.minChildren) {
                    addItems(array);
                    break;
                }
                if (secondNode.count + stillLeft == tree.minChildren) {
                    secondNode.addItems(array);
                    break;
                }
                
                final long a1 = getArea();
                final long a2 = secondNode.getArea();
                long dA11 = -1;
                long dA22 = -1;
                long dDiff = -1;
                int splitIndex = -1;
                Item splitItem = null;

                for (int i = 0; i < array.length; i++) {
                    final Item item = array[i];
                    if (item == null) continue;
                    final long item11 = item.rtGetUnionArea((PaintRectLong)this) - a1;
                    final long item22 = item.rtGetUnionArea((PaintRectLong)secondNode) - a2;
                    final long diff = Math.abs(item22 - item11);
                    // dDiff starts at -1, so the first non-null item is always taken even when all
                    // differences are zero.
                    if (diff > dDiff) {
                        dDiff = diff;
                        dA11 = item11;
                        dA22 = item22;
                        splitIndex = i;
                        splitItem = item;
                    }
                }

                // Ties fall back to the group with the smaller area, then to the group with fewer
                // entries.
                boolean addToFirst = false;
                if (dA11 != dA22) { addToFirst = dA11 < dA22; }
                else if (a1 != a2) { addToFirst = a1 < a2; }
                else { addToFirst = count < secondNode.count; }

                if (addToFirst) { makeChild(splitItem); } else { secondNode.makeChild(splitItem); }
                // Clearing the slot keeps later scans and addItems from taking the item again.
                array[splitIndex] = null;
                stillLeft--;
            }

            return secondNode;
        }

        /**
         * Picks the pair of entries that would waste the most area if kept together, and makes
         * them the first children of the two groups.
         */
        void pickSeeds(Item[] array, Node secondNode) {
            int si1 = -1;
            int si2 = -1;
            Item seed1 = null;
            Item seed2 = null;
            long maxCost = -1;
            for (int i = 0; i < array.length; i++) {
                final Item item1 = array[i];
                if (item1 == null) continue;
                final long a1 = item1.rtGetArea();
                for (int j = i + 1; j < array.length; j++) {
                    final Item item2 = array[j];
                    if (item2 == null) continue;
                    // Dead area of the pair: their bounding-box area minus both areas, plus the
                    // overlap, which both areas counted. Example: areas of 100 each, no overlap
                    // and a bounding box of 300 give a cost of 100.
                    final long cost = item1.rtGetUnionArea(item2) - a1 - item2.rtGetArea() + item1.rtGetIntersectionArea(item2);
                    if (cost > maxCost) {
                        maxCost = cost;
                        si1 = i;
                        si2 = j;
                        seed1 = item1;
                        seed2 = item2;
                    }
                }
            }

            makeChild(seed1);
            secondNode.makeChild(seed2);
            array[si1] = null;
            array[si2] = null;
        }

        /**
         * Upward pass after an insert; returns the node split off the root, or null when the root
         * did not split.
         */
        Node _condense(Node splitNode) {
            final Node parent = parent();
            if (parent == null) return splitNode;

            // Grows the parent's rectangle so it still covers this node after the insert.
            rtUnion(parent);

            Node grow = null;
            if (splitNode != null) {
                parent.makeChild(splitNode);
                if (parent.count > tree.maxChildren) grow = parent.split();
            }
            return parent._condense(grow);
        }

        /**
         * Finds the child by reference and shifts the later entries left; does nothing when it is
         * absent.
         */
        void removeChild(Item i) {
            for (int j = 0; j < count; j++) {
                if (children[j] != i) continue;
                System.arraycopy(children, j + 1, children, j, children.length - j - 1);
                count--;
                break;
            }
        }

        /**
         * condenseDepth stays raised so items moved during reinsertion do not get rtOnAdd again.
         */
        public void condense() {
            tree.condenseDepth++;
            _condense();
            tree.condenseDepth--;
        }

        /**
         * An underfull non-root node that has siblings is detached; otherwise its rectangle is
         * rebuilt from its children, or set undefined when empty. The parent is condensed before
         * the detached node's children are reinserted.
         */
        public void _condense() {
            final Node parent = parent();
            boolean condense = false;
            if (parent != null && this.count < tree.minChildren && parent.count > 1) {
                parent.removeChild(this);
                condense = true;
            } else  if (count > 0) {
                children[0].rtGetRect(this);
                for (int i = 1; i < count; i++) children[i].rtUnion(this);
            } else {
                setUndefinedRect();
            }

            if (parent != null) {
                int nodeDepth = 0;
                // nodeDepth counts this node's ancestors, so chooseSubtree below lands on a node
                // at this same level. Example: a leaf under a parent and a grandparent gets 2 and
                // its items go into another leaf.
                for (Node n2 = parent; n2 != null; n2 = n2.parent()) nodeDepth++;
                parent.condense();

                if (condense) {
                    for (int i = 0; i < this.count; i++) {
                        final Item item = this.children[i];
                        tree.root.chooseSubtree(item, nodeDepth).insertItem(item);
                    }

                    // Runs only after reinsertion, since the children are read from this node's
                    // array first; then the node returns to the free list.
                    shallowClear();
                    recycle();
                }
            }
        }


        // Item implementation

        public void rtOnAdd(RTree tree) { }
        public void rtOnRemove(RTree tree) { }
        public Node rtGetNode() { return this; }
        public Item.EType rtGetType() { return NODE_TYPE; }
        public long rtGetUnionArea(Item item) { return rtGetUnionArea((PaintRectLong)item); }
        /**
         * Overlap is the smaller right minus the larger left times the smaller bottom minus the
         * larger top. Example: (0,0,10,10) and (5,5,20,20) give 5*5 = 25; it is 0 when intersects
         * reports no overlap.
         */
        public long rtGetIntersectionArea(RTree.Item item) {
            final PaintRectLong li = (PaintRectLong)item;
            if (!intersects(li)) return 0;
            else {
                return (
                    (right >= li.right ? li.right : right) - (left <= li.left ? li.left : left)) *
                    ((bottom >= li.bottom ? li.bottom : bottom) - (top <= li.top ? li.top : top)
                );
            }
        }
        public long rtGetArea() { return getArea(); }
        public void rtGetRect(PaintRectLong rect) { rect.copy(this); }
        /**
         * Area of the box covering both rectangles. Example: (0,0,10,10) and (5,5,20,20) give
         * 20*20 = 400.
         */
        public long rtGetUnionArea(PaintRectLong rect) {
            return ((right <= rect.right ? rect.right : right) - (left >= rect.left ? rect.left : left)) * ((bottom <= rect.bottom ? rect.bottom : bottom) - (top >= rect.top ? rect.top : top));
        }
        public void rtUnion(PaintRectLong rect) { rect.union(this); }
        public boolean rtIntersects(PaintRectLong rect) { return intersects(rect); }
        public boolean rtIsContainedBy(PaintRectLong rect) { return rect.contains(this); }
        public boolean rtContains(KI rect) { return contains(rect); }
    };

    /**
     * Leaf whose children are stored items rather than nodes; undoItems records the source items
     * of an undo-save copy so that a rollback can write back into those same objects.
     */
    class Leaf extends Node {
        final RTree tree = RTree.this;
        Item[] undoItems;

        /**
         * Leaves have their own free list so newLeaf always gets a Leaf back.
         */
        void recycle() {
            this.setNextFree(tree.freeLeaf);
            tree.freeLeaf = this;
        }

        public KB newInstance(SI copyInfo) { throw new UnsupportedOperationException(); }
        Leaf asLeaf() { return this; }

        public void copy(CI.X_2 source, SI copyInfo) { throw new UnsupportedOperationException(); }

        /**
         * Three modes: a rollback reuses the objects in the source's undoItems, copying state into
         * them when they differ; an undo save clones without rtOnAdd and records the source items;
         * any other copy clones and calls rtOnAdd.
         */
        void copyFrom(CI.X_2 source, SI copyInfo) {
            final Leaf cp = (Leaf)source;

            copy(cp);
            count = cp.count;
            for (int i = 0; i < count; i++) {
                final Item sourceItem = cp.children[i];
                if (copyInfo.isUndoRollback()) {
                    final Item targetItem = cp.undoItems[i];
                    if (targetItem != sourceItem) targetItem.copy(sourceItem, copyInfo);
                    children[i] = targetItem;
                } else {
                    if (copyInfo.isUndoSave()) {
                        children[i] = tree.cloneItem(sourceItem, copyInfo);
                    } else {
                        (children[i] = tree.cloneItem(sourceItem, copyInfo)).rtOnAdd(tree);
                    }                    
                }
            }
            if (copyInfo.isUndoSave()) {
                undoItems = new Item[children.length];
                System.arraycopy(cp.children, 0, undoItems, 0, this.count);
            }
        }

        /**
         * Shares item references with the source and sends no rtOnAdd.
         */
        public void directCopy(Node sourceNode, SI copyInfo) {
            final Leaf cp = (Leaf)sourceNode;

            copy(cp);
            count = cp.count;
            System.arraycopy(cp.children, 0, children, 0, this.count);
        }

        /**
         * Items are told of their removal only when onExtractData is true.
         */
        public void clear(boolean onExtractData) {
            if (onExtractData) {
                for (int i = 0; i < count; i++) {
                    final Item item = children[i];
                    item.rtOnRemove(tree);
                }
            }
            shallowClear();
        }

        public void shallowClear() {
            super.shallowClear();
            undoItems = null;
        }

        Leaf findLeaf(Item i) {
            for (int n = 0; n < count; n++) {
                if (children[n] == i) return this;
            }

            return null;
        }

        Node chooseSubtree(Item i, int maxNodeDepth) {
            return this;
        }

        /**
         * Unlike the inner-node version it sets no parent, since stored items are not nodes;
         * rtOnAdd fires only outside a split or condense.
         */
        public void makeChild(Item i) {
            children[count++] = i;
            if ((tree.splitDepth | tree.condenseDepth) == 0) i.rtOnAdd(tree);
            if (isUndefinedRect()) i.rtGetRect(this); else i.rtUnion(this);
        }

        Node split() {
            return splitInto(tree.newLeaf(this.parent()));
        }

        /**
         * The item is notified before it is taken out of the array.
         */
        void removeChild(Item i) {
            i.rtOnRemove(tree);
            super.removeChild(i);
        }

        public EType rtGetType() {
            return LEAF_TYPE;
        }
    };

    public Iterator getIterator() { return getIterator(null); }
    /**
     * Takes an iterator from the free list when one is there; mode 0 applies no spatial filter,
     * only the optional type.
     */
    public Iterator getIterator(Item.EType type) {
        Iterator i;
        if (freeIterator == null) {
            i = new Iterator(this);
        } else {
            i = freeIterator;
            freeIterator = i.nextFree;
        }
        i.reset(type, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        return i;
    }

    /**
     * Mode 1 yields items whose rectangle intersects (l, t, r, b).
     */
    public Iterator getIterator(Item.EType type, long l, long t, long r, long b) {
        Iterator i;
        if (freeIterator == null) {
            i = new Iterator(this);
        } else {
            i = freeIterator;
            freeIterator = i.nextFree;
        }
        i.reset(type, 1, l, t, r, b, l, t, r, b);
        return i;
    }

    /**
     * Mode 2 yields items that intersect the union of both rectangles and also at least one of
     * them; the c rectangle becomes query and the f rectangle becomes copyRect.
     */
    public Iterator getIterator(Item.EType type, long cl, long ct, long cr, long cb, long fl, long ft, long fr, long fb) {
        Iterator i;
        if (freeIterator == null) {
            i = new Iterator(this);
        } else {
            i = freeIterator;
            freeIterator = i.nextFree;
        }
        i.reset(type, 2, cl, ct, cr, cb, fl, ft, fr, fb);
        return i;
    }

    /**
     * Walks a private direct copy of the tree's structure, so later changes to this tree's nodes
     * do not move it; the items themselves are shared. It is neither pooled nor counted in
     * iteratorCount.
     */
    public VolatileIterator getVolatileIterator(Item.EType type, long l, long t, long r, long b) {
        VolatileIterator i = new VolatileIterator(this);
        i.reset(type, 1, l, t, r, b, l, t, r, b);
        return i;
    }

    /**
     * positions[d] holds the child index at depth d on the current path; the leaf level starts at
     * -1 so the first advance lands on index 0.
     */
    public static abstract class BaseIterator {
        protected abstract RTree tree();
        Item.EType type;
        int mode;
        PaintRectLong query = new PaintRectLong();
        PaintRectLong copyRect = new PaintRectLong();
        PaintRectLong fillRect = new PaintRectLong();
        int[] positions;
        Item current;
        boolean filterType;

        /**
         * positions grows in steps of 4 until it covers the height; example: length 0 with height
         * 6 becomes 8.
         */
        void reset(Item.EType type, int mode, long l, long t, long r, long b, long cl, long ct, long cr, long cb) {
            current = null;
            this.type = type;
            filterType = type != null;
            this.mode = mode;
            query.set(l, t, r, b);
            copyRect.set(cl, ct, cr, cb);
            if (mode == 2) { fillRect.copy(copyRect); fillRect.union(query); }
            int s = positions != null ? positions.length : 0;
            if (s < tree().height) {
                do { s += 4; } while (s < tree().height);
                positions = new int[s];
            }
            Arrays.fill(positions, 0);
            positions[tree().height - 1] = -1;
        }

        public Item get() {
            return current;
        }

        /**
         * Restarts from the root on each call and follows positions to resume. After a null result
         * the positions are back at their reset values, so another call starts over.
         */
        public Item getNext() {
            current = findNext(tree().root, 0);
            return current;
        }

        public boolean next() {
            return getNext() != null;
        }

        /**
         * Rebuilds from the stored rectangles; in mode 2 fillRect is recomputed from them.
         */
        public void rewind() {
            reset(type, mode, query.left, query.top, query.right, query.bottom, copyRect.left, copyRect.top, copyRect.right, copyRect.bottom);
        }

        /**
         * Inner levels re-enter the child at the stored index without advancing, because that
         * child may still hold matches. The type filter applies only at leaves, and an empty tree
         * yields null at once.
         */
        Item findNext(Node node, int nodeDepth) {
            if (tree().size == 0) return null;
            int position = positions[nodeDepth];
            if (node.asLeaf() == null) {
                do {
                    final Item item = node.children[position];
                    boolean find = true;
                    switch (mode) {
                        case 1: find &= item.rtIntersects(query); break;
                        case 2:
                            find &= item.rtIntersects(fillRect) && (item.rtIntersects(query) || item.rtIntersects(copyRect));
                            break;
                    }
                    if (find) {
                        final Item node2 = findNext(item.rtGetNode(), nodeDepth + 1);
                        if (node2 != null) {
                            positions[nodeDepth] = position;
                            return node2;
                        }
                    }
                } while (++position < node.count);

                positions[nodeDepth] = 0;
                return null;
            } else {
                // position holds the last returned item, so advance before testing
                while (++position < node.count) {
                    final Item item = node.children[position];
                    boolean find = !filterType || item.rtGetType() == type;
                    if (find) {
                        switch (mode) {
                            case 1: find &= item.rtIntersects(query); break;
                            case 2:
                                find &= item.rtIntersects(fillRect) && (item.rtIntersects(query) || item.rtIntersects(copyRect));
                                break;
                        }
                        if (find) {
                            positions[nodeDepth] = position;
                            return item;
                        }
                    }
                }
                
                positions[nodeDepth] = -1;
                return null;
            }
        }
    }

    /**
     * Pooled iterator: release returns it to the tree's free list and lowers iteratorCount; opened
     * makes sure each acquisition counts only once even when rewound.
     */
    public final static class Iterator extends BaseIterator {
        Iterator nextFree;
        boolean opened = false;
        private final RTree tree;

        /**
         * current is cleared so the pooled iterator keeps no item reference.
         */
        public void release() {
            current = null;
            nextFree = tree().freeIterator;
            tree().freeIterator = this;
            tree().iteratorClosed();
            opened = false;
        }

        void reset(Item.EType type, int mode, long l, long t, long r, long b, long cl, long ct, long cr, long cb) {
            super.reset(type, mode, l, t, r, b, cl, ct, cr, cb);
            if (!opened) tree().iteratorOpened();
            opened = true;
        }
        protected RTree tree() { return tree; }
        Iterator(RTree tree) {
            this.tree = tree;
        }
    }

    public final static class VolatileIterator extends BaseIterator {
        private RTree ownTree = new RTree();
        protected RTree tree() { return ownTree; }
        VolatileIterator(RTree tree) {
            ownTree.directCopy(tree, SI.getCopyInfo());
        }
    }

    /**
     * Open and close are synchronized on the tree, so the count stays consistent across threads.
     */
    void iteratorOpened() { synchronized(this) { iteratorCount++; } }

    void iteratorClosed() { synchronized(this) { iteratorCount--; } }

    /**
     * Returns the first item found that intersects the rectangle and matches the type, or null;
     * the iterator is released before returning.
     */
    public Item findItem(long l, long t, long r, long b, Item.EType type) {
        Iterator i = getIterator(type, l, t, r, b);
        Item result = i.getNext();
        i.release();
        return result;
    }

    /**
     * size is raised only after the insert, including any splits, has finished.
     */
    public void insert(Item i) {
        final Leaf leaf = root.chooseLeaf(i);
        leaf.insertItem(i);
        size++;
    }

    /**
     * The old root and its split sibling become the only two children of a new root; raising
     * height keeps every leaf at the same depth.
     */
    void growTree(Node n) {
        final Node newRoot = newNode(null);
        final Node oldRoot = root;
        root = newRoot;
        root.makeChild(oldRoot);
        root.makeChild(n);
        height++;
    }

    /**
     * Unknown items are ignored and size stays unchanged.
     */
    public void delete(Item item) {
        final Leaf n = root.findLeaf(item);
        if (n != null) {
            n.removeChild(item);
            n.condense();
            shrink();
            size--;
        }
    }

    /**
     * Removes one level at most: an inner root with a single child is replaced by that child.
     */
    public void shrink() {
        if (root.count == 1 && root.asLeaf() == null) {
            final Node oldRoot = root;
            root = root.children[0].rtGetNode();
            root.setParent(null);
            height--;
            oldRoot.shallowClear();
            oldRoot.recycle();
        }
    }

    /**
     * Pops a free node or allocates one; init then resets parent, count and rectangle.
     */
    Node newNode(Node parent) {
        final Node result;
        if (freeNode == null) result = new Node(); else {
            result = freeNode;
            freeNode = result.nextFree();
            result.setNextFree(null);
        }
        result.init(parent, maxChildren);
        return result;
    }


    /**
     * The free-leaf chain is linked through the Node-typed link field, so the next entry is turned
     * back into a Leaf with asLeaf.
     */
    Leaf newLeaf(Node parent) {
        final Leaf result;
        if (freeLeaf == null) result = new Leaf(); else {
            result = freeLeaf;
            Node ff = result.nextFree();
            freeLeaf = ff != null ? ff.asLeaf() : null;
            result.setNextFree(null);
        }
        result.init(parent, maxChildren);
        return result;
    }

};

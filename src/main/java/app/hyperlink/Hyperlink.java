/*
 * Represents a worksheet link anchored to one or more rectangular cell areas, with a numeric type,
 * a link string and an optional tool tip. The areas live in an AnchorRegion whose elements are
 * Anchor objects that are also placed on the sheet. Adding an area merges it with this link's
 * touching anchors. Removing an area drops an exact match or subtracts the area from overlapping
 * anchors. Copy, clone and undo paths pick a destination sheet from the copy context and rebuild
 * the link there, while getQualifiedLink resolves relative file and URL links against the book's
 * hyperlink base or the book's own folder.
 */
package app.hyperlink;

import CI.R_2;
import CI.SI;
import CI.X_2;
import app.core.KeywordMap;
import CI.S_2;
import CI.KB;
import app.core.ObjectUtil;
import app.core.ResourceException;
import app.core.SheetObject;

import T.Q_2;

import T.WS;
import T.AG;
import T.N_2;
import T.EK;
import T.XS;
import app.shape.Worksheet;
import T.ED;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class Hyperlink
        extends SheetObject {
    // Scratch area reused while cloning and coalescing anchors.
    private final EK tempArea = new EK();
    private final Worksheet sheet;
    /**
     * All areas of this link; AnchorRegion.createArea makes each element an Anchor, which the
     * casts throughout this class rely on.
     */
    private final AnchorRegion range;
    /**
     * Type code as listed in HyperlinkTypeMap: 0 intra-document, 1 and 2 absolute and relative
     * URL, 3 and 4 absolute and relative file path, 5 network file path.
     */
    private int type;
    private String linkString;
    private String toolTip;
    /**
     * Created lazily by getAPI; being transient, Java serialization skips it and getAPI rebuilds
     * it on demand.
     */
    private transient API api;
    /**
     * Cache for the class object that Array passes to its base constructor, filled on first use
     * through loadClass.
     */
    static Class hyperlinkClass;

    /**
     * Leaves the link with no areas, type 0 and null strings; createInstance and the copy paths
     * fill the fields afterwards.
     */
    protected Hyperlink(final Worksheet sheet) {
        this.range = new AnchorRegion();
        this.sheet = sheet;
    }

    public Hyperlink(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2,
                     final int type, final String linkString, final String toolTip) {
        this(sheet);
        // The area must exist before fillCell reads the bounds, and linkString must be set before
        // fillCell, because that string is what it writes into an empty top-left cell.
        this.addRange(row1, col1, row2, col2);
        this.type = type;
        this.linkString = linkString;
        this.toolTip = toolTip;
        this.fillCell();
    }

    /**
     * Returns an empty link on the sheet chosen from the copy context: the destination sheet for
     * undo or copies between sheets, otherwise this link's own sheet; copyFields fills it
     * afterwards.
     */
    public KB createInstance(final SI context) {
        final ED copyContext = (ED) context;
        Worksheet targetSheet;
        if (copyContext.isUndo() || copyContext.isCopyBetweenSheets()) {
            targetSheet = copyContext.getDstSheet();
        } else {
            targetSheet = this.getSheet();
        }
        return new Hyperlink(targetSheet);
    }

    @Override
    public void copyFields(final X_2 source, final SI context) {
        final Hyperlink hyperlink = (Hyperlink) source;
        this.type = hyperlink.type;
        this.linkString = hyperlink.linkString;
        this.toolTip = hyperlink.toolTip;
        this.range.copy(hyperlink.range, context);
        super.copyFields(source, context);
    }

    /**
     * Compares only type, link string and tool tip, not the areas, so links over different cells
     * can be equal; a non-Hyperlink argument fails the cast with ClassCastException. This
     * overloads rather than overrides Object.equals.
     */
    public boolean equals(final X_2 other) {
        final Hyperlink hyperlink = (Hyperlink) other;
        return this.type == hyperlink.type && ObjectUtil.equals(this.linkString, hyperlink.linkString) &&
                ObjectUtil.equals(this.toolTip, hyperlink.toolTip);
    }

    @Override
    public Worksheet getSheet() {
        return this.sheet;
    }

    private int getAreaCount() {
        return this.range.getAreaCount();
    }

    private EK getAreaAt(final int index) {
        return this.range.getArea(index);
    }

    protected boolean intersects(final int row1, final int col1, final int row2, final int col2) {
        return this.range.intersects(row1, col1, row2, col2);
    }

    @Override
    public Anchor getAnchor() {
        // Returns the first area; the cast holds because AnchorRegion only creates Anchor
        // elements.
        return (Anchor) this.getAreaAt(0);
    }

    @Override
    public EK getBounds() {
        return this.range.getBounds();
    }

    @Override
    protected void setBounds(final EK bounds) {
        // The old bounds go first so that add, which merges with this link's touching anchors,
        // does not fold the new area into the old one; the link is then registered with the sheet
        // again.
        this.remove(this.getBounds());
        this.add(bounds);
        this.getSheet().addHyperlink(this);
    }

    /**
     * Returns the text after the last '#', e.g. "a.xls#Sheet1!A1" gives "Sheet1!A1"; null when
     * there is no '#' or nothing follows it.
     */
    protected static String getSubAddress(final String link) {
        final int lastIndex = link.lastIndexOf("#");
        if (lastIndex < 0) {
            return null;
        }
        final String subAddress = link.substring(lastIndex + 1);
        if (subAddress.length() >= 1) {
            return subAddress;
        }
        return null;
    }

    /**
     * Returns the text between the first '[' and the first ']', e.g. "[b.xls]Sheet1!A1" gives
     * "b.xls"; null when a bracket is missing, the brackets are empty, or ']' comes before '['
     * (the difference is then negative).
     */
    protected static String getSheetName(final String link) {
        final int start = link.indexOf("[");
        if (start < 0) {
            return null;
        }
        final int end = link.indexOf("]");
        if (end < 0 || end - start <= 1) {
            return null;
        }
        return link.substring(start + 1, end);
    }

    /**
     * Drops everything up to and including the first ']' when a bracketed name is present, so
     * "[b.xls]Sheet1!A1" becomes "Sheet1!A1".
     */
    private static String stripSheetName(final String link) {
        if (getSheetName(link) != null) {
            return link.substring(link.indexOf("]") + 1);
        }
        return link;
    }

    /**
     * Returns the text before the last '#', or the whole link when there is none; "#A1" yields
     * null because nothing precedes the '#'.
     */
    public static String getFileName(final String link) {
        final int lastIndex = link.lastIndexOf("#");
        if (lastIndex < 0) {
            return link;
        }
        final String fileName = link.substring(0, lastIndex);
        if (fileName.length() >= 1) {
            return fileName;
        }
        return null;
    }

    /**
     * Replaces one occurrence at a time and rescans from the start after each, e.g. backslashes to
     * '/' turns a\b\c into a/b/c; the equality check stops a self-replacement from looping
     * forever.
     */
    protected static String replaceAll(String text, final String target, final String replacement) {
        if (!target.equals(replacement)) {
            final int length = target.length();
            for (int index = text.indexOf(target); index >= 0; index = text.indexOf(target)) {
                text = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index +
                        length)).toString();
            }
        }
        return text;
    }

    // Joins two path parts so that exactly one separator lies between them.
    private static String joinPath(final String base, final String path, final String separator) {
        final int length = separator.length();
        // With a one-character separator an empty base counts as ending with it, since both sides
        // are -1, so joining "" and "a.xls" gives "a.xls".
        final boolean baseEndsWithSeparator = base.length() - length == base.lastIndexOf(separator);
        final boolean pathStartsWithSeparator = path.indexOf(separator) == 0;
        // Both or neither present: drop or insert one separator, so "docs/" with "/a.xls" and
        // "docs" with "a.xls" both give "docs/a.xls"; exactly one present: plain concatenation.
        if (baseEndsWithSeparator == pathStartsWithSeparator) {
            if (baseEndsWithSeparator) {
                return new StringBuffer().append(base).append(path.substring(length)).toString();
            }
            return new StringBuffer().append(base).append(separator).append(path).toString();
        } else {
            return new StringBuffer().append(base).append(path).toString();
        }
    }

    /**
     * Resolves a file link to an absolute path, keeping any '#' sub-address at the end. The
     * hyperlink base is tried first, and its result is used if the file exists or the book has no
     * name. Otherwise the link is resolved against the folder of the book's name without checking
     * existence. Null results when neither applies, e.g. no base and a book name without a
     * separator.
     */
    private static String toAbsoluteFilePath(final Worksheet sheet, final String link) {
        String anchorSuffix = "";
        final String subAddress = getSubAddress(link);
        String path = link;
        if (subAddress != null) {
            anchorSuffix = new StringBuffer().append("#").append(subAddress).toString();
            path = getFileName(link);
        }
        // Both slash kinds become the platform separator; replaceAll skips the one that already
        // equals it.
        final String filePath = replaceAll(replaceAll(path, "\\", File.separator), "/", File.separator);
        final String hyperlinkBase = sheet.getBook().getHyperlinkBase();
        if (hyperlinkBase != null) {
            final String basePath = replaceAll(replaceAll(hyperlinkBase, "\\", File.separator),
                    "/", File.separator);
            try {
                final File file = new File(joinPath(basePath, filePath, File.separator));
                // An unnamed book has no folder to fall back on, so the base result is kept even
                // when the file is missing.
                if (file.exists() || sheet.getBook().getName() == null) {
                    return new StringBuffer().append(file.getAbsolutePath()).append(anchorSuffix).toString();
                }
            } catch (final Exception ex) {
            }
        }
        final String name = sheet.getBook().getName();
        if (name != null) {
            final String bookPath = replaceAll(replaceAll(name, "\\", File.separator), "/",
                    File.separator);
            final int lastIndex = bookPath.lastIndexOf(File.separator);
            if (lastIndex >= 0) {
                final String bookFolder = bookPath.substring(0, lastIndex);
                try {
                    final File file = new File(joinPath(bookFolder, filePath, File.separator));
                    return new StringBuffer().append(file.getAbsolutePath()).append(anchorSuffix).toString();
                } catch (final Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * True only when the link resolves and something exists at the resolved path; any failure
     * counts as absent.
     */
    protected static boolean fileExists(final Worksheet sheet, final String link) {
        final String absoluteFilePath = toAbsoluteFilePath(sheet, link);
        if (absoluteFilePath == null) {
            return false;
        }
        try {
            final File file = new File(absoluteFilePath);
            if (file.exists()) {
                return true;
            }
            return false;
        } catch (final Exception ex) {
            return false;
        }
    }

    /**
     * URL counterpart of toAbsoluteFilePath: separators become '/', and the base is joined first.
     * For a named book the base result is kept only if a stream to it opens, which is real I/O and
     * may block. Otherwise the book's folder is used, then the bare path, so every branch returns
     * a string.
     */
    private static String toUrl(final Worksheet sheet, final String link) {
        String anchorSuffix = "";
        final String subAddress = getSubAddress(link);
        String path = link;
        if (subAddress != null) {
            anchorSuffix = new StringBuffer().append("#").append(subAddress).toString();
            path = getFileName(link);
        }
        final String urlPath = replaceAll(replaceAll(path, "\\", "/"), File.separator, "/");
        final String hyperlinkBase = sheet.getBook().getHyperlinkBase();
        if (hyperlinkBase != null) {
            final String url = joinPath(replaceAll(replaceAll(hyperlinkBase, "\\", "/"), File.separator, "/"), urlPath, "/");
            if (sheet.getBook().getName() == null) {
                return new StringBuffer().append(url).append(anchorSuffix).toString();
            }
            try {
                final InputStream inputStream = new URL(url).openStream();
                if (inputStream != null) {
                    inputStream.close();
                    return new StringBuffer().append(url).append(anchorSuffix).toString();
                }
            } catch (final Exception ex) {
            }
        }
        final String name = sheet.getBook().getName();
        if (name != null) {
            final String bookPath = replaceAll(replaceAll(name, "\\", "/"), File.separator, "/");
            final int lastIndex = bookPath.lastIndexOf("/");
            if (lastIndex >= 0) {
                return new StringBuffer().append(joinPath(bookPath.substring(0, lastIndex), urlPath, "/")).append(anchorSuffix)
                        .toString();
            }
        }
        return new StringBuffer().append(urlPath).append(anchorSuffix).toString();
    }

    /**
     * Collapses the six type codes into four groups: intra-document 0, URLs 1, file paths 2,
     * network path 3; any other code gives -1, the same value HyperlinkTypeMap reports for an
     * unknown keyword.
     */
    public int getQualifiedType() {
        switch (this.type) {
            case 0: {
                return 0;
            }
            case 1:
            case 2: {
                return 1;
            }
            case 3:
            case 4: {
                return 2;
            }
            case 5: {
                return 3;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Returns the link in a form ready to follow: absolute file paths get platform separators,
     * relative file paths and relative URLs are resolved, absolute URLs get '/' separators, and
     * network paths or unknown codes come back unchanged. A relative file path that cannot be
     * resolved falls back to the raw link.
     */
    public String getQualifiedLink() {
        switch (this.type) {
            default: {
                return this.linkString;
            }
            case 3: {
                return replaceAll(replaceAll(this.linkString, "\\", File.separator), "/",
                        File.separator);
            }
            case 4: {
                final String absoluteFilePath = toAbsoluteFilePath(this.getSheet(), this.linkString);
                if (absoluteFilePath != null) {
                    return absoluteFilePath;
                }
                return this.linkString;
            }
            case 2: {
                return toUrl(this.getSheet(), this.linkString);
            }
            case 1: {
                return replaceAll(replaceAll(this.linkString, File.separator, "/"), "\\", "/");
            }
            // A bracketed book name, e.g. "[b.xls]Sheet1!A1", is replaced by its absolute path
            // when that file exists; otherwise only the separators are normalised. Links without
            // brackets stay as they are.
            case 0: {
                final String sheetName = getSheetName(this.linkString);
                if (sheetName != null) {
                    if (fileExists(this.getSheet(), sheetName)) {
                        final String stripSheetName = stripSheetName(this.linkString);
                        return new StringBuffer().append("[").append(toAbsoluteFilePath(this.getSheet(),
                                sheetName)).append("]").append(stripSheetName).toString();
                    }
                    return replaceAll(replaceAll(this.linkString, "\\", File.separator), "/",
                            File.separator);
                }
                return this.linkString;
            }
        }
    }

    /**
     * Falls back to the resolved link when no tool tip is set, so this can trigger file or URL
     * I/O.
     */
    public String getToolTipText() {
        if (this.toolTip != null) {
            return this.toolTip;
        }
        return this.getQualifiedLink();
    }

    public void setToolTip(final String toolTip) {
        this.toolTip = toolTip;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setLinkString(final String linkString) {
        this.linkString = linkString;
    }

    /**
     * Writes the link string into the top-left cell of the bounds only when that cell's text is
     * null or empty, so existing text is kept; any exception is swallowed.
     */
    private void fillCell() {
        try {
            final Worksheet sheet = this.getSheet();
            if (sheet != null) {
                final EK bounds = this.getBounds();
                final String text = sheet.getText(bounds.getRow1(), bounds.getCol1());
                if (text == null || text.length() < 1) {
                    sheet.setText(bounds.getRow1(), bounds.getCol1(), this.linkString);
                }
            }
        } catch (final Exception ex) {
        }
    }

    private EK addArea(final int row1, final int col1, final int row2, final int col2) {
        return this.range.add(row1, col1, row2, col2);
    }

    /**
     * Scans every hyperlink anchor on the sheet and keeps those that belong to this link and
     * intersect the area, adding them to a fresh region unmerged; the iterator is closed
     * afterwards to release the sheet's iterator.
     */
    private AG collectAreas(final int row1, final int col1, final int row2, final int col2) {
        final AnchorRegion anchorRegion = new AnchorRegion();
        final AnchorIterator anchorIterator = new AnchorIterator();
        while (anchorIterator.hasNext()) {
            final Anchor next = anchorIterator.next();
            if (next.intersects(row1, col1, row2, col2)) {
                anchorRegion.addDirect(next);
            }
        }
        anchorIterator.close();
        return anchorRegion;
    }

    // Anchors of this link touching the new area are removed and merged with it.
    private void updateRange(final int row1, final int col1, final int row2, final int col2,
                             final boolean mergeAdjacent) {
        AG collectAreas = null;
        // The search is this area grown by one cell on each side, clamped at 0 and at the upper
        // limits written here; e.g. row 5, column 2 searches rows 4 to 6 and columns 1 to 3, so an
        // anchor in a neighbouring cell is found. A link with no areas skips the search.
        if (mergeAdjacent && this.getAreaCount() > 0) {
            collectAreas = this.collectAreas((row1 == 0) ? 0 : (row1 - 1), (col1 == 0) ? 0 : (col1 - 1),
                    (row2 == 1073741823) ? 1073741823 : (row2 + 1), (col2 == 32767) ? 32767 : (col2 + 1));
        }
        // With no neighbour found, the area becomes a new anchor and is inserted on the sheet.
        if (collectAreas == null || collectAreas.getAreaCount() == 0) {
            ((Anchor) this.range.add(row1, col1, row2, col2)).insertAnchor(this.sheet, true);
        } else {
            // Otherwise the neighbours are removed from link and sheet, the new area is coalesced
            // into them, and each resulting area is added back with merging off, so no second
            // search runs.
            this.deleteAreas(collectAreas);
            collectAreas.add(row1, col1, row2, col2, AG.Coalesce.YES);
            this.addAreas(collectAreas, false);
        }
    }

    /**
     * Entry point for adding areas; it always merges with touching anchors of this link.
     */
    protected void addRange(final int row1, final int col1, final int row2, final int col2) {
        this.updateRange(row1, col1, row2, col2, true);
    }

    @Override
    public void add(final EK area) {
        this.addRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    @Override
    public void remove(final EK area) {
        // Passes no explicit sheet removal, but AnchorRegion.removeArea still takes an on-sheet
        // anchor off the sheet.
        this.deleteAnchor(area, false);
    }

    private void addAreas(final AG areas, final boolean mergeAdjacent) {
        final java.util.Iterator iterator = areas.getAreas().iterator();
        while (iterator.hasNext()) {
            final EK area = (EK) iterator.next();
            this.updateRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), mergeAdjacent);
        }
    }

    /**
     * An exact match is dropped directly. Otherwise every anchor of this link that intersects the
     * area is deleted, the area is subtracted from those anchors, and whatever remains after the
     * subtraction is added back without merging.
     */
    protected void deleteAnchor(final EK area, final boolean removeFromSheet) {
        final Anchor anchor = this.findAnchor(area);
        if (anchor != null) {
            if (anchor.isOnSheet() && removeFromSheet) {
                anchor.deleteAnchor(this.getSheet(), removeFromSheet);
            }
            this.range.removeArea(anchor);
        } else {
            final AG collectAreas = this.collectAreas(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
            this.deleteAreas(collectAreas);
            collectAreas.subtract(area);
            this.addAreas(collectAreas, false);
        }
    }

    /**
     * Deletes each area through deleteAnchor, asking for sheet removal as well.
     */
    private void deleteAreas(final AG areas) {
        final java.util.Iterator iterator = areas.getAreas().iterator();
        while (iterator.hasNext()) {
            this.deleteAnchor((EK) iterator.next(), true);
        }
    }

    public int getType() {
        return this.type;
    }

    public String getLinkString() {
        return this.linkString;
    }

    public String getToolTipString() {
        return this.toolTip;
    }

    /**
     * Formats only the outer bounds, so a link with separate areas reports one span covering them
     * all.
     */
    public String getRange() {
        final R_2 charSegment = new R_2();
        charSegment.clear();
        final EK bounds = this.getBounds();
        WS.formatArea(this.getSheet(), bounds.getRow1(), bounds.getCol1(), bounds.getRow2(), bounds.getCol2(),
                true, true, true, true, false, charSegment);
        return charSegment.toString();
    }

    /**
     * Linear scan returning the first anchor whose range equals the area; null if none does.
     */
    private Anchor findAnchor(final EK area) {
        for (int areaCount = this.getAreaCount(), i = 0; i < areaCount; ++i) {
            final Anchor anchor = (Anchor) this.getAreaAt(i);
            if (anchor.getRangeDirect().equals(area)) {
                return anchor;
            }
        }
        return null;
    }

    /**
     * Like findAnchor, but matches the first anchor whose range contains the area.
     */
    private Anchor findContainingAnchor(final EK area) {
        for (int areaCount = this.getAreaCount(), i = 0; i < areaCount; ++i) {
            final Anchor anchor = (Anchor) this.getAreaAt(i);
            if (anchor.getRangeDirect().contains(area)) {
                return anchor;
            }
        }
        return null;
    }

    private Anchor createAnchor(final int row1, final int col1, final int row2, final int col2) {
        return new Anchor(this.getSheet(), row1, col1, row2, col2);
    }

    /**
     * Used by AnchorRegion.createArea so that every area the region creates is an Anchor on this
     * sheet.
     */
    private Anchor createEmptyAnchor() {
        return this.createAnchor(0, 0, 0, 0);
    }

    /**
     * Returns the same wrapper on every call once it has been created.
     */
    @Override
    public XS getAPI() {
        if (this.api == null) {
            this.api = new API();
        }
        return this.api;
    }

    /**
     * Only valid for objects obtained from getAPI; anything else fails the cast.
     */
    public static Hyperlink fromAPI(final XS hyperlinkApi) {
        return ((API) hyperlinkApi).getTarget();
    }

    /**
     * Prints the stack trace and returns null when the class cannot be found.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Area element of a link that also sits on the sheet's anchor list; as an inner class, each
     * anchor reaches its owning link through Hyperlink.this.
     */
    public class Anchor
            extends T.R_2 {
        /**
         * Cuts this anchor's range into fragments around the given area, removes the whole range
         * from the link, then adds each fragment back as a separate area and returns the new
         * areas.
         */
        protected EK.Array split(final int row1, final int col1, final int row2, final int col2) {
            final EK.Array fragments = this.getRangeDirect().fragment(row1, col1, row2, col2);
            Hyperlink.this.range.subtract(this.getRangeDirect());
            final Hyperlink hyperlink = this.getHyperlink();
            final int size = fragments.getSize();
            final EK.Array array = new EK.Array();
            for (int i = 0; i < size; ++i) {
                final EK fragment = fragments.get(i);
                array.add(hyperlink.addArea(fragment.getRow1(), fragment.getCol1(), fragment.getRow2(), fragment.getCol2()));
            }
            return array;
        }

        @Override
        protected N_2 coalesceAnchor() {
            Hyperlink.this.tempArea.copy(this.getRangeDirect());
            Hyperlink.this.range.coalesce();
            if (Hyperlink.this.getAreaCount() > 1) {
                return null;
            }
            return Hyperlink.this.findContainingAnchor(Hyperlink.this.tempArea);
        }

        @Override
        protected void detach() {
            if (Hyperlink.this.range.hasArea(this)) {
                Hyperlink.this.range.removeArea(this);
            }
            this.getHyperlink().getSheet().removeHyperlink(this.getHyperlink());
        }

        /**
         * Copies the whole link only when the target sheet, chosen as in createInstance, is the
         * link's own sheet; the copy is registered and its first anchor returned. Otherwise
         * returns null.
         */
        protected X_2 copyTo(final SI context) {
            final ED copyContext = (ED) context;
            Worksheet targetSheet;
            if (copyContext.isUndo() || copyContext.isCopyBetweenSheets()) {
                targetSheet = copyContext.getDstSheet();
            } else {
                targetSheet = this.getHyperlink().getSheet();
            }
            if (targetSheet == this.getHyperlink().getSheet()) {
                final Hyperlink hyperlink = new Hyperlink(targetSheet);
                hyperlink.copy(this.getHyperlink(), context);
                targetSheet.addHyperlink(hyperlink);
                return hyperlink.getAnchor();
            }
            return null;
        }

        @Override
        public N_2 cloneAtOffset(final SI context, final int rowOffset, final int colOffset) {
            final ED copyContext = (ED) context;
            Worksheet targetSheet;
            if (copyContext.isUndo() || copyContext.isCopyBetweenSheets()) {
                targetSheet = copyContext.getDstSheet();
            } else {
                targetSheet = this.getHyperlink().getSheet();
            }
            if (targetSheet == this.getHyperlink().getSheet()) {
                final Hyperlink hyperlink = new Hyperlink(targetSheet);
                hyperlink.copy(this.getHyperlink(), context);
                hyperlink.getAnchor().offset(rowOffset, colOffset);
                targetSheet.addHyperlink(hyperlink);
                return hyperlink.getAnchor();
            }
            Hyperlink.this.tempArea.copy(this.getRangeDirect());
            Hyperlink.this.tempArea.add(rowOffset, colOffset);
            try {
                final Anchor anchor = targetSheet.addHyperlink(Hyperlink.this.tempArea.getRow1(), Hyperlink.this.tempArea.getCol1(),
                        Hyperlink.this.tempArea.getRow2(), Hyperlink.this.tempArea.getCol2(), Hyperlink.this.linkString,
                        Hyperlink.this.type, Hyperlink.this.toolTip).getAnchor();
                anchor.deleteAnchor(targetSheet, true);
                return anchor;
            } catch (final ResourceException ex) {
                return null;
            }
        }

        @Override
        public N_2 getClonedAnchor(final SI context) {
            final ED copyContext = (ED) context;
            final EK rangeDirect = this.getRangeDirect();
            final Worksheet dstSheet = copyContext.getDstSheet();
            return (Anchor) dstSheet.getHyperlinks(rangeDirect).getHyperlink(0).getAreaAt
                    (0);
        }

        /**
         * Adds to the base condition the requirement that bit 0x4 is set in flags.
         */
        public boolean copiesWithCells(final short flags) {
            return super.copiesWithCells(flags) && (flags & 0x4) != 0x0;
        }

        /**
         * Adds to the base condition the requirement that bit 0x1 is set in flags.
         */
        public boolean diesWithCells(final short flags) {
            return super.diesWithCells(flags) && (flags & 0x1) != 0x0;
        }

        private Anchor(final Worksheet sheet, final int row1, final int col1, final int row2, final int col2) {
            super(sheet, row1, col1, row2, col2, eHyperlink, 272);
        }

        private Hyperlink getHyperlink() {
            return Hyperlink.this;
        }
    }

    /**
     * Region whose elements are Anchors of this link; removing an element also takes it off the
     * sheet when it is on one.
     */
    private class AnchorRegion
            extends AG {
        @Override
        protected EK createArea() {
            return Hyperlink.this.createEmptyAnchor();
        }

        @Override
        protected void removeArea(final EK area) {
            super.removeArea(area);
            final Anchor anchor = (Anchor) area;
            if (anchor.isOnSheet()) {
                anchor.deleteAnchor(Hyperlink.this.getSheet(), false);
            }
        }
    }

    /**
     * Look-ahead iterator over the sheet's hyperlink anchors that belong to this link. The
     * constructor prefetches the first match, and next returns the prefetched anchor while
     * fetching the following one, so hasNext is a null check. close must be called to release the
     * underlying sheet iterator.
     */
    private class AnchorIterator {
        private Anchor nextAnchor;
        private final Q_2.Iterator iterator;

        private Anchor findNext() {
            while (this.iterator.next()) {
                final Anchor anchor = (Anchor) this.iterator.get();
                if (anchor.getHyperlink() == Hyperlink.this) {
                    return anchor;
                }
            }
            return null;
        }

        protected boolean hasNext() {
            return this.nextAnchor != null;
        }

        protected Anchor next() {
            final Anchor nextAnchor = this.nextAnchor;
            this.nextAnchor = this.findNext();
            return nextAnchor;
        }

        protected void close() {
            this.iterator.release();
        }

        AnchorIterator() {
            this.iterator = Hyperlink.this.sheet.m_anchors.getIterator(Anchor.eHyperlink);
            this.nextAnchor = this.findNext();
        }
    }

    /**
     * Case-insensitive mapping from type keywords to the codes held in type; unknown keywords map
     * to -1.
     */
    public static final class HyperlinkTypeMap
            extends KeywordMap {
        private static final HyperlinkTypeMap INSTANCE;

        @Override
        public boolean isCaseSensitive() {
            return false;
        }

        @Override
        public int invalidValue() {
            return -1;
        }

        private HyperlinkTypeMap() {
            this.addKeyword("absoluteurl", 1);
            this.addKeyword("relativeurl", 2);
            this.addKeyword("absolutefilepath", 3);
            this.addKeyword("relativefilepath", 4);
            this.addKeyword("networkfilepath", 5);
            this.addKeyword("intradocument", 0);
        }

        static {
            INSTANCE = new HyperlinkTypeMap();
        }
    }

    /**
     * Typed array of links; setItems keeps a Hyperlink[] view of the backing array alongside the
     * base storage.
     */
    public static class Array
            extends S_2 {
        private Hyperlink[] items;

        public Array() {
            super((Hyperlink.hyperlinkClass != null) ? Hyperlink.hyperlinkClass : (Hyperlink.hyperlinkClass =
                    Hyperlink.loadClass("app.hyperlink.Hyperlink")));
        }

        @Override
        public KB newInstance(final SI context) {
            return new Array();
        }

        @Override
        protected void setItems(final Object[] array) {
            super.setItems(array);
            this.items = (Hyperlink[]) array;
        }
    }

    /**
     * Read-only view of a link; each getter takes the sheet lock before reading and releases it
     * afterwards.
     */
    protected class API
            implements XS {
        public final void getLock() {
            Hyperlink.this.getSheet().getLock();
        }

        public final void releaseLock() {
            Hyperlink.this.getSheet().releaseLock();
        }

        private Hyperlink getTarget() {
            return Hyperlink.this;
        }

        @Override
        public int getType() {
            this.getLock();
            final int type = this.getTarget().getType();
            this.releaseLock();
            return type;
        }

        @Override
        public String getLinkString() {
            this.getLock();
            final String linkString = this.getTarget().getLinkString();
            this.releaseLock();
            return linkString;
        }

        @Override
        public String getToolTipString() {
            this.getLock();
            final String toolTipString = this.getTarget().getToolTipString();
            this.releaseLock();
            return toolTipString;
        }

        @Override
        public String getRange() {
            this.getLock();
            final String range = this.getTarget().getRange();
            this.releaseLock();
            return range;
        }

        protected API() {
        }
    }
}

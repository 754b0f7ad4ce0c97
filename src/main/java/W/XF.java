/*
 * Keeps one pivot range on a worksheet: its option flags, its fields (the data field in slot 0 of
 * fields and the cache fields after it), its row, column, page and data areas, and the two anchors
 * that tie it to sheet cells. Edits do not redraw at once. I(int) ORs bits into pendingValidation
 * and registers for the book's lock release, and onRelease then calls validate, which picks
 * rebuild, layout or copy. rebuild feeds each cache record that passes the field filters into the
 * row and column keys and the data area; layout then sizes the range, checks for overwrites and
 * calls copy, which recomputes the selection and the anchors. The nested API class wraps each call
 * in the book lock, and RWPivotAreaImpl exposes format rules as pivot areas.
 */
package W;

import app.pivot.CellFormatData;
import app.pivot.DateTimeValue;
import app.pivot.PivotCacheSet2;
import app.pivot.PivotDataSource;
import app.pivot.PivotErrorListener;
import app.pivot.PivotFieldContainer;
import app.pivot.PivotFieldFilter;
import app.pivot.PivotFieldView;
import app.pivot.PivotLocation;
import app.pivot.PivotPageArea;
import app.pivot.PivotRangeException;
import app.pivot.PivotTable;
import app.pivot.RuleList;
import CI.AS;
import app.core.ResourceException;
import CI.GS;
import CI.XC;

import T.AG;
import T.DC;
import T.DH;
import T.ED;
import T.EK;
import T.GK;
import T.HK;
import T.HZ;
import T.ID;
import app.shape.CellRange;
import app.shape.ComboBoxShape;
import T.N_2;
import T.RZ;
import T.RangeException;
import T.UI;
import T.VI;
import app.shape.Worksheet;
import T.YE;
import T.ZD;
import app.shape.AdvancedFilterTarget;

import Y.I_2;

import java.util.ArrayList;

public class XF
    extends CI.FJ
    implements UZ.Listener, ZD, R_2, CI.XD, E_2, JA.Validator, app.core.ReleaseLockListener
{
    /**
     * Error value shared by every instance, given error code 4 once in the static block below; the
     * lookups return this same object whenever a field, item or cell cannot be resolved, so a
     * caller that changes it changes it for all of them.
     */
    private static AS errorValue = new AS();
    /**
     * Returned by findBodyEntry in place of a body cell that the sheet reports as null.
     */
    private static AS emptyValue;
    /**
     * Class object for W.WZ, resolved lazily by the CacheRecord constructor through classFor and
     * then reused by every later record.
     */
    static Class wzClass;

    static
    {
        errorValue.setError( (short)4 );
    }

    /**
     * Workbook-side owner; it supplies the lock (J, S), the lockable group D(), the pivot group
     * F() and the sheets that drill-down and listFormulas insert.
     */
    private final UI book;
    /**
     * Sheet that holds the range; every cell write, clear and anchor check goes to it, and
     * createCopy picks the destination sheet instead for cross-sheet copies and undo.
     */
    private final Worksheet sheet;
    /**
     * Created by the first getAPI call and reused after that; transient, so it is left out of
     * serialization and rebuilt on demand.
     */
    private transient API api;

    /**
     * Holds the cache as its source; getCache casts the source back. The constructor stores the
     * given cache even when it is null, while I(UZ) ignores a null cache.
     */
    private final XC cacheRef = new XC( this );
    /**
     * Callers of S, Z(CI.R_2) and findFieldIndex see indexes one less than the slot positions
     * here.
     */
    private final WD.Array fields; // data field at index 0, then the cache fields

    /**
     * Auto-format settings: style number, classic flag, title and layout rules; setAutoFormat,
     * r(), NI(), isHidingGridlines and applyAutoFormatRules all read it.
     */
    private final Y_2 autoFormatInfo;
    /**
     * Starts at 3 and is only read and written through getUpdatedVersion, setUpdatedVersion and
     * copyFrom.
     */
    private int updatedVersion = 3;
    /**
     * Scratch lists reused by findBodyEntry across calls; both are cleared at the start of each
     * call, so fields and items from one lookup never reach the next.
     */
    private WD.Array tmpFields;
    private CD.Array tmpItems;
    /**
     * Captions loaded lazily from resources; each getter fetches its string on the first request
     * and keeps it, so each resource lookup happens once per instance.
     */
    private String caption1;
    private String caption2;
    private String caption3;
    private String caption4;
    private String caption5;
    private String caption6;
    /**
     * Filled as a whole by J(int) from one resource string array.
     */
    private String[] captionArray;
    /**
     * Eleven function captions, all filled together by Z(short) on its first call.
     */
    private String[] functionNames;
    private String spareCaption;
    private String caption7;
    /**
     * Loaded once in the constructor through D(), so book must already be set there; HI() returns
     * it.
     */
    private final CI.R_2 defaultCaption;
    /**
     * User format rules. createFormatRule adds to it, copyFrom replaces it with a clone of the
     * source's list, and resetFormatString empties it when formatRulesDirty is set.
     */
    private RuleList formatRules = new RuleList();

    /**
     * Anchor for the whole range including page fields. compare() sets its corners, and moving or
     * deleting it on the sheet drives onMove and onDie.
     */
    private final Anchor anchor;
    /**
     * Anchor for the body only; compare() sets it before the page areas join the selection, and it
     * routes cell entries and overlap checks for the body.
     */
    private final BodyAnchor bodyAnchor;
    /**
     * Union of the row, column, data and page selection areas, rebuilt by compare() and clamped to
     * column 255 and row 65535 there.
     */
    private final EK selectionRange;

    /**
     * The four areas are built once in the constructor; getArea maps codes 1 to 4 onto row,
     * column, page and data in that order.
     */
    private final OJ rowArea;
    private final OJ columnArea;
    private final PivotPageArea pageArea;
    private final FC dataArea;
    /**
     * Range name; copyFrom passes it through the sheet's getPivotRangeDefaultName unless copying
     * for undo, and I(String) turns a null string into a null name.
     */
    private CI.R_2 name;
    /**
     * Absolute sheet row of the first header row, written by layout; getFirstHeaderRow and
     * setFirstHeaderRow convert to and from an offset from the top row of the bounds.
     */
    private int headerRow;
    /**
     * Absolute sheet row and column where body values start; findBodyEntry adds the row and column
     * key indexes to them to reach a cell.
     */
    private int dataRow;
    private int dataColumn;
    /**
     * Area code as used by getArea: 1 for rows, 2 for columns; n() resolves it, and
     * setIsDataOnRows and setAutoFormat set it.
     */
    private short dataAxis;
    /**
     * Starts at -1; only stored, copied and returned through o() and getDataPosition.
     */
    private int dataPosition;
    /**
     * Size of the page-field grid, computed by layout from the page count and the wrap setting;
     * Anchor.onMove uses rowPageCount to keep the page rows above the bounds.
     */
    private int rowPageCount;
    private int columnPageCount;
    // built on first request
    private CI.R_2 allDataItemsName;

    /**
     * True only while compare() runs, so Anchor.onMove returns at once instead of shifting the
     * bounds and scheduling another layout while the anchor is being re-initialised.
     */
    private boolean computingSelection;
    /**
     * True while clearOldRange clears cells; both anchors refuse to die with cells while it is
     * set, and Anchor.checkPartialChange lets the clearing pass.
     */
    private boolean clearing;

    /**
     * Cell formatter used by I(GK) to format each cell and by refreshCells around the area
     * updates.
     */
    private final KB cellFormatter;
    /**
     * Bit set of pending work read by validate: bit 1 asks for copy, bit 2 for layout, and 65535
     * for a full rebuild. It starts at 2, so the first validate lays the range out.
     */
    private int pendingValidation;
    /**
     * Full range bounds in sheet coordinates; layout writes all four edges, setLocation and I(EK)
     * copy them in, and Anchor.offset and onMove shift them.
     */
    private final EK bounds;
    /**
     * Body rectangle plus one rectangle per page field, each page rectangle widened by one column;
     * getRules tests a range against these for intersection.
     */
    private final AG areas;
    /**
     * Scratch rectangle shared by compare() and Anchor.onMove; onMove returns at once while
     * computingSelection is set, so the two do not use it at the same time.
     */
    private final EK tmpRange;
    /**
     * Range collector reused by applyFormatRules; it is cleared and reseeded with the sheet for
     * each rule.
     */
    private final YE ruleRange;
    /**
     * Head of a pool of free name sources chained through each filter's parent filter;
     * I(PivotFieldFilter) pops and pushes it under synchronization.
     */
    private PivotFieldFilter freeNameSources;

    /**
     * Scratch name reused by B(String) and deleteCalculatedField to look a field up from plain
     * text.
     */
    private final CI.R_2 tmpName;

    // format rules need to be reset before next use
    private boolean formatRulesDirty = false;

    /**
     * Option flags. The constructor sets their defaults and copyFrom copies them one by one, so a
     * flag added here needs a line in both places to survive copies.
     */
    private boolean rowGrandTotals;
    private boolean columnGrandTotals;
    private boolean autoFormatting;
    private boolean applyWidthHeight;
    private boolean applyFontFormats;
    private boolean applyAlignmentFormats;
    private boolean applyBorderFormats;
    private boolean applyPatternFormats;
    private boolean applyNumberFormats;
    private boolean showItems;
    private boolean pageOverThenDown;
    private boolean formulaOption;
    private boolean groupOption;
    private int pageWrap;
    private boolean layoutOption;
    private boolean drillingEnabled;
    private boolean fieldListDisabled;
    private boolean nameOption;
    private boolean mergedItems;
    private boolean useErrorCaption;
    private boolean useMissingCaption;
    private boolean subtotalHiddenItems;
    private boolean showDrill;
    private boolean showDataTips;
    private boolean showHeaders;
    private boolean inGridDropZones;
    /**
     * rebuild clears tooManyItems at its start and circularReference after building keys, then
     * reports whichever is set once the layout has been written.
     */
    private boolean circularReference;
    private boolean tooManyItems;

    /**
     * Optional captions and style names; copyFrom gives the copy its own CI.R_2 objects, and the
     * string getters further down turn a null name into a null string.
     */
    private CI.R_2 errorCaption;
    private CI.R_2 missingCaption;
    private CI.R_2 tag;
    private CI.R_2 pageStyle;
    private CI.R_2 pivotRangeStyle;
    private CI.R_2 vacatedStyle;

    /**
     * Leaves the cache reference empty until I(UZ) or onCacheChanged sets a cache.
     */
    public XF( UI pivotGroup, Worksheet pivotRange )
    {
        this(pivotGroup, pivotRange, null);
    }

    /**
     * Builds the four areas, puts the data field into slot 0 of fields before any cache field can
     * be added, and sets the option defaults. The order matters: ruleRange calls getSheet(), so
     * sheet is assigned first, and both anchors read bounds in their constructors, so bounds must
     * exist before they are built.
     */
    protected XF( UI pivotGroup, Worksheet pivotRange, UZ cache )
    {
        book  = pivotGroup;
        sheet = pivotRange;

        cacheRef.setSource( cache );
        fields  = new WD.Array();

        rowArea    = new OJ( this, true );
        columnArea = new OJ( this, false );
        pageArea   = new PivotPageArea( this );
        dataArea   = new FC( this );
        // Slot 0 now holds the data field; S, II, Z and findFieldIndex all count on it staying
        // there.
        fields.add( dataArea.new DataField( this ) );

        cellFormatter = new KB( this );
        bounds        = new EK();
        headerRow     = 0;
        dataRow       = 0;
        dataColumn    = 0;
        dataAxis      = 1;
        dataPosition  = -1;

        rowGrandTotals        = true;
        columnGrandTotals     = true;
        autoFormatting        = true;
        applyWidthHeight      = false;
        applyFontFormats      = false;
        applyAlignmentFormats = false;
        applyBorderFormats    = false;
        applyPatternFormats   = false;
        applyNumberFormats    = true;
        showItems             = true;
        pageOverThenDown      = false;
        formulaOption         = true;
        groupOption           = false;
        pageWrap              = 0;
        layoutOption          = true;
        drillingEnabled       = true;
        fieldListDisabled     = true;
        nameOption            = true;
        mergedItems           = false;
        useErrorCaption       = false;
        useMissingCaption     = true;
        subtotalHiddenItems   = false;

        selectionRange    = new EK();
        pendingValidation = 2;
        name              = new CI.R_2();
        autoFormatInfo    = new Y_2( this );

        anchor     = new Anchor( pivotRange );
        bodyAnchor = new BodyAnchor( pivotRange );

        tmpName   = new CI.R_2();
        tmpRange  = new EK();
        ruleRange = new YE( getSheet() );
        areas     = new AG();

        formatRules = new RuleList();
        // The resource lookup goes through D(), which reads book, assigned at the top of the
        // constructor.
        defaultCaption = new CI.R_2( I_2.getResources(D()).getString( 1073741826 ));
        book.getDrawingGroupImpl();
    }

    /**
     * Builds an empty range for a copy operation: the destination book is used when copying
     * between books or for undo, and the destination sheet when copying between sheets or for
     * undo, otherwise this range's own book and sheet. copyFrom then fills it in.
     */
    @Override
    public CI.KB createCopy( CI.SI safts )
    {
        ED aftercopy = (ED)safts;
        UI pivotGroup = (aftercopy.isCopyBetweenBooks() || aftercopy.isUndo())
                        ? aftercopy.getDstBook() : book;
        Worksheet pivotRange = (aftercopy.isCopyBetweenSheets() || aftercopy.isUndo())
                        ? aftercopy.getDstSheet() : sheet;
        return new XF( pivotGroup, pivotRange );
    }

    @Override
    public void copyFrom( CI.X_2 source, CI.SI safts )
    {
        // Copies the cache reference, auto-format info, bounds and anchors first, then the field
        // list, and only after that the four areas.
        XF from = (XF)source;
        ED aftercopy = (ED)safts;

        cacheRef.copy( from.cacheRef, safts );
        autoFormatInfo.copy( from.autoFormatInfo, safts );
        bounds.copy( from.bounds );

        anchor.copy( from.anchor, safts );
        bodyAnchor.copy( from.bodyAnchor, safts );

        fields.copy( from.fields, safts );
        dataArea.copy( from.dataArea, safts );
        rowArea.copy( from.rowArea, safts );
        columnArea.copy( from.columnArea, safts );
        pageArea.copy( from.pageArea, safts );

        // The source rectangles replace this range's own instead of being merged with them.
        areas.clear();
        areas.add( from.areas );

        formatRules = (RuleList)from.formatRules.clone( safts );

        headerRow    = from.headerRow;
        dataRow      = from.dataRow;
        dataColumn   = from.dataColumn;
        dataAxis     = from.dataAxis;
        dataPosition = from.dataPosition;
        name.init( from.name );
        // Outside undo the sheet's getPivotRangeDefaultName derives the copy's name from the
        // copied one; for undo the copied name is kept unchanged.
        if( !safts.isUndo() )
        {
            name = getSheet().getPivotRangeDefaultName( name );
        }

        rowGrandTotals        = from.rowGrandTotals;
        columnGrandTotals     = from.columnGrandTotals;
        autoFormatting        = from.autoFormatting;
        applyWidthHeight      = from.applyWidthHeight;
        applyFontFormats      = from.applyFontFormats;
        applyAlignmentFormats = from.applyAlignmentFormats;
        applyBorderFormats    = from.applyBorderFormats;
        applyPatternFormats   = from.applyPatternFormats;
        applyNumberFormats    = from.applyNumberFormats;
        showItems             = from.showItems;
        rowPageCount          = from.rowPageCount;
        columnPageCount       = from.columnPageCount;
        errorCaption    = from.errorCaption != null ? new CI.R_2( from.errorCaption ) : null;
        missingCaption  = from.missingCaption != null ? new CI.R_2( from.missingCaption ) : null;
        tag             = from.tag != null ? new CI.R_2( from.tag ) : null;
        pageStyle       = from.pageStyle != null ? new CI.R_2( from.pageStyle ) : null;
        pivotRangeStyle = from.pivotRangeStyle != null ? new CI.R_2( from.pivotRangeStyle ) : null;
        vacatedStyle    = from.vacatedStyle != null ? new CI.R_2( from.vacatedStyle ) : null;
        pageOverThenDown    = from.pageOverThenDown;
        formulaOption       = from.formulaOption;
        groupOption         = from.groupOption;
        pageWrap            = from.pageWrap;
        layoutOption        = from.layoutOption;
        drillingEnabled     = from.drillingEnabled;
        fieldListDisabled   = from.fieldListDisabled;
        nameOption          = from.nameOption;
        mergedItems         = from.mergedItems;
        useErrorCaption     = from.useErrorCaption;
        useMissingCaption   = from.useMissingCaption;
        subtotalHiddenItems = from.subtotalHiddenItems;
        updatedVersion      = from.updatedVersion;
        showDataTips        = from.showDataTips;
        showDrill           = from.showDrill;
        showHeaders         = from.showHeaders;
        inGridDropZones     = from.inGridDropZones;

        // The base class copy runs only after every field of this class has been set.
        super.copyFrom( source, safts );

        // When saving for undo, the source stops listening for lock release, so its onRelease no
        // longer runs; otherwise this copy schedules a layout for the next lock release.
        if( safts.isUndoSave() )
        {
            D().removeReleaseLockListener( from );
        }
        else
        {
            I( 2 );
        }
    }

    /**
     * Tears the range down in order: the row and column areas' W(), the page anchors, dispose, the
     * anchor (which deletes the body anchor too), removal from the sheet and compacting the pivot
     * group. With killDestinationData the cells under the anchor are cleared with flag 7 as well.
     * A ResourceException stops the remaining steps without being reported.
     */
    public void die( boolean killDestinationData )
    {
        try
        {
            h().W();
            k().W();
            l().removeAnchors();
            dispose();
            anchor.deleteAnchor( sheet, true );
            sheet.removePivotRange( this );
            F().compact();
            if( killDestinationData )
            {
                // The corners come from the anchor, which compare() last set to the clamped
                // selection range.
                sheet.clearRange( anchor.getRow1(),
                                  anchor.getCol1(),
                                  anchor.getRow2(),
                                  anchor.getCol2(),
                                  (short)7 );
            }
            sheet.invalidateAll( false, true );
            D().removeReleaseLockListener( this );
        }
        catch( ResourceException e )
        {}
    }

    /**
     * Used when reading in a book and needed to do some final inits
     */
    public void finishRead() throws ResourceException
    {
        // Refreshes the value format of the data field and then of each cache field and finishes
        // the cache read; validate runs only after those, and the anchor goes into the sheet last,
        // after validate.
        q().refreshValueFormat();
        int count = II();
        for( int i = 0; i < count; i++ )
        {
            S(i).refreshValueFormat();
        }
        getCache().H().finishRead();
        validate();
        I();
    }

    /**
     * Releases the cache reference and the field list; unlike die it touches no cells and no
     * anchors.
     */
    protected void V()
    {
        cacheRef.dispose();
        fields.dispose();
    }

    /**
     * Inserts the range anchor into the sheet.
     */
    protected void I()
    {
        // Anchor.insertAnchor inserts bodyAnchor right after the outer anchor.
        anchor.insertAnchor( sheet, false );
    }

    /**
     * Marks what needs revalidation and waits for the lock to be released.
     */
    protected void I( int what )
    {
        // Bits accumulate until validate clears them. Example: I(1) followed by I(2) leaves 3,
        // which validate serves with a single layout(false) that ends in copy.
        pendingValidation |= what;
        D().addReleaseLockListener( this );
    }

    public void Z()
    {
        // 65535 is the exact value validate tests for a full rebuild, and ORing it in leaves the
        // mask at 65535 whatever bits were set before.
        I( 65535 );
    }

    public void validate() throws ResourceException
    {
        // Only one branch runs: rebuild when the mask is exactly 65535, else layout when bit 2 is
        // set, else copy. layout ends by calling copy, so bit 1 needs no separate pass. These
        // layout and copy branches pass false and skip the overwrite checks that rebuild's
        // layout(true) makes. The mask is reset only after the work returns, so a throw leaves it
        // set for the next release.
        if( pendingValidation == 0 )
        {
            return;
        }
        if( pendingValidation == 65535 )
        {
            rebuild();
        }
        else if( (pendingValidation & 2) != 0 )
        {
            layout( false );
        }
        else if( (pendingValidation & 1) != 0 )
        {
            copy( false );
        }
        pendingValidation = 0;
    }

    void C()
    {
        // Only marks the rules; they are cleared later when B() runs at the start of rebuild.
        formatRulesDirty = true;
    }

    void B()
    {
        if( formatRulesDirty )
        {
            resetFormatString();
        }
    }

    private void resetFormatString()
    {
        formatRules.clear();
        formatRulesDirty = false;
    }


    public RuleList getCalcItems()
    {
        // Comes from the cache's G(), not from this range's own formatRules.
        return getCache().G();
    }

    public int getLayoutStyle()
    {
        return autoFormatInfo.getStyle();
    }

    public final Worksheet getSheet()
    {
        return sheet;
    }

    public UI getBook()
    {
        return book;
    }

    /**
     * Lockable group of the book; resource lookups, lock-release listener registration and locale
     * info all go through it.
     */
    public app.core.LockableGroup D()
    {
        return book.getGroup();
    }

    public PivotCacheSet2 F()
    {
        // Pivot group of the book: die compacts it, the report methods below forward events to it,
        // and the API's undo actions are created on it.
        return book.getPivotGroupImpl();
    }

    public void J()
    {
        // Takes the book lock; every API method pairs it with S().
        book.getLock();
    }

    public void S()
    {
        book.releaseLock();
    }

    protected final boolean A()
    {
        return rowGrandTotals;
    }

    protected final boolean E()
    {
        return columnGrandTotals;
    }

    protected final boolean G()
    {
        return autoFormatting;
    }

    public final boolean H()
    {
        return applyWidthHeight;
    }

    protected final boolean K()
    {
        return applyFontFormats;
    }

    protected final boolean L()
    {
        return applyAlignmentFormats;
    }

    protected final boolean M()
    {
        return applyBorderFormats;
    }

    protected final boolean N()
    {
        return applyPatternFormats;
    }

    protected final boolean O()
    {
        return applyNumberFormats;
    }

    protected final boolean P()
    {
        return showItems;
    }

    protected final void I( boolean b )
    {
        rowGrandTotals = b;
    }

    protected final void Z( boolean b )
    {
        columnGrandTotals = b;
    }

    /**
     * Turning auto-formatting off also resets the auto-format style; turning it on leaves the
     * style as it is.
     */
    protected final void C( boolean b )
    {
        autoFormatting = b;

        if( autoFormatting == false )
        {
            autoFormatInfo.resetStyle();
        }
    }

    protected final void B( boolean b )
    {
        applyWidthHeight = b;
    }

    protected final void D( boolean b )
    {
        applyFontFormats = b;
    }

    protected final void F( boolean b )
    {
        applyAlignmentFormats = b;
    }

    protected final void J( boolean b )
    {
        applyBorderFormats = b;
    }

    protected final void S( boolean b )
    {
        applyPatternFormats = b;
    }

    protected final void A( boolean b )
    {
        applyNumberFormats = b;
    }

    protected final void E( boolean b )
    {
        showItems = b;
    }

    /**
     * True lays page fields across first and then down; layout and checkPages both branch on it
     * when placing the page grid.
     */
    public final boolean Q()
    {
        return pageOverThenDown;
    }

    protected final boolean R()
    {
        return formulaOption;
    }

    protected final boolean T()
    {
        return groupOption;
    }

    /**
     * Number of page fields per line in layout; 0 puts them all in one row when laid across first,
     * or in one column otherwise.
     */
    protected final int U()
    {
        return pageWrap;
    }

    protected final void G( boolean b )
    {
        pageOverThenDown = b;
    }

    protected final void H( boolean b )
    {
        formulaOption = b;
    }

    protected final void K( boolean b )
    {
        groupOption = b;
    }

    protected final void Z( int i )
    {
        pageWrap = i;
    }

    protected final boolean W()
    {
        return layoutOption;
    }

    protected final boolean X()
    {
        return drillingEnabled;
    }

    protected final boolean Y()
    {
        return fieldListDisabled;
    }

    protected final boolean i()
    {
        return nameOption;
    }

    protected final boolean z()
    {
        return mergedItems;
    }

    protected final boolean c()
    {
        return useErrorCaption;
    }

    protected final boolean b()
    {
        return useMissingCaption;
    }

    public final boolean d()
    {
        return subtotalHiddenItems;
    }

    protected final void L( boolean b )
    {
        layoutOption = b;
    }

    protected final void M( boolean b )
    {
        drillingEnabled = b;
    }

    protected final void N( boolean b )
    {
        fieldListDisabled = b;
    }

    protected final void O( boolean b )
    {
        nameOption = b;
    }

    protected final void P( boolean b )
    {
        mergedItems = b;
    }

    protected final void Q( boolean b )
    {
        useErrorCaption = b;
    }

    protected final void R( boolean b )
    {
        useMissingCaption = b;
    }

    protected final void T( boolean b )
    {
        subtotalHiddenItems = b;
    }

    /**
     * Returns circularReference; rebuild calls eTooManyRowsColumns(), which reports
     * eCircularReference, when it is set.
     */
    protected final boolean IEEEremainder()
    {
        return circularReference;
    }

    /**
     * Returns tooManyItems; rebuild calls equalsIgnoreCase(), which reports eTooManyItems, when it
     * is set.
     */
    protected final boolean add()
    {
        return tooManyItems;
    }

    protected final void U( boolean b )
    {
        circularReference = b;
    }

    protected final void V( boolean b )
    {
        tooManyItems = b;
    }

    /**
     * Bounds of pivot range
     */
    public EK getBounds()
    {
        // Returns the live object, so a caller that changes it moves the range.
        return bounds;
    }

    protected void I( int row1, int col1, int row2, int col2 )
    {
        // Changes only bounds; the anchors keep their corners until compare() or setLocation sets
        // them.
        bounds.set( row1, col1, row2, col2 );
    }

    protected void I( EK grw )
    {
        bounds.copy( grw );
    }

    protected AG f()
    {
        return areas;
    }

    public EK getSelectionRange()
    {
        return selectionRange;
    }

    protected int j()
    {
        return headerRow;
    }

    protected void C( int i )
    {
        headerRow = i;
    }

    public int s()
    {
        return dataRow;
    }
    
    public int getFirstHeaderRow() {
        // Converts the absolute headerRow to an offset from the top of the bounds: headerRow 7
        // with the bounds starting at row 5 gives 2, the inverse of setFirstHeaderRow.
        return j() - getBounds().getRow1();
    }    

    protected void B( int i )
    {
        dataRow = i;
    }

    public int a()
    {
        return dataColumn;
    }

    public int getFirstDataColumnX() {
        // Column offset of the first data column from the left edge: dataColumn 4 with bounds
        // column 1 gives 3.
        return a() - getBounds().getCol1();
    }    

    // The widths auto-fit gave the columns from the first data column on.
    private int[] colWidths;

    /**
     * Keeps the caller's array itself, so later changes to it by the caller show here too.
     */
    public void setColWidths( int[] widths )
    {
        colWidths = widths;
    }
    
    protected void D( int i )
    {
        dataColumn = i;
    }

    protected void I( short i )
    {
        dataAxis = i;
    }

    protected void F( int i )
    {
        dataPosition = i;
    }

    public UZ getCache()
    {
        // Casts the source held by cacheRef to UZ.
        return (UZ)cacheRef.getSource();
    }

    protected void I( UZ cache )
    {
        // A null cache is ignored and the current cache stays.
        if( cache != null )
        {
            cacheRef.setSource( cache );
        }
    }

    protected final CI.OJ e()
    {
        // Returns the cache's V(); eNotOverwritingValues calls compare on it to test names.
        return getCache().V();
    }

    public boolean isUsing( ID H )
    {
        // Compares the cache's H() with H by identity.
        return getCache().H() == H;
    }

    public CI.R_2 getName()
    {
        return name;
    }

    protected void I( String name )
    {
        // Builds a fresh CI.R_2 from the string; null stays null.
        this.name = name != null ? new CI.R_2( name ) : null;
    }

    protected void I( CI.R_2 name )
    {
        this.name = name;
    }

    protected Y_2 g()
    {
        return autoFormatInfo;
    }

    /**
     * Schedules a full rebuild first, then stores the style; the area and field changes below take
     * effect when that rebuild runs on lock release.
     */
    public void setAutoFormat( short autoFormat )
        throws ResourceException
    {
        Z();
        autoFormatInfo.setStyle( autoFormat );

        // Choosing a style turns auto-formatting and number formats on; the other five apply flags
        // follow the classic test, so a classic style switches them off and any other style
        // switches them on.
        C( true );
        A( true );
        boolean b = !autoFormatInfo.isClassic();
        B( b );
        D( b );
        F( b );
        J( b );
        S( b );
        // Styles outside the 1-10 and 11-20 groups clear outline, top subtotals and blank rows on
        // every cache field and stop here, leaving the areas and dataAxis untouched.
        if( !autoFormatInfo.isStyle1To10() && !autoFormatInfo.isStyle11To20() )
        {
            for( int count = II(); count-- > 0; )
            {
                CB field = S( count );
                field.setOutline( false );
                field.setTopSubtotals( false );
                field.setBlankRows( false );
            }
            return;
        }

        OJ up = k(),
              left = h();
        FC.DataField qo = q();

        // The data field moves from the row area to the front of the column area, and dataAxis is
        // set to 2 (columns) whether or not it moved.
        if( qo.VI() == left )
        {
            up.moveField( left, qo, 0 );
        }
        I( (short)2 );

        // Report styles 1-10: each column field for which Z() is false moves to position 0 of the
        // row area. Walking from the last index and inserting each at 0 keeps their order: for
        // column fields A, B, C the row area gains C, then B, then A, ending with A, B, C at its
        // front.
        if( autoFormatInfo.isStyle1To10() )
        {
            for( int i = up.getFieldCount2(); i-- > 0; )
            {
                WD field = up.getField2( i );
                if( !field.Z() )
                {
                    left.moveField( up, field, 0 );
                }
            }
        }
        else
        {
            // Table styles 11-20: when the column area holds nothing besides a placed data field
            // and the row area holds more than one field, the first row field moves to the front
            // of the column area.
            PivotFieldContainer dataFieldArea = qo.VI();
            if( up.getFieldCount2() - (dataFieldArea != null ? 1 : 0) == 0
                     && left.getFieldCount2() > 1 )
            {
                up.moveField( left, left.getField2( 0 ), 0 );
            }
        }

        // Outline and top-subtotal settings of the chosen style go to every cache field; blank
        // rows keep their current setting on this path.
        boolean i = autoFormatInfo.isIndentedLayout(),
                z = autoFormatInfo.isTopSubtotals();
        for( int count = II(); count-- > 0; )
        {
            CB field = S( count );
            field.setOutline( i );
            field.setTopSubtotals( z );
        }
        h().T();
    }

    /**
     * Returns whatever range the definition's build produces from this one; API.applyDefinition
     * takes its API from that result.
     */
    private XF applyDefinitionImpl( OF nof )
        throws ResourceException
    {
        return nof.build( this );
    }

    /**
     * Builds an OF from this sheet, an HK at the top-left corner of the bounds and the bounds
     * themselves, then loads this range's settings into it.
     */
    private OF makeDefinition()
    {
        EK area = getBounds();
        HK anchor = new HK( area.getRow1(), area.getCol1() );
        OF ndesc = new OF( getSheet(), anchor,
                                             getSheet(), area );
        ndesc.loadFrom( this );
        return ndesc;
    }

    public boolean isHidingGridlines()
    {
        // True for any style in 1-20, or when the row area's P() holds.
        return g().isStyle1To10() || g().isStyle11To20() || h().P();
    }

    public final OJ h()
    {
        return rowArea;
    }

    public final OJ k()
    {
        return columnArea;
    }

    protected final OJ W( boolean isDataOnRows )
    {
        return isDataOnRows ? rowArea : columnArea;
    }

    protected final PivotPageArea l()
    {
        return pageArea;
    }

    public final FC m()
    {
        return dataArea;
    }

    public final PivotFieldContainer getArea( short area )
    {
        // Area codes: 1 rows, 2 columns, 3 pages, 4 data; any other code gives null. dataAxis uses
        // the same codes.
        PivotFieldContainer arearef = null;
        switch (area)
        {
            case 1:
                arearef = rowArea;
                break;
            case 2:
                arearef = columnArea;
                break;
            case 3:
                arearef = pageArea;
                break;
            case 4:
                arearef = dataArea;
                break;
            default:
                break;
        }
        return arearef;
    }

    public final PivotFieldContainer getArea( int area )
    {
        // Zero-based variant: 0 to 3 map to codes 1 to 4, matching the 4 that getAreaCount
        // returns.
        return getArea((short)(area+1));
    }

    public final int getAreaCount()
    {
        return 4;
    }

    public final PivotFieldContainer I( int row, int col )
    {
        // Tests the page, row, column and data areas in that order and returns the first that
        // contains the cell, so where areas overlap the earlier one wins; null means the cell lies
        // outside all four.
        if( pageArea.containsCell( row, col ) )
        {
            return pageArea;
        }
        if( rowArea.containsCell( row, col ) )
        {
            return rowArea;
        }
        if( columnArea.containsCell( row, col ) )
        {
            return columnArea;
        }
        if( dataArea.containsCell( row, col ) )
        {
            return dataArea;
        }
        return null;
    }
    
    public boolean pageAreaContains( GK rref ) 
    {
        // Both corners must lie in the page area; the cells between them are not tested one by
        // one.
        return pageArea.containsCell( rref.getRow1(), rref.getCol1() )
            && pageArea.containsCell( rref.getRow2(), rref.getCol2() );
    }
    
    public final WD Z( int row, int col )
    {
        // Asks the area under the cell to create a field object for that cell; null outside every
        // area.
        PivotFieldContainer area = I( row, col );
        if( area == null )
        {
            return null;
        }
        return area.createField( row, col );
    }

    protected final boolean C( int row, int col )
    {
        // False outside every area; inside, the area that owns the cell decides.
        PivotFieldContainer area = I( row, col );
        if( area == null )
        {
            return false;
        }
        return area.isInSelectionRange( row, col );
    }

    /**
     * Returns the area the data field is laid out along
     */
    protected final PivotFieldContainer n()
    {
        return getArea(dataAxis);
    }

    protected final int o()
    {
        return dataPosition;
    }

    protected final CI.R_2 p()
    {
        if( allDataItemsName == null )
        {
            allDataItemsName = new CI.R_2( I_2.getResources(D()).getString( 1073741848 ));
        }
        return allDataItemsName;
    }

    public final FC.DataField q()
    {
        // the data field is always at index 0
        return (FC.DataField)fields.I( 0 );
    }

    protected final String r()
    {
        // The auto-format title wins when it is set; otherwise a resource caption loaded on first
        // use and then kept.
        String nameSource = autoFormatInfo.getTitle();
        if( nameSource == null )
        {
            if( caption1 == null )
            {
                caption1 = I_2.getResources(D()).getString( 1073741827 );
            }
            return caption1;
        }
        return nameSource;
    }

    protected final String t()
    {
        if( caption2 == null )
        {
            caption2 = I_2.getResources(D()).getString( 1073741828 );
        }
        return caption2;
    }

    protected final String u()
    {
        if( caption3 == null )
        {
            caption3 = I_2.getResources(D()).getString( 1073741829 );
        }
        return caption3;
    }

    protected final String v()
    {
        if( caption4 == null )
        {
            caption4 = I_2.getResources(D()).getString( 1073741830 );
        }
        return caption4;
    }

    protected final String w()
    {
        if( caption5 == null )
        {
            caption5 = I_2.getResources(D()).getString( 1073741831 );
        }
        return caption5;
    }

    protected final String x()
    {
        if( caption6 == null )
        {
            caption6 = I_2.getResources(D()).getString( 1073741832 );
        }
        return caption6;
    }

    protected final String J( int i )
    {
        if( captionArray == null )
        {
            captionArray = I_2.getResources(D()).getStringArray( 1073741849 );
        }
        // An index past the end gives an empty string instead of throwing; a negative index throws
        // ArrayIndexOutOfBoundsException.
        return i < captionArray.length ? captionArray[i] : "";
    }

    protected final String Z( short i )
    {
        if( functionNames == null )
        {
            // All eleven names load together on the first call; the index must lie in 0 to 10, or
            // the array access throws.
            functionNames = new String[11];
            functionNames[0] = I_2.getResources(D()).getString( 1073741850 );
            functionNames[1] = I_2.getResources(D()).getString( 1073741851 );
            functionNames[2] = I_2.getResources(D()).getString( 1073741852 );
            functionNames[3] = I_2.getResources(D()).getString( 1073741853 );
            functionNames[4] = I_2.getResources(D()).getString( 1073741854 );
            functionNames[5] = I_2.getResources(D()).getString( 1073741855 );
            functionNames[6] = I_2.getResources(D()).getString( 1073741856 );
            functionNames[7] = I_2.getResources(D()).getString( 1073741857 );
            functionNames[8] = I_2.getResources(D()).getString( 1073741858 );
            functionNames[9] = I_2.getResources(D()).getString( 1073741859 );
            functionNames[10] = I_2.getResources(D()).getString( 1073741860 );
        }
        return functionNames[i];
    }

    public final String y()
    {
        if( caption7 == null )
        {
            caption7 = I_2.getResources(D()).getString( 1073741885 );
        }
        return caption7;
    }

    /**
     * Returns number of fields without the data field
     */
    public int II()
    {
        // Example: the data field plus three cache fields give 3; with only the data field present
        // the result is 0.
        return fields.getSize() - 1;
    }

    /**
     * Fields are stored in the fields array starting at index 1.
     * This is why the index is incremented
     */
    public final CB S( int col )
    {
        // Example: S(0) reads slot 1, the first cache field.
        return (CB)fields.I( col + 1 );
    }

    public WD getField000( int cacheField )
    {
        // -2 selects the data field, the same marker createFormatRule uses; any other value is
        // treated as a cache field index.
        return cacheField != -2
               ? S( cacheField )
                     : q();
    }

    /**
     * Returns index by name or -1.
     */
    public int Z( CI.R_2 cacheName )
    {
        // Slot indexes drop by one to become field indexes, so a match in slot 3 returns 2. A name
        // that matches the data field in slot 0 also comes out as -1, so only cache fields can be
        // found this way.
        int index = fields.I( cacheName );
        if( index > -1 )
        {
            --index;
        }
        return index;
    }

    /**
     * Returns index by cache field or -1.
     */
    public int findFieldIndex( A_2 cacheField )
    {
        // Same slot-to-field shift as Z(CI.R_2); a match on the data field in slot 0 gives -1.
        int index = fields.find( cacheField );
        if( index > -1 )
        {
            --index;
        }
        return index;
    }

    /**
     * Counts cache fields whose isCalculated() holds; API.getCalculatedFieldCount reports this
     * count.
     */
    private int countCalculatedFields()
    {
        int num = 0;
        int count = II();
        for( int i = 0; i < count; i++ )
        {
            if( S( i ).isCalculated() )
            {
                ++num;
            }
        }
        return num;
    }

    /**
     * ordinal counts only calculated fields: with fields plain, calc, plain, calc, ordinal 1
     * returns the fourth field. An ordinal past the last calculated field gives null.
     */
    private WD findCalculatedField( int ordinal )
    {
        int ordinalRef = 0;
        int count = II();
        for( int i = 0; i < count; i++ )
        {
            CB rowField = S( i );
            if( rowField.isCalculated() )
            {
                if( ordinal == ordinalRef )
                {
                    return rowField;
                }
                ++ordinalRef;
            }
        }
        return null;
    }

    protected void ZI()
    {
        // Sets each cache field's legacy new index to its own position, so the indexes match the
        // slots S reads, then calls the data area's E().
        int count = II();

        while( --count>=0 )
        {
            S( count ).setLegacyNewIndex( count );
        }
        m().E();
    }

    protected boolean CI()
    {
        // True as soon as a placed field has UI() set; with none, the data area's T() decides.
        for( int count = II(); count-- > 0; )
        {
            CB field = S( count );
            if( field.VI() == null || !field.UI() )
            {
                continue;
            }
            return true;
        }
        return dataArea.T();
    }

    public T.DB getFilterControlListener( ComboBoxShape.View view )
    {
        // Looks in the page area first, then rows, then columns; each result is cast to CC, and
        // null comes back when no area knows the view.
        CC list = (CC)l().findComboField( view );
        if( list == null )
        {
            list = (CC)h().findComboField( view );
            if( list == null )
            {
                list = (CC)k().findComboField( view );
            }
        }
        return list;
    }

    public void B( int rows, int columns )
    {
        rowPageCount = rows;
        columnPageCount = columns;
    }

    public int BI()
    {
        return rowPageCount;
    }

    public int DI()
    {
        return columnPageCount;
    }

    protected CI.R_2 FI()
    {
        return errorCaption;
    }

    protected CI.R_2 JI()
    {
        return missingCaption;
    }

    protected CI.R_2 SI()
    {
        return tag;
    }

    protected CI.R_2 AI()
    {
        return pageStyle;
    }

    protected CI.R_2 EI()
    {
        return pivotRangeStyle;
    }

    protected CI.R_2 GI()
    {
        return vacatedStyle;
    }

    protected CI.R_2 HI()
    {
        return defaultCaption;
    }

    protected void Z( String name )
    {
        errorCaption = name != null ? new CI.R_2( name ) : null;
    }

    protected void C( CI.R_2 name )
    {
        errorCaption = name;
    }

    protected void C( String name )
    {
        missingCaption = name != null ? new CI.R_2( name ) : null;
    }

    protected void B( CI.R_2 name )
    {
        // An empty or null name clears the missing caption, while C(String) keeps an empty string
        // as a caption.
        missingCaption = name == null || name.length() == 0 ? null : name;
    }

    protected void D( CI.R_2 name )
    {
        tag = name;
    }

    protected void F( CI.R_2 name )
    {
        pageStyle = name;
    }

    protected void J( CI.R_2 name )
    {
        pivotRangeStyle = name;
    }

    protected void S( CI.R_2 name )
    {
        vacatedStyle = name;
    }

    public KB KI()
    {
        return cellFormatter;
    }

    public int getFormatRulesCount()
    {
        return formatRules.getCount();
    }

    protected void I( CS item )
    {
        // Adds the rule only when formatRules' addIfNotSuperseded accepts it.
        formatRules.addIfNotSuperseded( item );
    }

    public CS getFormatRule( int index )
    {
        return formatRules.getItem( index );
    }

    public void setUsed()
    {
        // Marks the cache, every cache field, the data area and the value format of every format
        // rule as used; the field loop reads II() again on each pass.
        getCache().setUsed();
        for( int i = 0; i < II(); ++i )
        {
            S( i ).markUsed( this );
        }
        m().I( this );

        int formatRulesCount = getFormatRulesCount();
        for( int i = 0; i < formatRulesCount; ++i )
        {
            ((CellFormatData)getFormatRule( i ).getData()).markValueFormatUsed();
        }
    }

    protected CB I( int legacyNewIndex, int caption,
                       CI.R_2 colFieldName )
    {
        // The new field is appended after the existing ones, so its field index is the II() from
        // before the call.
        CB res = new CB( this, getCache()
                                .J( legacyNewIndex ),
                                           caption, colFieldName );
        fields.add( res );
        return res;
    }

    protected CB addRule( BZ cf )
    {
        // Creates a field for cache field cf and appends it; onCacheChanged and makeField call it
        // for a cache field that has no field yet.
        CB res = new CB( this, cf );
        fields.add( res );
        return res;
    }

    protected CB I( BZ cf )
    {
        // Linear search for the field whose engine is cf, compared by identity; null when no field
        // wraps cf.
        for( int i = II(); i-- > 0; )
        {
            CB wd = S( i );
            if( wd.getEngine() == cf )
            {
                return wd;
            }
        }
        return null;
    }

    protected CB B( String fieldName )
    {
        // Reuses tmpName for the lookup; gives null when the name is unknown or names the data
        // field.
        tmpName.init( fieldName );
        int idx = Z( tmpName );
        if( idx == -1 )
        {
            return null;
        }
        return S( idx );
    }

    protected void append( CB oops )
        throws ResourceException
    {
        // Removes the field from the first of the row, column and page areas that holds it; the
        // data area is checked separately, so a field listed there and in another area leaves
        // both.
        if( h().indexOfField( oops ) >= 0 )
        {
            h().removeField( oops, false );
        }
        else if( k().indexOfField( oops ) >= 0 )
        {
            k().removeField( oops, false );
        }
        else if( l().indexOfField( oops ) >= 0 )
        {
            l().removeField( oops, false );
        }
        if( m().indexOfField( oops ) >= 0 )
        {
            m().removeField( oops, false );
        }

        // Fields after it move down one slot in fields, which changes the index S uses for each of
        // them.
        fields.remove( oops );
        oops.setDeleted();
        oops.release();
    }

    protected WD A( CI.R_2 name )
    {
        FC.DataField amb = q();
        // The data field name is matched without regard to case; otherwise a cache field by name
        // through Z, and last a lookup by text inside the data area.
        if( name.equalsIgnoreCase( amb.getName() ) )
        {
            return amb;
        }
        else
        {
            int idx = Z( name );
            if( idx != -1 )
            {
                return S( idx );
            }
            return m().I( name.toString() );
        }
    }

    /**
     * Checks the anchors in the given range; throws if another pivot range
     * overlaps. Returns false if a page anchor of this range lies inside
     * when checking pages.
     */
    private boolean checkAnchorsIn( boolean isResultIgnored,
                                          int row1, int col1,
                                          int row2, int col2 )
        throws RangeException
    {
        // Walks every anchor in the rectangle. Whole-range anchors never conflict; a body or page
        // anchor of another range throws ePivotRangesOverlap; other anchor types go to the base
        // visitor. With isResultIgnored set, a page anchor of this range that lies inside the
        // rectangle makes the result false, which checkPages uses to skip cells this range already
        // owns.
        class AnchorCheckVisitor extends Worksheet.CheckAnchorVisitor
        {
            boolean result = true;

            public boolean getResult()
            {
                return result;
            }

            protected boolean visit( N_2 oops,
                                                N_2.Params info )
                throws RangeException
            {
                N_2.EAnchorType otype = oops.getType();
                if( otype == N_2.ePivotRange )
                {
                    // never interferes
                }
                else if( otype == N_2.ePivotRangeBody )
                {
                    if( ((BodyAnchor)oops).getPivotRange() != XF.this )
                    {
                        throw new JC( JC.ePivotRangesOverlap );
                    }
                }
                else if( otype == N_2.ePivotRangePage )
                {
                    if( ((PivotPageArea.Anchor)oops).getPivotRange() != XF.this )
                    {
                        throw new JC( JC.ePivotRangesOverlap );
                    }
                    if( isResultIgnored && oops.isContainedBy(
                                info.getRow1(), info.getCol1(), info.getRow2(), info.getCol2()))
                    {
                        result = false;
                    }
                }
                else
                {
                    result = super.visit( oops, info );
                }
                return result;
            }
        }
        AnchorCheckVisitor visitor = new AnchorCheckVisitor();
        sheet.checkAnchors( visitor, row1, col1, row2, col2 );
        return visitor.getResult();
    }

    /**
     * Returns true if cells outside the current bounds would be overwritten
     */
    private boolean checkBounds( int row1, int col1,
                             int row2, int col2 )
        throws RangeException
    {
        // Anchor conflicts anywhere in the target throw first. Then only cells outside the old
        // bounds are read: rows below the old bottom across the new width, and, when the old
        // bottom is above row 0, columns right of the old edge down to the smaller bottom.
        // Example: old rows 0-10 cols 0-4, new rows 0-15 cols 0-6 reads rows 11-15 cols 0-6, then
        // rows 0-10 cols 5-6.
        boolean result = false;

        checkAnchorsIn( false, row1, col1, row2, col2 );

        if( row2 > bounds.getRow2() )
        {
            result = checkCells( bounds.getRow2() + 1,
                                  col1, row2, col2 ) || result;
        }
        if( col2 > bounds.getCol2() && bounds.getRow2() > 0 )
        {
            result = checkCells( row1, bounds.getCol2() + 1,
                                  row2 <= bounds.getRow2()
                                  ? row2
                                  : bounds.getRow2(),
                                  col2 ) || result;
        }
        return result;
    }

    /**
     * Returns true if any cell in the range holds a value; throws on
     * array formulas that are only partly inside
     */
    private boolean checkCells( int row1,
                              int col1, int row2, int col2 )
        throws JC
    {
        // Visits the cells the sheet's VI visitor yields in the rectangle; any non-empty cell
        // makes the result true. An array formula whose array reaches outside the rectangle throws
        // ePartialArrayFormula even though this cell lies inside.
        boolean result = false;

        VI visitor = new VI( sheet,
                                                    row1, col1,
                                                    row2, col2 );
        if( visitor.getFirst() )
        {
            do
            {
                DC cell = visitor.m_cell;
                if( !cell.isEmpty() )
                {
                    result = true;
                    if( cell.isFormula()&& cell.isArrayFormula() )
                    {
                        RZ fmla = cell.getFormula();
                        if( fmla.getArrayRow1() < row1
                                || fmla.getArrayRow2() > row2 || fmla.getArrayCol1() < col1
                                || fmla.getArrayCol2() > col2 )
                        {
                            throw new JC( RangeException.ePartialArrayFormula );
                        }
                    }
                }
            }
            while( visitor.getNext() );
        }
        return result;
    }

    /**
     * Checks the cells the page fields would be placed on
     */
    private boolean checkPages( int row1, int col1, int row2,
                                       int col2, int pageCount, int rowPages, int columnPages )
        throws RangeException
    {
        // Places page fields in the grid layout uses above the body: rows from row1-(rowPages+1)
        // to row1-2, each field taking cells c and c+1, three columns per step. Example: row1 5,
        // rowPages 3, columnPages 2, across first: firstRow is 1, and field 3 lands at row 2,
        // column col1+3. Only cells above the old top or right of the old right edge are read.
        boolean result = false;
        if( pageCount > 0 )
        {
            int firstRow = row1 - (rowPages + 1);
            int firstColumn = col1;
            int lastRow = row1 - 2;
            int lastColumn = firstColumn + (columnPages - 1);
            boolean warned = false;
            for( int count = 0; count < pageCount; ++count )
            {
                int r;
                int c;
                if( Q() )
                {
                    r = firstRow + count / columnPages;
                    c = firstColumn + 3 * (count % columnPages);
                }
                else
                {
                    r = firstRow + count % rowPages;
                    c = firstColumn + 3 * (count / rowPages);
                }
                // The first page cell past column 255 asks ePartialArrayFormula() once; false
                // throws eTooManyRowsColumns, true lets the check go on without asking again.
                if( !warned && col1<=255 && c+1 > 255)
                {
                    if( !ePartialArrayFormula() )
                    {
                        throw new JC( JC.eTooManyRowsColumns );
                    }
                    warned = true;
                }
                if( checkAnchorsIn( true, r, c, r, c + 1 )
                        && (r < bounds.getRow1() || c > bounds.getCol2()) )
                {
                    result = checkCells( r, c, r, c + 1 ) || result;
                }
            }
        }
        return result;
    }

    /**
     * Throws if values would be overwritten and the user does not agree
     */
    private void checkOverwrite( int row1, int col1,
                                                int row2, int col2, int pageCount,
                                                int rowPages, int columnPages )
        throws RangeException
    {
        // Both checks run before any decision, so an anchor overlap found by either throws first;
        // if either finds values, eTooManyItems() asks the pivot group's onValueOverwrite, and a
        // false answer aborts with eNotOverwritingValues.
        boolean overwrites = checkBounds( row1, col1, row2, col2 );

        if( !checkPages( row1, col1, row2, col2,
                        pageCount, rowPages, columnPages ) && !overwrites )
        {
            return;
        }
        if( !eTooManyItems() )
        {
            throw new JC( JC.eNotOverwritingValues );
        }
    }

    /**
     * Sizes the range from the field counts, places the page grid above it, clamps it to the
     * sheet, runs the overwrite checks when checks is set, and only then commits bounds, page
     * counts, header and data positions before calling copy. Any throw before the commit leaves
     * the previous layout in place.
     */
    private void layout( boolean checks )
        throws ResourceException
    {
        FC labels = m();
        OJ qs = h(), qw = k();
        PivotPageArea po = l();

        // With row fields the extent is the row area's b(), or 0 when items are hidden and there
        // are no data fields; with no row fields it is one row when any data field exists, else 0.
        // Columns follow the same rule.
        int rowExtent = qs.getFieldCount2() != 0
                        ? (!showItems && labels.O() == 0 ? 0 : qs.b())
                        : (labels.getFieldCount2() <= 0 ? 0 : 1);
        int columnExtent = qw.getFieldCount2() != 0
                           ? (!showItems && labels.O() == 0 ? 0 : qw.b())
                           : (labels.getFieldCount2() <= 0 ? 0 : 1);
        int dataFieldCount = labels.O();
        int rowFieldCount = qs.getFieldCount2();
        int columnFieldCount = qw.getFieldCount2();
        int pageCount = po.getFieldCount2();
        int top = bounds.getRow1();
        int left = bounds.getCol1();
        bounds.getRow2();
        bounds.getCol2();
        int rowPages = rowPageCount;
        int columnPages = columnPageCount;

        // Page grid from the wrap count. Across first with wrap 2 and 5 fields: rowPages (5+1)/2 =
        // 3 and columnPages 2. Down first swaps them: columnPages 3, rowPages 2. Wrap 0, or a
        // count not above the wrap, keeps all fields on one line.
        if( pageCount > 0 )
        {
            int wrap = U();
            if( Q() )
            {
                if( wrap == 0 )
                {
                    rowPages = 1;
                    columnPages = pageCount;
                }
                else if( pageCount > wrap )
                {
                    rowPages = (pageCount + (wrap - 1)) / wrap;
                    columnPages = wrap;
                }
                else
                {
                    rowPages = 1;
                    columnPages = pageCount;
                }
            }
            else if( wrap == 0 )
            {
                columnPages = 1;
                rowPages = pageCount;
            }
            else if( pageCount > wrap )
            {
                columnPages = (pageCount + (wrap - 1)) / wrap;
                rowPages = wrap;
            }
            else
            {
                columnPages = 1;
                rowPages = pageCount;
            }
        }
        // keep room above the table for the page fields
        if( rowPages > 0 && top <= rowPages )
        {
            top = rowPages + 1;
        }

        // The header starts one row below top, or two rows below when there are row fields but no
        // column fields.
        int firstHeaderRow = top + (qs.getFieldCount2() > 0 && qw.getFieldCount2() == 0 ? 2 : 1);
        // Rows for column headers are added only when NI() holds: the column field count, or, with
        // no column fields, one row when there is at most one data field and some row field.
        // Example: top 4, NI() true and two column fields give 7.
        int firstDataRow = top + 1 + (NI()
                                      ? (columnFieldCount <= 0
                                         ? (dataFieldCount <= 1 && rowFieldCount != 0 ? 1 : 0)
                                         : columnFieldCount)
                                      : 0);
        // At least one column is kept for row labels: no row fields give left+1, three row fields
        // give left+3.
        int firstDataColumn = left + (rowFieldCount <= 0 ? 1 : rowFieldCount);
        // An empty layout still reserves space: 12 rows below the first data row with no row or
        // data fields, and 5 more columns with no column or data fields; otherwise each span is
        // its extent minus one.
        int rowSpan = rowFieldCount == 0 && dataFieldCount == 0
                      ? 12
                      : (rowExtent != 0 ? rowExtent - 1 : 0);
        int columnSpan = columnFieldCount == 0 && dataFieldCount == 0
                         ? 5
                         : (columnExtent == 0 && columnFieldCount == 0
                            ? 0
                            : Math.max( columnExtent, columnFieldCount ) - 1);
        int bottom = firstDataRow + rowSpan;
        int right = firstDataColumn + columnSpan;
        // Only a range whose top-left lies within column 255 and row 65535 can be laid out; past
        // that it throws eTooManyRowsColumns. An overflowing bottom-right asks
        // ePartialArrayFormula() and is clamped to those limits when allowed.
        if( left <= 255
                && top <= 65535 )
        {
            if( right > 255 || bottom > 65535 )
            {
                if( !ePartialArrayFormula() )
                {
                    throw new JC( JC.eTooManyRowsColumns );
                }
                if( right > 255 )
                {
                    right = 255;
                }
                if( bottom > 65535 )
                {
                    bottom = 65535;
                }
            }
            if( checks )
            {
                checkOverwrite( top, left, bottom, right,
                                pageCount, rowPages, columnPages );
            }
            // Commit point: nothing above this line changes the range's state.
            bounds.setRow1( top );
            bounds.setCol1( left );
            bounds.setRow2( bottom );
            bounds.setCol2( right );
            rowPageCount = rowPages;
            columnPageCount = columnPages;
            headerRow = firstHeaderRow;
            dataRow = firstDataRow;
            dataColumn = firstDataColumn;
            copy( checks );
            return;
        }
        throw new JC( JC.eTooManyRowsColumns );
    }

    /**
     * Recomputes the selection range and the areas of the pivot range
     */
    public void compare()
    {
        // bodyAnchor is set from the row, column and data selections before the page areas join
        // selectionRange, so the body excludes page fields while the outer anchor covers them.
        // computingSelection keeps Anchor.onMove quiet while this runs.
        computingSelection = true;

        areas.clear();

        selectionRange.copy( h().getSelectionArea() );
        selectionRange.union( selectionRange, k().getSelectionArea() );
        selectionRange.union( selectionRange, m().getSelectionArea() );

        bodyAnchor.init( selectionRange );
        areas.add( selectionRange );

        PivotPageArea po = l();
        int num = po.getFieldCount2();
        if( num > 0 )
        {
            selectionRange.union( selectionRange, po.getSelectionArea() );
            AG c = po.getAreas();

            for( int count = 0; count < num; count++ )
            {
                EK area = c.getArea( count );
                // include the cell holding the page item
                tmpRange.set(
                                area.getRow1(),
                                area.getCol1(),
                                area.getRow2(),
                                area.getCol2() + 1 );
                areas.add( tmpRange );
            }
        }

        // Only the selection and the outer anchor are clamped here; bodyAnchor was initialised
        // before this clamp.
        if( selectionRange.getCol2() > 255 )
        {
            selectionRange.setCol2( 255 );
        }
        if( selectionRange.getRow2() > 65535 )
        {
            selectionRange.setRow2( 65535 );
        }

        anchor.init( selectionRange );
        computingSelection = false;
    }

    /**
     * Clears the cells covered by the pivot range
     */
    private void clearOldRange()
    {
        // clearing stops both anchors from dying with the cleared cells and lets
        // Anchor.checkPartialChange accept the change; it is reset on both the normal and the
        // exception path.
        clearing = true;
        try
        {
            h().W();
            k().W();
            l().clearCells();
            // Cells are cleared only when dataRow and dataColumn are above 0, which holds after
            // any layout, since layout sets both to at least 1.
            if( s()>0 && a()>0 )
            {
                getSheet().clearRange( anchor.getRow1(),
                                  anchor.getCol1(),
                                  anchor.getRow2(),
                                  anchor.getCol2(),
                                  (short)7 );
            }
        }
        catch( ResourceException xlh )
        {
            clearing = false;
        }
        clearing = false;
    }

    /**
     * Resets the page selection, lets each area recompute through its I(), then recomputes
     * selection and anchors in compare() before clearing, because the clear uses the anchor
     * corners that compare() sets. Page anchors are added back and the row and column areas finish
     * with U().
     */
    protected void copy( boolean checkAnchors )
        throws ResourceException
    {
        l().resetSelection();
        h().I();
        k().I();
        m().I();
        compare();

        if(checkAnchors)
        {
            clearOldRange();
        }

        l().addAnchors();
        h().U();
        k().U();
    }

    /**
     * Returns true if the record passes the filters of all fields in an area
     */
    protected boolean I( CacheRecord rec )
    {
        // A record passes when, for every placed cache field, its value maps to an existing item
        // whose B() is false and which the field's area enables for it; the first failure ends the
        // loop. With no placed fields every record passes.
        boolean result = true;
        for( int count = II(); --count >= 0; )
        {
            CB wd = S( count );
            if( wd.VI() == null )
            {
                continue;
            }

            CB oops = wd;
            CD subtotalitem = oops.E( ((WZ)rec.getObject(
                                            oops.getEngine().getLegacyNewIndex() )).getLegacyNewIndex() );
            result = subtotalitem != null
                     && !subtotalitem.B()
                     && oops.VI().isEnabledFor( oops, subtotalitem );
            if( !result )
            {
                break;
            }
        }
        return result;
    }

    protected void I( GK have )
    {
        // Writes null text with the formatter's format to each cell of the rectangle, row by row.
        Worksheet wb = getSheet();

        for( int active = have.getRow2(), row = have.getRow1(); row
                <= active; ++row )
        {
            for( int active2 = have.getCol2(), col = have.getCol1(); col
                    <= active2; ++col )
            {
                wb.setTextAndFormat( row, col, null,
                                cellFormatter.I( row, col ), false );
            }
        }
    }

    /**
     * KI().I(z()) runs before and KI().I() after the row, column, page and data updates and the
     * sheet invalidation.
     */
    private void refreshCells()
    {
        KI().I( z() );

        h().R();
        k().R();
        l().updateCellText();
        m().R();

        getSheet().invalidateAll( false, true );

        KI().I();
    }

    /**
     * A null list does nothing. For each rule, ruleRange is cleared and reseeded with the sheet,
     * rule.collect gathers the cells the rule hits, and the rule's CellFormatData applies itself
     * to them; rules run in list order, so later ones write last.
     */
    private void applyFormatRules( RuleList ft )
        throws ResourceException
    {
        if( ft == null )
        {
            return;
        }
        Worksheet sheet = getSheet();
        HS rule = new HS();
        int count = ft.getCount();
        for( int i = 0; i < count; ++i )
        {
            CS fr = ft.getItem( i );
            ruleRange.clear();
            ruleRange.add( sheet);
            rule.reset();
            rule.collect( fr, ruleRange );
            ((CellFormatData)fr.getData()).applyAreas( ruleRange );
        }
    }

    /**
     * Order: the base layout's rules, then the column layout's, then the row layout's; rebuild
     * applies the user rules after all of these.
     */
    private void applyAutoFormatRules()
        throws ResourceException
    {
        applyFormatRules( autoFormatInfo.getLayout().getRules() );
        applyFormatRules( autoFormatInfo.createColumnLayout().getRules() );
        applyFormatRules( autoFormatInfo.createRowLayout().getRules() );
    }

    private void applyUserFormatRules()
        throws ResourceException
    {
        applyFormatRules( formatRules );
    }

    /**
     * Rebuilds the whole pivot range from the cache
     */
    private void rebuild()
        throws ResourceException
    {
        // Full rebuild from the cache; it stops quietly when the cache's B() is false. Steps:
        // reset dirty format rules, clear tooManyItems, clear the old cells, reset the areas, feed
        // each passing record into every row and column key pair, then lay out with checks, write
        // cells, apply auto and user format rules, and report errors and the change to the pivot
        // group.
        B();
        V( false );

        UZ pc = getCache();
        OJ qs = h(), qw = k();
        PivotPageArea po = l();
        FC labels = m();

        int dataFieldCount = labels.O();
        int recordCount = pc.M();

        if( !pc.B() )
        {
            return;
        }

        clearOldRange();
        pc.Y();
        qs.X();
        qw.X();
        po.resetFields();
        labels.P();

        // Keys are built only when items are shown or at least one data field exists.
        if( P() || m().O() > 0 )
        {
            qs.Y();
            qw.Y();

            CacheRecord R = new CacheRecord();
            int c = pc.N();
            // One slot per cache field, each filled at that field's legacy new index.
            R.setSize( II(), true );

            // For record it, each cache field's value goes into its slot; a record that passes the
            // filters is added for every row key and column key pair, so 2 row keys and 3 column
            // keys give 6 calls of labels.I for that record.
            for( int it = 0; it < recordCount; ++it )
            {
                for( int i = c; --i >= 0; )
                {
                    BZ ncf = pc.J( i );
                    WZ qyr = ncf.S( it );
                    R.setObject( ncf.getLegacyNewIndex(), qyr );
                }
                if( I( R ) )
                {
                    SD.Array keyRows = qs.I( R ) ? qs.I( R, dataFieldCount, true ) : null;
                    SD.Array keyColumns = qw.I( R ) ? qw.I( R, dataFieldCount, true ) : null;
                    if( keyRows != null && keyColumns != null )
                    {
                        int columnCount = keyColumns.getSize();
                        for( int i = keyRows.getSize(); --i >= 0; )
                        {
                            SD keyRow = keyRows.I( i );
                            for( int count = columnCount; --count >= 0; )
                            {
                                labels.I( keyRow, keyColumns.I( count ), it );
                            }
                        }
                    }
                }
            }

            qs.j();
            qw.j();
            qs.i();
            qw.i();
            qs.C( true );
            qw.C( true );
            U( false );

            // Runs only when the cache's P(), the count API.getFormulaCount returns, is above
            // zero.
            if( pc.P() > 0 )
            {
                qs.I( true );
                qw.I( true );
                qs.i();
                qw.i();
                labels.Z( (OJ)null );
                qs.d();
                qw.d();
            }

            int rowKeyCount = qs.c();
            int columnKeyCount = qw.c();
            // Runs only with data fields, a positive cache Q() (the count listFormulas walks for
            // calculated fields) and at least one row or column field.
            if( labels.O() > 0 && pc.Q() > 0 )
            {
                for( int i = 0; i < rowKeyCount; i++ )
                {
                    SD keyRow = qs.D( i );
                    if( keyRow.W() )
                    {
                        for( int j = 0; j < columnKeyCount; j++ )
                        {
                            SD keyColumn = qw.D( j );
                            if( keyColumn.W() && qs.C( keyRow ) && qw.C( keyColumn )
                                    && (qs.getFieldCount2() > 0 || qw.getFieldCount2() > 0) )
                            {
                                labels.Z( keyRow, keyColumn );
                            }
                        }
                    }
                }
            }
            for( int i = 0; i < rowKeyCount; i++ )
            {
                SD keyRow = qs.D( i );
                if( keyRow.W() )
                {
                    for( int j = 0; j < columnKeyCount; j++ )
                    {
                        SD keyColumn = qw.D( j );
                        if( keyColumn.W() )
                        {
                            labels.I( keyRow, keyColumn );
                        }
                    }
                }
            }
            qs.Z( false );
            qw.Z( false );
            if( labels.W() )
            {
                int rows = qs.c();
                int columns = qw.c();
                for( int i = 0; i < rows; i++ )
                {
                    for( int j = 0; j < columns; j++ )
                    {
                        labels.J( i, j );
                    }
                }
            }
        }

        int delta = qs.b();
        int alpha = qw.b();

        // Row or column extents of 65535 or more are refused before any layout or cell write.
        if( delta < 65535 && alpha < 65535 )
        {
            layout( true );
            refreshCells();
            applyAutoFormatRules();
            applyUserFormatRules();
            qs.Z( true );
            qw.Z( true );
            pc.Y();
            ZI();
            book.modified( true );
            if( add() )
            {
                equalsIgnoreCase();
            }
            if( IEEEremainder() )
            {
                eTooManyRowsColumns();
            }
            find();
            return;
        }
        throw new JC( JC.eTooManyRowsColumns );
    }

    protected void LI()
        throws ResourceException
    {
        // API.refresh wraps this cache call in an undo action.
        getCache().i();
    }

    public boolean D( int row, int column )
    {
        // The row, column and data areas answer through their I(row, column); the page area
        // answers through containsCell.
        return rowArea.I( row, column ) || columnArea.I( row, column )
                || pageArea.containsCell( row, column ) || dataArea.I( row, column );
    }

    /**
     * Puts the items of the given key into the record
     */
    private void addKeyFilter( PivotFieldContainer area, SD keys,
                                              CacheRecord rec )
    {
        // When keys.E() holds, walks the area's fields in order and stores the key's item value
        // for each source field, stopping after the first item not showing detail, so fields after
        // it stay unfiltered. Otherwise, unless keys.L() holds, the first keys.Q() fields are
        // stored. A field that is not a source field is skipped but still uses up its key
        // position.
        if( keys.E() )
        {
            for( int count = 0, dbCl = area.getFieldCount2(); count < dbCl; ++count )
            {
                WD ncf = area.getField2( count );
                if( !isSourceField( ncf ) )
                {
                    continue;
                }
                int index = findFieldIndex( ncf );
                CD filter = (CD)keys.J( count );
                rec.setObject( index, filter.S() );
                if( !filter.isShowingDetail() )
                {
                    return;
                }
            }
            return;
        }
        if( !keys.L() )
        {
            for( int count = 0, dbCl = keys.Q(); count < dbCl; count++ )
            {
                WD ncf = area.getField2( count );
                if( !isSourceField( ncf ) )
                {
                    continue;
                }
                rec.setObject( findFieldIndex( ncf ),
                        ((CD)keys.J( count )).S() );
            }
        }
    }

    /**
     * Each page field that has a current item filters on it; a field with none adds no filter.
     */
    private void addPageFilter( CacheRecord rec )
    {
        for( int count = 0, dbCl = pageArea.getFieldCount2(); count < dbCl; ++count )
        {
            CB ncf = (CB)pageArea.getField2( count );
            CD filter = ncf.resolveCurrentItem();
            if( filter == null )
            {
                continue;
            }
            rec.setObject( findFieldIndex( ncf ), filter.S() );
        }
    }

    /**
     * Inserts a new sheet listing the source records behind the given cell
     */
    protected Worksheet F( int row, int col )
        throws ResourceException
    {
        // Lists, on a new sheet, the cache records behind one body cell. A record must match each
        // value fixed by the row key, column key and page items, and otherwise must pass each
        // placed field's findItem(...).I() test; calculated fields are not tested. Matching rows
        // are then sorted below the header row.
        UZ pc = getCache();

        int rowIndex = rowArea.J( row, col );
        int columnIndex = columnArea.J( row, col );

        SD keyRow = rowArea.D( rowIndex );
        SD keyColumn = columnArea.D( columnIndex );

        int fieldCount = pc.O();
        CacheRecord filterq = new CacheRecord();
        CacheRecord filter = new CacheRecord();
        // Both records are sized to the cache field count; filterq holds the wanted values and
        // filter the current record's.
        filterq.setSize( fieldCount, true );
        filter.setSize( fieldCount, true );

        addKeyFilter( rowArea, keyRow, filterq );
        addKeyFilter( columnArea, keyColumn, filterq );
        addPageFilter( filterq );

        app.core.LockableGroup group = D();

        int sheetIndex = sheet.getSheetNumber();
        // insertSheets at this sheet's index places the new sheet there, and getSheet with the
        // same index fetches it.
        book.insertSheets( sheetIndex, 1 );
        Worksheet sh = (Worksheet)book.getSheet( sheetIndex );

        int destRow = 0;
        for( int x = 0; x < fieldCount; x++ )
        {
            sh.setText( destRow, x, pc.J( x ).getName().toString() );
        }
        ++destRow;

        int recordCount = pc.M();
        for( int r = 0; r < recordCount; r++ )
        {
            boolean pass = true;

            for( int x = 0; x < fieldCount; x++ )
            {
                CB field = S( x );
                if( field.VI() != null && !field.isCalculatedField() )
                {
                    WZ qy = pc.J( x ).S( r );
                    filter.setObject( x, qy );
                    WZ qr = filterq.I( x );
                    if( qr != null )
                    {
                        // Values are compared by reference, not with equals.
                        pass = qr == filter.I( x );
                        if( !pass )
                        {
                            break;
                        }
                    }
                    else
                    {
                        pass = !field.findItem( qy ).I();
                        if( !pass )
                        {
                            break;
                        }
                    }
                }
            }
            if( pass )
            {
                for( int x = 0; x < fieldCount; x++ )
                {
                    // Output uses the cache field's F(r) while the test above used S(r); date
                    // values get a date format through setDateValue, everything else is written as
                    // text from getValueAsCharBuffer.
                    WZ qy = pc.J( x ).F( r );
                    if( qy instanceof DateTimeValue )
                    {
                        setDateValue( destRow, x, qy.asDouble(), sh );
                    }
                    else
                    {
                        sh.setEntry( destRow, x,
                                     qy.getValueAsCharBuffer( group ).toString() );
                    }
                }
                ++destRow;
            }
        }

        // sort by the row fields, then the column fields
        int rowFieldCount = rowArea.getFieldCount2();
        int columnFieldCount = columnArea.getFieldCount2();
        int[] sortKeys = new int[rowFieldCount + columnFieldCount];

        int keyCount = 0;
        // Keys come from the last row field back to the first, then the last column field back to
        // the first, each as its field index plus one; fields that are not source fields are left
        // out and the array is trimmed to the keys found.
        for( int j = rowFieldCount; j-- > 0; )
        {
            WD wf = rowArea.getField2( j );
            if( isSourceField( wf ) )
            {
                sortKeys[keyCount++] = findFieldIndex( wf ) + 1;
            }
        }
        for( int j = columnFieldCount; j-- > 0; )
        {
            WD wf = columnArea.getField2( j );
            if( isSourceField( wf ) )
            {
                sortKeys[keyCount++] = findFieldIndex( wf ) + 1;
            }
        }

        int lastKey = keyCount - 1;
        if( keyCount != sortKeys.length )
        {
            int[] tmpi = new int[keyCount];
            System.arraycopy( sortKeys, 0, tmpi, 0, keyCount );
            sortKeys = tmpi;
        }
        // Sorts rows 1 to destRow-1 over columns 0 to fieldCount-1, so the header row stays in
        // place.
        sh.sort( 1, 0, destRow - 1, fieldCount - 1, true, sortKeys );
        return sh;
    }

    /**
     * Only plain fields count: Z(), isCalculated() and isSummary() must all be false, and then the
     * engine's T() decides.
     */
    private boolean isSourceField( WD snail )
    {
        if( !snail.Z() && !snail.isCalculated() && !snail.isSummary() )
        {
            return ((CB)snail).getEngine().T();
        }
        return false;
    }

    /**
     * The data item is found by m().I(wf), then by m().Z(wf). Each ops[i] must name a cache field
     * and vals[i] must resolve to one of its items through applyValueType; any miss returns the
     * shared errorValue. Only the first eqs entries of ops and vals are read.
     */
    public AS findBodyEntry( int eqs, CI.R_2 wf,
                                  CI.R_2[] ops, AS[] vals )
    {
        if( tmpFields == null )
        {
            tmpFields = new WD.Array();
        }
        if( tmpItems == null )
        {
            tmpItems = new CD.Array();
        }

        tmpFields.clearContents();
        tmpItems.clearContents();

        int idx = m().I( wf );
        if( idx == -1 )
        {
            idx = m().Z( wf );
            if( idx < 0 )
            {
                return errorValue;
            }
        }

        YS bigpage = m().B( idx );
        for( int opi = 0; opi < eqs; opi++ )
        {
            int fieldpos = Z( ops[opi] );
            if( fieldpos == -1 )
            {
                return errorValue;
            }
            CB cf = S( fieldpos );
            tmpFields.add( cf );
            int status = cf.applyValueType( vals[opi] );
            if( status == -1 )
            {
                return errorValue;
            }
            tmpItems.add( cf.getItemAt( status ) );
        }
        return findBodyEntry( bigpage, tmpFields, tmpItems );
    }

    /**
     * Without a data item there must be exactly one data field, which is then used. Each given
     * field must sit in the page, row or column area; a field in the data area or in none fails
     * the lookup, as do page items that checkItems rejects.
     */
    public AS findBodyEntry( YS boxSelect,
                                      WD.Array fields, CD.Array keys )
    {
        PivotPageArea po = l();
        OJ qs = h(), qw = k();

        if( boxSelect == null )
        {
            FC labels = m();
            if( labels.O() != 1 )
            {
                return errorValue;
            }
            boxSelect = labels.B( 0 );
        }

        for( int i = 0; i < fields.getSize(); ++i )
        {
            PivotFieldContainer qi = fields.I( i ).VI();
            if( qi != po && qi != qs && qi != qw )
            {
                return errorValue;
            }
        }

        if( !po.checkItems( fields, keys) )
        {
            return errorValue;
        }

        // Each axis turns the data item and the field and item pairs into a key index, -1 when no
        // key matches; the value is the cell at dataRow + rowIndex, dataColumn + colIndex.
        // Example: dataRow 6, dataColumn 2 and indexes 1 and 3 read cell (7, 5).
        int rowIndex = qs.I( boxSelect, fields, keys );
        int colIndex = qw.I( boxSelect, fields, keys );

        if( rowIndex > -1
                && colIndex > -1 )
        {
            AS cell = sheet.getCell( dataRow + rowIndex, dataColumn + colIndex );
            if( cell == null )
            {
                cell = emptyValue;
            }
            return cell;
        }
        return errorValue;
    }

    /**
     * Searches by reference with a name source set to no numeric, match all, no empty on match and
     * strip quotes. A hit writes into ctx: error code 4 for a missing value, 0.0 for an empty one,
     * else a copy. A miss returns the shared errorValue, not ctx. The name source goes back to the
     * pool on both paths.
     */
    public AS findBodyEntry( CI.R_2 ref,
                                        AS ctx )
    {
        PivotFieldFilter loc = getPTNameSource( false,
                                                            true,
                                                            false, true );
        if( loc.beginSearch( ref ) )
        {
            AS value = loc.getSearchValue();
            if( value == null )
            {
                ctx.setError( (short)4 );
            }
            else if( value.isEmpty() )
            {
                ctx.setValue( 0.0 );
            }
            else
            {
                ctx.copy( value );
            }
            releaseNameSource( loc );
            return ctx;
        }
        AS pat = errorValue;
        releaseNameSource( loc );
        return pat;
    }

    /**
     * Takes a name source from the pool and sets it up
     */
    public PivotFieldFilter getPTNameSource( boolean possible,
                                              boolean ignoreH,
                                              boolean ignoreW, boolean loc )
    {
        // Pops from the pool and clears it before setting the four options, so nothing from its
        // last use remains; the caller must hand it back through releaseNameSource.
        PivotFieldFilter c = I( (PivotFieldFilter)null );
        c.clear();

        c.setAllowNumeric( possible );
        c.setMatchAll( ignoreH );
        c.setEmptyOnMatch( ignoreW );
        c.setStripQuotes( loc );

        return c;
    }

    /**
     * Returns a name source to the pool
     */
    public void releaseNameSource( PivotFieldFilter dont )
    {
        // Pushed back onto the pool first, then cleared.
        I( dont );
        dont.clear();
    }

    public PivotDataSource getBuilderNameSource()
    {
        // A fresh view on each call; it is not pooled.
        return new PivotFieldView( this );
    }

    /**
     * With null takes a name source from the pool, otherwise puts the given one back
     */
    protected synchronized PivotFieldFilter I( PivotFieldFilter c )
    {
        // The pool is a stack: null pops the head and follows getParentFilter to the next free
        // one, or makes a new filter when the pool is empty; a non-null argument is pushed by
        // linking it to the old head, and null is returned. Synchronized so concurrent take and
        // release keep the chain intact.
        if( c == null )
        {
            PivotFieldFilter result = freeNameSources;
            if( freeNameSources == null )
            {
                result = new PivotFieldFilter( this );
            }
            else
            {
                freeNameSources = freeNameSources.getParentFilter();
            }
            return result;
        }
        c.setParentFilter( freeNameSources );
        freeNameSources = c;
        return null;
    }

    protected CI.R_2 A( int legacyIndex )
    {
        // Name of calculated item legacyIndex as the cache's D(...).I(this) produces it;
        // listFormulas and API.getFormulaName use it.
        return getCache().D( legacyIndex ).I( this );
    }

    protected CI.R_2 I( int i, CI.E_2 ctx )
    {
        // Unparses the calculated item's formula with a pooled name source and the given locale
        // context; API.getFormula passes getBasicLocaleInfo with an argument, getFormulaLocal the
        // group's default one.
        PivotFieldFilter loc = I( (PivotFieldFilter)null );
        CI.R_2 result = ((OB.Item)getCache().D( i ).getData()).unparse( loc, ctx );
        releaseNameSource( loc );
        return result;
    }

    /**
     * Inserts a new sheet listing the calculated fields and items
     */
    public DH listFormulas()
        throws ResourceException
    {
        // Sheet layout: title in row 0, headers in row 1, calculated fields from row 2, one blank
        // row, the items title at itemsRow, its header, the items, then notes two rows below.
        // Example: with 2 calculated fields they fill rows 2 and 3, itemsRow is 5, the item header
        // row 6 and items start at 7.
        PivotFieldFilter loc = I( (PivotFieldFilter)null );
        int sheetNumber = sheet.getSheetNumber();
        book.insertSheets( sheetNumber, 1 );
        DH list = book.getSheet( sheetNumber );
        list.setText( 0, 0, I_2.getResources(D()).getString( 1073741833 ) );
        list.setText( 1, 0, I_2.getResources(D()).getString( 1073741835 ) );
        list.setText( 1, 1, I_2.getResources(D()).getString( 1073741836 ) );
        list.setText( 1, 2, I_2.getResources(D()).getString( 1073741838 ) );
        int row = 2;
        UZ cache = getCache();
        for( int i = 0; i < cache.Q(); i++ )
        {
            list.setText( row, 0, Integer.toString( i + 1 ) );
            list.setText( row, 1, cache.F( i ).getDisplayName( loc ).toString() );
            list.setText( row++, 2, cache.F( i ).unparse( loc ).toString() );
        }
        row++;
        int itemsRow = row;
        list.setText( row, 0, I_2.getResources(D()).getString( 1073741834 ) );
        row++;
        list.setText( row, 0, I_2.getResources(D()).getString( 1073741835 ) );
        list.setText( row, 1, I_2.getResources(D()).getString( 1073741837 ) );
        list.setText( row++, 2, I_2.getResources(D()).getString( 1073741838 ) );
        for( int i = 0; i < cache.P(); i++ )
        {
            list.setText( row, 0, Integer.toString( i + 1 ) );
            list.setText( row, 1, A( i ).toString() );
            list.setText( row++, 2, I( i, D().getBasicLocaleInfo() ).toString() );
        }
        // Notes start two rows after the last item; rows notesRow+1, +3 and +4 hold further lines,
        // leaving notesRow+2 empty.
        int notesRow = row + 2;
        list.setText( notesRow, 0, I_2.getResources(D()).getString( 1073741839 ) );
        list.setText( notesRow, 1, I_2.getResources(D()).getString( 1073741840 ) );
        list.setText( notesRow + 1, 1, I_2.getResources(D()).getString( 1073741841 ) );
        list.setText( notesRow + 3, 1, I_2.getResources(D()).getString( 1073741842 ) );
        list.setText( notesRow + 4, 1, I_2.getResources(D()).getString( 1073741843 ) );
        // Title cells get bold italic; the two header rows keep bold, drop italic and get a medium
        // bottom border, and auto width is set last.
        T.KC formats = new T.KC( book );
        formats.setFontBold( true );
        formats.setFontItalic( true );
        formats.setCellFormats( list, 0, 0, 0, 0 );
        formats.setCellFormats( list, itemsRow, 0, itemsRow, 0 );
        formats.setCellFormats( list, notesRow, 0, notesRow, 0 );
        formats.setFontItalic( false );
        formats.border().setStyleAndColor( HZ.eBorderBottom, HZ.eBorderMedium, 0 );
        formats.setCellFormats( list, itemsRow + 1, 0, itemsRow + 1, 2 );
        formats.setCellFormats( list, 1, 0, 1, 2 );
        list.setColWidthAuto( 0, 0, 1, 0, false );
        releaseNameSource( loc );
        return list;
    }

    /**
     * Looks the name up by raw slot index, so it must name a cache field whose engine is a ZC, as
     * deleteCalculatedField checks first; the cache then removes that calculated field.
     */
    protected void E( CI.R_2 name )
        throws ResourceException
    {
        int index = fields.I( name );
        getCache().I( (ZC)((CB)fields.I( index )).getEngine() );
    }

    /**
     * A null or empty name becomes the first free generated name. After the cache adds the field
     * it is found again by name; a field whose UI() is false moves into the data area and a full
     * rebuild is scheduled.
     */
    protected CB I( CI.R_2 name, CI.R_2 formula, CI.E_2 ctx )
        throws ResourceException
    {
        PivotFieldFilter loc = I( (PivotFieldFilter)null );
        if( name == null || name.m_nLength == 0 )
        {
            name = eNotOverwritingValues( I_2.getResources( getBook().getGroup() ).getString( 1073741824 ) );
        }
        getCache().I( name, formula, loc, ctx );
        CB field = S( Z( name ) );
        if( !field.UI() )
        {
            m().moveField( null, field, -1, true );
            Z();
        }
        releaseNameSource( loc );
        return field;
    }

    /**
     * Returns the first name from the pattern that no field uses yet
     */
    protected CI.R_2 eNotOverwritingValues( String pattern )
    {
        // Tries suffix 1, 2, 3 and so on in the resource pattern until no field, the data field
        // included, has that name by the cache's compare. Example: if the names made with 1 and 2
        // exist, the one made with 3 is returned. The loop ends only when a free name is found.
        CI.R_2 result = new CI.R_2();
        for( int suffix = 1; ; ++suffix )
        {
            result.init( I_2.formatString( pattern, Integer.toString( suffix ) ) );
            boolean taken = false;
            for( int i = 0; i < fields.getSize(); i++ )
            {
                CI.R_2 other = fields.I( i ).getName();
                if( e().compare( result.m_chars, result.m_nLength,
                                 other.m_chars, other.m_nLength, true ) == 0 )
                {
                    taken = true;
                    break;
                }
            }
            if( !taken )
            {
                return result;
            }
        }
    }

    /**
     * Computes one total per item of field into results, which must hold at least the engine's b()
     * entries. It refreshes legacy indexes, feeds each record passing the filters to M_2 under its
     * item index, evaluates calculated items one at a time through a data-items rule, runs a ZC
     * formula over each item, and reads each item's total for the auto-sort source's sum field and
     * subtotal code.
     */
    void I( CB field, BZ cacheField, int index, double[] results )
        throws JC
    {
        M_2 totals = new M_2( this );
        totals.I( cacheField, index );
        ZI();
        CacheRecord record = new CacheRecord();
        record.setSize( II(), true );
        UZ cache = getCache();
        for( int row = 0; row < cache.M(); row++ )
        {
            for( int i = cache.N(); --i >= 0; )
            {
                BZ source = getCache().J( i );
                WZ value = source.S( row );
                record.setObject( source.getLegacyNewIndex(), value );
            }
            if( I( record ) )
            {
                totals.I( field.getEngine().S( row ).getLegacyNewIndex(), 0, row );
            }
        }
        if( cache.P() > 0 && !(field.getAutoSortSource().getSum().getEngine() instanceof ZC) )
        {
            BZ source = field.getEngine();
            CS rule = CS.createDataItemsRule( cache, false, true );
            YB filter = new YB( rule, cacheField, true );
            filter.setHitMask( 1 );
            rule.addFilter( filter );
            RuleList.LastRelevantEvaluator evaluator = cache.I( this );
            // Each calculated item is added alone to the filter, evaluated and removed again, so
            // the filter holds one item per evaluation.
            for( int i = 0; i < source.b(); i++ )
            {
                WZ item = source.J( i );
                if( item.isCalculated() )
                {
                    filter.addItem( (IC)item );
                    CS evaluated = evaluator.findPrevious( rule );
                    m().I( false );
                    totals.I( i, 0, evaluated, -1, field, 3 );
                    filter.removeItem( 0 );
                }
            }
            U( false );
        }
        int itemCount = field.getEngine().b();
        BZ base = field.getAutoSortSource() != null ? field.getAutoSortSource().getSum().getEngine() : field.getEngine();
        if( base instanceof ZC )
        {
            OB.Field formula = ((ZC)base).getField();
            for( int i = 0; i < itemCount; i++ )
            {
                totals.I( i, 0, formula, null, 3 );
            }
        }
        for( int i = 0; i < itemCount; i++ )
        {
            results[i] = totals.I( i, 0, field.getAutoSortSource().getSum().getEngine().getLegacyNewIndex(), index, field.getAutoSortSource().getSubtotalCode() );
        }
    }

    /**
     * Nothing is added while the page area has no layout info at index 0. A range covering the
     * whole selection gets one pivot-range rule; a partial overlap with the body or page
     * rectangles gets per-area rules instead.
     */
    public void getRules( WJ rules, GK range )
    {
        if( l().getLayoutInfo( 0 ) == null )
        {
            return;
        }
        AG selection = f();
        if( range.contains( getSelectionRange() ) )
        {
            rules.addRule( CS.createPivotRangeRule( this ) );
        }
        else if( selection.intersects( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() ) )
        {
            rowArea.I( rules, range );
            columnArea.I( rules, range );
            dataArea.I( rules, range );
            pageArea.layoutFields( rules, new EK( range ) );
        }
    }

    /**
     * Throws eInvalidPivotRange when OI() reports the cache invalid; the API's changing methods
     * call this first.
     */
    protected void MI()
        throws PivotRangeException
    {
        if( OI() )
        {
            throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );
        }
    }

    /**
     * Layout adds column header rows before the data only when this is true. It is true with a
     * classic style or more than one column field. Otherwise, with data on columns, only for one
     * column field and at most one data field; with data on rows, for several data fields or any
     * column field. Example: non-classic, data on rows, two data fields, no column fields gives
     * true.
     */
    protected boolean NI()
    {
        int dataFieldCount = m().O();
        int columnFieldCount = k().getFieldCount2();
        boolean result = autoFormatInfo.isClassic() || columnFieldCount > 1;
        if( !result )
        {
            if( n() == k() )
            {
                result = dataFieldCount <= 1 && columnFieldCount == 1;
            }
            else
            {
                result = dataFieldCount > 1 || columnFieldCount > 0;
            }
        }
        return result;
    }

    public boolean I( String oldName, String newName )
    {
        // Passes the rename to the pivot group and returns its answer.
        return getBook().getPivotGroupImpl().onPageItemRename( oldName, newName );
    }

    protected boolean ePartialArrayFormula()
    {
        // Asks the pivot group whether an oversized range may go on clipped; layout and checkPages
        // throw eTooManyRowsColumns on false.
        return getBook().getPivotGroupImpl().onPivotRangeTooLarge();
    }

    protected boolean eTooManyItems()
    {
        // Asks whether existing values may be overwritten; checkOverwrite throws
        // eNotOverwritingValues on false.
        return getBook().getPivotGroupImpl().onValueOverwrite();
    }

    protected void eTooManyRowsColumns()
        throws ResourceException
    {
        // Reports eCircularReference to the pivot group; rebuild calls it when circularReference
        // is set.
        getBook().getPivotGroupImpl().onError( PivotErrorListener.EType.eCircularReference );
    }

    protected void equalsIgnoreCase()
        throws ResourceException
    {
        // Reports eTooManyItems to the pivot group; rebuild calls it when tooManyItems is set.
        getBook().getPivotGroupImpl().onError( PivotErrorListener.EType.eTooManyItems );
    }

    protected void find()
        throws ResourceException
    {
        // Tells the pivot group this range changed; the last step of a rebuild that succeeds.
        getBook().getPivotGroupImpl().onChanged( this );
    }

    /**
     * Flags all fields unused, then for each cache field reuses its field and refreshes its items,
     * or adds a new field, and marks it used; reorderFields then removes the fields still flagged
     * and sorts the rest to their cache positions. Names are made unique and a full rebuild is
     * scheduled. A ResourceException is swallowed and skips the remaining steps.
     */
    public void onCacheChanged( UZ cache )
    {
        try
        {
            fields.setNewIndexToUnused();
            I( cache );
            int count = getCache().N();
            for( int i = 0; i < count; i++ )
            {
                BZ cacheField = getCache().J( i );
                CB field = I( cacheField );
                if( field == null )
                {
                    field = addRule( cacheField );
                }
                else
                {
                    field.refreshItems( false, true );
                }
                field.setUsed();
            }
            reorderFields();
            makeFieldNamesUnique();
            m().U();
            Z();
        }
        catch( ResourceException e )
        {}
    }

    /**
     * For each cache field whose N() is false and that has a field: placement outside the data
     * area sets the cache field's M() from the engine's B(), and displayed items set N(true) when
     * O() is false. A JC thrown while counting items is ignored for that field.
     */
    public void onFindUsedFields( UZ cache )
    {
        I( cache );
        int count = getCache().N();
        for( int i = 0; i < count; i++ )
        {
            BZ cacheField = getCache().J( i );
            if( !cacheField.N() )
            {
                CB field = I( cacheField );
                if( field != null )
                {
                    PivotFieldContainer area = field.VI();
                    if( area != null && area != m() )
                    {
                        cacheField.M( !field.getEngine().B() );
                    }
                    try
                    {
                        if( !cacheField.O() && field.getDisplayedItemCount() > 0 )
                        {
                            cacheField.N( true );
                        }
                    }
                    catch( JC e )
                    {}
                }
            }
        }
    }

    /**
     * Moves the fields to the positions of their cache fields and removes unused ones
     */
    private void reorderFields()
        throws ResourceException
    {
        // Cycle sort: a field away from its cache index trades places with the field at that index
        // until the cycle closes, then the scan restarts from the end; unused fields are removed
        // as they are met. Example with engines 2, 0, 1 in slots 0 to 2: the engine-1 field moves
        // to slot 1 and the engine-0 field to slot 2, then that one moves to slot 0 and the
        // engine-2 field to slot 2.
        restart:
        while( true )
        {
            int i = II();
            while( --i >= 0 )
            {
                CB field = S( i );
                if( field.isUnusedIndexFlag() )
                {
                    append( field );
                    continue;
                }
                if( field.getEngine().getLegacyNewIndex() != i )
                {
                    do
                    {
                        int newIndex = field.getEngine().getLegacyNewIndex();
                        CB other = S( newIndex );
                        fields.setObject( newIndex + 1, field );
                        fields.setObject( i + 1, other );
                        if( other.isUnusedIndexFlag() )
                        {
                            append( other );
                            break;
                        }
                        field = other;
                    }
                    while( field.getEngine().getLegacyNewIndex() != i );
                    continue restart;
                }
            }
            // Once every field sits at its cache index, the new indexes are set to the slot order.
            fields.setNewIndexToIdentity();
            return;
        }
    }

    /**
     * Appends a number to field names that are used more than once
     */
    private void makeFieldNamesUnique()
    {
        // For each field, tries its name, then the name plus 2, 3 and so on against the other
        // cache fields, compared through D(); the first suffix tried is 2, and a field is renamed
        // only when its own name clashed. Example: two fields named Region: the first becomes
        // Region2, then the second no longer clashes and keeps Region. The data field is not
        // checked.
        int count = II();
        int index = 0;
        while( index < count )
        {
            CB field = S( index );
            int suffix = 0;
            while( true )
            {
                CI.R_2 candidate = new CI.R_2( field.getName() );
                if( suffix++ > 0 )
                {
                    candidate.append( suffix );
                }
                int other;
                for( other = 0; other < count; other++ )
                {
                    if( other != index )
                    {
                        CB otherField = S( other );
                        if( candidate.compare( D(), otherField.getName(), true ) == 0 )
                        {
                            break;
                        }
                    }
                }
                if( other >= count )
                {
                    if( suffix >= 2 )
                    {
                        field.setName( candidate );
                    }
                    index++;
                    break;
                }
            }
        }
    }

    /**
     * Visits the fields in slots up to the cache's field count and removes each item whose C()
     * holds and whose value is flagged unused, from the last item down so removals do not shift
     * indexes still to visit; then schedules a full rebuild.
     */
    public void onCalcItemDeleted()
    {
        int i = 0;
        while( i < getCache().N() )
        {
            CB field = S( i );
            int itemIndex;
            try
            {
                itemIndex = field.getDisplayedItemCount();
            }
            catch( JC e )
            {
                // a field too large to list has no items to remove
                itemIndex = 0;
            }
            while( itemIndex-- > 0 )
            {
                CD item = field.getItemAt( itemIndex );
                WZ value = item.S();
                if( item.C() && value.isUnusedIndexFlag() )
                {
                    field.removeItem( item );
                }
            }
            i++;
        }
        Z();
    }

    /**
     * For a DD group, an unplaced field goes to position 0 of the area of the nearest parent
     * placed outside area type 3, climbing through each parent's group E(); then the fields of the
     * group's children, chained through G(), are removed. ResourceExceptions are swallowed.
     */
    public void onStartGroup( BZ cacheField )
    {
        try
        {
            PC group = cacheField.W();
            if( group instanceof DD )
            {
                CB field = I( cacheField );
                if( field.VI() == null )
                {
                    PivotFieldContainer area = null;
                    BZ parent = group.J();
                    while( parent != null )
                    {
                        area = I( parent ).VI();
                        if( area != null && area.getFieldType() != 3 )
                        {
                            break;
                        }
                        parent = parent.W().E();
                        area = null;
                    }
                    if( area != null )
                    {
                        area.moveField( null, field, 0 );
                    }
                }
                for( BZ child = group.G(); child != null; child = child.W().G() )
                {
                    append( I( child ) );
                }
            }
        }
        catch( ResourceException e )
        {}
    }

    /**
     * For a DD group the children move to position 0 of the grouped field's area unless that area
     * is missing or of type 3, and a rebuild is scheduled. For other groups the first child, when
     * not in an OJ area such as rowArea or columnArea, moves to the grouped field's position in
     * its area and refreshes its items, with no rebuild scheduled.
     */
    public void onFinishGroup( BZ cacheField )
    {
        try
        {
            PC group = cacheField.W();
            if( group instanceof DD )
            {
                PivotFieldContainer area = I( cacheField ).VI();
                if( area != null && area.getFieldType() != 3 )
                {
                    for( BZ child = group.G(); child != null; child = child.W().G() )
                    {
                        area.moveField( null, I( child ), 0 );
                    }
                }
                Z();
            }
            else if( group != null )
            {
                BZ child = group.G();
                if( child != null )
                {
                    CB field = I( cacheField );
                    CB childField = I( child );
                    PivotFieldContainer childArea = childField.VI();
                    if( !(childArea instanceof OJ) )
                    {
                        PivotFieldContainer area = field.VI();
                        if( area != null )
                        {
                            area.moveField( childArea, childField, area.indexOfField( field ) );
                            childField.refreshItems( true, false );
                        }
                    }
                }
            }
        }
        catch( ResourceException e )
        {}
    }

    /**
     * Acts only when the cache field has a parent whose field is unplaced. The target is the
     * parent, or the first child of the parent's group when the parent's X() holds and such a
     * child exists. If the target field is unplaced too, it replaces the grouped field at the same
     * position in the same area.
     */
    public void onFinishUngroup( BZ cacheField )
    {
        cacheField.W();
        CB field = I( cacheField );
        field.VI();
        BZ parent = cacheField.U();
        if( parent == null )
        {
            return;
        }
        if( I( parent ).VI() != null )
        {
            return;
        }
        field.getPosition();
        CB groupedField = I( cacheField );
        PivotFieldContainer area = groupedField.VI();
        BZ source = cacheField.U();
        BZ target;
        if( !source.X() )
        {
            target = source;
        }
        else
        {
            BZ first = source.W().G();
            target = first != null ? first : source;
        }
        CB targetField = I( target );
        if( targetField.VI() != null )
        {
            return;
        }
        try
        {
            int position = groupedField.getPosition();
            area.removeField( groupedField );
            area.moveField( null, targetField, position );
        }
        catch( ResourceException e )
        {}
    }

    /**
     * Returns the value format of a field; for calculated fields the common
     * format of the fields in its formula
     */
    protected GS I( CB field )
    {
        // For a calculated field the result is the common value format of the fields its formula
        // names, skipping name errors and the default format; two different formats give the
        // default. Example: one reference in currency and one in percent gives the default; two in
        // the same currency format give that format.
        if( field.isCalculatedField() )
        {
            GS defaultFormat = getBook().getDefaultValueFormat();
            GD.Array array = ((ZC)field.getEngine()).getField().getNames();
            GS format = null;
            for( int i = 0; i < array.getSize(); i++ )
            {
                GD reference = array.I( i );
                if( !reference.isNameError() )
                {
                    GS fieldFormat = S( reference.getSheetRef().getLegacyNewIndex() ).h();
                    if( fieldFormat != null && fieldFormat != defaultFormat )
                    {
                        if( format == null )
                        {
                            format = fieldFormat;
                        }
                        else if( format != fieldFormat )
                        {
                            format = defaultFormat;
                            break;
                        }
                    }
                }
            }
            return format != null ? format : defaultFormat;
        }
        return field.getValueFormat();
    }

    /**
     * Passes the order straight to the column area.
     */
    protected void I( int[] order )
    {
        k().I( order );
    }

    /**
     * Picks built-in format 19 for values below 1, 14 for whole numbers and 22 otherwise: 0.5 gets
     * 19, 45000.0 gets 14 and 45000.25 gets 22. The new cell's format is cloned, its value format
     * replaced and a book format made from it through newFormat before the number is set.
     */
    private void setDateValue( int row, int col, double value, Worksheet target )
    {
        GS valueFormat;
        if( value < 1.0 )
        {
            valueFormat = getBook().getValueFormat( 19 );
        }
        else if( Math.IEEEremainder( value, 1.0 ) == 0.0 )
        {
            valueFormat = getBook().getValueFormat( 14 );
        }
        else
        {
            valueFormat = getBook().getValueFormat( 22 );
        }
        DC cell = target.newCell( row, col, false, true, true );
        T.AS format = (T.AS)cell.m_format.clone( getBook().getNullCopyInfo() );
        format.m_valueFormat = valueFormat;
        cell.m_format = getBook().newFormat( format );
        cell.setValue( value );
    }
    
    /**
     * The anchor must be this class's Anchor, or the cast throws; null gives null.
     */
    public static XF fromAnchor(N_2 anchor){
        return anchor!=null?((Anchor)anchor).getPivotRange():null;
    }

    /**
     * True when the cache's B() is false; MI() throws on it and rebuild stops early on the same
     * test.
     */
    public boolean OI()
    {
        return !getCache().B();
    }

    public java.util.EventListener getListener()
    {
        return this;
    }

    /**
     * Runs pending validation when the book lock is released; a ResourceException is dropped, and
     * the mask stays set when the work throws before validate clears it.
     */
    public void onRelease()
    {
        try
        {
            validate();
        }
        catch( ResourceException e )
        {}
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public PivotTable getAPI()
    {
        if( api == null )
        {
            api = new API();
        }
        return api;
    }

    public static XF fromAPI( PivotTable lf )
    {
        return ((API)lf).getPivotRangeImpl();
    }

    /**
     * Anchor covering the whole pivot range
     */
    public class Anchor
        extends T.R_2
    {
        /**
         * The anchor is built from bounds as they stand when the enclosing range's constructor
         * reaches it.
         */
        private boolean updatingBounds = false;

        protected Anchor( Worksheet area )
        {
            super( area, XF.this.bounds.getRow1(), XF.this.bounds.getCol1(),
                            XF.this.bounds.getRow2(), XF.this.bounds.getCol2(), ePivotRange,
                            62 );
        }

        /**
         * A copied anchor brings its whole range with it: the range is cloned, added to its sheet
         * and the clone's own anchor returned.
         */
        public CI.KB newInstance( CI.SI safts )
        {
            ED info = (ED)safts;
            XF copy = (XF)XF.this.clone( info );
            copy.getSheet().addPivotRange( copy );
            return copy.anchor;
        }

        /**
         * Copies along only when the operation code is 7, the code die and clearOldRange pass to
         * clearRange.
         */
        public boolean copiesWithCells( short what )
        {
            return what == 7;
        }

        /**
         * Never dies while clearOldRange runs; otherwise dies when bit 4 of the operation code is
         * set.
         */
        public boolean diesWithCells( short what )
        {
            return !XF.this.clearing
                   && (what & 4) != 0;
        }

        /**
         * Type 0 is allowed only with what 4; type 2 with what 1 is allowed; any other type 2
         * change and every type 1 change is allowed only while clearing; other types pass. A
         * refusal throws ePartialChange.
         */
        public void checkPartialChange( N_2.Params info )
            throws JC
        {
            switch( info.getType() )
            {
                case 0:
                    if( info.getWhat() != 4 )
                    {
                        throw new JC( JC.ePartialChange );
                    }
                    break;
                case 2:
                    if( info.getWhat() == 1 )
                    {
                        break;
                    }
                    // fall through
                case 1:
                    if( !XF.this.clearing )
                    {
                        throw new JC( JC.ePartialChange );
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Every shear throws ePartialChange.
         */
        public void checkShear( N_2.Params info )
            throws RangeException
        {
            throw new JC( JC.ePartialChange );
        }

        public XF getPivotRange()
        {
            return XF.this;
        }

        /**
         * Moves the bounds along with the anchor
         */
        protected void onMove()
        {
            // Skipped while compare() re-inits the anchor. Otherwise shifts a copy of the bounds
            // so its top row becomes the anchor's top plus rowPageCount+1 when page rows exist,
            // and its left the anchor's left, stores it and schedules a layout. Example: anchor at
            // row 10 with 2 page rows gives bounds starting at row 13.
            if( XF.this.computingSelection )
            {
                return;
            }

            updatingBounds = true;
            int h = XF.this.BI();
            EK growth = XF.this.tmpRange;
            growth.copy( XF.this.getBounds() );
            growth.add( getRow1() + (h!=0
                                              ? h + 1
                                              : 0)
                              - growth.getRow1(),
                              getCol1() - growth.getCol1() );
            XF.this.I( growth );
            XF.this.I( 2 );
            updatingBounds = false;
        }

        /**
         * Losing the anchor kills the range but leaves the cells as they are.
         */
        protected void onDie()
        {
            XF.this.die(false);
        }

        /**
         * Moves the anchor, the bounds, the body anchor and the page anchors by the same amount so
         * they stay aligned.
         */
        public void offset( int dx, int dy )
        {
            super.offset( dx, dy );
            XF.this.bounds.add( dx, dy );
            XF.this.bodyAnchor.offset( dx, dy );
            XF.this.l().offsetAnchors( dx, dy );
        }

        /**
         * The cloned anchor is the one owned by the destination copy of this range.
         */
        public N_2 getClonedAnchor( CI.SI after )
        {
            ED info = (ED)after;
            return ((XF)XF.this.getDstCopy( after ))
                    .anchor;
        }

        /**
         * The body anchor goes first on delete and second on insert, so it is in the sheet only
         * while the outer anchor is.
         */
        public void deleteAnchor( Worksheet area, boolean calledFromUndo )
        {
            XF.this.bodyAnchor.deleteAnchor( area, calledFromUndo );
            super.deleteAnchor( area, calledFromUndo );
        }

        public void insertAnchor( Worksheet nu, boolean doTest )
        {
            super.insertAnchor( nu, doTest );
            XF.this.bodyAnchor.insertAnchor( nu, doTest );
        }
    }

    /**
     * Anchor covering the body of the pivot range
     */
    protected class BodyAnchor
        extends T.R_2
    {
        protected BodyAnchor( Worksheet area )
        {
            super( area, XF.this.bounds.getRow1(), XF.this.bounds.getCol1(),
                            XF.this.bounds.getRow2(), XF.this.bounds.getCol2(), ePivotRangeBody,
                            255 );
        }

        public XF getPivotRange()
        {
            return XF.this;
        }

        public N_2 getClonedAnchor( CI.SI c1e )
        {
            return ((XF)XF.this.getDstCopy( c1e )).bodyAnchor;
        }

        public void checkLocked( int row1, int col1, int row2, int col2,
                                    boolean isSplitting )
            throws JC
        {
            if( row1!=row2 && col1!=col2 )
            {
                return;
            }

            if( XF.this.bodyAnchor.contains( row1, col1 ) )
            {
                if( isSplitting )
                {
                    return;
                }
                if( XF.this.h().C( row1, col1, row2, col2 ) )
                {
                    return;
                }
                if( XF.this.k().C( row1, col1, row2, col2 ) )
                {
                    return;
                }
                if( XF.this.m().C( row1, col1, row2, col2 ) )
                {
                    return;
                }
            }
        }

        /**
         * Like the outer anchor, it cannot die while clearOldRange clears cells.
         */
        public boolean diesWithCells( short what )
        {
            return !XF.this.clearing
                   && super.diesWithCells( what );
        }

        /**
         * An entry inside the body goes to the area under the cell after a full rebuild is
         * scheduled; entries outside the body or outside every area return false.
         */
        public boolean onEntry(
                                int row, int column, app.shape.ZJ entry, boolean calledFromUndo )
            throws ResourceException
        {
            if( XF.this.bodyAnchor.contains( row, column ) )
            {
                PivotFieldContainer area = XF.this.I( row, column );
                if( area != null )
                {
                    XF.this.Z();
                    return area.handleEvent( row, column, entry );
                }
            }
            return false;
        }

        public void checkShear( N_2.Params etat )
            throws RangeException
        {
            throw new JC( JC.ePartialChange );
        }
    }

    /**
     * Record of one value per cache field, used by rebuild, drill-down and the totals method to
     * test records against the field filters.
     */
    protected static class CacheRecord
        extends CI.S_2
    {
        private WZ[] values;

        protected CacheRecord()
        {
            // Resolves the W.WZ class once into the static wzClass; if classFor returns null, the
            // next record tries again.
            super( XF.wzClass != null
                 ? XF.wzClass
                 : (XF.wzClass = XF.classFor("W.WZ")));
        }

        public CI.KB newInstance( CI.SI c1e )
        {
            return new CacheRecord();
        }

        protected void setItems( Object[] array )
        {
            // Keeps a typed view of the same array the base class receives, so I(x) reads values
            // without a cast; the array must be a WZ[].
            super.setItems( array );
            values = (WZ[])array;
        }

        protected WZ I( int x )
        {
            return values[x];
        }
    }
    
    /**
     * A missing class prints its stack trace and gives null.
     */
    static Class classFor(String name){
        try{
            return Class.forName(name);
        }
        catch(ClassNotFoundException e){
            e.printStackTrace();
            return null;
        }
    }    

    /**
     * Each method takes the book lock and releases it again; the changing methods also wrap their
     * change in a JA undo action.
     */
    public class API
        implements PivotTable
    {
        protected API()
        {
        }

        public final void getLock()
        {
            getPivotRangeImpl().J();
        }

        public final void releaseLock()
        {
            getPivotRangeImpl().S();
        }

        /**
         * Checks validity first, then creates the undo action on the pivot group around adding the
         * field; undo.I() runs after the change and undo.Z() after the field API is fetched.
         */
        private OC addField( String name, String formula, CI.E_2 ctx )
            throws ResourceException
        {
            getPivotRangeImpl().MI();
            JA undo = JA.I( XF.this.F(), XF.this.getBook() );
            CB field = XF.this.I( new CI.R_2( name ), new CI.R_2( formula ), ctx );
            undo.I();
            OC fieldAPI = field.getFieldAPI();
            undo.Z();
            return fieldAPI;
        }

        /**
         * The formula is read with getBasicLocaleInfo(536870912); addCalculatedFieldLocal uses the
         * group's default locale info instead.
         */
        public OC addCalculatedField( String name, String formula )
            throws ResourceException
        {
            getLock();
            try
            {
                return addField( name, formula, XF.this.D().getBasicLocaleInfo( 536870912 ) );
            }
            finally
            {
                releaseLock();
            }
        }

        public OC addCalculatedFieldLocal( String name, String formula )
            throws ResourceException
        {
            getLock();
            try
            {
                return addField( name, formula, XF.this.D().getBasicLocaleInfo() );
            }
            finally
            {
                releaseLock();
            }
        }

        public void checkCanAddCalculatedField()
            throws PivotRangeException
        {
            getLock();
            try
            {
                getPivotRangeImpl().MI();
            }
            finally
            {
                releaseLock();
            }
        }

        public void checkIsValidPivotRange()
            throws PivotRangeException
        {
            getLock();
            try
            {
                getPivotRangeImpl().MI();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Only a calculated field can be deleted; an unknown name or a plain field throws TB
         * eGeneric. The lock is released in finally on every path.
         */
        public void deleteCalculatedField( String name )
            throws ResourceException
        {
            getLock();
            try
            {
                getPivotRangeImpl().MI();
                CB field = XF.this.B( name );
                if( field != null && field.isCalculatedField() )
                {
                    JA undo = JA.I( XF.this.F(), XF.this.getBook() );
                    XF.this.tmpName.init( name );
                    XF.this.E( XF.this.tmpName );
                    undo.I();
                    undo.Z();
                    return;
                }
                throw new TB( TB.eGeneric );
            }
            finally
            {
                releaseLock();
            }
        }

        public Q_2 getArea( PivotTable.EArea area )
        {
            getLock();
            Q_2 areaAPI = getPivotRangeImpl().getArea( area.getValue() ).getAPI();
            releaseLock();
            return areaAPI;
        }

        public app.shape.Workbook getBook()
        {
            getLock();
            UI pivotBook = getPivotRangeImpl().getBook();
            releaseLock();
            return pivotBook;
        }

        public CellRange getBounds()
        {
            getLock();
            // Wraps a new YE over the live bounds and returns its range API.
            AdvancedFilterTarget rangeAPI = new YE( XF.this.getSheet(), XF.this.getBounds() ).getRangeAPI();
            releaseLock();
            return rangeAPI;
        }

        public int getCalculatedFieldCount()
        {
            getLock();
            int count = getPivotRangeImpl().countCalculatedFields();
            releaseLock();
            return count;
        }

        public OC getCalculatedField( int index )
        {
            getLock();
            try
            {
                // The bound comes from getCalculatedFieldCount, which takes the lock again inside
                // this one; an index out of range throws IndexOutOfBoundsException.
                if( index >= 0 && index < getCalculatedFieldCount() )
                {
                    return getPivotRangeImpl().findCalculatedField( index ).getFieldAPI();
                }
                throw new IndexOutOfBoundsException();
            }
            finally
            {
                releaseLock();
            }
        }

        public int getFieldCount()
        {
            getLock();
            int count = getPivotRangeImpl().II();
            releaseLock();
            return count;
        }

        public OC getDataField()
        {
            getLock();
            OC fieldAPI = getPivotRangeImpl().q().getFieldAPI();
            releaseLock();
            return fieldAPI;
        }

        public OC getField( int index )
        {
            getLock();
            try
            {
                // The bound comes from getFieldCount, which takes the lock again; an index out of
                // range throws IndexOutOfBoundsException.
                if( index >= 0 && index < getFieldCount() )
                {
                    return getPivotRangeImpl().S( index ).getFieldAPI();
                }
                throw new IndexOutOfBoundsException();
            }
            finally
            {
                releaseLock();
            }
        }

        public OC getField( String name )
        {
            getLock();
            // An unknown name gives null rather than an exception.
            CB field = XF.this.B( name );
            OC fieldAPI = field != null ? field.getFieldAPI() : null;
            releaseLock();
            return fieldAPI;
        }

        public String getName()
        {
            getLock();
            String name = getPivotRangeImpl().getName().toString();
            releaseLock();
            return name;
        }

        public final XF getPivotRangeImpl()
        {
            return XF.this;
        }

        public boolean isDrillDownEnabled()
        {
            getLock();
            boolean enabled = getPivotRangeImpl().X();
            releaseLock();
            return enabled;
        }

        public void refresh()
            throws ResourceException
        {
            getLock();
            try
            {
                // The undo action is created on the pivot group before the refresh and completed
                // after it.
                JA undo = JA.I( XF.this.F(), XF.this.getBook() );
                XF.this.LI();
                undo.I();
                undo.Z();
            }
            finally
            {
                releaseLock();
            }
        }

        public String getFormula( int index )
            throws TB
        {
            getLock();
            try
            {
                // getFormulaCount takes the lock again.
                if( index >= 0 && index < getFormulaCount() )
                {
                    return XF.this.I( index, XF.this.D().getBasicLocaleInfo( 536870912 ) ).toString();
                }
                throw new TB( TB.eGeneric );
            }
            finally
            {
                releaseLock();
            }
        }

        public String getFormulaLocal( int index )
        {
            getLock();
            try
            {
                return XF.this.I( index, XF.this.D().getBasicLocaleInfo() ).toString();
            }
            finally
            {
                releaseLock();
            }
        }

        public int getFormulaCount()
        {
            getLock();
            int count = XF.this.getCache().P();
            releaseLock();
            return count;
        }

        public String getFormulaName( int index )
        {
            getLock();
            String name = XF.this.A( index ).toString();
            releaseLock();
            return name;
        }

        /**
         * With withUndo false the undo action gets null instead of the pivot group.
         */
        public void deleteFormula( int index, boolean withUndo )
            throws ResourceException
        {
            getLock();
            try
            {
                getPivotRangeImpl().MI();
                PivotFieldFilter loc = XF.this.I( (PivotFieldFilter)null );
                JA undo = JA.I( withUndo ? XF.this.F() : null, XF.this.getBook() );
                XF.this.getCache().I( index, loc );
                undo.I();
                undo.Z();
                XF.this.releaseNameSource( loc );
            }
            finally
            {
                releaseLock();
            }
        }

        public void deleteFormula( int index )
            throws ResourceException
        {
            deleteFormula( index, true );
        }

        public void moveFormula( int from, int to, boolean withUndo )
            throws ResourceException
        {
            getLock();
            try
            {
                getPivotRangeImpl().MI();
                // Both indexes must be valid formula positions. Moving a formula onto itself does
                // nothing, and a bad index throws.
                if( from >= 0 && from < getFormulaCount() )
                {
                    if( to >= 0 && to < getFormulaCount() )
                    {
                        if( from == to )
                        {
                            return;
                        }
                        JA undo = JA.I( withUndo ? XF.this.F() : null, XF.this.getBook() );
                        XF.this.getCache().I( from, to );
                        undo.I();
                        undo.Z();
                        return;
                    }
                    throw new TB( TB.eGeneric );
                }
                throw new TB( TB.eGeneric );
            }
            finally
            {
                releaseLock();
            }
        }

        public void moveFormula( int from, int to )
            throws ResourceException
        {
            moveFormula( from, to, true );
        }

        public DH listFormulas()
            throws ResourceException
        {
            getLock();
            DH list = getPivotRangeImpl().listFormulas();
            releaseLock();
            return list;
        }

        /**
         * Styles 1-10 map to the report formats, 11-20 to the table formats, 21 to eNone and
         * anything else to eClassic.
         */
        public PivotTable.EAutoFormat getAutoFormat()
        {
            getLock();
            PivotTable.EAutoFormat format;
            switch( getPivotRangeImpl().g().getStyle() )
            {
                case 1:
                    format = PivotTable.EAutoFormat.eReport1;
                    break;
                case 2:
                    format = PivotTable.EAutoFormat.eReport2;
                    break;
                case 3:
                    format = PivotTable.EAutoFormat.eReport3;
                    break;
                case 4:
                    format = PivotTable.EAutoFormat.eReport4;
                    break;
                case 5:
                    format = PivotTable.EAutoFormat.eReport5;
                    break;
                case 6:
                    format = PivotTable.EAutoFormat.eReport6;
                    break;
                case 7:
                    format = PivotTable.EAutoFormat.eReport7;
                    break;
                case 8:
                    format = PivotTable.EAutoFormat.eReport8;
                    break;
                case 9:
                    format = PivotTable.EAutoFormat.eReport9;
                    break;
                case 10:
                    format = PivotTable.EAutoFormat.eReport10;
                    break;
                case 11:
                    format = PivotTable.EAutoFormat.eTable1;
                    break;
                case 12:
                    format = PivotTable.EAutoFormat.eTable2;
                    break;
                case 13:
                    format = PivotTable.EAutoFormat.eTable3;
                    break;
                case 14:
                    format = PivotTable.EAutoFormat.eTable4;
                    break;
                case 15:
                    format = PivotTable.EAutoFormat.eTable5;
                    break;
                case 16:
                    format = PivotTable.EAutoFormat.eTable6;
                    break;
                case 17:
                    format = PivotTable.EAutoFormat.eTable7;
                    break;
                case 18:
                    format = PivotTable.EAutoFormat.eTable8;
                    break;
                case 19:
                    format = PivotTable.EAutoFormat.eTable9;
                    break;
                case 20:
                    format = PivotTable.EAutoFormat.eTable10;
                    break;
                case 21:
                    format = PivotTable.EAutoFormat.eNone;
                    break;
                default:
                    format = PivotTable.EAutoFormat.eClassic;
                    break;
            }
            releaseLock();
            return format;
        }

        public void setAutoFormat( PivotTable.EAutoFormat format )
            throws ResourceException
        {
            getLock();
            // The undo action here is created on the range itself rather than the pivot group.
            JA undo = JA.I( getPivotRangeImpl(), XF.this.getBook() );
            getPivotRangeImpl().setAutoFormat( format.getValue() );
            undo.I();
            undo.Z();
            releaseLock();
        }

        public PivotTable applyDefinition( PivotLocation definition )
            throws ResourceException
        {
            getLock();
            // The undo action starts with null and receives the resulting range through
            // undo.I(result).
            JA undo = JA.I( null, XF.this.getBook() );
            XF result = getPivotRangeImpl().applyDefinitionImpl( (OF)definition );
            undo.I( result );
            PivotTable resultAPI = result.getAPI();
            undo.Z();
            releaseLock();
            return resultAPI;
        }

        public PivotLocation getDefinition()
        {
            getLock();
            OF definition = getPivotRangeImpl().makeDefinition();
            releaseLock();
            return definition;
        }
    }

    public void setIsDataOnRows(boolean isItemsOnRows) {
        // Writes area code 1 or 2 to dataAxis; nothing moves the data field itself here.
        I(isItemsOnRows ? (short)1 : (short)2);
    }

    public void setUseErrorCaption(boolean shouldDisplayError) {
        Q(shouldDisplayError);
    }

    public void setUseMissingCaption(boolean shouldDisplayError) {
        R(shouldDisplayError);
    }

    public void setShowItems(boolean show) {
        E(show);
    }

    public void setIsFieldListDisabled(boolean disable) {
        N(disable);
    }

    public void setWantShowMultipleLabel(boolean b) {
        // ignored
    }

    public void setShowDataDropDown(boolean b) {
        // ignored
    }

    public void setShowDrill(boolean b) {
        showDrill = b;
    }

    public void setPrintDrill(boolean b) {
        // ignored
    }

    public void setShowMemberPropertyTips(boolean b) {
        // ignored
    }

    public void setShowDataTips(boolean b) {
        showDataTips = b;
    }

    public void setIsDrillingEnabled(boolean p) {        
        M(p);
    }

    public void setFieldPropertiesEnabled(boolean b) {
        // ignored
    }

    public void setUseAutoFormatting(boolean b) {
        C(b);
    }

    public void setPageOverThenDown(boolean b) {        
        G(b);
    }

    public void setSubtotalHiddenItems(boolean p) {
        T(p);
    }
    
    public void setWantRowGrandTotals(boolean b) {
        I(b);
    }

    public void setWantColumnGrandTotals(boolean b) {
        Z(b);
    }

    public void setWantFieldPrintTitles(boolean b) {
        // Stored through setBlankLines on the auto-format info and read back by
        // wantFieldPrintTitles.
        g().setBlankLines(b);
    }

    public void setWantItemPrintTitles(boolean b) {
        g().setDstCopy(b);
    }

    public void setWantMergedItems(boolean b) {
        P(b);
    }

    public void setShowDropZones(boolean b) {
        // ignored
    }

    public void setIndentLevel(int level) {
        // ignored
    }

    public void setShowEmptyRow(boolean b) {
        // ignored
    }

    public void setShowEmptyColumn(boolean b) {
        // ignored
    }

    public void setShowHeaders(boolean b) {
        showHeaders = b;
    }

    public void setWantCompact(boolean b) {
        // ignored
    }

    public void setWantOutline(boolean b) {
        // ignored
    }

    public void setWantOutlineData(boolean b) {
        // ignored
    }

    public void setWantCompactData(boolean b) {
        // ignored
    }

    public void setIsPublished(boolean v) {
        // ignored
    }
    
    public void setWantInGridDropZones(boolean b) {          
        inGridDropZones = b;
    }

    public void setWantImmersiveUI(boolean b) {
        // ignored
    }

    public void setAllowMultipleFieldFilters(boolean b) {
        // ignored
    }

    public void setIsFieldListSortAscending(boolean b) {
        // ignored
    }

    public void setAllowCustomSorting(boolean b) {
        // ignored
    }        

    public void setDataPosition(int p) {
        F(p);
    }

    public void setApplyNumberFormats(boolean f) {
        A(f);        
    }

    public void setApplyBorderFormats(boolean f) {
        J(f);        
    }

    public void setApplyFontFormats(boolean f) {
        D(f);        
    }

    public void setApplyPatternFormats(boolean f) {
        S(f);        
    }

    public void setApplyAlignmentFormats(boolean f) {
        F(f);        
    }

    public void setApplyWidthHeightFormats(boolean f) {
        B(f);        
    }

    public void setDataCaption(String c) {
        // Renames the data field held in slot 0.
        q().setName(new CI.R_2(c));
    }

    public void setGrandTotalCaption(String c) {
        if( c==null )
        {
            throw new AssertionError();
        }
    }

    public void setErrorCaption(String c) {
        Z(c);
    }

    public void setMissingCaption(String c) {
        C(c);
    }

    public void setPageStyle(String s) {
        F(new CI.R_2(s));
    }

    public void setPivotRangeStyle(String s) {
        J(new CI.R_2(s));
    }

    public void setVacatedStyle(String s) {
        S(new CI.R_2(s));
    }

    public void setTag(String s) {       
        D(new CI.R_2(s));
    } 

    public void setUpdatedVersion(int v) {
        updatedVersion = v;
    }

    public int getUpdatedVersion() {
        return updatedVersion;
    }   

    public void setMinRefreshableVersion(int v) {
        // ignored
    }

    public void setCreatedVersion(int v) {
        // ignored
    }
    
    public void setChartFormat(int id) {
        // ignored
    }

    public void setRowHeaderCaption(String c) {
        // ignored
    }

    public void setColumnHeaderCaption(String c) {
        // ignored
    }

    public void setLocation(EK r) {
        I(r);
        anchor.init(r); // a table read is found at its location until it is laid out
    }

    public void setFirstHeaderRow(int i) {
        // Stores an absolute row, so the bounds must already be set, as setLocation does: bounds
        // starting at row 5 and i 2 store 7.
        C(getBounds().getRow1() + i);
    }

    public void setRowPageCount(int pages) {
        updateRowPageCount(pages);        
    }

    private void updateRowPageCount(int pages) {
        rowPageCount = pages;
    }

    public void setColumnPageCount(int pages) {
        updateColumnPageCount(pages);
    }

    private void updateColumnPageCount(int pages) {
        columnPageCount = pages;
    }

    public CB makeField() {
        // Creates the field for the next cache field in order: with three fields present it wraps
        // cache field 3.
        return addRule(getCache().J(II()));
    }

    /**
     * Registers the range on its sheet, schedules a copy for the next lock release, then brings
     * the cache, field indexes and item links up to date and calls s() on the row and column
     * areas.
     */
    void PI()
    {
        getSheet().addPivotRange(this);
        I(1);
        getCache().Y();
        ZI();
        for (int i = 0; i < II(); i++) {
            S(i).relinkItems();
        }
        h().s();
        k().s();
    }

    public boolean isDataOnRows() {
        return n() == h();
    }

    public int getDataPosition() {
        return o();
    }

    /**
     * Style number with bit 0x1000 set when auto-formatting is on with a non-classic style, else
     * -1: style 3 gives 0x1003.
     */
    public int getAutoFormat000() {
        return G() && !g().isClassic() ? g().getStyle() | 0x1000 : -1;
    }
    
    public boolean showDataDropDown() {
        return true;
    }

    public boolean showDrill() {
        return showDrill;
    }

    public boolean printDrill() {
        return false;
    }

    public boolean showMemberPropertyTips() {
        return false;
    }

    public boolean showDataTips() {
        return showDataTips;
    }

    public boolean isDrillingEnabled() {
        return X();
    }

    public boolean areFieldPropertiesEnabled() {
        return true;
    }

    public boolean useAutoFormatting() {
        return G();
    }

    public boolean pageOverThenDown() {
        return Q();
    }

    public boolean subtotalHiddenItems() {
        return d();
    }

    public boolean wantRowGrandTotals() {
        return A();
    }

    public boolean wantColumnGrandTotals() {
        return E();
    }

    public boolean wantFieldPrintTitles() {
        return g().isBlankLines();
    }

    public boolean wantItemPrintTitles() {
        return g().isDstCopy();
    }

    public boolean wantMergedItems() {
        return z();
    }   

    public boolean showDropZones() {
        return true;
    }
    
    /**
     * Comes from the cache, not from setCreatedVersion, which ignores its argument.
     */
    public int getCreatedVersion() {
        return getCache().b();
    }        

    public int getIndentLevel() {
        return 0;
    }

    public boolean showEmptyRow() {
        return false;
    }

    public boolean showEmptyColumn() {
        return false;
    }

    public boolean showHeaders() {
        return showHeaders;
    }

    public boolean wantCompact() {
        return false;
    }

    public boolean wantOutline() {
        return false;
    }

    public boolean wantOutlineData() {
        return false;
    }

    public boolean wantCompactData() {
        return false;
    }

    public boolean isPublished() {
        return false;
    }

    public boolean wantImmersiveUI() {
        return true;
    }

    public boolean allowMultipleFieldFilters() {
        return true;
    }

    public boolean isFieldListSortAscending() {
        return false;
    }

    public boolean allowCustomSorting() {
        return true;
    }

    public boolean applyNumberFormats() {       
        return O();
    }

    public boolean applyBorderFormats() {       
        return M();
    }

    public boolean applyFontFormats() {
        return K();
    }

    public boolean applyPatternFormats() {       
        return N();
    }

    public boolean applyAlignmentFormats() {
        return L();
    }

    public boolean applyWidthHeightFormats() {
        return H();
    }

    public String getDataCaption() {
        return q().getName().toString();
    }

    public String getGrandTotalCaption() {
        return null;
    }

    public String getErrorCaption() {
        CI.R_2 name = FI();
        return name != null ? name.toString() : null;
    }

    public boolean useErrorCaption() {       
        return c();
    }

    public boolean useMissingCaption() {       
        return b();
    }

    public String getPageStyle() {
        CI.R_2 name = AI();
        return name != null ? name.toString() : null;
    }

    public String getPivotRangeStyle() {
        CI.R_2 name = EI();
        return name != null ? name.toString() : null;
    }

    public String getVacatedStyle() {
        CI.R_2 name = GI();
        return name != null ? name.toString() : null;
    }

    public String getTag() {
        CI.R_2 name = SI();
        return name != null ? name.toString() : null;
    }    

    int QI()
    {
        return getCache().f();
    }

    public boolean showItems() {
        return P();
    }

    public boolean wantShowMultipleLabel() {
        return true;
    }

    public boolean wantInGridDropZones() {
        return inGridDropZones;
    }  

    public int getChartFormat() {
        return 0;
    }

    public String getRowHeaderCaption() {
        return null;
    }

    public String getColumnHeaderCaption() {
        return null;
    }

    public EK getLocation() {
        return getBounds();
    }

    public int getRowPageCount() {
        return BI();
    }

    public int getColumnPageCount() {
        return DI();
    }

    /**
     * A standalone pivot area that holds its own values, with no format rule behind it.
     */
    public PJ makePivotArea() {
        return new RWPivotAreaImpl(null);
    }

    /**
     * Builds a CS rule from the pivot area's flags and axis, adds one filter per reference holding
     * the referenced items, wraps the rule with the differential format in a CellFormatData, and
     * adds it to formatRules unless superseded. Field -2 means the data field, any other value the
     * cache field of that index.
     */
    public void createFormatRule(T.GD format, PJ pivotArea) throws QS {
        CS rule = CS.createRule(pivotArea, this, pivotArea.getFieldPosition(),
                false, null);
        rule.setNoData(pivotArea.isLabelOnly());
        rule.setNoHeader(pivotArea.isDataOnly());
        rule.setRowGrandTotal(pivotArea.isRowGrandTotal());
        rule.setColumnGrandTotal(pivotArea.isColumnGrandTotal());
        rule.I(pivotArea.getAxis());

        for (int refIdx = 0; refIdx < pivotArea.getReferenceCount(); ++refIdx) {
            QJ reference = pivotArea.getReference(refIdx);
            int pField = reference.getField();
            if (pField == -2) {
                FC.DataField dataField = q();
                YB dataItems = makeFilter(rule, reference, dataField);
                // Items are looked up from the reference's cache indexes, through the data field's
                // I(...) here and through getItemAt for a cache field below.
                for (int item = 0; item < reference.getItemIndexCount(); ++item) {
                    dataItems.addItem(dataField.I(reference
                            .getCacheIndex(item)));
                }
                rule.addFilter(dataItems);
            } else {
                CB pivotField = S(pField);
                YB rowItems = makeFilter(rule, reference, pivotField);
                for (int item = 0; item < reference.getItemIndexCount(); ++item) {
                    rowItems.addItem(pivotField.getItemAt(reference
                            .getCacheIndex(item)));
                }
                rule.addFilter(rowItems);
            }
        }

        CellFormatData nrbox = new CellFormatData(this);
        nrbox.setDifferentialFormat(format);
        nrbox.setCopy(true);
        nrbox.setStyleData(rule);
        rule.setData(nrbox);
        I(rule);
    }

    private YB makeFilter(
            CS rule, QJ areaItemPosition,
            WD field) {
        
        // Carries the reference's selected flag over to the filter and its apply flags over as the
        // hit mask.
        YB newFilter = new YB( rule, field, areaItemPosition.isSelected() );
        newFilter.setHitMask( areaItemPosition.getApplyFlags() );
        return newFilter;
    }    

    public PJ getPivotArea(int i) {
        // Wraps format rule i; a cache-based rule is refused with an AssertionError.
        CS formatRule = getFormatRule(i);
        if (formatRule.isCacheBased()) {
            throw new AssertionError();
        }
        return new RWPivotAreaImpl(formatRule);
    }
    
    /**
     * Pivot area either holding its own values or backed by a format rule
     */
    private class RWPivotAreaImpl implements PJ {        
        /**
         * Two modes: with no format rule each getter and setter works on the fields declared
         * below; with a rule, most of them read and write the rule instead.
         */
        private final ArrayList references = new ArrayList();
        private final CS formatRule;
        
        public RWPivotAreaImpl(CS rule) {
            formatRule = rule;
        }
        
        public void setAxis(int v) {
            if(hasNoFormatRule()) {
                axis = v;
            }
            else {
                formatRule.I(v);        
            }
        }        

        public int getAxis() {
            if(hasNoFormatRule()) {
                return axis;
            }
            else {
                return formatRule.D();        
            }
        }

        public void setFieldPosition(int position) {
            this.fieldPosition = position;
        }

        public int getFieldPosition() {
            return fieldPosition;
        }

        /**
         * A rule-backed area cannot change its type and throws UnsupportedOperationException.
         */
        public void setType(int v) {
            if(hasNoFormatRule()) {
                type = v;
            }
            else {
                throw new UnsupportedOperationException();        
            }
        }
        
        public int getType() {
            if(hasNoFormatRule()) {
                return type;
            }
            else {
                return formatRule.getType();        
            }
        }       

        /**
         * Ignored when a rule backs the area.
         */
        public void setField(int v) {
             if(hasNoFormatRule()) {
                field = v;
            }
        }
        
        /**
         * In rule mode this is the position of the rule's field, or -1 when the rule has none.
         */
        public int getField() {
            if(hasNoFormatRule()) {
                return field;
            }
            else {
                WD cfield = (WD)formatRule.getField();
                return cfield != null? cfield.getPosition() : -1;        
            }
        }             

        public boolean isCacheIndex() {
            return false;
        }
        
        public void setIsCacheIndex( boolean k ) {
           if( !standalone && k )
           {
               throw new AssertionError( );
           }
        }

        public boolean isDataOnly() {
            if(hasNoFormatRule()) {
                return dataOnly;
            }
            else {
                return formatRule.isNoHeader();        
            }
        }   
        
        public void setIsDataOnly( boolean v ) {
            if(hasNoFormatRule()) {
                dataOnly = v;
            }
            else {
                formatRule.setNoHeader( v );
            }
        }   
        
        public boolean isLabelOnly() {
            if(hasNoFormatRule()) {
                return labelOnly;
            }
            else {
                return formatRule.isNoData();        
            }
        }    

        public void setIsLabelOnly( boolean v ) {
            if(hasNoFormatRule()) {
                labelOnly = v;
            }
            else {
                formatRule.setNoData( v );
            }
        }   
        
        public boolean isRowGrandTotal() {
            if(hasNoFormatRule()) {
                return rowGrandTotal;
            }
            else {
                return formatRule.isRowGrandTotal();        
            }
        }
        
        public void setIsRowGrandTotal( boolean v ) {
            if(hasNoFormatRule()) {
                rowGrandTotal = v;
            }
            else {
                formatRule.setRowGrandTotal( v );        
            }
        }        

        public boolean isColumnGrandTotal() {
            if(hasNoFormatRule()) {
                return columnGrandTotal;
            }
            else {
                return formatRule.isColumnGrandTotal();        
            }
        }

        public void setIsColumnGrandTotal( boolean v ) {
            if(hasNoFormatRule()) {
                columnGrandTotal = v;
            }
            else {
                formatRule.setColumnGrandTotal( v );        
            }
        }

        public boolean collapsedLevelsAreSubtotals() {
            if(hasNoFormatRule()) {
                return collapsedSubtotals;     
            }
            else {
                return false;        
            }
        }
        
        public void setCollapsedLevelsAreSubtotals( boolean v ) {
            if(hasNoFormatRule()) {
                collapsedSubtotals = v;
            }
            else if( !standalone )
            {
                throw new AssertionError( "not supported for writing at this time" );
            }
        }        
        
        public boolean isOutline() {
            if(hasNoFormatRule()) {
                return outline;     
            }
            else {
                return formatRule.isIndentedHeading();        
            }
        }  
        
        public void setIsOutline( boolean v ) {
            if(hasNoFormatRule()) {
                outline = v;    
            }
            else {
                formatRule.setIndentedHeading( v );        
            }
        } 

        /**
         * Rule mode has no offset and returns null.
         */
        public EK getOffset() {
            if(hasNoFormatRule()) {
                return offset;
            }
            else {
                return null;        
            }
        }       
        
        public void setOffset( EK v ) {
            if(hasNoFormatRule()) {
                offset = v;
            }
            else if( !standalone )
            {
                throw new AssertionError( "not supported for writing at this time" );
            }
        }              
        
        /**
         * Rule mode counts the rule's filters, not the references list.
         */
        public int getReferenceCount() {
            if(hasNoFormatRule()) {
                return references.size();
            }
            else {
                return formatRule.getFilterCount();
            }
        }      
        
        /**
         * Rule mode builds a new reference object on each call, reading filter j of the rule.
         */
        public QJ getReference(int j) {
            QJ reference;

            if(hasNoFormatRule()) {
                reference = (QJ)references.get(j);
            }
            else {
                reference = new RWReferenceImpl(j, true);
            }
            return reference;
        }
        
        /**
         * In rule mode a new filter over the rule's field, hit mask 1, is added to the rule as
         * well; the new reference reads filter k of the rule, so k must match that filter's
         * position.
         */
        public QJ addReference(int k, boolean isInclusive) {
            if(!hasNoFormatRule()) {
                YB filter = new YB( formatRule, formatRule.getField(), isInclusive);
                filter.setHitMask(1);
                formatRule.addFilter(filter);
            }
                    
            RWReferenceImpl reference = new RWReferenceImpl(k, isInclusive);
            references.add(reference);
            return reference;                
        }
        
        private boolean hasNoFormatRule() {
            return formatRule == null;
        }

        private boolean standalone = true;
        
        private int axis;
        private int field;
        private int type;
        private boolean dataOnly;
        private boolean labelOnly;
        private boolean outline;
        private boolean columnGrandTotal;
        private boolean rowGrandTotal;
        private EK offset;
        private int fieldPosition;
        private boolean collapsedSubtotals;
        
        private class RWReferenceImpl implements QJ {
            private YB filter;
            private final ArrayList cacheIndexes = new ArrayList();
            private int applyFlags;
            private boolean selected;
            private int itemIndexCount;           
            private int fieldPosition;
            private int fieldIndex;
            
            /**
             * In rule mode the apply flags and field position are read once, here, from the rule's
             * filter at index k.
             */
            public RWReferenceImpl(int k, boolean isSelected) {
                fieldIndex = k;
                selected = isSelected;
                
                if( !hasNoFormatRule() ) {
                    YB qt = filter();                    
                    applyFlags = qt.getHitMask();
                    fieldPosition = findFieldIndex(qt.getAbstractField());
                }         
            }
            
            public int getField() {
                if(hasNoFormatRule()) {
                    return fieldIndex;
                }
                else {
                    return fieldPosition;        
                }
            }            
            
            public void setItemIndexCount(int p) {
                if(hasNoFormatRule()) {
                    itemIndexCount = p;
                }
            }
            
            public int getItemIndexCount() {
                if(hasNoFormatRule()) {
                    return itemIndexCount;        
                }
                else {
                    return filter().getItemCount();        
                }
            }

            public boolean isSelected() {
                return selected;
            }
            
            /**
             * Standalone: entry j of the stored cache indexes, 0 when j is past the end. Rule
             * mode: the legacy new index of item j of the filter.
             */
            public int getCacheIndex(int j) {
                int cacheIndex = 0;
                
                if(hasNoFormatRule()) {
                    int cacheIndexSize = cacheIndexes.size();
                    if(cacheIndexSize > 0 && j < cacheIndexSize) {
                        cacheIndex = ((Integer)cacheIndexes.get(j)).intValue();
                    }
                }
                else {
                    cacheIndex = filter().getItem(j).getLegacyNewIndex();
                }                       
                return cacheIndex;
            }
            
            /**
             * Appends to the stored cache indexes in standalone mode; ignored in rule mode.
             */
            public void setCacheIndex(int j) {
                if(hasNoFormatRule()) {
                    cacheIndexes.add(new Integer(j));
                }
            }
            
            public int getApplyFlags() {
                return applyFlags;
            }
            
            public void setApplyFlags( int applyFlags ) {
                this.applyFlags = applyFlags;
            }

            /**
             * Rule mode reads filter fieldIndex of the format rule again on each call.
             */
            private YB filter() {
                if(hasNoFormatRule()) {
                    return filter;
                }
                else {
                    return (YB)formatRule.getFilter(fieldIndex);                   
                }
            }            
            
        }
    }  
}

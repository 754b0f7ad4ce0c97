package T;

import app.shape.ErrorTypes;
import app.shape.ValueRange;
import app.shape.Worksheet;
import app.core.LockableGroup;

import U.P_2;

/**
 * A formula manager link connects a formula manager to the nested
 * (extensions of) objects so that it has easy access to them.  It also
 * creates and destroys the various (extensions of) objects that the
 * formula manager works with.
 */
public interface QZ extends CI.RF {
    // INTERNAL FIELDS
    /** The source handle for formula manager events. */
    public final static int s_hSourceObject = ED.newSourceHandle();


    /**
     * Checks recalculation of the whole book.
     * @param book the book
     * @param error send error messages (recalc required)
     * @param yield yield to other threads
     * @throws InterruptedException if the current thread was interrupted
     */
    public void checkRecalc(final UI book, final boolean error, final boolean yield) throws InterruptedException ;

    /** Does some more checking of the supporting books. */
    public void checkSupBooks();

    /** Does some more checking. */
    public void checkSharedFields();

    /** Does some more checking of everything. */
    public void checkEverything();

    /**
     * Triggers a garbage collection of internal objects.
     * This method does not invoke the Java garbage collector.
     * @param bImmediate perform garbage collection right now
     * @throws InterruptedException if the current thread was interrupted
     */
    public void checkGC(boolean bImmediate) throws InterruptedException ;

    /**
     * If necessary starts an invoke later for the recalculation of
     * the specified book.
     */
    public void checkInvokeLater(final UI book);

    /** Evaluates a formula clone and returns the value. */
    public ValueRange evaluate(final RZ formula, final Worksheet sheet, final int col, final int row, final boolean allowArrays) ;

    /** Evaluates a formula and returns the value. */
    public ValueRange evaluate(final RZ formula, final Worksheet sheet, final int col, final int row, final boolean allowArrays, final boolean unclone) ;

    /** Parses a formula string, evaluates it and returns the value. */
    public ValueRange evaluate(final String str, final Worksheet sheet, final int col, final int row, final boolean allowArrays, final CI.E_2 curNameUser) throws ErrorTypes ;

    /** Calculates the current value for a range reference. */
    public ValueRange evaluate(final RZ formula, final Worksheet sheet, final IA rangeRef);

    /** Fixes up the references from the source area to the destination area. */
    public void fixup(final UI srcBook, final int srcCol1, final int srcRow1, final int srcCol2, final int srcRow2, final int srcSheet1, final int srcSheet2, final UI dstBook, final int dstCol1, final int dstRow1, final int dstCol2, final int dstRow2, final int dstSheet1, final int rowDelta, final int colDelta);

    /** Notifies all formulas that the specified name has been renamed. */
    public void fixupRefsTo(final XD name);

    /**
     * Performs a renumbering of sheet references of internal strategies because
     * the specified books' sheets were moved, inserted or deleted.
     */
    public void fixupSheets(final UI book, final int[] fixUp);

    /** This version performs a simple move or delete operation. */
    public void fixupSheets(final UI book, int operation, final int sheet1, final int sheet2);

    /** Fixes up the references of copied sheets. */
    public void fixupCopySheets(final UI srcRefs, final UI dstRefs, final Worksheet[] sheetMap);

    /**
     * Triggers a garbage collection of internal objects.
     * This method does not invoke the Java garbage collector, it just goes
     * through the internal objects and removes the objects that are no
     * longer referenced.
     */
    public void gc();

    /**
     * Creates a parse tree of strategy objects in postfix notation for the
     * specified array value.
     */
    public RZ arrayToFormula(final CI.ES formulaStr) throws app.core.ResourceException ;

    /** Creates and returns the (extension of the) cell factory. */
    public DC.Factory getCellFactory();

    /**
     * Creates and returns the (extension of the) formula cell.
     */
    public DC getFormulaCell(final Worksheet sheet, final AS cellcache, final int col, final int row, final RZ formula);

    /** Retrieves a name for a function. */
    public String getFunctionName(final int index, final short nArgs);

    /** Creates and returns the (extension of the) formula manager reader. */
    public WZ getReader(final UI book, final short ver, final boolean fNeedsUpdate);

    /** Returns the related books. */
    public EG getRelatedBooks(final UI book);

    /** Creates and returns the (extension of the) value. */
    public ValueRange getValue();

    /** Creates and returns the (extension of the) formula manager writer. */
    public CC getWriter(final UI book, final short ver, final boolean fNeedsXLS);

    /**
     * Creates the Options object and other objects, always called
     * at the beginning of a loading operation.
     */
    public void init(final NZ options, final LockableGroup cache);

    /** Creates or invalidates the specified book's order. */
    public void invalidateOrder(final UI book);

    /** Invalidates the supporting books of all books. */
    public void invalidateSupBooks();

    /** Invalidates the recalculation of the specified book. */
    public void invalidateRecalc(final UI book);

    /** Returns true if the specified book needs recalculation. */
    public boolean isNeedsRecalc(final UI book);

    /** Creates a parse tree of strategy objects for a numeric value. */
    public RZ numberToFormula(final double value) throws ErrorTypes ;

    /**
     * Creates a parse tree of strategy objects to describe an EK
     * with area references.
     */
    public RZ areaToFormula(final EK range) ;

    /**
     * Creates a parse tree of strategy objects to describe an EK
     * with area references, relative to the specified sheet and book.
     */
    public RZ areaToFormula(final Worksheet sheet, final UI refBook, final EK range) ;

    /** Creates a parse tree of strategy objects to describe a XD. */
    public RZ nameToFormula(final XD name) ;

    /**
     * Creates a parse tree of strategy objects to describe a XD,
     * qualified with the specified book.
     */
    public RZ nameToFormula(final UI book, final UI refBook, final XD name) ;

    /** Creates a parse tree of strategy objects to describe an YE. */
    public RZ rangeToFormula(final UI refBook, final YE range);

    /** Creates a parse tree of strategy objects for a B_2. */
    public RZ regionToFormula(final B_2 region) throws ErrorTypes, app.core.ResourceException ;

    /** Creates a parse tree of strategy objects for a B_2 reference. */
    public RZ regionToFormula(final Worksheet sheet, final UI refBook, final B_2 region) throws ErrorTypes ;

    /** Creates a parse tree of strategy objects for a value. */
    public RZ valueToFormula(final CI.AS value) throws ErrorTypes ;

    /**
     * Parses a formula expression (homogeneous string) into a parse tree of
     * strategy objects in postfix notation.
     */
    public RZ parse(final String s, final UI book, final Worksheet sheet, final int col, final int row, final int maxExprs, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes ;

    /**
     * Parses a formula expression (heterogeneous string) into a parse tree of
     * strategy objects in postfix notation.
     */
    public RZ parse(final CI.XJ ref, final UI book, final Worksheet sheet, final int col, final int row, final int maxExprs, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes ;

    /**
     * Parses a formula expression into a parse tree of strategy objects in
     * postfix notation.
     */
    public RZ parse(final CI.R_2 s, final UI book, final Worksheet sheet, final int col, final int row, final int maxExprs, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes ;

    /**
     * Parses a formula expression into a parse tree of strategy objects in
     * postfix notation.
     * Takes a range reference as destination.
     */
    public RZ parse(final CI.R_2 s, final UI book, final IA rangeRef, final short[] dumpConstants, final CI.E_2 curNameUser) throws ErrorTypes ;

    /**
     * Recalculates invalidated formulas in the book.
     * @param error send error messages (recalc required)
     * @param yield yield to other threads
     */
    public void recalc(final UI book, final boolean error, final boolean yield) throws InterruptedException ;

    /** Recalculates the cell. */
    public void recalc(final Worksheet sheet, final int col, final int row);

    /** Recycles the specified (extension of the) value. */
    public void release(final ValueRange value);

    /** Recycles the specified (extension of the) cell. */
    public void release(final DC cell);

    /** Recycles the specified (extension of the) reader. */
    public void release(final WZ reader);

    /** Recycles the specified (extension of the) writer. */
    public void release(final CC writer);

    /** Schedules a runnable which executes {@link #gc()}. */
    public void scheduleGC();

    /** Translates a compact formula into a representation. */
    public CI.R_2 unparse(final boolean enableFormulaLF, final RZ formula, final UI book, final Worksheet sheet, final int col, final int row, final CI.E_2 curNameUser);

    /** Translates a compact formula into a representation. */
    public CI.R_2 unparse(final RZ formula, final UI book, final Worksheet sheet, final int col, final int row, final CI.E_2 curNameUser);

    /**
     * Translates a compact formula into a representation.
     * This version takes a bitmask that indicates preferences for export.
     */
    public CI.R_2 unparse(final RZ formula, final UI book, final Worksheet sheet, final int col, final int row, final CI.E_2 curNameUser, final int flags);

    /**
     * Translates a compact formula into a representation.
     * This version takes a bitmask that indicates preferences for export.
     */
    public CI.R_2 unparse(final RZ formula, final UI book, final Worksheet sheet, final int col, final int row, final CI.E_2 curNameUser, final int flags, final UZ rowColTrack);

    /**
     * Translates a compact formula into a representation.
     * This version takes a range instead of a cell reference.
     */
    public CI.R_2 unparse(final RZ formula, final UI book, final IA rangeRef, final CI.E_2 curNameUser);

    /**
     * Returns a new VZ that resolves all fields.
     * @param source the source, may be <tt>null</tt>.
     * @return the field handler.
     */
    public VZ makeNewFieldSource(final VZ source);

    /**
     * Returns a new VZ that resolves all groupings.
     * @param source the source, may be <tt>null</tt>.
     * @return the grouping handler.
     */
    public VZ makeNewGroupingSource(final VZ source);

    /**
     * Returns a new VZ that resolves all virtual names.
     * @param source the source, may be <tt>null</tt>.
     * @return the virtual name handler.
     */
    public VZ makeNewVirtualNameSource(final VZ source);

    /** Invalidates all data extensions. */
    public void invalidateAllDataExtensions();

    /** Invalidates all field caches. */
    public void invalidateSharedFields();

    /** Invalidates all grouping caches. */
    public void invalidateSharedGroupings();

    /** Invalidates all virtual name caches. */
    public void invalidateSharedVirtualNames();

    /**
     * Enters a state where data extensions are resolved.
     * {@link #endResolveDataExtensions} must be called for every call to this
     * method.
     *
     * @param resolver    the resolver listener object.
     * @param fields      the new field handler.
     * @param groups      the new grouping handler.
     * @param vnames      the new virtual name handler.
     */
    public void beginResolveDataExtensions(final app.shape.NameResolver.BuilderListener resolver, final VZ fields, final VZ groups, final VZ vnames);

    /**
     * Leaves the state entered by {@link #beginResolveDataExtensions}.
     */
    public void endResolveDataExtensions();

    /** Determines whether {@link #beginResolveDataExtensions} has been set. */
    public boolean isResolvingDataExtensions();

    /** Enters a state where data extensions are fixed up. */
    public void beginDataExtensionFixup(final VZ fields, final VZ groups, final VZ vnames);

    /** Leaves the state entered by {@link #beginDataExtensionFixup}. */
    public void endDataExtensionFixup();

    /** Determines whether {@link #beginDataExtensionFixup} has been set. */
    public boolean isFixingUpDataExtensions();

    /** Sets all entries to unused, instead of removing them. */
    public void setEverythingToUnused();

    /** Returns an array of entries that represent all used virtual references. */
    public app.shape.NameResolver[] getUsedVirtualReferences();

    /**
     * Checks if <code>ch</code> is valid for the first character of a name.
     * @param pCharTable the character table
     * @param ch the character to check.
     * @return <tt>true</tt> if <code>ch</code> is valid for the first character of a name.
     */
    public boolean isValidNameFirstChar(final CI.MS pCharTable, final short ch);

    /**
     * Checks if <code>ch</code> is valid for any position in the
     * name, as opposed to {@link #isValidNameFirstChar}.
     * @param pCharTable the character table
     * @param ch the character to check.
     * @return <tt>true</tt> if <code>ch</code> is valid for everything but the first character of a name.
     */
    public boolean isValidNameChar(final CI.MS pCharTable, final short ch);

    /** Returns the consolidation range for the formula. */
    public PZ getConsolidationRange(final Worksheet sheet, final RZ pRngStra, final boolean bReference, final boolean bWarnSmall) throws CI.MC, CA ;

    /** Returns the consolidation range for the name. */
    public PZ getConsolidationRange(final UI book, final String pcName, final EK sFormula);

    /** Gets an (extension of an) undoable book edit. */
    public XZ getUndoableBookEdit(final UI book);

    /** Gets an (extension of an) undoable sheet edit object. */
    public XZ getUndoableSheetEdit(final UI book, final YE area);

    /** Creates a database. */
    public RD createDatabase();

    /** Creates a filter producer. */
    public P_2 createFilterProducer();
}

/*
 * Holds a parsed formula together with an array of name references for pivot calculated objects,
 * with one nested subclass for fields that also carries a field definition and one for items that
 * can rewrite their own formula. copyFrom clones the formula against the share table and maps the
 * names array through it. Unparsing first loads this object into the filter context and then has
 * the book's calc engine render the formula, so the text shows names resolved for this object. The
 * nested Array keeps a typed view of its items and can mark every item's formula as used.
 */
package W;

import app.pivot.PivotFieldFilter;
import CI.BS;

import T.ED;
import T.QZ;
import T.RZ;
import T.UI;

public abstract class OB extends CI.FJ
{
    protected GD.Array names;
    private RZ formula;

    /**
     * Resolved on the first Array construction and reused by every later one.
     */
    static Class classRef;   // cached W.OB class, used as the array element type

    /**
     * The share table is cast to ED for the formula clone, so callers must pass an ED; a null
     * source formula stays null instead of being cloned.
     */
    public void copyFrom(CI.X_2 aObj, CI.SI aSharedTable)
    {
        OB obj = (OB)aObj;
        super.copyFrom(aObj, aSharedTable);
        formula = obj.formula != null ? obj.formula.clone((ED)aSharedTable) : null;
        names = (GD.Array) CI.JC.getDstCopy(obj.names, aSharedTable);
    }

    protected OB(OB aObj, CI.SI aShareTable)  { super(aObj, aShareTable); }
    protected OB(RZ aFormula, GD.Array aNames)
    {
        formula = aFormula;
        names = aNames;
    }

    public RZ getFormula()
    {
        return formula;
    }

    protected void setFormula(RZ aFormula)
    {
        formula = aFormula;
    }

    public int getNameCount()
    {
         return names.getSize();
    }

    public GD getName(int i)
    {
        return names.I(i);
    }

    protected GD.Array getNames() { return names; }

    protected CI.R_2 unparse(final PivotFieldFilter aCtx, final CI.E_2 aLocale)
    {
        return unparse(aCtx, aLocale, true);
    }

    /**
     * aAddEqualSign adds a leading '=' for display text; Item.resolve passes false so the text can
     * go straight back to the parser. The book is read from the context before loadFromSourceInfo,
     * and the engine then receives the same filter, now pointing at this object.
     */
    protected CI.R_2 unparse(PivotFieldFilter aCtx, CI.E_2 aLocale, boolean aAddEqualSign)
    {
        // This is one of the exposed locations where users can see a pivot item names, we have
        // to set the context to the OB object being unparsed.

        CI.R_2 res = aAddEqualSign ? new CI.R_2('=') : new CI.R_2();
        final UI aALeafWB = aCtx.getPivotContext().getBook();
        aCtx.loadFromSourceInfo(this);
        res.append(
            aALeafWB.m_cache.getCalcEngine().unparse(formula, aALeafWB, aCtx, aLocale)
            );
        return res;
    }

    /**
     * Uses the book group's basic locale info and always adds the leading '='.
     */
    protected CI.R_2 unparse(PivotFieldFilter aCtx)
    {
        return unparse(aCtx, aCtx.getPivotContext().getBook().getGroup().getBasicLocaleInfo());
    }

    protected static class Field extends OB
    {
        private BZ fieldDef;

        protected Field(ZC aWizField, RZ aFormula, GD.Array aName)
        {
            super(aFormula, aName);
            setFieldDef(aWizField);
        }

        // KB interface
        //
        public CI.KB createCopy(CI.SI aTable)
                             { return new Field(this, aTable); }
        public void copyFrom(CI.X_2 aObj, CI.SI aTable)
        {
            Field f = (Field) aObj;
            super.copyFrom(aObj, aTable);
            fieldDef = (BZ)CI.JC.getDstCopy(f.fieldDef, aTable);
        }
        protected Field(Field aObj, CI.SI aTable)
                                { super(aObj, aTable); }


        // X_2 interface
        public int compare(CI.X_2 aObj, CI.SI aTable)
        {
            // The base comparison runs first; the fieldDef comparison below only decides when it
            // reports equal.
            int result = super.compare(aObj, aTable);
            if (result == 0)
            {
                Field tmpf = (Field) aObj;
                result = fieldDef.compare(tmpf.fieldDef, aTable);
            }
            return result;
        }


        // some access methods
        //
        protected BZ getFieldDef() { return fieldDef; }
        protected void setFieldDef(BZ aFD) { fieldDef = aFD; }

       /**
        * Passes fieldDef.Q() to I() on each name in index order; fieldDef must already be set, as
        * the constructor does before any caller can reach this.
        */
       protected void updateNames()
       {
           int nameCnt = getNameCount();
           for (int i=0; i<nameCnt; i++)
           {
               getName(i).I(fieldDef.Q());
           }
       }

       protected CI.R_2 getDisplayName(final PivotFieldFilter aCtx)
       {
           final XF aWbCtx = aCtx.getPivotContext();

           aWbCtx.getCache().z(); // If the item name is about to be used make sure we have a legacy cache id

           // The legacy index read after the cache call is passed to S, whose result supplies the
           // returned name.
           final int idx = getFieldDef().getLegacyNewIndex();
           return aWbCtx.S(idx).getName();
       }
    }


    protected static class Item extends OB implements CS.Data
    {
        protected Item(RZ aFormula, GD.Array aName)
        {
            super(aFormula, aName);
        }

        // KB interface
        //
        public CI.KB createCopy(CI.SI aTable)
                             { return new Item(this, aTable); }
        public void copyFrom(CI.X_2 aObj, CI.SI aTable)
        {
            super.copyFrom(aObj, aTable);
        }
        protected Item(Item aObj, CI.SI aTable)
                                { super(aObj, aTable); }


        /**
         * Walks the names from the last index down to 0, handing uz to I() on each one.
         */
        protected void apply(UZ uz)
        {
            int nameCnt = getNameCount();
            while (nameCnt-- > 0)
            {
                    names.I(nameCnt).I(uz);
            }
        }

        /**
         * Only relative names whose base reference is the very object wz (identity, not equality)
         * count, and each match is flagged with a name error. If at least one matched, the formula
         * is unparsed without '=' and parsed again with the book's basic locale, replacing the
         * stored formula; when parsing throws ErrorTypes the previous formula is kept. Example:
         * two relative names, one based on wz, gives one flagged name and one re-parse.
         */
        protected void resolve(final WZ wz, final PivotFieldFilter aCtx)
        {
            boolean isUsed = false;
            final int nameCnt = getNameCount();
            for (int i=0; i < nameCnt; i++)
            {
                final GD name = getName(i);
                if (name.isRelative())
                {
                    if (name.getBaseRef() == wz)
                    {
                        isUsed = true;
                        name.setNameError(true);
                    }
                }
            }

            if (isUsed)
            {
                final UI aWB = aCtx.getPivotContext().getBook();
                final CI.E_2 loc = aWB.getGroup().getBasicLocaleInfo();
                final QZ ce = aWB.getCalcEngine();
                try
                {
                    setFormula(
                        ce.parse(unparse(aCtx, loc, false), aWB, aCtx, null, loc)
                    );
                } catch (app.shape.ErrorTypes e)
                {
                }
            }
        }


    }

   public static class Array extends CI.S_2
   {
       /**
        * Typed view of the same array handed to the base class in setItems, so I(idx) needs no
        * cast.
        */
       private OB items[];

       public CI.KB newInstance(CI.SI aTable)
                              { return new OB.Array(); }
       protected void setItems(Object array[])
       {
           super.setItems(array);
           items = (OB[])(OB[])array;
       }
       protected OB I(int idx) { return items[idx]; }
       /**
        * Calls setUsed on every item's formula, in index order.
        */
       protected void I()
        {
            for (int i=0; i < getSize(); i++)
            {
                    I(i).formula.setUsed();
                }
        }

       /**
        * The first construction resolves W.OB by name and stores it in classRef; later
        * constructions reuse the stored class.
        */
       public Array() { super(classRef==null ? classRef=BS.classForName("W.OB") : classRef); }
   }




}

/*
 * Runs an external query and streams its rows into a T.YB target. refresh checks that a source was
 * set through setSrc and that the target matches, then has the source refreshed; setSrc registers
 * this object as the source's row listener, so onRow and onEnd arrive from the source and are
 * forwarded to the inner Context. Context starts the target with column names on the first row,
 * writes each field by its kind, and at the end reports whether the refresh failed.
 */
package W;

import app.core.ResourceException;
import CI.XC;

import J.H_2;
import J.N_2;

import T.ID;
import T.UI;

public class OS extends CI.FJ implements ID, J.Q_2
{
   /**
    * Only wraps the private constructor; aCaption becomes the name and aLockVal the description.
    */
   public static OS create(UI aFactor, T.YB aInData, String aCaption, String aLockVal)
   {
       OS retVal =  new OS(aFactor, aInData, aCaption, aLockVal);

        return retVal;
    }

    private OS(final UI aBook, final T.YB aInData,
                        final String aOutDoc, final String aLockVal)
    {
        book = aBook;
        target = aInData;
        name = aOutDoc;
        description = aLockVal;

    }

    OS(final UI aBook)   { this(aBook, null, null, null); }


    // KB interface
    //
    public CI.KB createCopy(CI.SI aTable)
                             { return new OS(this, aTable); }
    /**
     * Copies name, description and the query before the base class state, then maps the target
     * through the share table.
     */
    public void copyFrom(CI.X_2 aObj, CI.SI aTable)
    {
        OS tmph = (OS) aObj;

        name = tmph.name;
        description = tmph.description;

        query.copy(tmph.query, aTable);

        super.copyFrom(aObj, aTable);

        target = (T.YB) CI.JC.getDstCopy(tmph.target, aTable);
    }

    /**
     * Only the book is mapped through the share table here.
     */
    protected OS(final OS aObj, final CI.SI aTable)
       {
        super(aObj, aTable);

        book = (UI) CI.JC.getDstCopy(aObj.book, aTable);
       }

    public int compare(CI.X_2 aObj, CI.SI aTable)
    {
        if (this == (OS) aObj) return 0;
        return 0;
    }

  protected void setTarget(final T.YB aYB)
   {
      target = aYB;
   }

    J.M_2 getSrc()    {
        return source;
    }

    /**
     * Registers this object as a row listener on aSource and clears name and description.
     */
    void setSrc(J.M_2 aSource) {
        source = aSource;
        aSource.addRowListener(this);
        name = null;
        description = null;
    }

    /**
     * Throws AssertionError when no source is set or when aTarget is not the stored target object.
     */
    public void refresh(T.YB aTarget) throws ResourceException {
        if (getSrc() == null)
            throw new AssertionError();
        if (target != aTarget)
            throw new AssertionError();
        context.refreshQuery(query);
    }

    public void finishRead() {
        getSrc();
    }

    public void onRow(J.O_2 aRow) {
        context.addRow(aRow, target);
    }

    public void onEnd() {
        context.finish(target);
    }

     private static class Context
    {
        private CI.R_2 valueBuffer = new CI.R_2(); // used to resolve/transform field value
        private final OS owner;

        /**
         * Set to true before the refresh and back to false only after it returns normally, so a
         * thrown refresh leaves it true for finish.
         */
        private boolean failed;
        /**
         * Cleared by the first addRow; if it is still true in finish, no row arrived.
         */
        private boolean first = true;
        /**
         * Set as a side effect of columnNames and bounds the field loop in addRow.
         */
        private int fieldCount;


        void refreshQuery(final XC aQuery) throws ResourceException
        {
            failed = true;
            try
            {
                // Any exception from the source is wrapped in a UB of type eExternalQueryFailed
                // with the original as its cause.
                source().refresh();
            }
            catch (Exception e)
            {
                throw new UB(UB.eExternalQueryFailed, "", e);
            }
            failed = false;
        }

        void addRow(final J.O_2 aRow, T.YB target)
        {
            if (first)
            {
                first = false;
                target.start(columnNames(aRow.getMetaData()), null);
            }
                target.startRow();

            // a failing field ends the row
            try {
            for(int index=0; index<fieldCount; ++index)
            {
                H_2 aValue = aRow.getFieldValue(index);
                // The same valueBuffer is reinitialized for every string field. A value of none of
                // the five kinds gets no put call for its column.
                if (aValue.isString())
                    target.putText(index, valueBuffer.init(aValue.getString()));
                else if (aValue.isNumber())
                    target.putDouble(index, aValue.getDouble());
                else if (aValue.isDate())
                    target.putDateTime(index, aValue.getDouble());
                else if (aValue.isBoolean())
                    target.putBoolean(index, aValue.getBoolean());
                else if (aValue.isNull())
                    target.putEmpty(index);
            }
                  }
                  catch (ResourceException ex)
                  {
                      ex.printStackTrace();
                  }
        }

       void finish(T.YB target)
        {
            if (first)
            {
                // no rows were delivered - start the target with the source's column names
                CI.R_2[] columns;
                try
                {
                    // If the metadata cannot be read, the target is started with no columns.
                    columns = columnNames(source().getMetaData());
                }
                catch (Exception e)
                {
                    columns = new CI.R_2[0]; // no meta data available
                }

                target.start(columns, null);
            }
            target.done(isFailed());
        }

        private J.M_2 source()
        {
            return owner.getSrc();
        }

        private boolean isFailed()
        {
            try
            {
            return failed;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }

        private CI.R_2[] columnNames(N_2 aDescription)
        {
            CI.R_2 result[] = new CI.R_2[(fieldCount =  aDescription.getFieldCount())];
            for(int i=0; i<fieldCount; ++i)
            {
                result[i] = new CI.R_2(aDescription.getFieldName(i));
            }
            return result;
        }

        Context(final OS aOwner) {
            owner = aOwner;
        }
    }


    private final transient CI.R_2 buffer = new CI.R_2();

    /**
     * Built in the field initializer with this object as its owner.
     */
    private final Context context = new Context(this);

    J.M_2 source;
    private final UI book;

    private T.YB target;

    private transient String name;
    private transient String description;

    private final XC     query = new XC(this);
}

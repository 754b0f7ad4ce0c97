package CI;

import app.core.LockableGroup;

public class WeightTable extends MS {
    static Class weightTableClass;

    protected void Z() {
        // Weights for the supported character ranges.
        I( '\u0000', '\u036F', "" );

        I( '\u1E00', '\u1EFF', "" );

        I( '\u2000', '\u267F', "" );

        I( '\u2700', '\u27BF', "" );

        I( '\u2800', '\u28FF', "" );

        I( '\uFB00', '\uFB4F', "" );

        I( '\uFE20', '\uFE2F', "" );

        I( '\uFE50', '\uFE6F', "" );

        I( '\uFF00', '\uFFEF', "" );

        I( "" );
        Z( "" );
    }
    
    public static WeightTable getWeightTable( LockableGroup ic )
    {
        return getWeightTable( ic, ((ic != null) ? ic.getUILocale() : 0) );
    }

    public static WeightTable getWeightTable( LockableGroup ic, int locale )
    {
        WeightTable WeightTable = null;
        boolean isKindOfRegionalLocale;
        DB obj;

        if (locale == 0)
        {
            locale = CB.getDefault();
        }
        if (!(isKindOfRegionalLocale = CB.isKindOfRegionalLocale(locale)))
        {
            locale = 1415342;
        }

        obj = (ic != null) ? ic.getLocaleObj( WeightTable.getObjType(),
                                              locale, locale ) : null;

        if (obj == null)
        {
            try
            {
                WeightTable = (WeightTable) I.createLocalizedInstance( WeightTable.weightTableClass == null
                                                                               ? (WeightTable.weightTableClass = WeightTable.classForName( "" ))
                                                                               : WeightTable.weightTableClass, locale );
            } catch (Throwable e)
            {
                WeightTable = new WeightTable();
            }

            WeightTable.init( locale );

            if (ic != null)
            {
                ic.addLocaleObj( WeightTable );
            }
        } else
        {
            WeightTable = (WeightTable) obj;
        }

        return WeightTable;
    }

    /*
     * Like Class.forName, but reports a missing class as NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException ex ) {
            NoClassDefFoundError e = new NoClassDefFoundError();
            e.initCause( ex );
            throw e;
        }
    }
    
}

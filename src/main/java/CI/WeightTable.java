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

    // A character's weight is its code (see XJ).
    public short getParseWeight( char c )
    {
        return (short) c;
    }

    public boolean isDigit( short weight )
    {
        return Character.isDigit( (char) weight );
    }

    public boolean isLetter( short weight )
    {
        return Character.isLetter( (char) weight );
    }

    public boolean isLetterOrDigit( short weight )
    {
        return Character.isLetterOrDigit( (char) weight );
    }

    // An accent or other mark written over or under the character before it.
    public boolean isCombiningChar( short weight )
    {
        int type = Character.getType( (char) weight );
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK;
    }

    // Whether the character can stand in a name only within quotes: names hold letters, digits, '_', '.', '\\' and '?'.
    public boolean needsQuotes( short weight )
    {
        return !(isLetterOrDigit( weight ) || weight == '_' || weight == '.' || weight == '\\' || weight == '?' || isCombiningChar( weight ));
    }

    // Whether the name holds a character that needs quotes.
    public boolean needsQuotes( R_2 name )
    {
        for (int i = 0; i < name.m_nLength; i++)
        {
            if (needsQuotes( getParseWeight( name.m_chars[i] ) ))
            {
                return true;
            }
        }
        return false;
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

/*
 * Holds a plot's default data label and four arrays of DB fields, one for each field type index
 * from 0 to 3. The constructor creates a DataLabel for the owner, initialised as a sub item
 * without position, along with the arrays. The getters look up the array by type and then the
 * field within it.
 */
package B;

import app.chart.layout.DataLabel;
import CI.OD;
import CI.S_2;
import S.DB;

public class NB 
{
    private II_2 m_owner;
    private MZ m_label;

    private OD m_fieldArrays;    

    NB( II_2 parent ) 
    {
        m_owner = parent;

        // Initialize default label for plot.
        m_label = new DataLabel( m_owner );
        m_label.init( true, false );

        // One field array for each of the four field types.
        m_fieldArrays = new OD( 
            arrayClass == null 
                    ? (arrayClass = loadClass( "CI.S_2" ))
                    : arrayClass 
        );
        // Valid type indices are 0 to 3, matching these four slots.
        m_fieldArrays.setSize( 4, true );

        for( int nType = 0; nType < 4; nType++ ) 
        {
            S_2 fields = new S_2( 
                fieldClass == null 
                    ? (fieldClass = loadClass( "S.DB" ))
                    : fieldClass 
            );

            m_fieldArrays.setObject( nType, fields );
        }
    }

    public void clear()
    {
        // Replaces each of the four field arrays with an empty one, so lookups stay valid.
        for( int nType = 0; nType < 4; nType++ ) 
        {
            m_fieldArrays.setObject( nType, new S_2( 
                fieldClass == null 
                    ? (fieldClass = loadClass( "S.DB" ))
                    : fieldClass 
            ) );
        }
    }

    /**
     * Looks up the array for nType, then field iField within it; both indices must be in range.
     */
    public DB getField( int nType, int iField ) 
    {
        S_2 fields = getFieldArray( nType );
        return( (DB) fields.getObject( iField ) );
    }

    public S_2 getFieldArray( int nType ) 
    {
        return( (S_2) m_fieldArrays.getObject( nType ) );
    }

    public int getFieldCount( int nType ) 
    {
        return( getFieldArray( nType ).getSize() );
    }

    public MZ getLabel() 
    {
        return( m_label );
    }

    // --------------------------------------------------------------------------
    // Class loading
    // --------------------------------------------------------------------------

    static Class arrayClass;
    /**
     * Loaded by name once and shared by every instance; a missing class becomes a
     * NoClassDefFoundError.
     */
    static Class fieldClass;

    static Class loadClass( String name ) 
    {
        try 
        {
            return( Class.forName( name ) );
        } 
        catch( ClassNotFoundException ex ) 
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( ex );
        }
    }
}

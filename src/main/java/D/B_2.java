package D;

import app.chart.layout.AxisScale;
import app.core.ResourceException;
import B.HZ;
import B.LD;
import B.YC;
import B.ZZ;
import CI.NZ;
import F.Facet;
import F.H_2;
import F.Renderer3D;
import P.TZ;

/**
 * An axis of a 3D plot: a line in the world from J() to S() along x, y or z, onto which its scale
 * maps. This class maps categories and series; ValueAxis3D maps values. Labels and ticks sit on
 * the side away from the plot, and switch sides when that side faces away from the viewer.
 */
class B_2 implements LD
{
    protected final D_2 host;
    B.D_2 m_axis;
    AxisScale m_scale;
    boolean m_bReversed;
    boolean m_bVertical;
    boolean m_bVisible;
    boolean m_bTickSwitched;
    boolean m_bLabelsSwitched;
    private final H_2 from = new H_2( );
    private final H_2 to = new H_2( );
    private final H_2 outward = new H_2( );
    private int direction;
    private B.S_2 delegate;

    B_2( D_2 host )
    {
        this.host = host;
    }

    public boolean checkType( short orientation )
    {
        return orientation != 1;
    }

    // Labels of categories or series, as the scale gives them.
    public B.S_2 createDelegate( )
    {
        return new B.S_2( this )
        {
            public int getLabelCount( )
            {
                return m_scale.getLabelCountForLayout( );
            }

            public NZ getLabel( int index, NZ buffer )
            {
                return m_scale.valueToBufferForLayout( 0, m_scale.getLabelIndexFromLayoutIndex( index ), buffer );
            }
        };
    }

    public short getLabelPositionType( )
    {
        return m_axis.getLabelPosition( );
    }

    public boolean isTitleViewable( )
    {
        return m_bVisible && m_axis.m_title.getText( ) != null;
    }

    public boolean isVerticalForTickLabelsForInit( )
    {
        return false;
    }

    /**
     * Binds the axis and lays it along the world from one point to the other, direction 0, 1 or 2
     * for x, y or z; outward is the side its labels go to.
     */
    void set( B.D_2 axis, int direction, float fx, float fy, float fz, float tx, float ty, float tz, float ox, float oy, float oz )
    {
        m_axis = axis;
        m_scale = axis.m_scale;
        m_bReversed = m_scale.isReverseOrder( );
        m_bVertical = direction == 1;
        m_bVisible = axis.isVisible( );
        this.direction = direction;
        from.set( fx, fy, fz );
        to.set( tx, ty, tz );
        outward.set( ox, oy, oz );
        m_bTickSwitched = m_bLabelsSwitched = false;
        delegate = createDelegate( );
    }

    H_2 J( )
    {
        return from;
    }

    H_2 S( )
    {
        return to;
    }

    private float along( H_2 point )
    {
        return direction == 0 ? point.x : direction == 1 ? point.y : point.z;
    }

    // The length of the axis in the world.
    float F( )
    {
        return along( to ) - along( from );
    }

    // Whether the axis shows labels, which may have to switch sides.
    boolean E( )
    {
        return m_bVisible && getLabelPositionType( ) != 0;
    }

    // A depth axis keeps its side.
    boolean I( )
    {
        return direction == 2;
    }

    /**
     * How much the label side faces the viewer: the view z of the outward direction, below 0
     * when it faces away.
     */
    float Z( )
    {
        Renderer3D env = host.getRenderer( );
        H_2 base = new H_2( from );
        H_2 tip = new H_2( );
        tip.set( from.x + outward.x, from.y + outward.y, from.z + outward.z );
        env.getTransform( ).Z( base );
        env.getTransform( ).Z( tip );
        return tip.z - base.z;
    }

    // Where the labels go: outward, or the other way once switched.
    float outwardSign( )
    {
        return m_bLabelsSwitched ? -1 : 1;
    }

    H_2 getOutward( )
    {
        return outward;
    }

    B.S_2 getDelegate( )
    {
        return delegate;
    }

    void adjustParallelPosition( H_2 vTo, float fPoint )
    {
        if ( direction == 0 )
            vTo.x = fPoint;
        else if ( direction == 1 )
            vTo.y = fPoint;
        else
            vTo.z = fPoint;
    }

    void afterWorldPosition( boolean bFrom )
    {
    }

    void checkIntersection( Renderer3D env )
    {
    }

    // The far end of a grid line that starts on the wall's first vertex.
    H_2 getGridVertex2( Facet wall, boolean bFrom )
    {
        return bFrom ? wall.getVertex( 1 ) : wall.getVertex( 3 );
    }

    float getMin( )
    {
        return along( from );
    }

    float getMax( )
    {
        return along( to );
    }

    private float toWorld( double percent )
    {
        return (float) ( m_bReversed ? getMax( ) - percent * F( ) : getMin( ) + percent * F( ) );
    }

    float getPointOfValue( double value, boolean bLimitedRange )
    {
        return toWorld( m_scale.getPercentOfValue( value, bLimitedRange ) );
    }

    float getPointOfDivision( double value )
    {
        return toWorld( value / m_scale.getMajorDivisionsForLayout( ) );
    }

    float getLengthOfDivision( double value )
    {
        return Math.abs( F( ) ) / m_scale.getMajorDivisionsForLayout( );
    }

    float getPointOfIntersection( )
    {
        return getPointOfDivision( m_scale.getIntersectionForLayout( ) );
    }

    float getPointOfValueForLabel( int i, int step )
    {
        return getPointOfValue( i, true );
    }

    float getPointOfValueForTick( int i, boolean bMajor )
    {
        return getPointOfDivision( i );
    }

    float getPointOfValueForAxisLine( double major )
    {
        return getPointOfDivision( major );
    }

    // ------------------------------------------------------------------------
    // Selection.
    // ------------------------------------------------------------------------

    public void delete( )
    {
        m_axis.setVisible( false );
    }

    public void getAPISelectionParams( int[] params )
    {
        params[0] = m_axis.getType( );
        params[1] = m_axis.getIndex( );
    }

    public void getSelectionRgn( TZ region )
    {
        H_2 a = new H_2( host.getRenderer( ).toDevice( from ) );
        H_2 b = host.getRenderer( ).toDevice( to );
        region.add( (int) Math.min( a.x, b.x ) - 2, (int) Math.min( a.y, b.y ) - 2, (int) Math.max( a.x, b.x ) + 3, (int) Math.max( a.y, b.y ) + 3 );
    }

    public HZ getSelectedFormat( )
    {
        return m_axis.m_labels.getFormat( );
    }

    public Object getSelectedItem( )
    {
        return m_axis;
    }

    public String getSelectedTip( )
    {
        return host.m_painter.getRscString( m_scale.getType( ) == 1 ? 1073741845 : m_scale.getType( ) == 3 ? 1073741848 : 1073741846 );
    }

    public short getSelectedType( )
    {
        return 7;
    }

    public boolean isSelectionDraggable( )
    {
        return false;
    }

    public boolean isSelectionPaintable( )
    {
        return true;
    }

    public void setSelectedFormat( HZ format ) throws ResourceException
    {
        m_axis.m_labels.setFormat( format );
    }

    public ZZ createSelectionDraggable( YC tracker )
    {
        return null;
    }
}

package D;

import app.chart.layout.ChartArea;
import app.chart.layout.View3DSettings;
import B.ND;
import B.QD;
import B.RB;
import B.RD;
import B.UB;
import CI.NZ;
import CI.S_2;
import F.H_2;
import F.Renderer3D;
import F.Z_2;
import P.L_2;
import P.QZ;

/**
 * Paints a 3D plot with axes: a world cube seen at the plot's rotation and elevation, with a
 * back wall, a side wall and a floor, the value axis up the left of the back wall, the categories
 * along the front, and the series' solids drawn from the back to the front. Series stand in rows
 * one behind the other, or side by side (I) when clustered or stacked.
 */
public class D_2 extends UB
{
    // Whether the series share each category, side by side, rather than standing in rows.
    boolean I;
    private final Renderer3D renderer = new Renderer3D( );
    private final H_2 scratch = new H_2( );
    private final S_2 drawables = new S_2( F.F_2.class );
    private final B_2 categoryAxis = new B_2( this );
    private final ValueAxis3D valueAxis = new ValueAxis3D( this );
    private final B_2 seriesAxis = new B_2( this );
    private final SelectableShape3D[] walls;
    private float rise;
    private float depth;

    public D_2( ChartArea painter )
    {
        super( painter );
        walls = new SelectableShape3D[] { new SelectableShape3D( painter, (short) 19 ), new SelectableShape3D( painter, (short) 19 ),
            new SelectableShape3D( painter, (short) 20 ) };
        F.S_2 light = new F.S_2( 0.45f );
        light.addSource( new F.A_2( -0.42f, 0.64f, 0.64f, 0.6f ) );
        renderer.setLight( light );
    }

    public boolean checkType( short type )
    {
        return type <= 4 && do3Dimensional( );
    }

    public RD createSeriesInfo( short type )
    {
        return type == 0 || type == 4 ? new Bar3DSeries( m_painter ) : null;
    }

    Renderer3D getRenderer( )
    {
        return renderer;
    }

    B_2 getCategoryAxis( )
    {
        return categoryAxis;
    }

    B_2 getValueAxis( )
    {
        return valueAxis;
    }

    // A point for passing world positions around.
    H_2 M( )
    {
        return scratch;
    }

    // Registers a solid or label to be drawn in depth order.
    void I( F.F_2 drawable )
    {
        drawables.add( drawable );
    }

    /**
     * The depth a series takes, far side in x and near side in y: all of it when the series
     * share the categories, else its row, the first series in front; a fifth of each is left
     * between the rows.
     */
    void getDepthRange( QD series, H_2 range )
    {
        int rows = I ? 1 : Math.max( getPlot( ).getPlottableSeriesCount( ), 1 );
        int row = I ? 0 : Math.min( plottedIndex( series ), rows - 1 );
        float rowDepth = 2 * depth / rows;
        float near = depth - row * rowDepth;
        range.set( near - rowDepth * 0.9f, near - rowDepth * 0.1f, 0 );
    }

    private int plottedIndex( QD series )
    {
        S_2 plotted = getPlot( ).getPlottableSeries( false );
        return Math.max( plotted.find( series ), 0 );
    }

    // Leaves room for the value labels on the left and the category labels below.
    public void preLayoutAutoLast( L_2 dc )
    {
        super.preLayoutAutoLast( dc );
        L_2 measure = m_painter.getMeasureDC( dc );
        m_painter.selectFontForLayout( measure, getPlot( ).getYAxis( 0 ).m_labels );
        QZ insets = m_painter.getGlobalRect( );
        insets.set( measure.getTextExtentX( "0000000" ), m_painter.m_iY144, m_painter.m_iX144, 2 * measure.getTextHeight( ) );
        inset( insets );
        m_painter.releaseGlobalRect( );
    }

    /**
     * Sets the view up to fit the cube in the plot, places axes and walls, and lays the series
     * out, sorting what they register from the back to the front.
     */
    public void layout( L_2 dc )
    {
        View3DSettings view = getPlot( ).getThreed( );
        RB group = getPlot( ).getPrimaryPlotGroup( );
        I = view.doClustered( ) || group.doStack( );
        rise = Math.min( 1f, 0.8f * view.getHeightRatio( ) / 100f );
        depth = Math.min( 1f, ( I ? 0.3f : 0.25f * Math.max( getPlot( ).getPlottableSeriesCount( ), 1 ) ) * view.getDepthRatio( ) / 100f );
        Z_2 cube = new Z_2( );
        cube.getMin( ).set( -1, -1, -1 );
        cube.getMax( ).set( 1, 1, 1 );
        float distance = view.doUsePerspective( ) ? 3 + ( 100 - view.getDistance( ) ) / 10f : 0;
        renderer.getTransform( ).set( cube, view.getRotation( ), view.getElevation( ), distance, 1, 0, 0 );
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for ( int k = 0; k < 8; k++ )
        {
            H_2 corner = renderer.toDevice( ( k & 1 ) != 0 ? 1 : -1, ( k & 2 ) != 0 ? rise : -rise, ( k & 4 ) != 0 ? depth : -depth );
            minX = Math.min( minX, corner.x );
            maxX = Math.max( maxX, corner.x );
            minY = Math.min( minY, corner.y );
            maxY = Math.max( maxY, corner.y );
        }
        float scale = Math.max( 0.001f, Math.min( width / ( maxX - minX ), super.height / ( maxY - minY ) ) );
        int cx = Math.round( midX( ) - ( minX + maxX ) / 2 * scale );
        int cy = Math.round( midY( ) - ( minY + maxY ) / 2 * scale );
        renderer.getTransform( ).set( cube, view.getRotation( ), view.getElevation( ), distance, scale, cx, cy );
        renderer.setDC2( dc );

        B.D_2 x = getPlot( ).getXAxis( 0 );
        B.D_2 y = getPlot( ).getYAxis( 0 );
        if ( m_bVertical )
        {
            categoryAxis.set( x, 0, -1, -rise, depth, 1, -rise, depth, 0, -1, 1 );
            valueAxis.set( y, 1, -1, -rise, -depth, -1, rise, -depth, -1, 0, 0 );
        }
        else
        {
            categoryAxis.set( x, 1, -1, -rise, depth, -1, rise, depth, -1, 0, 1 );
            valueAxis.set( y, 0, -1, -rise, -depth, 1, -rise, -depth, 0, -1, 0 );
        }
        seriesAxis.set( getPlot( ).getZAxis( 0 ), 2, 1, -rise, depth, 1, -rise, -depth, 1, 0, 0 );
        valueAxis.afterWorldPosition( true );
        valueAxis.checkIntersection( renderer );

        float t = 0.04f;
        box( walls[0], getPlot( ).getWalls( ), -1, 1, -rise, rise, -depth - t, -depth );
        box( walls[1], getPlot( ).getWalls( ), -1 - t, -1, -rise, rise, -depth, depth );
        box( walls[2], getPlot( ).getFloor( ), -1, 1, -rise - t, -rise, -depth, depth );

        drawables.clear( );
        for ( int i = 0; i < getSize( ); i++ )
        {
            F_2 info = (F_2) getSeriesInfo( i );
            info.layout( renderer );
            info.afterLayout( );
        }
        drawables.sort( new java.util.Comparator( )
        {
            public int compare( Object a, Object b )
            {
                return Float.compare( ( (F.F_2) b ).C, ( (F.F_2) a ).C );
            }
        } );
    }

    private void box( SelectableShape3D wall, B.P_2 format, float x1, float x2, float y1, float y2, float z1, float z2 )
    {
        Z_2 bounds = new Z_2( );
        bounds.getMin( ).set( x1, y1, z1 );
        bounds.getMax( ).set( x2, y2, z2 );
        wall.setShape( format );
        wall.set( renderer, bounds );
    }

    /**
     * Walls, grid lines and axis labels, then the solids and labels from the back to the front;
     * without a device, a hit test of the walls and the series.
     */
    public void drawElements( L_2 dc, ND sel )
    {
        renderer.setDC2( dc );
        for ( int i = 0; i < walls.length; i++ )
        {
            walls[i].drawFill( renderer, sel );
            walls[i].drawPen( renderer );
        }
        if ( dc == null )
        {
            for ( int i = 0; i < getSize( ); i++ )
                getSeriesInfo( i ).paint( null, sel );
            return;
        }
        drawGrid( dc );
        drawLabels( dc, valueAxis );
        drawLabels( dc, categoryAxis );
        for ( int i = 0; i < drawables.getSize( ); i++ )
            ( (F.F_2) drawables.getObject( i ) ).drawPrimary( renderer );
    }

    // The value axis's major grid lines, across the back wall and the side wall.
    private void drawGrid( L_2 dc )
    {
        B.D_2 axis = valueAxis.m_axis;
        if ( !axis.m_majorGrid.isVisible( ) )
            return;
        dc.setPen( 1, 0, 8 );
        for ( int i = 0; i < valueAxis.m_scale.getValueCount( ); i++ )
        {
            float at = valueAxis.getPointOfValueForTick( i, true );
            H_2 corner = scratch;
            corner.set( -1, -rise, -depth );
            valueAxis.adjustParallelPosition( corner, at );
            H_2 a = new H_2( renderer.toDevice( corner ) );
            H_2 end = new H_2( corner );
            if ( m_bVertical )
                end.x = 1;
            else
                end.y = rise;
            H_2 b = new H_2( renderer.toDevice( end ) );
            end.set( corner );
            end.z = depth;
            if ( !m_bVertical )
                end.set( corner.x, -rise, depth );
            H_2 c = renderer.toDevice( end );
            dc.drawLine( Math.round( a.x ), Math.round( a.y ), Math.round( b.x ), Math.round( b.y ) );
            dc.drawLine( Math.round( a.x ), Math.round( a.y ), Math.round( c.x ), Math.round( c.y ) );
        }
    }

    /**
     * The axis's labels beside their places on the axis line, on the side away from the plot.
     */
    private void drawLabels( L_2 dc, B_2 axis )
    {
        if ( !axis.m_bVisible || axis.getLabelPositionType( ) == 0 )
            return;
        B.S_2 labels = axis.getDelegate( );
        m_painter.selectFontForPaint( dc, axis.m_axis.m_labels, axis.m_axis.m_labels.getFont( ).m_nHeight );
        P.VZ size = m_painter.getGlobalSize( );
        H_2 outward = axis.getOutward( );
        float sign = axis.outwardSign( );
        for ( int i = 0; i < labels.getLabelCount( ); i++ )
        {
            NZ text = labels.getLabel( i, new NZ( ) );
            H_2 at = new H_2( axis.J( ) );
            axis.adjustParallelPosition( at, axis == valueAxis ? axis.getPointOfValueForLabel( i, 1 ) : axis.getPointOfValue( i, true ) );
            at.set( at.x + 0.08f * sign * outward.x, at.y + 0.08f * sign * outward.y, at.z + 0.08f * sign * outward.z );
            H_2 p = renderer.toDevice( at );
            dc.getTextExtent( text, size );
            int lx = outward.x != 0 ? ( sign * outward.x < 0 ? Math.round( p.x ) - size.cx : Math.round( p.x ) ) : Math.round( p.x ) - size.cx / 2;
            int ly = outward.y != 0 ? ( sign * outward.y < 0 ? Math.round( p.y ) : Math.round( p.y ) - size.cy ) : Math.round( p.y ) - size.cy / 2;
            dc.textOut( lx, ly, false, null, text );
        }
        m_painter.releaseGlobalSize( );
    }
}

package D;

import app.chart.layout.ChartArea;
import B.LZ;
import B.QD;
import B.QI;
import B.RD;
import CI.S_2;
import F.Facet;
import F.H_2;
import F.Renderer3D;
import P.CZ;

/**
 * The layout of a 3D series: a solid per data point, placed through the host's axes in the
 * host's world, and a label point per data point.
 */
abstract class F_2 extends RD
{
    private final S_2 solids = new S_2( F.L_2.class );
    private final S_2 points = new S_2( E_2.class );

    F_2( ChartArea painter )
    {
        super( painter );
    }

    abstract F.L_2 createSolid( );

    public abstract void layout( Renderer3D env );

    // Laid out in the host's world.
    public void layout( P.L_2 dc )
    {
        layout( D( ).getRenderer( ) );
    }

    /**
     * Binds the series, with a solid of the series' kind and a label point for each point.
     */
    public void init( QD series )
    {
        super.init( series );
        int count = getSize( );
        solids.setSize( count );
        points.setSize( count );
        for ( int i = 0; i < count; i++ )
        {
            F.L_2 solid = J( i );
            if ( solid == null || solid.getType( ) != createSolid( ).getType( ) )
                solids.setObject( i, createSolid( ) );
            points.setObject( i, new E_2( getPointInfo( i ) ) );
        }
    }

    D_2 D( )
    {
        return (D_2) getPlotInfo( );
    }

    // The category axis and the value axis.
    B_2 J( )
    {
        return D( ).getCategoryAxis( );
    }

    B_2 S( )
    {
        return D( ).getValueAxis( );
    }

    // The depth the series takes: far side in x, near side in y.
    void I( H_2 range )
    {
        D( ).getDepthRange( m_series, range );
    }

    int H( )
    {
        return solids.getSize( );
    }

    F.L_2 J( int index )
    {
        return (F.L_2) solids.getObject( index );
    }

    E_2 D( int index )
    {
        return (E_2) points.getObject( index );
    }

    // Whether the bars are seen enough from above or below for their ends to carry labels.
    boolean N( )
    {
        return Math.abs( G( ) ) > 15;
    }

    float G( )
    {
        return getPlot( ).getThreed( ).getElevation( );
    }

    // A stacked bar's label sits on its front, as its ends are hidden by the bars next to it.
    Facet I( F.C_2 cube )
    {
        return cube.getFrontFacet( );
    }

    /**
     * The device polygon of the bar end that faces the viewer when the elevation lies outside
     * low to high; null within it, or when that end is hidden.
     */
    CZ I( F.L_2 shape, int low, int high )
    {
        float elevation = G( );
        if ( elevation >= low && elevation <= high )
            return null;
        Facet end = elevation > 0 ? shape.getTopFacet( ) : shape.getBottomFacet( );
        return end.isViewable( ) ? project( end ) : null;
    }

    // The device outline of the shape's visible facets, as their bounding box.
    CZ Z( F.L_2 shape )
    {
        CZ all = new CZ( );
        for ( int i = 0; i < shape.getFacetCount( ); i++ )
        {
            Facet facet = shape.getFacet( i );
            if ( facet.isViewable( ) )
            {
                CZ polygon = project( facet );
                for ( int k = 0; k < polygon.npoints; k++ )
                    all.addPoint( polygon.xpoints[k], polygon.ypoints[k] );
            }
        }
        if ( all.npoints == 0 )
            return all;
        P.RZ bounds = all.getBounds( );
        CZ box = new CZ( );
        box.addPoint( bounds.x, bounds.y );
        box.addPoint( bounds.right( ), bounds.y );
        box.addPoint( bounds.right( ), bounds.bottom( ) );
        box.addPoint( bounds.x, bounds.bottom( ) );
        return box;
    }

    private CZ project( Facet facet )
    {
        Renderer3D env = D( ).getRenderer( );
        CZ polygon = new CZ( );
        for ( int i = 0; i < facet.getVertexCount( ); i++ )
        {
            H_2 at = env.toDevice( facet.getVertex( i ) );
            polygon.addPoint( Math.round( at.x ), Math.round( at.y ) );
        }
        return polygon;
    }

    /**
     * After layout: each solid takes its point's format (automatic fills by series, or by point
     * when the group varies colours) and each point info the outline to hit-test.
     */
    void afterLayout( )
    {
        boolean vary = getPlotGroup( ).m_bVaryColors;
        for ( int i = 0; i < H( ); i++ )
        {
            QI point = getDataPoint( i );
            P.H_2 brush = new P.H_2( );
            brush.copy( point.getFill( ).getBrush( LZ.getSeriesAutoPaletteIndex( vary ? i : m_series.getIndex( ), false ) ) );
            J( i ).getPaintInfo( ).setBrush( brush );
            P.IZ pen = new P.IZ( );
            if ( point.getLineStyle( ).isAuto( ) )
                pen.set( 1, 8, 0, false );
            else
                pen.set( point.getLineStyle( ).getStyle( ), point.getLineStyle( ).getColor( ), point.getLineStyle( ).getWeight( ), false );
            J( i ).getPaintInfo( ).setPen( pen );
            CZ shape = getPointInfo( i ).m_shape;
            shape.npoints = 0;
            if ( point.isPlottable( ) )
                shape.set( Z( J( i ) ) );
        }
    }
}

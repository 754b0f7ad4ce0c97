package D;

import app.chart.layout.ChartArea;
import app.chart.layout.ChartOnlyPainter;
import B.ND;
import B.NI;
import B.LZ;
import B.QI;
import B.RD;
import P.CZ;
import P.L_2;
import P.RZ;
import P.UI;

/**
 * Paints 3D pies: laid out as flat pies, then seen at the plot's elevation, which flattens them
 * into ellipses, with the slices' sides below their tops in a darker shade.
 */
public class M_2 extends ChartOnlyPainter
{
    public M_2( ChartArea painter )
    {
        super( painter );
    }

    public boolean checkType( short type )
    {
        return ( type == 6 || type == 7 || type == 10 ) && do3Dimensional( );
    }

    private double flattening( )
    {
        return Math.sin( Math.toRadians( Math.max( 10, getPlot( ).getThreed( ).getElevation( ) ) ) );
    }

    // The thickness of the pie: a tenth of its height, times the height ratio.
    private int thickness( RZ pie )
    {
        return Math.max( 1, pie.height * getPlot( ).getThreed( ).getHeightRatio( ) / 1000 );
    }

    /**
     * Lays the pies out flat, then flattens each one about its middle.
     */
    public void layout( L_2 dc )
    {
        super.layout( dc );
        double f = flattening( );
        for ( int s = 0; s < getSize( ); s++ )
        {
            RD info = getSeriesInfo( s );
            int middle = bounds( info ).midY( );
            for ( int i = 0; i < info.getSize( ); i++ )
            {
                CZ shape = info.getPointInfo( i ).m_shape;
                for ( int k = 0; k < shape.npoints; k++ )
                    shape.ypoints[k] = (int) Math.round( middle + ( shape.ypoints[k] - middle ) * f );
                NI label = info.getPointLabelInfo( i );
                label.y = (int) Math.round( middle + ( label.midY( ) - middle ) * f ) - label.halfHeight( );
            }
        }
    }

    private static RZ bounds( RD info )
    {
        RZ all = null;
        for ( int i = 0; i < info.getSize( ); i++ )
        {
            CZ shape = info.getPointInfo( i ).m_shape;
            if ( shape.npoints == 0 )
                continue;
            if ( all == null )
                all = shape.getBounds( );
            else
                all.add( shape.getBounds( ) );
        }
        return all != null ? all : new RZ( );
    }

    /**
     * The sides of the slices, from the bottom up, then the tops, then the labels; without a
     * device a hit test of the tops and labels.
     */
    public void drawElements( L_2 dc, ND sel )
    {
        if ( dc == null )
        {
            super.drawElements( dc, sel );
            return;
        }
        UI palette = dc.getPalette( );
        for ( int s = 0; s < getSize( ); s++ )
        {
            RD info = getSeriesInfo( s );
            int depth = thickness( bounds( info ) );
            boolean vary = info.getPlotGroup( ).m_bVaryColors;
            for ( int level = depth; level >= 0; level-- )
            {
                for ( int i = 0; i < info.getSize( ); i++ )
                {
                    CZ shape = info.getPointInfo( i ).m_shape;
                    QI point = info.getDataPoint( i );
                    if ( shape.npoints == 0 || !point.isPlottable( ) )
                        continue;
                    int auto = LZ.getSeriesAutoPaletteIndex( vary ? i : info.m_series.getIndex( ), false );
                    P.H_2 brush = point.getFill( ).getBrush( auto );
                    int color = brush.getFillColor( );
                    if ( level > 0 )
                    {
                        int rgb = palette.getRGB( color );
                        dc.setFill( UI.getActualRGB( UI.getRValue( rgb ) * 3 / 5, UI.getGValue( rgb ) * 3 / 5, UI.getBValue( rgb ) * 3 / 5 ) );
                        dc.setNullPen( );
                    }
                    else
                    {
                        dc.setFill( brush );
                        dc.setPen( 1, 0, 8 );
                    }
                    shape.translate( 0, level );
                    dc.polygon( shape );
                    shape.translate( 0, -level );
                }
            }
            info.paintLabels( dc, sel );
        }
    }
}

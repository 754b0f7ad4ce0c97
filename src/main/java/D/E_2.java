package D;

import B.RI;
import F.H_2;
import F.Renderer3D;

/**
 * The label of a 3D data point, placed where a facet's centre shows on the device and drawn in
 * its depth order.
 */
class E_2 extends F.F_2
{
    private final RI point;

    E_2( RI point )
    {
        this.point = point;
    }

    boolean isVisible( )
    {
        return point.I.isVisible( );
    }

    void layoutCentered( Renderer3D env, float x, float y, float z )
    {
        H_2 at = env.toDevice( x, y, z );
        point.I.layoutCentered( env.getDC2( ), Math.round( at.x ), Math.round( at.y ) );
    }

    void calculateViewDistance( Renderer3D env, float x, float y, float z )
    {
        C = env.viewDistance( x, y, z );
    }

    public void drawPrimary( Renderer3D d )
    {
        if ( d.isDC2( ) )
            point.I.draw( d.getDC2( ) );
    }

    // A label is drawn in one pass.
    public void drawSecondary( Renderer3D d )
    {
    }
}

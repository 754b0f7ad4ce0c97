/*
 * Maps data values to coordinates along a value axis in the 3D chart layout, reading the y
 * coordinate of the axis end points when vertical and x otherwise. getPointOfValue is the central
 * conversion, and the tick, label, axis-line, intersection and division lookups all route through
 * it with the range limit on. Only orientation 1 is accepted by checkType.
 */
package D;

import B.MF;

class ValueAxis3D extends B_2
{

	ValueAxis3D( D_2 sh )
	{
		super( sh );
	}


	public boolean checkType( short orientation )
	{
		return orientation == 1;
	}

	
	public B.S_2 createDelegate( )
	{
		return new MF( this );
	}
	
	/*
	 * Any label position other than 0 is mapped to position type 3.
	 */
	public short getLabelPositionType( )
	{
		short pos = super.getLabelPositionType( );
		return pos == 0 ? pos : (short) 3;
	}

	
	public boolean isTitleViewable( )
	{
		return m_bVisible;
	}

	
	public boolean isVerticalForTickLabelsForInit( )
	{
		return m_axis.isVertical( );
	}
	

	void adjustParallelPosition( F.H_2 vTo, float fPoint )
	{
		if( m_bVertical )
			vTo.y = fPoint;
		else
			vTo.x = fPoint;
	}

	void afterWorldPosition( boolean bFrom )
	{
		if( bFrom && E( ) && !I( ) )
		{
			m_bTickSwitched = m_bLabelsSwitched = Z( ) < 0;
		}
	}

	void checkIntersection( F.Renderer3D env )
	{
	}

	F.H_2 getGridVertex2(F.Facet wall, boolean bFrom )
	{
		return !bFrom && m_bVertical ? wall.getVertex( 1 ) : wall.getVertex( 3 );
	}

	float getLengthOfDivision( double value )
	{
		// Divisions have no width here, so a division is treated as a single point rather than a
		// span.
		return 0;
	}

	float getMin( )
	{
		F.H_2 vFrom = J( );
		return m_bVertical ? vFrom.y : vFrom.x;
	}

	float getMax( )
	{
		F.H_2 vTo = S( );
		return m_bVertical ? vTo.y : vTo.x;
	}

	float getPointOfDivision( double value )
	{
		// The value is truncated to a major tick index, so 2.7 maps to the position of tick 2.
		return getPointOfValueForTick( (int) value, true );
	}

	float getPointOfIntersection( )
	{
		return getPointOfValue( m_scale.getIntersectionForLayout( ), true );
	}

	float getPointOfValue( double value, boolean bLimitedRange )
	{
		// Get the percentage of the value
		float fPoint = (float) ( m_scale.getPercentOfValue( value, true ) * F( ) );
		float ax = getMin( );
		float ay = getMax( );
		// With ax = 10, ay = 110 and fPoint = 30, the position is 40 normally and 80 when
		// reversed, so reversal measures from the max end.
		float fPosition = m_bReversed ? ay - fPoint : ax + fPoint;
		// The position is always limited to the axis range
		fPosition = (float) M.Z_2.bound( ax, fPosition, ay );
		return ( fPosition );
	}

	float getPointOfValueForLabel( int i, int step )
	{
		return getPointOfValueForTick( i, true );
	}

	float getPointOfValueForTick( int i, boolean bMajor )
	{
		double value;
		if ( bMajor )
		{
			value = m_scale.getValue( 0, i ).getNumber( );
		}
		else
		{
			value = m_scale.getMinorValues( ).getValue( i );
		}
		return getPointOfValue( value, true );
	}

	float getPointOfValueForAxisLine( double major )
	{
		return getPointOfValue( major, true );
	}
}

package D;

import app.chart.layout.ChartArea;
import B.ND;
import B.QD;
import B.RB;
import B.RI;
import B.XB;
import B.YB;

import P.CZ;
import P.TZ;

/**
 * This class represents one Bar 3D series.
 */

class Bar3DSeries extends F_2
{
	Bar3DSeries( ChartArea series )
	{
		super( series );
	}

	
	public boolean checkType( QD shape )
	{
		// Only shape types 4 and 0 can join this series, and once the series already holds points
		// the new shape must also match their solid kind.
		short type = shape.getType( );
		if ( type != 4 && type != 0 )
			return false;
		if ( H( ) == 0 )
			return true;
		// Check the shape a data point uses to see if it's the same type of
		// shape the new shape is
		F.L_2 di = J( 0 );
		// A stored solid of type 2 is a cylinder and type 1 a cube, so a cylinder shape matches
		// only type 2.
		return di.getType( ) == ( shape.isCylinder( ) ? 2 : 1 );
	}
	
	
	public RI createDataPointInfo( )
	{
		return new B.R_2( this );
	}
	
	
	public void layout( F.Renderer3D env )
	{
		// Obtain the series host
		D_2 sh = D( );
		// Retrieve chart axis components
		B_2 categoryAxis = J( );
		B_2 valueAxis = S( );
		RB pg = getPlotGroup( );
		YB values = getPlotValues( );
		boolean bCategoryReverse = categoryAxis.m_bReversed;
		boolean bDouble = sh.I;
		boolean bStacked = pg.doStack( );
		boolean bVertical = sh.m_bVertical;
		boolean bXValue = getChart( ).isXValueScale( );
		// Obtain the plot group's series count and index
		int sc = ( bDouble ) ? pg.getPlottableSeriesCount( ) : 1;
		int index = ( bDouble ) ? m_series.getPlottablePlotGroupIndex( ) : 0;
		// The gap ratio is given in percent, so a value of 50 adds half a bar width to the slot.
		float fXGapSize = pg.getXGapRatio( ) / 100.0f;
		// A float between 0 and 1 which represents the percentage of top part
		// of the bar relative to the bottom part
		float fTop = m_series.getTopRatio( ) / 100.0f;
		// Number of sides
		int nSides = m_series.getNumSides( );
		F.H_2 vTo;
		vTo = sh.M( );
		I( vTo );
		// Temporary variables defining bar vertex coordinates
		float z1, z2, y1, y2;
		float x1, x2;
		// The depth range of every bar comes from the host vector, with x as the far side and y as
		// the near side.
		z2 = vTo.x;
		z1 = vTo.y;
		// Layout coordinates of each data point's corresponding bar cube
		float fMin, fMax, fExtraPos, fPos, fCenter, fFrac, fLength, fOffset;
		for ( int nSeriesIndex = 0; nSeriesIndex < getSize( ); nSeriesIndex++ )
		{
			XB dv = values.getValue( nSeriesIndex );
			double baseValue = dv.getXValue( );
			double height = dv.getYValue( );
			boolean bNoFillSide = false;
			// The actual base value needs to be determined
			fExtraPos = valueAxis.getPointOfValue( dv.getExtraValue( ), false );
			fPos = valueAxis.getPointOfValue( height, false );
			// A bar may grow up or down from its base, so min and max put the coordinates in order
			// whatever the sign.
			fMin = Math.min( fExtraPos, fPos );
			fMax = Math.max( fExtraPos, fPos );
			// If the bar points downward, the reverse layout is set to true
			boolean bReverseLayout = fExtraPos > fPos;
			// Assign reverse layout to data point
			getDataPointInfo( nSeriesIndex ).m_bReverseLayout = bReverseLayout;
			F.L_2 cube;
			// On an x-value scale a bar sits at one exact position and has zero width along the
			// category axis.
			if ( bXValue )
			{
				fCenter = categoryAxis.getPointOfValue( baseValue, false );
				if ( bVertical )
				{
					x1 = x2 = fCenter;
					y1 = fMin;
					y2 = fMax;
				}
				else
				{
					y1 = y2 = fCenter;
					x1 = fMin;
					x2 = fMax;
				}
			}
			else
			{
				// Each bar of a cluster takes an equal share of the division,
				// the gap counting as a fraction of a bar; the cluster is
				// centered within the division
				fCenter = categoryAxis.getPointOfDivision( baseValue );
				fFrac = categoryAxis.getLengthOfDivision( baseValue );
				// Worked example: a slot of 100 with 3 series and a 50% gap gives a width of 100 /
				// 3.5 ≈ 28.6. The margin is (100 - 85.7) / 2 ≈ 7.1, and series 1 then starts at
				// 7.1 + 28.6 ≈ 35.7.
				fLength = fFrac / ( (float) sc + fXGapSize );
				fOffset = ( fFrac - fLength * sc ) / 2 + fLength * index;
				if ( bCategoryReverse ) // negative starts with
				{
					// On a reversed axis the offset is measured the other way, and the bar width
					// is taken off so that x1 stays the smaller edge.
					fCenter = fCenter - fOffset - fLength;
				}
				else
				{
					fCenter += fOffset;
				}
				if ( bVertical )
				{
					x1 = fCenter;
					x2 = x1 + fLength;
					y1 = fMin;
					y2 = fMax;
				}
				else
				{
					y1 = fCenter;
					y2 = y1 + fLength;
					x1 = fMin;
					x2 = fMax;
				}
			}
			// Retrieve data point's graphic object reference
			cube = J( nSeriesIndex );
			// The solid needs one side facet for each of its nSides sides, plus its two end
			// facets.
			cube.setFacetCount( nSides + 2 ); // +2 for end/top facets
			cube.getBottomFacet( ).setVertexCount( nSides );
			cube.getTopFacet( ).setVertexCount( nSides );
			// Assign cube bounds
			cube.set( env,
					x1,
					x2,
					y1,
					y2,
					z1,
					z2,
					bReverseLayout ? 1 : fTop,
					bReverseLayout ? fTop : 1,
					bVertical,
					bNoFillSide,// False by default
					false );// False by default
			// Pre-calculate projected location of the bar
			cube.calculateViewDistance( env, (short) 0 );
			// Register the shape with the series host
			sh.I( cube );
			// Continue to layout data point, namely, the label and filler
			// shape(s)
			layoutDataPoint( env,
					nSeriesIndex,
					bReverseLayout,
					bStacked,
					bDouble,
					bVertical );
		}
	}

	
	F.L_2 createSolid( )
	{
		return ( m_series.isCylinder( ) ) ? (F.L_2) new F.B_2( )
				: (F.L_2) new F.C_2( );
	}
	
	
	B.R_2 getDataPointInfo( int seriesIndex )
	{
		return (B.R_2) getPointInfo( seriesIndex );
	}
	
	
	private F.C_2 cubeAt( int index )
	{
		F.L_2 shape = J( index );
		// A cylinder wraps a cube, so the label layout always works on cube facets.
		return shape.getType( ) == 2 ? ( (F.B_2) shape ).getCube( )
				: (F.C_2) shape;
	}

	/*
	 * Lays out the label of a data point and calculates its view distance.
	 */
	private void layoutDataPoint( F.Renderer3D env, int index,
			boolean bReverseLayout, boolean bStacked, boolean bDouble,
			boolean bVertical )
	{
		// Retrieve data point
		E_2 point = D( index );
		// Don't bother with invisible data point
		if ( !point.isVisible( ) )
			return;
		// Reference the cubes(or cylinder)
		F.C_2 cube = cubeAt( index );
		F.Facet labelAnchorSide, filler;
		// When N holds, a stacked bar anchors its label and fill on the facet chosen by I. An
		// unstacked bar anchors on the end facet that faces the sign of G.
		if ( N( ) )
		{
			if ( bStacked )
			{
				labelAnchorSide = I( cube );
				filler = labelAnchorSide;
			}
			else
			{
				if ( G( ) < 0 )
				{
					labelAnchorSide = bReverseLayout ? cube.getTopFacet( )
							: cube.getBottomFacet( );
				}
				else
				{
					labelAnchorSide = bReverseLayout ? cube.getBottomFacet( )
							: cube.getTopFacet( );
				}
				filler = I( cube );
			}
		}
		else
		{
			if ( bDouble )
			{
				// This happens to double side series
				if ( bVertical )
				{
					labelAnchorSide = bReverseLayout ? cube.getBottomFacet( )
							: cube.getTopFacet( );
				}
				else
				{
					labelAnchorSide = bReverseLayout ? cube.getLeftFacet( )
							: cube.getRightFacet( );
				}
				filler = cube.getFrontFacet( );
			}
			else
			{
				// This happens to the rest
				labelAnchorSide = filler = cube.getFrontFacet( );
			}
		}
		// Do label layout
		D_2 sh = D( );
		F.H_2 vTo = sh.M( );
		labelAnchorSide.getCenterPoint( vTo );
		point.layoutCentered( env, vTo.x, vTo.y, vTo.z );
		// Calculate projected location of fillers
		filler.getCenterPoint( vTo );
		point.calculateViewDistance( env, vTo.x, vTo.y, vTo.z );
		// A point is registered only when it is visible, because the early return skips this step.
		sh.I( (F.F_2) point );
	}


	public void getSelectionRgn( TZ polygon )
	{
		int nSI = H( );
		// Points are visited from the last to the first.
		while ( nSI-- > 0 )
			getSelectionRgn4DataPoint( polygon, nSI );
	}

	public void getSelectionRgn4DataPoint( TZ polygon, int seriesIndex )
	{
		CZ pl = null;
		F.L_2 shape = J( seriesIndex );
		if ( N( ) )
		{
			pl = I( shape, -15, 15 );
			if ( pl == null )
			{
				if ( shape.getType( ) == 2 )
					pl = shape.getFrontDevicePolygon( true );
				else
					pl = Z( shape );
			}
		}
		else
		{
			pl = shape.getFrontDevicePolygon( true );
		}
		ND.getSelRgn4Polygon( polygon, pl );
	}
}

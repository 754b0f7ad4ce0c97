package D;

import CI.OD;

/**
 * Utilities for preparing polygon outlines: the start point of the outline is
 * normalized, its bounds are computed and self intersections of the outline
 * are resolved.
 * 
 * <pre>
 * The input and output of the functions are via direct manipulation of
 * the collection returned by getPoints( ):
 *     1. Size the collection with prepareVertex( ) and set the points
 *        with setPoint( )
 *     2. Call normalizeStart( )
 *     3. Call buildHull( )
 * </pre>
 */
class ConvexHull3D
{
	private OD points;

	private OD hullPoints;

	private OD edges;

	private F.H_2 intersection = new F.H_2( );

	private F.Segment lineA;

	private F.Segment lineB;

	private F.H_2 scratch = new F.H_2( );

	public void clear( )
	{
		points.clear( );
		hullPoints.clear( );
		edges.clear( );
	}

	/**
	 * Constructs a new ConvexHull3D.
	 */
	ConvexHull3D( )
	{
		points = new OD( F.H_2.class );
		hullPoints = new OD( F.H_2.class );
		edges = new OD( I_2.class );
		lineA = new F.Segment( );
		lineB = new F.Segment( );
		bounds = new F.Z_2( );
	}

	/**
	 * Gets the collection of points being manipulated. The points are modified
	 * via this collection.
	 */
	OD getPoints( )
	{
		return points;
	}

	/** The bounds of the normalized set of points. */
	private F.Z_2 bounds;

	/**
	 * Gets the bounds calculated by normalizeStart( ).
	 */
	F.Z_2 getBounds( )
	{
		return bounds;
	}

	/**
	 * Utility point to avoid frequent instantiation.
	 */
	F.H_2 getScratch( )
	{
		return scratch;
	}

	/**
	 * Rebuilds the outline held in getPoints( ). The points are first copied
	 * to the hull, then the hull is walked from its first point and the
	 * result is written back to getPoints( ).
	 * 
	 * @param bClockwise
	 *            If true, self intersections of the outline are detected and
	 *            inserted as points before the hull is walked.
	 */
	void buildHull( boolean bClockwise )
	{
		int lm = 0;
		// Needs at least two points, because the first and last points are always read.
		int lc = pointCount( );
		F.H_2 pint = pointAt( lm );
		// The first and the last point may coincide
		boolean sel = pint.equals( pointAt( lc - 1 ) );
		if ( sel )
		{
			// With a closed outline the duplicate first point is copied once and then skipped.
			appendPoint( hullPoints, pint );
			lm++;
			pint = pointAt( lm );
		}
		lm++;
		// A segment is tested only against later segments that do not touch it. Only the first hit
		// per segment is handled, which the break below ensures.
		for ( ; lm < ( lc - 1 ); lm++ )
		{
			appendPoint( hullPoints, pint );
			F.H_2 current = pointAt( lm );
			// Determine intersections and insert the intersection points.
			if ( bClockwise )
			{
				F.H_2 other = pointAt( lm + 1 );
				for ( int k = lm + 2; k < lc; k++ )
				{
					F.H_2 pLast = pointAt( k );
					lineA.set( pint, current );
					lineB.set( other, pLast );
					if ( lineA.intersect( lineB, intersection, true ) )
					{
						if ( !lineA.isParallel( lineB ) )
						{
							// Each intersection found is recorded as an edge, so the walk below
							// can switch branches there.
							F.H_2 lpIntersection = addEdge( intersection ).I;
							// An intersection at an end point of the other
							// segment is already part of the polygon
							if ( !lpIntersection.equals( other )
									&& !lpIntersection.equals( pLast ) )
							{
								// The found intersection must also be
								// inserted into the Polygon
								insertPoint( points, k, lpIntersection );
							}
							// lm must also be decremented if it's point was replaced
							if ( lpIntersection.equals( pint ) )
								lm--;
							else
							{
								if ( !lpIntersection.equals( current ) )
									insertPoint( points, lm, lpIntersection );
								appendPoint( hullPoints, lpIntersection );
							}
							// Inserting points makes the outline longer, so the count and the
							// current point are read again.
							lc = pointCount( );
							lm++;
							current = pointAt( lm );
						}
						//stop now!
						break;
					}
					other = pLast;
				}
			}
			pint = current;
		}
		appendPoint( hullPoints, pint );
		appendPoint( hullPoints, pointAt( lc - 1 ) );
		// Find the two hull positions of every intersection.
		int iMax = edgeCount( );
		for ( int k = 0; k < iMax; k++ )
		{
			//find edge start point
			int t = 0;
			I_2 edge = getEdge( k );
			F.H_2 vTStart = edge.I;
			// An intersection shows up twice in the hull. Z is its first position and C its
			// second, and lc means it was not found.
			for ( ; t < lc && !vTStart.equals( hullPoint( t ) ); t++ )
			{
			}
			edge.Z = t;
			t++;
			//find edge end point
			for ( ; t < lc && !vTStart.equals( hullPoint( t ) ); t++ )
			{
			}
			edge.C = t;
		}
		// Walk the hull. First determine the direction by comparing against a
		// line heading to the left of the first point.
		ensureSize( points, 0 );
		int nDir = 1;
		int ns = 1;
		// the complementing point is not included
		int ne = lc - ( sel ? 2 : 1 );
		F.H_2 pOrigin = hullPoint( 0 );
		F.H_2 pStart = hullPoint( ns );
		// The reference line comes in from the left, mirrored through the origin, so the angle
		// test can decide which neighbour to walk to first.
		lineA.set( 2.0f * pOrigin.x - pStart.x, pOrigin.y, 0, pOrigin.x, pOrigin.y, pOrigin.z );
		int nCur;
		if ( !isAngleAtLeast( lineA, pStart, hullPoint( ne ) ) )
		{
			nCur = ne;
			nDir = -nDir;
		}
		else
		{
			nCur = ns;
		}
		F.H_2 pPrev = pOrigin;
		appendPoint( points, pOrigin );
		// The walk always takes lc - 1 steps, even after indices jump at intersections.
		for ( int slon = 1; slon < lc; slon++ )
		{
			F.H_2 pNext = hullPoint( nCur );
			appendPoint( points, pNext );
			// At an intersection, follow the branch that turns the right way
			for ( int k = 0; k < iMax; k++ )
			{
				I_2 cEdge = getEdge( k );
				// When the current index is one end of an intersection, the walk may cross to the
				// other end.
				if ( cEdge.Z != nCur && cEdge.C != nCur )
					continue;
				int nStartPoint;
				int nEndPoint;
				if ( cEdge.Z == nCur )
				{
					nStartPoint = cEdge.Z + nDir;
					nEndPoint = cEdge.C - nDir;
				}
				else
				{
					nStartPoint = cEdge.C + nDir;
					nEndPoint = cEdge.Z - nDir;
				}
				lineA.set( pPrev, pNext );
				boolean bRightWay = isAngleAtLeast( lineA,
						hullPoint( nStartPoint ), hullPoint( nEndPoint ) );
				if ( bRightWay )
					nCur = nStartPoint - nDir;
				else
				{
					nCur = nEndPoint + nDir;
					nDir = -nDir;
				}
				break;
			}
			pPrev = pNext;
			// Normally just advance
			nCur += nDir;
		}
	}

	void normalizeStart( boolean bWarp )
	{
		int li, lc;
		lc = pointCount( );
		li = 0;
		F.H_2 minPoint = bounds.getMin( );
		F.H_2 maxPoint = bounds.getMax( );
		float z = scratch.y;
		// Seeding the bounds with infinity lets the first point set both min and max. The z values
		// are taken from scratch, so the caller sets scratch before this call.
		minPoint.set( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, z );
		maxPoint.set( Float.NEGATIVE_INFINITY,
				Float.NEGATIVE_INFINITY,
				scratch.x );
		for ( int k = 0; k < lc; ++k )
		{
			F.H_2 pCur = pointAt( k );
			float x = pCur.x;
			float y = pCur.y;
			minPoint.x = Math.min( minPoint.x, x );
			maxPoint.x = Math.max( maxPoint.x, x );
			minPoint.y = Math.min( minPoint.y, y );
			maxPoint.y = Math.max( maxPoint.y, y );
			// With warping on, the start becomes the last point that lies at the leftmost x and
			// has a neighbour at the same x.
			if ( bWarp && x == pointAt( k >= lc - 1 ? 0 : k + 1 ).x
					&& x == minPoint.x )
				li = k;
		}
		// Rotate the points so that the point at index li comes first
		if ( li != 0 )
		{
			// The hull list serves as a copy of the points during the rotation, so it must not be
			// in use yet.
			copyPoints( points, hullPoints );
			for ( int k = 0; k < lc; k++ )
			{
				setPoint( k, hullPoint( li ) );
				if ( ++li >= lc )
					li = 0;
			}
			ensureSize( hullPoints, 0 );
		}
	}

	void prepareVertex( int n, boolean bPrepareHull )
	{
		ensureSize( points, n );
		if ( bPrepareHull )
		{
			ensureSize( hullPoints, n );
			// The hull list is grown first to allocate its points, then emptied for reuse.
			ensureSize( hullPoints, 0 );
			ensureEdges( 0 );
		}
	}

	void setPoint( int n, float x, float y )
	{
		F.H_2 p = pointAt( n );
		p.x = x;
		p.y = y;
	}

	void setPoint( int n, F.H_2 o )
	{
		pointAt( n ).set( o );
	}

	private I_2 addEdge( F.H_2 intersection )
	{
		int id = edges.getSize( );
		ensureEdges( id + 1 );
		I_2 ne = getEdge( id );
		ne.I.copy( intersection );
		ne.C = 0;
		ne.Z = 0;
		return ne;
	}

	private void appendPoint( OD points, F.H_2 o )
	{
		int id = points.getSize( );
		ensureSize( points, id + 1 );
		( (F.H_2) points.getObject( id ) ).copy( o );
	}

	private void copyPoints( OD source, OD dst )
	{
		int ei = source.getSize( );
		ensureSize( dst, ei );
		for ( int i = 0; i < ei; i++ )
		{
			F.H_2 ps = (F.H_2) source.getObject( i );
			F.H_2 pd = (F.H_2) dst.getObject( i );
			pd.copy( ps );
		}
	}

	/**
	 * Sets the number of edges, creating missing entries.
	 * 
	 * @param count
	 *            The number of edges needed.
	 */
	private void ensureEdges( int count )
	{
		int i = edgeCount( );
		if ( i != count )
		{
			edges.setSize( count, false );
			for ( ; i < count; i++ )
			{
				if ( edges.getObject( i ) == null )
				{
					edges.setObject( i, new I_2( ) );
				}
			}
		}
	}

	/**
	 * Sets the size of the given point collection, creating missing points.
	 */
	private void ensureSize( OD pc, int count )
	{
		int i = pc.getSize( );
		if ( i != count )
		{
			pc.setSize( count, false );
			for ( ; i < count; i++ )
			{
				if ( pc.getObject( i ) == null )
				{
					pc.setObject( i, new F.H_2( ) );
				}
			}
		}
	}

	private I_2 getEdge( int g )
	{
		return (I_2) edges.getObject( g );
	}

	/**
	 * The number of edges.
	 */
	private int edgeCount( )
	{
		return edges.getSize( );
	}

	/**
	 * Compares the directions from the end point of the given line to p1 and
	 * to p2, both measured relative to the direction of the line.
	 * 
	 * @return true if the angle towards p1 is at least the angle towards p2
	 */
	private static boolean isAngleAtLeast( F.Segment l1, F.H_2 p1, F.H_2 p2 )
	{
		F.H_2 ctgt = l1.getPoint1( );
		F.H_2 ctgt2 = l1.getPoint2( );
		double t1 = Math.atan2( ctgt2.y - ctgt.y, ctgt2.x - ctgt.x );
		double target = normalizeAngle( Math.atan2( p1.y - ctgt2.y, p1.x
				- ctgt2.x ) - t1 );
		double t5 = normalizeAngle( Math.atan2( p2.y - ctgt2.y, p2.x
				- ctgt2.x ) - t1 );
		return target >= t5;
	}

	private F.H_2 hullPoint( int i )
	{
		return (F.H_2) hullPoints.getObject( i );
	}

	private F.H_2 pointAt( int i )
	{
		return (F.H_2) points.getObject( i );
	}

	private int pointCount( )
	{
		return points.getSize( );
	}

	/**
	 * Insert a point in the given array at index i.
	 * 
	 * @param points
	 *            The collection to insert into.
	 * @param index
	 *            The index at which the insertion occurs.
	 * @param p
	 *            The point to insert.
	 */
	private void insertPoint( OD points, int index, F.H_2 p )
	{
		points.insert( index, 1 );
		points.setObject( index, new F.H_2( p ) );
	}

	/**
	 * Normalizes the given angle so that it is about between -pi and pi.
	 * 
	 * @param t
	 *            The angle to normalize.
	 */
	private static double normalizeAngle( double t )
	{
		// The limit is a little over pi, so angles just past pi stay as they are. One shift of 2π
		// is enough only for inputs within ±3π.
		if ( t > 3.141592753589793 )
			t -= 2.0 * Math.PI;
		else if ( t < -3.141592753589793 )
			t += 2.0 * Math.PI;
		return t;
	}

}

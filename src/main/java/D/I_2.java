package D;

/**
 * An intersection found while building a hull: the point, and its first (Z) and second (C)
 * position in the hull.
 */
class I_2
{
	F.H_2 I = new F.H_2( );

	int Z;

	int C;
}

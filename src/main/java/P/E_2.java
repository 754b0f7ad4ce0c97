/*
 * Holds the five border styles, five border colours and two diagonal-direction flags of a cell,
 * with a field-by-field copy and value equality that compares colours by their colour value rather
 * than by object, so equal borders can be found and grouped.
 */
package P;

/**
 * The borders of a cell: a style (a code of T.HZ.EStyle) and a colour for each edge and for the
 * diagonal, which is drawn up, down or both.
 */
public class E_2
{
	public byte m_nTopStyle;
	public byte m_nLeftStyle;
	public byte m_nBottomStyle;
	public byte m_nRightStyle;
	public byte m_nDiagonalStyle;
	public SZ m_nTopColor = new SZ(0);
	public SZ m_nLeftColor = new SZ(0);
	public SZ m_nBottomColor = new SZ(0);
	public SZ m_nRightColor = new SZ(0);
	public SZ m_nDiagonalColor = new SZ(0);
	public boolean m_bDiagonalUp;
	public boolean m_bDiagonalDown;

	public void copy(E_2 source)
	{
		this.m_nTopStyle = source.m_nTopStyle;
		this.m_nLeftStyle = source.m_nLeftStyle;
		this.m_nBottomStyle = source.m_nBottomStyle;
		this.m_nRightStyle = source.m_nRightStyle;
		this.m_nDiagonalStyle = source.m_nDiagonalStyle;
		// The colour objects are assigned, not duplicated, so after a copy both borders refer to
		// the same SZ objects.
		this.m_nTopColor = source.m_nTopColor;
		this.m_nLeftColor = source.m_nLeftColor;
		this.m_nBottomColor = source.m_nBottomColor;
		this.m_nRightColor = source.m_nRightColor;
		this.m_nDiagonalColor = source.m_nDiagonalColor;
		this.m_bDiagonalUp = source.m_bDiagonalUp;
		this.m_bDiagonalDown = source.m_bDiagonalDown;
	}

	// Colours are equal when they hold the same colour value.
	public boolean equals(Object other)
	{
		if(!(other instanceof E_2))
		{
			return false;
		}
		E_2 b = (E_2)other;
		return this.m_nTopStyle == b.m_nTopStyle && this.m_nLeftStyle == b.m_nLeftStyle
			&& this.m_nBottomStyle == b.m_nBottomStyle && this.m_nRightStyle == b.m_nRightStyle
			&& this.m_nDiagonalStyle == b.m_nDiagonalStyle && this.m_bDiagonalUp == b.m_bDiagonalUp
			&& this.m_bDiagonalDown == b.m_bDiagonalDown
			&& this.m_nTopColor.getIndex() == b.m_nTopColor.getIndex()
			&& this.m_nLeftColor.getIndex() == b.m_nLeftColor.getIndex()
			&& this.m_nBottomColor.getIndex() == b.m_nBottomColor.getIndex()
			&& this.m_nRightColor.getIndex() == b.m_nRightColor.getIndex()
			&& this.m_nDiagonalColor.getIndex() == b.m_nDiagonalColor.getIndex();
	}

	/**
	 * The diagonal direction flags are left out of the hash; borders that differ only in direction
	 * share a hash code, which is allowed because equals still tells them apart.
	 */
	public int hashCode()
	{
		// Each step multiplies by 31 and adds the next value, so with only the top style set to 1
		// the result is 31 to the ninth power, wrapping in int arithmetic.
		int h = this.m_nTopStyle;
		h = h * 31 + this.m_nLeftStyle;
		h = h * 31 + this.m_nBottomStyle;
		h = h * 31 + this.m_nRightStyle;
		h = h * 31 + this.m_nDiagonalStyle;
		h = h * 31 + this.m_nTopColor.getIndex();
		h = h * 31 + this.m_nLeftColor.getIndex();
		h = h * 31 + this.m_nBottomColor.getIndex();
		h = h * 31 + this.m_nRightColor.getIndex();
		return h * 31 + this.m_nDiagonalColor.getIndex();
	}
}

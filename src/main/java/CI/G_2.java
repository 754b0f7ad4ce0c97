package CI;

/**
 * Walks the set bits of a mask from the lowest up, giving each bit's position counted from 1.
 */
public class G_2
{
	private int bits;

	public G_2(int bits)
	{
		this.bits = bits;
	}

	public boolean hasNext()
	{
		return bits != 0;
	}

	public int next()
	{
		int position = Integer.numberOfTrailingZeros(bits) + 1;
		bits &= bits - 1;
		return position;
	}
}

package CI;

/**
 * Growable array of doubles.
 */
public class FZ extends JD
{
	protected double[] m_values = new double[4];
	private int size;

	public FZ()
	{
	}

	public int getSize()
	{
		return this.size;
	}

	/**
	 * Sets the size. Slots past a smaller size are zeroed when release is on; otherwise they keep
	 * their values, so growing again hands them back.
	 */
	public void setSize(int size, boolean release)
	{
		if(size > this.m_values.length)
		{
			double[] grown = new double[Math.max(size, this.m_values.length * 2)];
			System.arraycopy(this.m_values, 0, grown, 0, this.m_values.length);
			this.m_values = grown;
		}

		if(release && size < this.size)
		{
			java.util.Arrays.fill(this.m_values, size, this.size, 0.0);
		}

		this.size = size;
	}

	public void clear()
	{
		this.setSize(0, true);
	}

	// Makes room for count values without changing the size.
	public void preAllocate(int count)
	{
		if(count > this.m_values.length)
		{
			double[] grown = new double[count];
			System.arraycopy(this.m_values, 0, grown, 0, this.m_values.length);
			this.m_values = grown;
		}
	}

	public double getValue(int index)
	{
		if(index >= this.size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}

		return this.m_values[index];
	}

	public void setValue(int index, double value)
	{
		if(index >= this.size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}

		this.m_values[index] = value;
	}

	public void add(double value)
	{
		this.setSize(this.size + 1, false);
		this.m_values[this.size - 1] = value;
	}

	public KB newInstance(SI si)
	{
		return new FZ();
	}

	public void copy(X_2 source, SI si)
	{
		FZ other = (FZ)source;
		this.setSize(other.size, true);
		System.arraycopy(other.m_values, 0, this.m_values, 0, other.size);
	}
}

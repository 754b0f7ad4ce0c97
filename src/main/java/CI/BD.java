package CI;

/**
 * The number-format part of a format: its one property, the value format.
 */
public interface BD extends LZ
{
	final class EProperty extends LZ.EProperty
	{
		private static int count = 0;

		public int getNextPosition()
		{
			return count++;
		}
	}

	EProperty eFormat = new EProperty();
}

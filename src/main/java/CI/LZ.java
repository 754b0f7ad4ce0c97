package CI;

import app.core.ErrorTypeBase;

/**
 * An object whose properties can each be marked as defined.
 */
public interface LZ
{
	/**
	 * A property. Each kind of property numbers its own from 0 as they are made, so a kind that
	 * overrides getNextPosition keeps a counter of its own.
	 */
	public static class EProperty extends ErrorTypeBase
	{
		private static int count = 0;
		private final int position;

		public EProperty()
		{
			this((short)0);
		}

		public EProperty(short value)
		{
			super(value);
			this.position = this.getNextPosition();
		}

		public int getNextPosition()
		{
			return count++;
		}

		public int getPosition()
		{
			return this.position;
		}
	}
}

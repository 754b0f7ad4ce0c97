package P;

import CI.LZ;
import app.core.ErrorTypeBase;

/**
 * The alignment of text: its properties and the horizontal alignments, numbered as the file
 * formats number them.
 */
public interface S_2 extends LZ
{
	final class EProperty extends LZ.EProperty
	{
		private static int count = 0;

		public int getNextPosition()
		{
			return count++;
		}
	}

	final class EHorizontal extends ErrorTypeBase
	{
		EHorizontal(short value)
		{
			super(value);
		}
	}

	// Text rotation in degrees (-90 to 90), or 91 for letters stacked downwards.
	final class EOrientation extends ErrorTypeBase
	{
		EOrientation(short value)
		{
			super(value);
		}
	}

	EProperty eHorizontalAlignment = new EProperty();
	EProperty eWordWrap = new EProperty();
	EProperty eVerticalAlignment = new EProperty();
	EProperty eOrientation = new EProperty();
	EProperty eReadingOrder = new EProperty();

	EHorizontal eHorizontalGeneral = new EHorizontal((short)0);
	EHorizontal eHorizontalLeft = new EHorizontal((short)1);
	EHorizontal eHorizontalCenter = new EHorizontal((short)2);
	EHorizontal eHorizontalRight = new EHorizontal((short)3);
	EHorizontal eHorizontalFill = new EHorizontal((short)4);
	EHorizontal eHorizontalJustify = new EHorizontal((short)5);
	EHorizontal eHorizontalCenterAcrossCells = new EHorizontal((short)6);

	EOrientation eOrientationNone = new EOrientation((short)0);
}

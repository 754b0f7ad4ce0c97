/*
 * Holds a GUID as its four parts and compares GUIDs by value, part by part, with a hash built from
 * the same parts.
 */
package CI;

import java.util.Arrays;

/**
 * A GUID: a 32-bit part, two 16-bit parts and eight bytes.
 */
public final class UZ
{
	private final int data1;
	private final short data2;
	private final short data3;
	private final byte[] data4;

	/**
	 * Each argument is narrowed by a cast, so 0x1FFFF given for data2 keeps only 0xFFFF.
	 */
	public UZ(int data1, int data2, int data3, int b0, int b1, int b2, int b3, int b4, int b5, int b6, int b7)
	{
		this.data1 = data1;
		this.data2 = (short)data2;
		this.data3 = (short)data3;
		this.data4 = new byte[]{(byte)b0, (byte)b1, (byte)b2, (byte)b3, (byte)b4, (byte)b5, (byte)b6, (byte)b7};
	}

	public boolean equals(Object other)
	{
		if(!(other instanceof UZ))
		{
			return false;
		}

		UZ guid = (UZ)other;
		return this.data1 == guid.data1 && this.data2 == guid.data2 && this.data3 == guid.data3 && Arrays.equals(this.data4, guid.data4);
	}

	public int hashCode()
	{
		// Masking data3 stops its sign bits from covering data2 in the upper half.
		return this.data1 ^ (this.data2 << 16 | this.data3 & 65535) ^ Arrays.hashCode(this.data4);
	}
}

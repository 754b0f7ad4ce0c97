package app.shape;

/**
 * The short hash that books and sheets keep of a protection password.
 */
public final class PasswordEncryptor
{
	private PasswordEncryptor()
	{
	}

	/**
	 * The hash of the password's first length bytes, each an 8-bit character; with unicode the
	 * buffer holds two bytes a character and the low one counts. The bytes are rotated into a
	 * 15-bit value from the last to the first, then the count and 0xCE4B are mixed in.
	 */
	public static short encryptPassword(byte[] password, int length, boolean unicode)
	{
		int step = unicode ? 2 : 1;
		int count = length / step;
		int hash = 0;
		for (int i = count - 1; i >= 0; i--)
		{
			hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
			hash ^= password[i * step] & 0xff;
		}
		hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
		hash ^= count;
		hash ^= 0xce4b;
		return (short) hash;
	}
}

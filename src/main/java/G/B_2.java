package G;

/**
 * An image ready to be written: indexed (colour type 1), one byte per pixel into a palette of
 * red, green and blue bytes, or direct (colour type 2), one ARGB int per pixel. A transparent
 * palette index or RGB colour may be given; -1 and null mean none.
 */
public class B_2
{
	public final int m_nWidth;
	public final int m_nHeight;
	public final int m_nColorType;
	public final int m_nBitCount;
	public final byte[] m_bRed;
	public final byte[] m_bGreen;
	public final byte[] m_bBlue;
	public final byte[] m_bImage;
	public final int[] m_iImage;
	public final int m_nTransparentIndex;
	public final Integer m_transparentRGB;
	public final boolean m_bAlpha;

	public B_2(int width, int height, int bitCount, byte[] red, byte[] green, byte[] blue,
			int transparentIndex, byte[] pixels)
	{
		m_nWidth = width;
		m_nHeight = height;
		m_nColorType = 1;
		m_nBitCount = bitCount;
		m_bRed = red;
		m_bGreen = green;
		m_bBlue = blue;
		m_bImage = pixels;
		m_iImage = null;
		m_nTransparentIndex = transparentIndex;
		m_transparentRGB = null;
		m_bAlpha = false;
	}

	// An indexed image without a transparent colour.
	public B_2(int width, int height, int bitCount, byte[] red, byte[] green, byte[] blue,
			Integer transparentIndex, byte[] pixels)
	{
		this(width, height, bitCount, red, green, blue,
				transparentIndex != null ? transparentIndex.intValue() : -1, pixels);
	}

	// A direct image whose pixels of the given RGB colour are transparent.
	public B_2(int width, int height, int transparentRGB, int[] pixels)
	{
		this(width, height, Integer.valueOf(transparentRGB & 0xFFFFFF), false, pixels);
	}

	// A direct image, with the pixels' alpha or opaque.
	public B_2(int width, int height, boolean alpha, int[] pixels)
	{
		this(width, height, null, alpha, pixels);
	}

	private B_2(int width, int height, Integer transparentRGB, boolean alpha, int[] pixels)
	{
		m_nWidth = width;
		m_nHeight = height;
		m_nColorType = 2;
		m_nBitCount = 24;
		m_bRed = m_bGreen = m_bBlue = null;
		m_bImage = null;
		m_iImage = pixels;
		m_nTransparentIndex = -1;
		m_transparentRGB = transparentRGB;
		m_bAlpha = alpha;
	}
}

package G;

import java.io.ByteArrayOutputStream;

/**
 * GIF89a writer for indexed images: one image with a global colour table of the palette (padded
 * to a power of two), the transparent index in a graphic control extension, and LZW coded pixels.
 */
public class F_2
{
	private ByteArrayOutputStream out;
	private final byte[] block = new byte[255];
	private int blockSize;
	private int bitBuffer;
	private int bitCount;

	public byte[] encode(B_2 image)
	{
		out = new ByteArrayOutputStream();
		int colors = image.m_bRed.length;
		int tableBits = 1;
		while ((1 << tableBits) < colors)
		{
			tableBits++;
		}
		writeAscii("GIF89a");
		writeShort(image.m_nWidth);
		writeShort(image.m_nHeight);
		out.write(0x80 | (tableBits - 1) << 4 | (tableBits - 1));
		out.write(0); // background colour index
		out.write(0); // no aspect ratio
		for (int i = 0; i < 1 << tableBits; i++)
		{
			out.write(i < colors ? image.m_bRed[i] & 0xFF : 0);
			out.write(i < colors ? image.m_bGreen[i] & 0xFF : 0);
			out.write(i < colors ? image.m_bBlue[i] & 0xFF : 0);
		}
		if (image.m_nTransparentIndex >= 0)
		{
			out.write(0x21);
			out.write(0xF9);
			out.write(4);
			out.write(1);
			writeShort(0);
			out.write(image.m_nTransparentIndex);
			out.write(0);
		}
		out.write(0x2C);
		writeShort(0);
		writeShort(0);
		writeShort(image.m_nWidth);
		writeShort(image.m_nHeight);
		out.write(0);
		int codeSize = Math.max(2, tableBits);
		out.write(codeSize);
		compress(image.m_bImage, image.m_nWidth * image.m_nHeight, codeSize);
		out.write(0);
		out.write(0x3B);
		return out.toByteArray();
	}

	/**
	 * LZW: each code stands for the longest run of pixels already in the table, which then learns
	 * that run plus the next pixel. Codes grow to 12 bits; then the table starts again.
	 */
	private void compress(byte[] pixels, int count, int codeSize)
	{
		int clear = 1 << codeSize;
		int end = clear + 1;
		java.util.HashMap<Integer, Integer> table = new java.util.HashMap<Integer, Integer>();
		int next = end + 1;
		int width = codeSize + 1;
		blockSize = 0;
		bitBuffer = 0;
		bitCount = 0;
		writeCode(clear, width);
		if (count > 0)
		{
			int prefix = pixels[0] & 0xFF;
			for (int i = 1; i < count; i++)
			{
				int pixel = pixels[i] & 0xFF;
				Integer known = table.get(prefix << 8 | pixel);
				if (known != null)
				{
					prefix = known.intValue();
					continue;
				}
				writeCode(prefix, width);
				if (next < 4096)
				{
					table.put(prefix << 8 | pixel, next++);
					if (next > 1 << width && width < 12)
					{
						width++;
					}
				}
				else
				{
					writeCode(clear, width);
					table.clear();
					next = end + 1;
					width = codeSize + 1;
				}
				prefix = pixel;
			}
			writeCode(prefix, width);
			// the reader learns an entry from the last code too, which may widen the end code
			if (next + 1 > 1 << width && width < 12)
			{
				width++;
			}
		}
		writeCode(end, width);
		if (bitCount > 0)
		{
			writeByte(bitBuffer & 0xFF);
		}
		flushBlock();
	}

	// Codes go least significant bit first.
	private void writeCode(int code, int width)
	{
		bitBuffer |= code << bitCount;
		bitCount += width;
		while (bitCount >= 8)
		{
			writeByte(bitBuffer & 0xFF);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	// Data goes in sub-blocks of at most 255 bytes.
	private void writeByte(int b)
	{
		block[blockSize++] = (byte)b;
		if (blockSize == 255)
		{
			flushBlock();
		}
	}

	private void flushBlock()
	{
		if (blockSize > 0)
		{
			out.write(blockSize);
			out.write(block, 0, blockSize);
			blockSize = 0;
		}
	}

	private void writeShort(int value)
	{
		out.write(value & 0xFF);
		out.write(value >> 8 & 0xFF);
	}

	private void writeAscii(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			out.write(text.charAt(i));
		}
	}
}

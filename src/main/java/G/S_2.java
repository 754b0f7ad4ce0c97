/*
 * Builds the whole PNG in memory: the signature, then IHDR, then PLTE and tRNS when needed, then
 * one IDAT, then IEND. Each chunk goes through chunk. The image's colour type picks the PNG colour
 * type and the row builder: indexedRow for indexed images, directRow for direct ones. Each row
 * gets a filter byte first, and all rows go into one zlib stream.
 */
package G;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * PNG writer. An indexed image is written with its palette at 1, 2, 4 or 8 bits a pixel, a
 * direct one as 8-bit RGB (RGBA with alpha); the transparent colour goes into a tRNS chunk.
 */
public class S_2
{
	private static final byte[] SIGNATURE = {(byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

	public byte[] encode(B_2 image)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(SIGNATURE);
			boolean indexed = image.m_nColorType == 1;
			// indexedRow needs a depth that divides 8. A direct image always uses 8 bits per
			// channel.
			int depth = indexed ? image.m_nBitCount : 8;
			// PNG colour types: 3 is palette, 6 is RGBA, 2 is RGB.
			int colorType = indexed ? 3 : image.m_bAlpha ? 6 : 2;

			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(image.m_nWidth);
			h.writeInt(image.m_nHeight);
			h.writeByte(depth);
			h.writeByte(colorType);
			// Compression, filter and interlace methods are all 0: deflate, the standard filter
			// set, and no interlacing.
			h.writeByte(0);
			h.writeByte(0);
			h.writeByte(0);
			chunk(out, "IHDR", header.toByteArray());

			if (indexed)
			{
				int count = image.m_bRed.length;
				byte[] palette = new byte[count * 3];
				for (int i = 0; i < count; i++)
				{
					palette[i * 3] = image.m_bRed[i];
					palette[i * 3 + 1] = image.m_bGreen[i];
					palette[i * 3 + 2] = image.m_bBlue[i];
				}
				chunk(out, "PLTE", palette);
				if (image.m_nTransparentIndex >= 0)
				{
					// every entry up to the transparent one is opaque
					byte[] alpha = new byte[image.m_nTransparentIndex + 1];
					// Example: transparent index 2 gives {FF, FF, 00}. Palette entries past the
					// chunk's end count as opaque.
					java.util.Arrays.fill(alpha, (byte)0xFF);
					alpha[image.m_nTransparentIndex] = 0;
					chunk(out, "tRNS", alpha);
				}
			}
			else if (image.m_transparentRGB != null && !image.m_bAlpha)
			{
				int rgb = image.m_transparentRGB.intValue();
				// Three 16-bit samples, high bytes 0 at depth 8. For example, 0x102030 gives 00 10
				// 00 20 00 30.
				chunk(out, "tRNS", new byte[] {0, (byte)(rgb >> 16), 0, (byte)(rgb >> 8), 0, (byte)rgb});
			}

			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DeflaterOutputStream zip = new DeflaterOutputStream(data);
			for (int y = 0; y < image.m_nHeight; y++)
			{
				zip.write(0); // no filter
				zip.write(indexed ? indexedRow(image, y, depth) : directRow(image, y, colorType == 6));
			}
			// Closing ends the zlib stream; without it, IDAT would lack the final deflate data.
			zip.close();
			chunk(out, "IDAT", data.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// The indexes of a row packed at depth bits, the leftmost pixel in the high bits.
	private static byte[] indexedRow(B_2 image, int y, int depth)
	{
		int perByte = 8 / depth;
		// Rounds up. Width 5 at depth 2 needs 2 bytes.
		byte[] row = new byte[(image.m_nWidth + perByte - 1) / perByte];
		int pos = y * image.m_nWidth;
		for (int x = 0; x < image.m_nWidth; x++)
		{
			// Depth 2, x 5: byte 1, shift 8-2*2 = 4. The mask keeps only the low depth bits of the
			// index.
			int shift = 8 - depth * (x % perByte + 1);
			row[x / perByte] |= (image.m_bImage[pos + x] & ((1 << depth) - 1)) << shift;
		}
		return row;
	}

	private static byte[] directRow(B_2 image, int y, boolean alpha)
	{
		int channels = alpha ? 4 : 3;
		byte[] row = new byte[image.m_nWidth * channels];
		int pos = y * image.m_nWidth;
		for (int x = 0; x < image.m_nWidth; x++)
		{
			int argb = image.m_iImage[pos + x];
			row[x * channels] = (byte)(argb >> 16);
			row[x * channels + 1] = (byte)(argb >> 8);
			row[x * channels + 2] = (byte)argb;
			if (alpha)
			{
				row[x * channels + 3] = (byte)(argb >>> 24);
			}
		}
		return row;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
	{
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] name = type.getBytes("US-ASCII");
		d.write(name);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		// The CRC covers the type and the data but not the length; its low 32 bits are written.
		d.writeInt((int)crc.getValue());
	}
}

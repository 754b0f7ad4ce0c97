/*
 * Wraps a target drawing context so that callers can draw in this object's own device units while
 * the target draws in its own. Each drawing call adds the translate origin, converts to twips with
 * the base class's conversion and back with the target's, then forwards the result along with the
 * current pen or brush. Text metrics come from a second, buffered context fixed at 96 pixels per
 * inch and are multiplied by scaleX/scaleY. drawText compares that width with the target's own
 * width and, when they differ, spreads the difference over the characters. setDC must run before
 * any other call, because target and buffer start as null and nearly every method dereferences
 * them.
 */
package app.graphics;

import CI.R_2;
import P.CZ;
import P.IZ;
import P.JI;
import P.L_2;
import P.QZ;
import P.RZ;
import P.T_2;
import P.YZ;
import app.draw.TextLayout;

import java.awt.Shape;

public class ScaledDeviceGraphics extends L_2
{
	/**
	 * Receives every forwarded drawing call; set by setDC and only dropped, not disposed, by
	 * dispose.
	 */
	private L_2 target;
	/**
	 * Created from the target in setDC and fixed at 96x96 resolution; owned here, so it is
	 * disposed when replaced and in dispose.
	 */
	private L_2 buffer;
	/**
	 * Logical resolution divided by 96, recomputed by updateScale; multiplies every metric taken
	 * from the buffer.
	 */
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	/**
	 * Cached result of converting one unit, returned by draw2DeviceX(int) and getLineOffsetX in
	 * place of a fresh conversion.
	 */
	private int lineOffsetX = 1;
	private int lineOffsetY = 1;
	/**
	 * Sum of all translate calls; added before every forward conversion and subtracted again in
	 * toDrawRect and computeFrameX.
	 */
	private int originX = 0;
	private int originY = 0;
	/**
	 * Reused scratch array for per-character widths; it only grows, so it can be longer than the
	 * text being drawn.
	 */
	private int[] charWidths = null;
	private TextLayout textLayout;
	/**
	 * Locale the cached textLayout was built for; getTextLayout rebuilds the layout whenever the
	 * UI locale differs.
	 */
	private int textLayoutLocale = -1;
	/**
	 * Per-character flags from the last computeCharFlags call, or null when no character is
	 * padding or expand, which makes isPaddingChar and isExpandChar return false.
	 */
	private int[] charFlags = null;
	/**
	 * Number of characters in the last analysed run carrying the padding or the expand bit, each
	 * counted once.
	 */
	private int flaggedCount = 0;
	
	static Class logicalDcClass;

	/**
	 * True when assertions are disabled for this class; the class object is looked up once through
	 * classForName and cached in logicalDcClass.
	 */
	static final boolean assertionsDisabled = !(logicalDcClass == null
			? (logicalDcClass = classForName("app.graphics.ScaledDeviceGraphics")) : logicalDcClass).desiredAssertionStatus();

	/**
	 * sets the target deviceContext object.
	 * 
	 * @param dc -
	 *            the target deviceContext object
	 */
	public void setDC(L_2 dc)
	{
		target = dc;
		if (target != null)
		{
			// Releases the buffer from an earlier setDC before creating a new one; a null dc skips
			// all of this and leaves the old buffer in place.
			if (buffer != null)
				buffer.dispose();
			buffer = target.createBufferedImageDC();
			// Pinning the buffer at 96 matches the 96.0 divisor in updateScale, so buffer metrics
			// times scaleX give this object's units.
			buffer.setPixelRes(96.0, 96.0);
			init(null, null, target.getAdapter(), true, target.getAdapter().getGroup());
			// super is called rather than the overrides so the target is not told its own values
			// back; updateScale is then called explicitly.
			super.setPixelRes(target.getActualPixelsX(), target.getActualPixelsY());
			super.setScale(target.getScale());
			super.setImageMap(target.getImageMap());
			// Must come after the resolution is copied and the target is set, because it reads the
			// logical resolution and converts through the target.
			updateScale();
		}
	}

	@Override
	public int twips2DeviceX(int x)
	{
		// The buffer converts at 96 dpi and scaleWidth rescales; with a logical resolution of 192,
		// scaleX is 2.0 and a buffer result of 10 becomes 20.
		return scaleWidth(buffer.twips2DeviceX(x));
	}

	@Override
	public int twips2DeviceY(int y)
	{
		return scaleHeight(buffer.twips2DeviceY(y));
	}

	@Override
	public int device2TwipsX(int x)
	{
		// Inverse of twips2DeviceX: the value is handed to the buffer unchanged and the twips
		// result is divided by scaleX.
		return round(buffer.device2TwipsX((double) x) / scaleX);
	}

	@Override
	public int device2TwipsY(int y)
	{
		return round(buffer.device2TwipsY((double) y) / scaleY);
	}

	@Override
	public L_2 createBufferedImageDC()
	{
		return target.createBufferedImageDC();
	}

	@Override
	public void setXORMode()
	{
		target.setXORMode();
	}

	@Override
	public void setPaintMode()
	{
		target.setPaintMode();
	}

	@Override
	public void setScale(int scale)
	{
		// Both this object and the target take the new scale, and the cached ratios and line
		// offsets are recomputed afterwards.
		super.setScale(scale);
		target.setScale(scale);
		updateScale();
	}

	@Override
	public void setPixelRes(double xpix, double ypix)
	{
		super.setPixelRes(xpix, ypix);
		updateScale();
	}

	private void updateScale()
	{
		// For example, a logical resolution of 144 gives scaleX = 1.5.
		scaleX = ((double) getLogicalResolutionX()) / 96.0;
		scaleY = ((double) getLogicalResolutionY()) / 96.0;
		// Uses the double overload; the int overload would return the stale lineOffsetX for an
		// input of 1.
		lineOffsetX = round(draw2DeviceX(1.0));
		lineOffsetY = round(draw2DeviceY(1.0));
	}

	private void applyFillStyle()
	{
		// brush and pen are inherited state, pushed to the target before each call so it draws
		// with the current style.
		target.setFill(brush);
	}

	private void applyPenStyle()
	{
		target.setPen(pen);
	}

	private int toDeviceX(int x)
	{
		return round(scaledX(x));
	}

	private int toDeviceY(int y)
	{
		return round(scaledY(y));
	}

	private double scaledX(double x)
	{
		// Forward path: origin shift, then this object's units to twips with the base class's
		// conversion, then twips to target units.
		return target.twips2DeviceX(super.device2TwipsX(x + originX));
	}

	private double scaledY(double y)
	{
		return target.twips2DeviceY(super.device2TwipsY(y + originY));
	}

	private int toDeviceWidth(int x, int width)
	{
		// Width is the difference of the converted end points, not a converted width, so shapes
		// sharing an edge meet exactly; if both ends round to 4, a positive width is raised to 1,
		// while zero and negative widths pass through.
		int w = toDeviceX(x + width) - toDeviceX(x);
		if ((width > 0) && (w < 1))
			w = 1;
		return w;
	}

	private int toDeviceHeight(int y, int height)
	{
		int h = toDeviceY(y + height) - toDeviceY(y);
		if ((height > 0) && (h < 1))
			h = 1;
		return h;
	}

	private double spanX(double x, double w)
	{
		// Same end-point difference as toDeviceWidth but unrounded, for the double-precision pie
		// slice calls and for copyArea's offsets.
		return scaledX(x + w) - scaledX(x);
	}

	private double spanY(double y, double h)
	{
		return scaledY(y + h) - scaledY(y);
	}

	@Override
	public void fillRect(int x, int y, int width, int height)
	{
		applyFillStyle();
		target.fillRect(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height));
	}

	@Override
	public void fillRect(int x1, int y1, int x2, int y2, int arcwidth, int archeight)
	{
		applyFillStyle();
		// Both corners are converted as points, not as width and height.
		target.fillRect(toDeviceX(x1), toDeviceY(y1), toDeviceX(x2), toDeviceY(y2), arcwidth, archeight);
	}

	@Override
	public void frameRect(int x, int y, int width, int height)
	{
		applyPenStyle();
		target.frameRect(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height));
	}

	@Override
	public void rectangle(int x, int y, int width, int height)
	{
		applyFillStyle();
		applyPenStyle();
		target.rectangle(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height));
	}

	@Override
	public void translate(int x, int y)
	{
		// Only recorded here; the target is not translated, and the offset is applied inside every
		// later conversion.
		originX += x;
		originY += y;
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		applyFillStyle();
		target.fillArc(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height), startAngle,
				arcAngle);
	}

	@Override
	public void frameArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		applyPenStyle();
		target.frameArc(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height), startAngle,
				arcAngle);
	}

	@Override
	public void arc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		applyFillStyle();
		applyPenStyle();
		target.arc(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height), startAngle, arcAngle);
	}

	@Override
	public void fillOval(int x, int y, int width, int height)
	{
		applyFillStyle();
		target.fillOval(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height));
	}

	@Override
	public void frameOval(int x, int y, int width, int height)
	{
		applyPenStyle();
		target.frameOval(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height));
	}

	@Override
	public void oval(int x, int y, int width, int height)
	{
		applyFillStyle();
		applyPenStyle();
		target.oval(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height));
	}

	@Override
	public void setClipRect(int x, int y, int w, int h)
	{
		target.setClipRect(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, w), toDeviceHeight(y, h));
	}

	private RZ toDrawRect(RZ r)
	{
		RZ renderRect = new RZ();
		// Reverse path: target units to twips, then twips to this object's units, with the origin
		// removed from the position but not from the size.
		renderRect.x = super.twips2DeviceX(target.device2TwipsX(r.x)) - originX;
		renderRect.y = super.twips2DeviceY(target.device2TwipsY(r.y)) - originY;
		renderRect.width = super.twips2DeviceX(target.device2TwipsX(r.width));
		renderRect.height = super.twips2DeviceY(target.device2TwipsY(r.height));

		return renderRect;
	}

	@Override
	public RZ getClipBounds()
	{
		return toDrawRect(target.getClipBounds());
	}

	@Override
	public void saveClipArea()
	{
		target.saveClipArea();
	}

	@Override
	public void restoreClipArea()
	{
		target.restoreClipArea();
	}

	private int[] toDeviceXArray(int[] values)
	{
		// Builds a new array for every element regardless of the point count, leaving the caller's
		// array unchanged.
		int[] scaled = new int[values.length];
		for (int i = 0; i < values.length; i++)
		{
			scaled[i] = toDeviceX(values[i]);
		}
		return scaled;
	}

	private int[] toDeviceYArray(int[] values)
	{
		int[] scaled = new int[values.length];
		for (int i = 0; i < values.length; i++)
		{
			scaled[i] = toDeviceY(values[i]);
		}
		return scaled;
	}

	@Override
	public void fillPolygon(int[] npx, int[] npy, int points, int fillrule)
	{
		applyFillStyle();
		target.fillPolygon(toDeviceXArray(npx), toDeviceYArray(npy), points, fillrule);
	}

	@Override
	public void polyLine(int[] npx, int[] npy, int npoints)
	{
		applyPenStyle();
		target.polyLine(toDeviceXArray(npx), toDeviceYArray(npy), npoints);
	}

	@Override
	public void polygon(int[] npx, int[] npy, int npoints)
	{
		applyFillStyle();
		applyPenStyle();
		target.polygon(toDeviceXArray(npx), toDeviceYArray(npy), npoints);
	}

	private CZ scalePolygon(CZ p)
	{
		CZ scaled = new CZ();
		scaled.npoints = p.npoints;
		scaled.xpoints = toDeviceXArray(p.xpoints);
		scaled.ypoints = toDeviceYArray(p.ypoints);
		return scaled;
	}

	/**
	 * fills a filled polygon.
	 * 
	 * @param polygon -
	 *            the polygon that draws the shape of the polygon.
	 */
	public void fillPolygon(CZ polygon)
	{
		applyFillStyle();
		target.fillPolygon(scalePolygon(polygon));
	}

	/**
	 * frames a polygon.
	 * 
	 * @param polygon -
	 *            the polygon that draws the shape of the polygon.
	 */
	public void framePolygon(CZ polygon)
	{
		applyPenStyle();
		target.framePolygon(scalePolygon(polygon));
	}

	/**
	 * draws a polygon, framed with fill.
	 * 
	 * @param polygon -
	 *            the polygon that draws the shape of the polygon.
	 */
	public void polygon(CZ polygon)
	{
		applyFillStyle();
		applyPenStyle();
		target.polygon(scalePolygon(polygon));
	}

	@Override
	public void line(int x1, int y1, int x2, int y2)
	{
		applyPenStyle();
		target.line(toDeviceX(x1), toDeviceY(y1), toDeviceX(x2), toDeviceY(y2));
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
		// The shift distances are converted as spans from 0, so the origin added at both ends
		// cancels out.
		target.copyArea(toDeviceX(x), toDeviceY(y), toDeviceWidth(x, width), toDeviceHeight(y, height), round(spanX(0, dx)),
				round(spanY(0, dy)));
	}

	@Override
	public Object getGraphics()
	{
		return null;
	}

	/**
	 * returns a cached character widths array of the size specified.
	 * 
	 * @param size -
	 *            the size of the cached character size array
	 * @return a cached character widths array
	 */
	private int[] ensureCharWidths(int size)
	{
		// Only grows; entries beyond the requested size keep stale values, and callers overwrite
		// the first size entries before reading them.
		if ((charWidths == null) || (charWidths.length < size))
		{
			charWidths = new int[size];
		}
		return charWidths;
	}

	/**
	 * returns the text layout object for the current UI locale.
	 * 
	 * @return the text layout object for the current UI locale
	 */
	TextLayout getTextLayout()
	{
		// Rebuilds the layout object when there is none or the group's UI locale has changed since
		// it was made.
		if ((textLayout == null) || (textLayoutLocale != getGroup().getUILocale()))
		{
			textLayoutLocale = getGroup().getUILocale();
			textLayout = TextLayout.getTextLayoutInfo(textLayoutLocale);
		}
		return textLayout;
	}

	/**
	 * gets the per char basis info in text layout.
	 * 
	 * @return true if the per char info could be used, false otherwise.
	 */
	private boolean computeCharFlags(char[] chars, int offset, int length)
	{
		// A single character needs no layout analysis; false sends drawText to a plain unadjusted
		// draw.
		if (length <= 1)
		{
			return false;
		}

		R_2 segment = new R_2().append(chars, offset, length);
		charFlags = getTextLayout().getTextLayoutInfo(null, segment);

		flaggedCount = 0;
		for (int i = 0; i < charFlags.length; i++)
		{
			// cannot handle this flag
			if ((charFlags[i] & 0x10000000) != 0)
			{
				charFlags = null;
				flaggedCount = 0;
				return false;
			}
			// we track padding char
			if ((charFlags[i] & 0x200000) != 0)
			{
				// Padding is checked first, so a character carrying both bits is counted once.
				flaggedCount++;
			}
			// we track expand char
			else if ((charFlags[i] & 0x400000) != 0)
			{
				flaggedCount++;
			}
		}

		if (flaggedCount == 0)
		{
			// Returns true even with no flagged characters, so the caller still adjusts widths;
			// nulling the array makes the flag checks cheap.
			charFlags = null;
		}

		return true;
	}

	/**
	 * gets whether the char at index is desiged for padding.
	 * 
	 * @param i -
	 *            the index in charFlags array
	 * @return true if the char at index is desiged for padding, false otherwise
	 */
	private boolean isPaddingChar(int i)
	{
		return ((charFlags != null) && ((charFlags[i] & 0x200000) != 0));
	}

	/**
	 * gets whether the char at index is flagged for expansion.
	 * 
	 * @param i -
	 *            the index in charFlags array
	 * @return true if the char at index is flagged for expansion, false otherwise
	 */
	private boolean isExpandChar(int i)
	{
		return ((charFlags != null) && ((charFlags[i] & 0x400000) != 0));
	}

	@Override
	public void drawText(char buffer[], int offset, int length, int x, int y)
	{
		// Only the start point is converted; the target then lays out the text at its own widths.
		int newX = toDeviceX(x);
		int newY = toDeviceY(y);

		// for a single char, return quickly
		if (length <= 1)
		{
			target.drawText(buffer, offset, length, newX, newY);
			return;
		}

		// Width of the run at this object's scale from the buffer, converted into target units so
		// it can be compared with the target's own measurement.
		int correctWidth = device2DrawX(this.getTextWidth(buffer, offset, length));
		int renderWidth = target.getTextWidth(buffer, offset, length);

		// exact match
		if (correctWidth == renderWidth)
		{
			target.drawText(buffer, offset, length, newX, newY);
		}
		// no match
		else
		{
			int diff = correctWidth - renderWidth;
			// Adjustment needs at least two unflagged characters; otherwise the run is drawn whole
			// at the target's widths.
			if (computeCharFlags(buffer, offset, length) && (length - flaggedCount - 1) > 0)
			{
				int[] widths = ensureCharWidths(length);
				int full = 0;

				// compute the widths not padding chars
				for (int i = 0; i < length; i++)
				{
					// Padding characters get no width; every other character uses the target's
					// single-character width.
					widths[i] = isPaddingChar(i) ? 0 : target.getTextWidth(buffer[offset + i]);
					full += widths[i];
				}

				// The difference is recomputed against the sum of single-character widths, which
				// can differ from the whole-run width measured above.
				diff = correctWidth - full;

				// distribute diff over entire range first
				int per = diff / (length - flaggedCount);
				if (per != 0)
				{
					full = 0;
					for (int i = 0; i < length; i++)
					{
						widths[i] += (isPaddingChar(i) ? 0 : per);
						full += widths[i];
					}
					diff = correctWidth - full;
				}

				if (diff != 0)
				{
					// distribution it through
					int offsetPer = Math.max(1, (length - flaggedCount - 1) / Math.abs(diff));
					for (int i = 0; i < length; i += offsetPer)
					{
						if (!isPaddingChar(i))
						{
							if (diff < 0)
							{
								widths[i] = widths[i] - 1;
								diff++;
							}
							else
							{
								widths[i] = widths[i] + 1;
								diff--;
							}
							if (diff == 0)
								break;
						}
					}

					// distribute over backward if nec
					if (diff != 0)
					{
						// Second pass from the end for corrections the stride could not place, one
						// unit per non-padding character.
						for (int i = length - 1; i >= 0; i--)
						{
							if (!isPaddingChar(i))
							{
								if (diff < 0)
								{
									widths[i] = widths[i] - 1;
									diff++;
								}
								else
								{
									widths[i] = widths[i] + 1;
									diff--;
								}

								if (diff == 0)
									break;
							}
						}
					}
				}

				// finally, output the text
				for (int i = 0; i < length;)
				{
					// draw three chars together
					if ((flaggedCount > 0) && (i < (length - 2)) && isExpandChar(i + 2))
					{
						// A character followed two places later by an expand character is drawn
						// together with it as a group of three, and the pen moves by the first two
						// widths.
						target.drawText(buffer, offset, 3, newX, newY);
						offset += 3;
						newX += (widths[i] + widths[i + 1]);
						i += 3;
					}
					// draw two chars together
					else if (flaggedCount > 0 && (i < (length - 1)) && isExpandChar(i + 1))
					{
						// A character followed by an expand character is drawn as a pair, and the
						// pen moves by the first width.
						target.drawText(buffer, offset, 2, newX, newY);
						offset += 2;
						newX += widths[i];
						i += 2;
					}
					// draw single char
					else
					{
						target.drawText(buffer, offset, 1, newX, newY);
						offset++;
						newX += widths[i];
						i++;
					}
				}
			}
			else
			{
				target.drawText(buffer, offset, length, newX, newY);
			}
		}
	}

	@Override
	public void drawText(char buffer[], int offset, int length, int x, int y, double angle)
	{
		int newX = toDeviceX(x);
		int newY = toDeviceY(y);

		// Only an exact quarter turn in either direction is width-corrected; every other angle,
		// and a single character, goes straight to the target.
		if (length > 1 && (1.5707963267948966 == Math.abs(angle)))
		{
			// Positive angles map to orientation 3 and negative ones to 2; the same value chooses
			// the direction of advance below.
			byte orientation = (byte) ((angle >= 0.0) ? 3 : 2);
			int correctLength = device2DrawX(this.getTextWidthWithRotation(buffer, offset, length, orientation));
			int renderLength = target.getTextWidthWithRotation(buffer, offset, length, orientation);

			// exact match
			if (correctLength == renderLength)
			{
				target.drawText(buffer, offset, length, newX, newY, angle);
			}
			// no match
			else
			{
				int diff = correctLength - renderLength;
				if (computeCharFlags(buffer, offset, length) && (length - flaggedCount - 1) > 0)
				{
					int[] widths = ensureCharWidths(length);
					int full = 0;

					// compute the widths not padding chars
					for (int i = 0; i < length; i++)
					{
						widths[i] = isPaddingChar(i) ? 0 : target.getTextWidth(buffer[offset + i]);
						full += widths[i];
					}

					diff = correctLength - full;

					// distribute diff over entire range first
					int per = diff / (length - flaggedCount - 1);
					if (per != 0)
					{
						full = 0;
						for (int i = 0; i < length - 1; i++)
						{
							widths[i] += (isPaddingChar(i) ? 0 : per);
							full += widths[i];
						}
						diff = correctLength - (full + widths[length - 1]);
					}

					if (diff != 0)
					{
						// distribution it through
						int offsetPer = Math.max(1, (length - flaggedCount - 1) / Math.abs(diff));
						for (int i = 0; i < length; i += offsetPer)
						{
							if (!isPaddingChar(i))
							{
								if (diff < 0)
								{
									widths[i] = widths[i] - 1;
									diff++;
								}
								else
								{
									widths[i] = widths[i] + 1;
									diff--;
								}
								if (diff == 0)
									break;
							}
						}

						// distribute over backward if nec
						if (diff != 0)
						{
							for (int i = length - 1; i >= 0; i--)
							{
								if (!isPaddingChar(i))
								{
									if (diff < 0)
									{
										widths[i] = widths[i] - 1;
										diff++;
									}
									else
									{
										widths[i] = widths[i] + 1;
										diff--;
									}

									if (diff == 0)
										break;
								}
							}
						}
					}

					// finally, output the text
					byte direction = (byte) ((orientation == 2) ? (byte) -1 : 1);

					for (int i = 0; i < length;)
					{
						// draw three chars together
						if ((flaggedCount > 0) && (i < (length - 2)) && isExpandChar(i + 2))
						{
							target.drawText(buffer, offset, 3, newX, newY, angle);
							offset += 3;
							// Advance is along y instead of x, using the same unrotated
							// single-character widths computed above.
							newY += direction * (widths[i] + widths[i + 1]);
							i += 3;
						}
						// draw two chars together
						else if (flaggedCount > 0 && (i < (length - 1)) && isExpandChar(i + 1))
						{
							target.drawText(buffer, offset, 2, newX, newY, angle);
							offset += 2;
							newY += direction * (widths[i]);
							i += 2;
						}
						// draw single char
						else
						{
							target.drawText(buffer, offset, 1, newX, newY, angle);
							offset++;
							newY += direction * (widths[i]);
							i++;
						}
					}
				}
				else
				{
					target.drawText(buffer, offset, length, newX, newY, angle);
				}
			}
		}
		else
		{
			target.drawText(buffer, offset, length, newX, newY, angle);
		}
	}

	@Override
	public int getAverageCharWidth()
	{
		// With assertions enabled a null target raises AssertionError; with them disabled the
		// buffer is used directly.
		if (assertionsDisabled || (target != null))
		{
			return scaleWidth(buffer.getAverageCharWidth());
		}

		throw new AssertionError();

	}

	@Override
	public int getTextWidth(String str)
	{
		// Every text metric is taken from the 96-dpi buffer and scaled, so results follow this
		// object's resolution rather than the target's.
		return scaleWidth(buffer.getTextWidth(str));
	}

	@Override
	public int getTextWidth(char[] str, int offset, int length)
	{
		return scaleWidth(buffer.getTextWidth(str, offset, length));
	}

	@Override
	public int getTextWidth(char chr)
	{
		return scaleWidth(buffer.getTextWidth(chr));
	}

	@Override
	public int getTextHeight()
	{
		return scaleHeight(buffer.getTextHeight());
	}

	@Override
	public int getTextAscent()
	{
		return scaleHeight(buffer.getTextAscent());
	}

	@Override
	public int getLeading()
	{
		return scaleHeight(buffer.getLeading());
	}

	@Override
	public int getTextDescent()
	{
		return scaleHeight(buffer.getTextDescent());
	}

	@Override
	public void setFont(T_2 font)
	{
		// The font goes to all three contexts so this object's measurements, the buffer's metrics
		// and the target's rendering use the same font.
		super.setFont(font);
		target.setFont(font);
		buffer.setFont(font);
	}

	@Override
	public void setFnt(T_2 f, int fSize, int af)
	{
	}

	private int scaleWidth(int w)
	{
		// For example, scaleX 1.5 and a buffer width of 7 gives round(10.5).
		return round(this.scaleX * w);
	}

	private int scaleHeight(int h)
	{
		return round(this.scaleY * h);
	}

	@Override
	public int getTextWidthWithRotation(char str[], int offset, int length, int orientation)
	{
		return scaleWidth(buffer.getTextWidthWithRotation(str, offset, length, orientation));
	}

	@Override
	public void dispose()
	{
		// The buffer was created here and is disposed; the target came from the caller and is only
		// released.
		super.dispose();

		target = null;
		if (buffer != null)
		{
			buffer.dispose();
			buffer = null;
		}
	}

	@Override
	public boolean isPrinting()
	{
		return target.isPrinting();
	}

	@Override
	public boolean canRotateText()
	{
		return target.canRotateText();
	}

	@Override
	public YZ getTransform()
	{
		return target.getTransform();
	}

	@Override
	public YZ setTransform(YZ transform)
	{
		return target.setTransform(transform);
	}

	@Override
	public float getOpacity()
	{
		return target.getOpacity();
	}

	@Override
	public float setOpacity(float opacity)
	{
		return target.setOpacity(opacity);
	}

	@Override
	public short getAntialiasing()
	{
		return target.getAntialiasing();
	}

	@Override
	public short setAntialiasing(short flags)
	{
		return target.setAntialiasing(flags);
	}

	@Override
	public void fillPieSlice(double x, double y, double w, double h, double startAngle, double arcAngle)
	{
		applyFillStyle();
		// Double coordinates skip rounding: the start point is converted directly and the size as
		// an end-point difference.
		target.fillPieSlice(scaledX(x), scaledY(y), spanX(x, w), spanY(y, h), startAngle, arcAngle);
	}

	@Override
	public void framePieSlice(double x, double y, double w, double h, double startAngle, double arcAngle)
	{
		applyPenStyle();
		target.framePieSlice(scaledX(x), scaledY(y), spanX(x, w), spanY(y, h), startAngle, arcAngle);
	}

	@Override
	public void pieSlice(double x, double y, double w, double h, double startAngle, double arcAngle)
	{
		applyFillStyle();
		applyPenStyle();
		target.pieSlice(scaledX(x), scaledY(y), spanX(x, w), spanY(y, h), startAngle, arcAngle);
	}

	@Override
	public void drawImage(JI img, QZ sr)
	{
	}

	public void drawShape(Shape shape, QZ sr)
	{
	}

	public void fillShape(Shape shape, QZ sr)
	{
	}

	@Override
	public void drawIcon(P.FI_2 iconArg, int x, int y)
	{
		if (assertionsDisabled)
			return;

		throw new AssertionError();

	}

	@Override
	public int getLineOffsetX(IZ style)
	{
		// The weight goes to target units; a positive even line width needs no offset, while odd
		// or zero widths use the cached one-unit offset, so a width of 2 gives 0 and 3 gives
		// lineOffsetX.
		int lineWidth = twips2DrawX(style.getWeight());

		return ((lineWidth > 0) && ((lineWidth % 2) == 0)) ? 0 : this.lineOffsetX;
	}

	@Override
	public int getLineOffsetY(IZ style)
	{
		int lineWidth = twips2DrawY(style.getWeight());

		return ((lineWidth > 0) && ((lineWidth % 2) == 0)) ? 0 : this.lineOffsetY;
	}

	@Override
	public int getPercentOfTextHeight(int percent, boolean round)
	{
		// The percentage is taken of the unscaled buffer height and only then scaled, so rounding
		// happens at 96 dpi first.
		return scaleHeight(percentOf(buffer.getTextHeight(), percent, round));
	}

	@Override
	public int getPercentOfTextAscent(int percent, boolean round)
	{
		return scaleHeight(percentOf(buffer.getTextAscent(), percent, round));
	}

	private int computeFrameX(int x)
	{
		// Converts to target units and back, snapping x onto the target's grid in this object's
		// units, then removes the origin the first conversion added.
		return draw2DeviceX(toDeviceX(x)) - originX;
	}

	private int computeFrameY(int y)
	{
		return draw2DeviceY(toDeviceY(y)) - originY;
	}

	public int getCenterX(int x, int w, boolean round, int sign)
	{
		// The half width is taken in target units, either rounded or truncated, and converted
		// back; sign 1 gives the centre, and -1 gives the position half a width before the snapped
		// x.
		int width = toDeviceWidth(x, w);
		int _1_2_adj = round ? round(((double) width) / 2.0) : width / 2;

		return computeFrameX(x) + (sign * draw2DeviceX(_1_2_adj));
	}

	public int getCenterY(int y, int h, boolean round, int sign)
	{
		int height = toDeviceHeight(y, h);
		int _1_2_adj = round ? round(((double) height) / 2.0) : height / 2;

		return computeFrameY(y) + (sign * draw2DeviceY(_1_2_adj));
	}

	@Override
	public int getCenterX(int x, int width, boolean round)
	{
		return getCenterX(x, width, round, 1);
	}

	@Override
	public int getCenterY(int y, int height, boolean round)
	{
		return getCenterY(y, height, round, 1);
	}

	@Override
	public int getLeftFromCenter(int x, int width, boolean round)
	{
		return getCenterX(x, width, round, -1);
	}

	@Override
	public int getTopFromCenter(int y, int height, boolean round)
	{
		return getCenterY(y, height, round, -1);
	}

	@Override
	public int twips2DrawX(int w)
	{
		// Converts through the target directly, not through the scaled buffer as twips2DeviceX
		// does.
		return this.target.twips2DeviceX(w);
	}

	public int twips2DrawY(int h)
	{
		return this.target.twips2DeviceY(h);
	}

	public double device2DrawX(double x)
	{
		// Same path as scaledX but without the origin shift, for sizes and widths rather than
		// positions.
		x = target.twips2DeviceX(super.device2TwipsX(x));
		return x;
	}

	@Override
	public int device2DrawX(int x)
	{
		return round(device2DrawX((double) x));
	}

	public double draw2DeviceX(double logicalX)
	{
		// Reverse of device2DrawX: target units to twips, then twips to this object's units.
		logicalX = super.twips2DeviceX(target.device2TwipsX(logicalX));
		return logicalX;
	}

	public int draw2DeviceX(int logicalX)
	{
		// An input of exactly 1 returns the value cached by updateScale; every other value is
		// converted and rounded.
		return ((logicalX != 1) ? round(draw2DeviceX((double) logicalX)) : lineOffsetX);
	}

	public double draw2DeviceY(double logicalY)
	{
		logicalY = super.twips2DeviceY(target.device2TwipsY(logicalY));
		return logicalY;
	}

	public int draw2DeviceY(int logicalY)
	{
		return ((logicalY != 1) ? round(draw2DeviceY((double) logicalY)) : lineOffsetY);
	}

	public void clip(int xPoints[], int yPoints[], int nPoints)
	{
		target.clip(xPoints, yPoints, nPoints);
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Rethrows a failed lookup as NoClassDefFoundError with the original exception as its
			// cause, because the static initializer cannot throw a checked exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}

package app.paint;

/**
 * A size with long width and height.
 */
public class PaintSizeLong
{
	public long cx;
	public long cy;
}

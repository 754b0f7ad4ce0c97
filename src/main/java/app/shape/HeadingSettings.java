package app.shape;

/**
 * Whether a view shows the column and row headings of a pane.
 */
public interface HeadingSettings
{
	boolean isShowColHeading(int index);

	boolean isShowRowHeading(int index);
}

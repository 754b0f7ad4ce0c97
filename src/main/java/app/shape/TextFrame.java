package app.shape;

/**
 * The text of a text box shape, which the client under a drawing may paint itself.
 */
public class TextFrame
{
}

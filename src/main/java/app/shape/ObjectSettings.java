package app.shape;

/**
 * The settings of a spreadsheet object.
 */
public interface ObjectSettings
{
}

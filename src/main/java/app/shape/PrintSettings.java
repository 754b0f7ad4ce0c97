package app.shape;

/**
 * The print settings of a sheet.
 */
public interface PrintSettings
{
}

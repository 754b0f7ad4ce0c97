package app.base;

/**
 * A component of the spreadsheet model.
 */
public interface BaseComponent
{
}

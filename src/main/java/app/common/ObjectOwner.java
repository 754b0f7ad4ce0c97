package app.common;

/**
 * The owner of spreadsheet objects.
 */
public interface ObjectOwner
{
}

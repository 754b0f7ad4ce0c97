package app.core;

/**
 * Gives the resource data stored under an id.
 */
public interface ResourceAccess
{
    String getResourceData(int id);
}

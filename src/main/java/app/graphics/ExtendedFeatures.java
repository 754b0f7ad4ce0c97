package app.graphics;

/**
 * Options of the caller that groups, ungroups or regroups shapes.
 */
public interface ExtendedFeatures
{
}

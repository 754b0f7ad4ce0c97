package app.shape;

/**
 * A table of data that names can be resolved in.
 */
public interface DataTable
{
}

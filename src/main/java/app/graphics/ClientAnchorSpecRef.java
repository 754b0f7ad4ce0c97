package app.graphics;

/**
 * Where a shape goes on its sheet, as the public API gives it; the client sheet turns it into a
 * ClientAnchor.
 */
public interface ClientAnchorSpecRef
{
}

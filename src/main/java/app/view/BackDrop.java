package app.view;

/**
 * The model behind the views: what a view shows and listens to.
 */
public interface BackDrop
{
}

package app.core;

/**
 * The state of a file read that drawings are loaded from.
 */
public interface LoadContext
{
}

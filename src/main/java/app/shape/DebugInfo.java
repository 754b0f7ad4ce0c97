package app.shape;

/**
 * What a write of the legacy format is to trace; the writers of this build trace nothing and only
 * hand it on.
 */
public class DebugInfo {
}

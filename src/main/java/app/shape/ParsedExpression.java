package app.shape;

/**
 * An expression in its parsed form.
 */
public interface ParsedExpression
{
}

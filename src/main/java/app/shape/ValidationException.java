package app.shape;

import app.core.ResourceException;

/**
 * An entry refused by the cell's validation rule, or a rule that is not valid.
 */
public class ValidationException extends ResourceException
{
    public static final EType eBadValidationRule = new EType(null, 0);
    public static final EType eNoFormulaWithRule = new EType(null, 0);

    public ValidationException()
    {
        this(eGeneric);
    }

    public ValidationException(EType type)
    {
        super(type);
    }

    // Refused with the text of the rule that was broken.
    public ValidationException(String message)
    {
        super(eGeneric, message, null);
    }
}

package app.pivot;

import app.core.ResourceException;
import app.core.TypedException;

/**
 * Typed pivot exception. The constants are error types passed to the second constructor.
 */
public class PivotErrorTypes extends TypedException {
    public static final ResourceException.EType eFieldUsedMultipleTimes = new ResourceException.EType(Resources.class, 1);
    public static final ResourceException.EType eCannotUseCustomSubtotals = new ResourceException.EType(Resources.class, 1);
    public static final ResourceException.EType eCannotUseAlternateBifStorage = new ResourceException.EType(Resources.class, 1);

    public PivotErrorTypes() {
    }

    public PivotErrorTypes(ResourceException.EType type) {
        super(type);
    }

}

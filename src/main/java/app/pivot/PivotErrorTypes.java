/*
 * Holds pivot error types, each constant pairing PivotResources with a numeric resource id for a
 * ResourceException; either constructor forwards to LF, one of them with a type.
 */
package app.pivot;

import app.core.ResourceException;
import CI.LF;

public class PivotErrorTypes extends LF {
    public static final ResourceException.EType eFieldUsedMultipleTimes = new ResourceException.EType(PivotResources.class, 1073741865);
    public static final ResourceException.EType eCannotUseCustomSubtotals = new ResourceException.EType(PivotResources.class, 1073741864);
    public static final ResourceException.EType eCannotUseAlternateBifStorage = new ResourceException.EType(PivotResources.class, 1073741832);

    public PivotErrorTypes() {
    }

    public PivotErrorTypes(ResourceException.EType type) {
        super(type);
    }

}

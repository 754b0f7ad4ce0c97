/*
 * Declares a final z-order value type that adds nothing to its ErrorTypeBase parent.
 */
package app.graphics;

import app.core.ErrorTypeBase;

public final class ZOrderValue extends ErrorTypeBase
{
}

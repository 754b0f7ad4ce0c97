/*
 * Listener for pivot errors; onError receives one of the two identity-compared error type
 * constants.
 */
package app.pivot;

import app.core.ErrorTypeBase;

import java.util.EventListener;

public interface PivotErrorListener extends EventListener {
    void onError(EType e);

    final class EType extends ErrorTypeBase {
        public static final EType eCircularReference = new EType();
        public static final EType eTooManyItems = new EType();
    }
}

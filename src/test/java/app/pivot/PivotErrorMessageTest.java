/*
 * Resolves error types from several pivot classes against PivotResources, in which each of their
 * slots is blank, so every exception built from them has a null message. It also checks that a
 * direct lookup returns an empty string, that an exception built from text keeps that text, and
 * that a sheet error type also gives a null message.
 */
package app.pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import T.SheetException;
import W.JC;
import W.QS;
import W.RB;
import app.core.ResourceException;
import org.junit.jupiter.api.Test;

class PivotErrorMessageTest
{
    @Test
    void everyPivotErrorIdFindsItsSlotInTheBlankTable()
    {
        PivotResources resources=PivotResources.getResources(null);
        ResourceException.EType[] types={PivotErrorTypes.eFieldUsedMultipleTimes,PivotErrorTypes.eCannotUseCustomSubtotals,
                PivotErrorTypes.eCannotUseAlternateBifStorage,JC.eAllItemsHidden,RB.eCannotMoveDataToPage,QS.eCannotGroup,
                PivotNameException.eInvalidFieldName,PivotRangeException.eInvalidPivotRange};
        // Each id finds its blank slot, so the exception has no text.
        for (ResourceException.EType type: types) assertNull(new PivotErrorTypes(type).getMessage());
        // A direct lookup of a pivot id returns the empty string, while the exception built from
        // such a slot reports null.
        assertEquals("",resources.getResourceData(1073741865));
        assertEquals("field in use",new ResourceException("field in use").getMessage());
        assertNull(new SheetException(SheetException.eLastSheet).getMessage());
    }
}

/*
 * Checks how stock fill indexes map to the texture and pattern tables of the group's S_2 instance.
 * It also checks that a fill's Z key maps back to its own entry.
 */
package S;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.core.LockableGroup;

import org.junit.jupiter.api.Test;

class StockFillTest
{
    @Test
    void stockIndexesPickTexturesAndPatterns()
    {
        S_2 fills = S_2.getInstance(new LockableGroup());
        assertSame(fills.getTexture(23), fills.getStockTexture(23));
        // Index 200 gives pattern 4. Indexes 24 and 244 fall outside both tables and give null.
        assertSame(fills.getPattern(4), fills.getStockTexture(200));
        assertNull(fills.getStockTexture(24));
        assertNull(fills.getStockTexture(244));
        assertEquals(7, fills.getPatternIndex(fills.getPattern(7).Z));
        // A texture's key has no pattern index, so the answer is -1.
        assertEquals(-1, fills.getPatternIndex(fills.getTexture(0).Z));
        assertSame(fills.getTexture(5), fills.getTexture(fills.getTexture(5).Z));
    }
}

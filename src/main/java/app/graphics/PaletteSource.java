/*
 * Supplies a palette through its single getter.
 */
package app.graphics;

import P.UI;

public interface PaletteSource
{
   UI getPalette();
}

/*
 * Static helpers for shapes: they set up copy mappings between containers, check size, rotation
 * and scale ranges, map short codes to shape kinds, and convert between packed colour values,
 * palette indices and RGB. The colour helpers read the top byte of a packed value to decide
 * whether the low 24 bits are a palette index or a colour in swapped byte order.
 */
package app.graphics;

import CI.SI;
import CI.JC;
import CI.MC;
import P.UI;
import app.paint.ShapeConstants;

public class ShapeUtils extends JC implements ShapeConstants
{
    /**
     * The returned SI already maps source to target, and the source drawing group to the target's.
     */
    public static SI getCopyInfo(ShapeContainer source, ShapeContainer target)
    {
        SI copyInfo = new SI();
        initCopyInfo(copyInfo, source, target);
        return copyInfo;
    }
    
    public static void initCopyInfo(SI copyInfo, ShapeContainer source, ShapeContainer target)
    {
        source.setDstCopy(target, copyInfo);
        source.m_dgg.setDstCopy(target.m_dgg, copyInfo);
    }
    
    /**
     * Bounds are inclusive at both ends, and negative values fail.
     */
    public static boolean checkShapeHeight(double value)
    {
        return value >= 0.0 && value <= 169056.0;
    }
    
    public static boolean checkShapeWidth(double value)
    {
        return value >= 0.0 && value <= 169056.0;
    }
    
    /**
     * Inclusive range from -3600 to 3600.
     */
    public static boolean checkRotation(int value)
    {
        return value >= -3600 && value <= 3600;
    }
    
    public static boolean checkShapeScaleHeight(int value)
    {
        return value >= 0 && value <= 10675;
    }
    
    public static boolean checkShapeScaleWidth(int value)
    {
        return value >= 0 && value <= 10675;
    }
    
    /**
     * -1 maps to null without an error; any code other than -1 and 1 to 4 throws MC.
     */
    public static ShapeType getEShape(short type) throws MC
    {
        ShapeType kind = null;
        
        switch (type)
        {
            case -1:
                kind = null;
                break;
            
            case 1:
                kind = ShapeTypes.eAutoShape;
                break;
            
            case 2:
                kind = ShapeTypes.eFormControl;
                break;
            
            case 3:
                kind = ShapeTypes.ePicture;
                break;
            
            case 4:
                kind = ShapeTypes.eGroup;
                break;
            
            default:
                throw new MC();
        }
        
        return kind;
    }
    
    /**
     * Codes 0 to 3 map to the four shape constants, code 3 being the text box that addAutoShape
     * gives a client text box; -1 gives null and anything else throws MC.
     */
    public static AutoShapeType getEAutoShape(short type) throws MC
    {
        AutoShapeType shapeType = null;
        
        switch (type)
        {
            case -1:
                shapeType = null;
                break;
            
            case 0:
                shapeType = ShapeTypeConstants.eShapeRectangle;
                break;
            
            case 1:
                shapeType = ShapeTypeConstants.eShapeOval;
                break;
            
            case 2:
                shapeType = ShapeTypeConstants.eShapeLine;
                break;
            
            case 3:
                shapeType = ShapeTypeConstants.eShapeTextBox;
                break;
            
            default:
                throw new MC();
        }
        
        return shapeType;
    }
    
    // Swaps the lowest and the third byte (RGB <-> BGR), other bits stay in place.
    public static int flipRGB(int color)
    {
        int low = color & 255;
        // The mask 0xff00ff00 keeps the second and top bytes. Example: 0x00112233 gives low 0x33,
        // middle 0x2200, high 0x110000, and a result of 0x00332211.
        int middle = color & ~0xff00ff;
        int high = color & 16711680;
        return middle | low << 16 | high >>> 16;
    }
    
    public static int getPaletteIndex(UI palette, int color, int defaultIndex)
    {
        // The top byte picks the case: 0x01 and 0x04 fall through to defaultIndex, 0x08 and 0x10
        // carry an index in the low 24 bits, and any other top byte carries a colour.
        switch (color & -16777216)
        {
            case 16777216:
                break;
            
            case 67108864:
                break;
            
            case 134217728:
            case 268435456:
                int index = color & 16777215;
                
                // Only 64 and 65 are shifted down, to 0 and 1; for example 0x08000041 gives 1,
                // while 66 stays 66.
                if (index > 63 && index <= 65)
                {
                    index -= 64;
                }
                
                return index;
            
            // The low 24 bits are byte-swapped before the palette's nearest-match lookup.
            default:
                color = color & 16777215;
                color = flipRGB(color);
                return palette.getNearestPaletteIndex(color, defaultIndex);
        }
        
        return defaultIndex;
    }
    
    public static boolean isAutomaticColor(UI palette, int color)
    {
        boolean hasIndex = hasPaletteIndex(color);
        // The default 5 is never returned here, because hasPaletteIndex has already ensured
        // getPaletteIndex takes its index branch.
        return hasIndex && isAutomaticPaletteIndex(getPaletteIndex(palette, color, 5));
    }
    
    public static boolean isAutomaticPaletteIndex(int index)
    {
        return index >= 0 && index <= 1;
    }
    
    /**
     * True only for top bytes 0x10 and 0x08, the two index cases of getPaletteIndex and getRGB.
     */
    public static boolean hasPaletteIndex(int color)
    {
        return (color & -16777216) == 268435456 || (color & -16777216) == 134217728;
    }
    
    public static int getRGB(PaletteSource source, int color, int defaultColor)
    {
        return getRGB(source.getPalette(), color, defaultColor);
    }
    
    /**
     * Unlike getPaletteIndex, any index above 63 is reduced by 64 before the palette lookup, so
     * 0x08000042 reads palette entry 2; other top bytes outside 0x01 and 0x04 return the low 24
     * bits byte-swapped.
     */
    public static int getRGB(UI palette, int color, int defaultColor)
    {
        switch (color & -16777216)
        {
            case 16777216:
                break;
            
            case 67108864:
                break;
            
            case 134217728:
            case 268435456:
                int index = color & 16777215;
                
                if (index > 63)
                {
                    index -= 64;
                }
                
                return palette.getRGB(index);
            
            default:
                color = color & 16777215;
                return flipRGB(color);
        }
        
        return defaultColor;
    }
    
    public static int getMsoColor(UI palette, int color)
    {
        if (UI.isExcelSystemColor(color))
        {
            // Addition binds tighter than the OR, so a system colour c becomes top byte 0x08 with
            // index c + 64, which getRGB reduces back to c.
            return 134217728 | color + 64;
        }
        else if (UI.isExcelPaletteColor(color))
        {
            return 134217728 | color;
        }
        else
        {
            // Plain colours are byte-swapped and masked to 24 bits, leaving the top byte 0 so that
            // getRGB takes its default branch; palette colours are first resolved to RGB.
            return UI.isPaletteColor(color) ? flipRGB(palette.getRGB(color)) & 16777215 : flipRGB(color) & 16777215;
        }
    }
}

package app.shape;

import FI.J_2;
import T.NL;
import T.WL;
import T.WorkbookReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the DrawingML colour inside an element, such as a:solidFill or a:gs, as RGB: an srgbClr,
 * a schemeClr of the book's theme, or a sysClr, with the lumMod, lumOff, tint and shade
 * changes it carries. An element without a colour gives black.
 */
public class ColorReader
{
    private final WL theme;

    public ColorReader(NL source)
    {
        theme = ((WorkbookReader)source.getXlsxDirector()).getTheme();
    }

    public int readSolidFill(Element element)
    {
        for (Node n = (element != null) ? element.getFirstChild() : null; n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                Element color = (Element)n;
                String tag = color.getNodeName();
                int rgb;
                if ("a:srgbClr".equals(tag))
                    rgb = Integer.parseInt(J_2.getAttribute(color, "val"), 16);
                else if ("a:schemeClr".equals(tag))
                    rgb = theme.getThemeColor(schemeIndex(J_2.getAttribute(color, "val"))).getRGB() & 0xFFFFFF;
                else if ("a:sysClr".equals(tag))
                    rgb = J_2.hasAttribute(color, "lastClr") ? Integer.parseInt(J_2.getAttribute(color, "lastClr"), 16) : 0;
                else
                    continue;
                return transform(rgb, color);
            }
        }
        return 0;
    }

    // Scheme names in the numbering of WL: 0 light 1, 1 dark 1, 2 light 2, 3 dark 2, 4 to 9 the
    // accents, 10 hyperlink, 11 followed hyperlink.
    private static int schemeIndex(String name)
    {
        String[] names = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6",
            "hlink", "folHlink" };
        if ("bg1".equals(name))
            return 0;
        if ("tx1".equals(name))
            return 1;
        if ("bg2".equals(name))
            return 2;
        if ("tx2".equals(name))
            return 3;
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equals(name))
                return i;
        }
        return 1;
    }

    /**
     * Applies the colour's child changes in order. Values are in thousandths of a percent: lumMod
     * and lumOff scale and shift the luminance, tint moves towards white and shade towards black.
     */
    private static int transform(int rgb, Element color)
    {
        for (Node n = color.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element change = (Element)n;
            double v = J_2.getAttributeAsInt(change, "val") / 100000.0;
            String tag = change.getNodeName();
            if ("a:lumMod".equals(tag) || "a:lumOff".equals(tag))
            {
                double[] hsl = toHsl(rgb);
                hsl[2] = "a:lumMod".equals(tag) ? hsl[2] * v : hsl[2] + v;
                rgb = fromHsl(hsl[0], hsl[1], Math.max(0.0, Math.min(1.0, hsl[2])));
            }
            else if ("a:tint".equals(tag))
                rgb = mix(rgb, 0xFFFFFF, 1.0 - v);
            else if ("a:shade".equals(tag))
                rgb = mix(rgb, 0x000000, 1.0 - v);
        }
        return rgb;
    }

    // Moves each channel the fraction f of the way to the target colour.
    private static int mix(int rgb, int target, double f)
    {
        int result = 0;
        for (int shift = 16; shift >= 0; shift -= 8)
        {
            int c = (rgb >> shift) & 0xFF;
            int t = (target >> shift) & 0xFF;
            result |= ((int)Math.round(c + (t - c) * f) & 0xFF) << shift;
        }
        return result;
    }

    // Hue, saturation and luminance (each 0 to 1) of an RGB colour.
    public static double[] toHsl(int rgb)
    {
        double r = ((rgb >> 16) & 0xFF) / 255.0, g = ((rgb >> 8) & 0xFF) / 255.0, b = (rgb & 0xFF) / 255.0;
        double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        double h = 0, s = 0, l = (max + min) / 2;
        if (max != min)
        {
            double d = max - min;
            s = (l > 0.5) ? d / (2 - max - min) : d / (max + min);
            if (max == r)
                h = (g - b) / d + ((g < b) ? 6 : 0);
            else if (max == g)
                h = (b - r) / d + 2;
            else
                h = (r - g) / d + 4;
            h /= 6;
        }
        return new double[] { h, s, l };
    }

    public static int fromHsl(double h, double s, double l)
    {
        if (s == 0)
        {
            int v = (int)Math.round(l * 255);
            return (v << 16) | (v << 8) | v;
        }
        double q = (l < 0.5) ? l * (1 + s) : l + s - l * s;
        double p = 2 * l - q;
        int r = (int)Math.round(hue(p, q, h + 1.0 / 3) * 255);
        int g = (int)Math.round(hue(p, q, h) * 255);
        int b = (int)Math.round(hue(p, q, h - 1.0 / 3) * 255);
        return (r << 16) | (g << 8) | b;
    }

    private static double hue(double p, double q, double t)
    {
        if (t < 0)
            t += 1;
        if (t > 1)
            t -= 1;
        if (t < 1.0 / 6)
            return p + (q - p) * 6 * t;
        if (t < 0.5)
            return q;
        if (t < 2.0 / 3)
            return p + (q - p) * (2.0 / 3 - t) * 6;
        return p;
    }
}

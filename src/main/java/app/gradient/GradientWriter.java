package app.gradient;

import CI.R_2;

import java.io.StringWriter;

/**
 * Writes a gradient as a DrawingML a:gradFill: the stops in order, then the linear angle.
 */
public class GradientWriter
{
    public void Serialize(StringWriter sw, GradientStops stops)
    {
        sw.write("<a:gradFill rotWithShape=\"1\">");
        sw.write("<a:gsLst>");
        for (int i = 0; i < stops.getCount(); i++)
        {
            R_2 hex = new R_2();
            hex.appendHex(stops.getColor(i), 6);
            sw.write("<a:gs pos=\"" + stops.getPosition(i) + "\">");
            sw.write("<a:srgbClr val=\"" + hex + "\"/>");
            sw.write("</a:gs>");
        }
        sw.write("</a:gsLst>");
        sw.write("<a:lin ang=\"" + stops.getAngle() + "\" scaled=\"0\"/>");
        sw.write("</a:gradFill>");
    }
}

package B;

import CI.KB;
import CI.SI;
import CI.X_2;
import P.RZ;
import P.ZZ;

/**
 * Where a chart item sits, in model units of 1/4000 of the chart's inner size. An automatic item
 * is placed by layout; otherwise the stored bounds, once valid, place it. Data labels keep an
 * offset from their default place instead, in tenths of a percent of the plot. A plot area's
 * bounds are those of its inner part (the axes without their labels) when inner is set.
 */
public class HC extends CI.JD
{
    private final RZ bounds = new RZ();
    private final ZZ offset = new ZZ();
    private boolean autoLocation;
    private boolean autoSize;
    private boolean usePosition;
    private boolean valid;
    private boolean useOffset;
    private boolean inner;
    private PercentCoordinates percent;

    public HC()
    {
        init(false);
    }

    public KB newInstance(SI si)
    {
        return new HC();
    }

    public void copy(X_2 source, SI si)
    {
        init((HC) source);
    }

    public void init(boolean usePosition)
    {
        this.usePosition = usePosition;
        autoLocation = autoSize = true;
        valid = false;
        useOffset = inner = false;
        bounds.setBounds(0, 0, 0, 0);
        offset.set(0, 0);
        percent = null;
    }

    public void init(HC location)
    {
        usePosition = location.usePosition;
        autoLocation = location.autoLocation;
        autoSize = location.autoSize;
        valid = location.valid;
        useOffset = location.useOffset;
        inner = location.inner;
        bounds.setBounds(location.bounds);
        offset.set(location.offset.x, location.offset.y);
        percent = null;
    }

    public boolean isAuto()
    {
        return autoLocation && autoSize;
    }

    public void setAuto(boolean auto)
    {
        autoLocation = autoSize = auto;
    }

    void I(boolean auto)
    {
        setAuto(auto);
    }

    public boolean isAutoLocation()
    {
        return autoLocation;
    }

    public void setAutoLocation(boolean auto)
    {
        autoLocation = auto;
    }

    public boolean isAutoSize()
    {
        return autoSize;
    }

    public void setAutoSize(boolean auto)
    {
        autoSize = auto;
    }

    /**
     * Whether layout can place the item: it is automatic or has valid bounds.
     */
    boolean I()
    {
        return isAuto() || valid;
    }

    // Whether the stored bounds are valid.
    boolean Z()
    {
        return valid;
    }

    // Keeps the current bounds as the item's location.
    void B()
    {
        valid = true;
        percent = null;
    }

    // Drops the stored location, so layout places the item again.
    void D()
    {
        autoLocation = autoSize = true;
        valid = false;
        percent = null;
    }

    public RZ getBounds()
    {
        return bounds;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        bounds.setBounds(x, y, width, height);
        valid = true;
        percent = null;
    }

    public ZZ getOffset()
    {
        return offset;
    }

    public void setOffset(int x, int y)
    {
        offset.set(x, y);
    }

    PercentCoordinates C()
    {
        if (percent == null)
            percent = new PercentCoordinates();
        return percent;
    }

    public RWLocation getRWLocation()
    {
        return new RWLocation(this);
    }

    /**
     * The location as fractions of the chart's size.
     */
    public static class PercentCoordinates
    {
        private double x;
        private double y;
        private double width;
        private double height;

        public void setX(double x)
        {
            this.x = x;
        }

        public void setY(double y)
        {
            this.y = y;
        }

        public void setWidth(double width)
        {
            this.width = width;
        }

        public void setHeight(double height)
        {
            this.height = height;
        }
    }

    /**
     * The location as the file formats read and write it: x, y, width and height as fractions
     * of the chart, or an offset from the item's default place (x and y offset), also as
     * fractions. Right and bottom are edges, from which the width and height follow.
     */
    public static class RWLocation
    {
        private final HC location;

        RWLocation(HC location)
        {
            this.location = location;
        }

        private static int toModel(double fraction)
        {
            return (int) Math.round(fraction * 4000);
        }

        public boolean isAutoLocation()
        {
            return location.autoLocation;
        }

        public boolean isAutoSize()
        {
            return location.autoSize;
        }

        public boolean usesOffset()
        {
            return location.useOffset;
        }

        public boolean isInner()
        {
            return location.inner;
        }

        public void setInner(boolean inner)
        {
            location.inner = inner;
        }

        public double getX()
        {
            return location.bounds.x / 4000.0;
        }

        public void setX(double x)
        {
            location.bounds.x = toModel(x);
            location.autoLocation = location.useOffset = false;
            location.valid = true;
            location.percent = null;
        }

        public double getY()
        {
            return location.bounds.y / 4000.0;
        }

        public void setY(double y)
        {
            location.bounds.y = toModel(y);
            location.autoLocation = location.useOffset = false;
            location.valid = true;
            location.percent = null;
        }

        public double getWidth()
        {
            return location.bounds.width / 4000.0;
        }

        public void setWidth(double width)
        {
            location.bounds.width = toModel(width);
            location.autoSize = false;
            location.valid = true;
            location.percent = null;
        }

        public double getHeight()
        {
            return location.bounds.height / 4000.0;
        }

        public void setHeight(double height)
        {
            location.bounds.height = toModel(height);
            location.autoSize = false;
            location.valid = true;
            location.percent = null;
        }

        public void setRight(double right)
        {
            setWidth(right - getX());
        }

        public void setBottom(double bottom)
        {
            setHeight(bottom - getY());
        }

        // Offsets are kept in tenths of a percent.
        public double getXOffset()
        {
            return location.offset.x / 1000.0;
        }

        public void setXOffset(double x)
        {
            location.offset.x = (int) Math.round(x * 1000);
            location.autoLocation = false;
            location.useOffset = true;
        }

        public double getYOffset()
        {
            return location.offset.y / 1000.0;
        }

        public void setYOffset(double y)
        {
            location.offset.y = (int) Math.round(y * 1000);
            location.autoLocation = false;
            location.useOffset = true;
        }
    }
}

package B;

import CI.KB;
import CI.SI;
import CI.X_2;
import P.RZ;
import P.ZZ;

/**
 * Where a chart item sits, in model units of 1/4000 of the chart's inner size. An automatic item
 * is placed by layout; otherwise the stored bounds, once valid, place it. Data labels keep an
 * offset from their default place instead, in tenths of a percent of the plot.
 */
public class HC extends CI.JD
{
    private final RZ bounds = new RZ();
    private final ZZ offset = new ZZ();
    private boolean autoLocation;
    private boolean autoSize;
    private boolean usePosition;
    private boolean valid;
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
     * The location as handed to API users.
     */
    public static class RWLocation
    {
        private final HC location;

        RWLocation(HC location)
        {
            this.location = location;
        }
    }
}

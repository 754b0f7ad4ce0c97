package B;

/**
 * Keeps the chart's user interface, such as format controls, in step with the chart; it is told
 * when what it shows went out of date.
 */
public class HF
{
    private boolean valid = true;

    public void invalidate()
    {
        valid = false;
    }

    public boolean isValid()
    {
        return valid;
    }
}

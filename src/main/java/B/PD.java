package B;

/**
 * The labels of a plot that must be kept apart, collected from its series layouts.
 */
class PD
{
    private final CI.OD labels = new CI.OD(NI.class);

    CI.OD I()
    {
        return labels;
    }
}

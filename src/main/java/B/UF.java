package B;

/**
 * Walks the tick positions of a value scale: B is the position's index, D and F the counts of
 * major and minor positions, I whether the walk is over major positions, Z the current value and
 * C the start of the current decade on a log scale.
 */
class UF
{
    int B;
    double C;
    int D;
    int F;
    boolean I;
    double Z;
    private double previous;

    // Starts a walk over the major or the minor positions.
    void I(boolean major)
    {
        I = major;
        B = 0;
        C = 0.0;
        previous = Double.NaN;
    }

    int I()
    {
        return I ? D : F;
    }

    void I(double value)
    {
        previous = B == 0 ? Double.NaN : Z;
        Z = value;
    }

    // A minor position that repeats the one before is skipped.
    boolean Z()
    {
        return !I && Z == previous;
    }
}

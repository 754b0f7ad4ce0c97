package N;

/**
 * Base of the controllers of a view part that only hit-test their trackers, such as the edit
 * bar; subclasses find the trackers in I(V_2[]).
 */
public abstract class O_2 extends SI {
    protected O_2(TI view) {
        super(view);
    }
}

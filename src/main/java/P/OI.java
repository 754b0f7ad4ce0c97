package P;

/**
 * Rich text: characters with their font runs.
 */
public interface OI {
    CI.R_2 getCharBuffer();

    PI getRuns();

    void setRuns(PI runs);

    String getText();
}

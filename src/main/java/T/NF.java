package T;

/**
 * The drawing of the sheet a view shows, as the API gives it out: the API object (LF) and the
 * API objects of its shapes.
 */
public class NF {
    // The view that shows the drawing.
    private final S.L_2 client;
    private final LF api = new LF(this);

    public NF(S.L_2 client) {
        this.client = client;
    }

    public LF getAPI() {
        return api;
    }

    // The API object of a shape of the drawing; null for anything else.
    public Object getAPIObject(Object value) {
        return value instanceof S.DB ? ((S.DB) value).getAPI() : null;
    }
}

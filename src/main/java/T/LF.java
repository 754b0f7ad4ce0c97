package T;

/**
 * The drawing of a view's sheet, as the API hands it out.
 */
public class LF {
    private final NF model;

    LF(NF model) {
        this.model = model;
    }

    public NF getDrawingModelImpl() {
        return model;
    }
}

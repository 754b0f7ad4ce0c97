package T;

import app.core.LocalizedResources;

/**
 * The sheet's message resources. No table of theirs ships, so every id gives no text and an
 * error shows the text it was given.
 */
public class GG extends LocalizedResources implements LocalizedResources.UIClassGroup {
    private static final int classIndex = I();

    public GG() {
        super(classIndex);
    }

    public String getResourceData(int id) {
        return null;
    }
}

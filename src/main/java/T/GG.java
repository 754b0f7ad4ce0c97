package T;

import app.core.LocalizedResources;
import app.core.LockableGroup;

/**
 * The sheet's message resources. No table of theirs ships, so every id gives no text and an
 * error shows the text it was given.
 */
public class GG extends LocalizedResources implements LocalizedResources.UIClassGroup {
    private static final int classIndex = I();

    public GG() {
        super(classIndex);
    }

    /** The resources for the user interface language of group. */
    public static GG getResources(LockableGroup group) {
        return getResources(group, group.getUILocale());
    }

    /** The resources for the language lcid; with no table shipped, all languages give the same. */
    public static GG getResources(LockableGroup group, int lcid) {
        return new GG();
    }

    public String getResourceData(int id) {
        return null;
    }
}

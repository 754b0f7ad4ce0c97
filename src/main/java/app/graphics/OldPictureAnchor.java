package app.graphics;

import CI.KB;

/**
 * The anchor of a picture of the old kind, as the file gave it.
 */
public class OldPictureAnchor
{
    private final KB anchor;
    private final boolean flag;

    public OldPictureAnchor(KB anchor, boolean flag)
    {
        this.anchor = anchor;
        this.flag = flag;
    }
}

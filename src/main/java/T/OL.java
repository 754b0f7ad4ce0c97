package T;

/**
 * Parameters of a write: the file type (I, a code of EF).
 */
public class OL {
    public short I;

    public OL(short fileType) {
        I = fileType;
    }
}

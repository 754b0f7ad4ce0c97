package P;

/**
 * An icon image.
 */
public interface FI_2 {
    java.awt.Image getImage();
}

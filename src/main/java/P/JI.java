package P;

/**
 * A source of image pixels.
 */
public interface JI {
    java.awt.Image getImage();
}

package T;

/**
 * An object that can be refreshed and notified when reading has finished.
 */
public interface ID extends CI.UF {
    void refresh(YB yb) throws app.core.ResourceException;

    void finishRead();
}

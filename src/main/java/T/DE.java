package T;

import CI.LZ;

/**
 * The protection part of a cell format: locked and hidden.
 */
public interface DE extends LZ {
    final class EProperty extends LZ.EProperty {
        private static int nextPosition = 0;

        public int getNextPosition() {
            return nextPosition++;
        }
    }

    EProperty eHidden = new EProperty();
    EProperty eLocked = new EProperty();

    boolean isHidden();

    void setHidden(boolean value);

    boolean isLocked();

    void setLocked(boolean value);
}

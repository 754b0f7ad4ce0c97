package T;

import CI.LZ;

/**
 * The validation part of a cell format: the rule formula and its text.
 */
public interface FL extends LZ {
    final class EProperty extends LZ.EProperty {
        private static int nextPosition = 0;

        public int getNextPosition() {
            return nextPosition++;
        }
    }

    EProperty eRule = new EProperty();
    EProperty eText = new EProperty();
}

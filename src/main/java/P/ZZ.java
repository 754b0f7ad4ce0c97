/*
 * A mutable int point. equals(int, int) compares both coordinates and is an overload, not
 * Object.equals.
 */
package P;

/**
 * Point with int coordinates.
 */
public class ZZ {
    public int x;
    public int y;

    public ZZ() {
    }

    public ZZ(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(int x, int y) {
        return this.x == x && this.y == y;
    }
}

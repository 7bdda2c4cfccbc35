/*
 * A mutable integer point; Player fills arrays of these with precomputed path positions.
 */
package unnamed;

public class Cell {
    int x;
    int y;

    void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

package unnamed;

/**
 * Grid point in a precomputed movement path.
 */
public class Cell {
    int x;
    int y;
}

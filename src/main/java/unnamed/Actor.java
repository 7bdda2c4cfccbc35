package unnamed;

/**
 * A moving game object (an enemy, or the player's body): bounds, facing, state flags and path cells,
 * filled in by other classes.
 */
public class Actor {

	int width;
	int height;

	boolean visible;
	boolean focused;
	boolean pressed;
	boolean enabled;
	boolean dirty;

	Cell[][] cells;
	int columns;
	int rows;
	int spacing;
	int padding;
	int marginLeft;
	int tries;
	byte type;

	/**
	 * The rectangles are made once per actor and filled in place.
	 */
	Rect2 bounds = new Rect2();
	Rect2 boundsA = new Rect2();
	Rect2 boundsB = new Rect2();

	PixelImage image;
	int index;

	Actor() {
	}
}

package unnamed;

/**
 * Plain holder of panel geometry, state flags and cells, filled in by other classes.
 */
public class MenuSettings {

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
	int marginTop;
	byte type;

	Rect2 bounds = new Rect2();
	Rect2 boundsA = new Rect2();
	Rect2 boundsB = new Rect2();

	PixelImage image;
	int index;

	MenuSettings() {
	}
}

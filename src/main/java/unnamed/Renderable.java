package unnamed;

/**
 * Something drawn at a point with a transform (mirror bits as in Graphics.drawRegion).
 */
public abstract class Renderable {
	/**
	 * Implementations draw at x, y using the transform codes of drawRegion.
	 */
	public abstract void paint(Graphics graphics, int x, int y, int transform);
}

package unnamed;

/**
 * Draws a part of an image turned by a transform code (as Graphics.drawRegion), with the
 * destination point first.
 */
public class RegionDrawer {

	/**
	 * Only the argument order differs from Graphics.drawRegion, which takes the destination after
	 * the transform.
	 */
	public void draw(Graphics g, PixelImage image, int x, int y, int srcX, int srcY, int w, int h, int transform, int anchor) {
		g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
	}
}

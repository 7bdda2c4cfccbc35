/*
 * Plain data holder for one animation: its frames, their count and the frame size.
 */
package unnamed;

public class Animation {
	
	public SpriteFrame[] frames;
	public int frameCount;	
	public int frameWidth;
	public int frameHeight;
	
}

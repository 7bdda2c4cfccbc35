/*
 * Plain record for one sprite frame: its parts and its source rectangle.
 */
package unnamed;

public class SpriteFrame {

   public FrameData[] parts;
   int index;

   public int srcX;
   public int srcY;
   public int srcWidth;
   public int srcHeight;
}

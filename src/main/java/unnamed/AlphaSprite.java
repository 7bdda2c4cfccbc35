/*
 * Draws a sprite's image region at a per-sprite alpha and puts the Graphics alpha back afterwards.
 * It is built by copying position, image and source-region data from an existing sprite. copy()
 * returns the same instance rather than a new one.
 */
package unnamed;

class AlphaSprite extends Sprite {
   private short alpha;

   AlphaSprite(Sprite source) {
      // Starts fully opaque until setAlpha is called.
      this.alpha = 255;
      source.copyTo(this);
      source.copyImage(this);
      source.copySource(this);
   }

   @Override
   public boolean isAlphaSprite() {
      return true;
   }

   @Override
   public void paint(Graphics g, int x, int y, int transform) {
      // An alpha of zero skips drawing entirely.
      if(this.alpha != 0) {
         int drawX = x + this.getX(transform);
         int drawY = y + this.getY(transform);
         PixelImage image = this.image;
         short sourceX = this.sourceX;
         short sourceY = this.sourceY;
         int previousAlpha = g.getAlpha();
         // The Graphics alpha is switched only when it differs from this sprite's value, and the
         // previous value is restored right after the draw.
         if(previousAlpha != this.alpha) {
            g.setAlpha(this.alpha);
            g.drawRegion(image, sourceX, sourceY, this.width, this.height, transform, drawX, drawY, 20);
            g.setAlpha(previousAlpha);
         } else {
            g.drawRegion(image, sourceX, sourceY, this.width, this.height, transform, drawX, drawY, 20);
         }
      }
   }

   @Override
   public void setAlpha(int alpha) {
      // Narrowed to short; storing 0 turns drawing off in paint.
      this.alpha = (short)alpha;
   }

   @Override
   public Sprite copy() {
      return this;
   }
}

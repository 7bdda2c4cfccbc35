/*
 * Holds a byte buffer and a char buffer and publishes the most recently constructed instance in a
 * static field; releaseBuffers drops both.
 */
package unnamed;

public class ByteCharCache extends BaseCache {
   public static ByteCharCache instance;
   private byte[] byteBuffer;
   private char[] charBuffer;

   public ByteCharCache() {
      instance = this;
   }

   @Override
   void releaseBuffers() {
      this.charBuffer = null;
      this.byteBuffer = null;
   }
}

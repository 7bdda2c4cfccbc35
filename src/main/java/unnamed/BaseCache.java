package unnamed;

/**
 * A holder of scratch buffers that can be dropped when memory is needed.
 */
public abstract class BaseCache {
   /**
    * Each subclass decides which of its own buffers it drops.
    */
   abstract void releaseBuffers();
}

/*
 * Plain record for one part of a frame: a tile id, its offset, a flip flag and a rotation.
 */
package unnamed;

public class FrameData {
    public int tileId;
    public int dx;
    public int dy;
    public boolean flip;
    public byte rotation;
}

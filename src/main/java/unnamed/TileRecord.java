package unnamed;

/**
 * Size and payload of one tile entry.
 */
class TileRecord {
   byte type;
   byte flags;
   short  width;
   short  height;
   int  data;
}

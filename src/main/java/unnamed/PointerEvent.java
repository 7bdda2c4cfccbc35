package unnamed;

/**
 * One queued pointer event: where, what (press, drag, release), from which source and when.
 */
class PointerEvent {
   byte source;
   byte action;
   /**
    * Stored as shorts, so coordinates must fit in -32768..32767.
    */
   short  x;
   short  y;
   int  time;
}

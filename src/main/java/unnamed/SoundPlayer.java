/*
 * Playback contract for media players covering lifecycle, seek and volume; MediaCache returns
 * MediaSource objects as this type.
 */
package unnamed;

public interface SoundPlayer {
   void close();

   int getState();

   void prepare();

   void reset();

   long seekTo(long position);

   void setVolume(int volume);

   void start();

   void stop();
}

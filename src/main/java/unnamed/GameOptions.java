/*
 * A plain set of option flags plus a timeout. The constructor sets the defaults, and copyFrom
 * copies all six fields from another instance.
 */
package unnamed;

public class GameOptions {
   public boolean autoSave;
   public boolean fullscreen;
   public boolean keyRepeat;
   public boolean muted;
   public boolean soundOn;
   public long timeout;

   public GameOptions() {
      // Default timeout; LoadingScreen raises it to 70.
      this.timeout = 10L;
      this.muted = false;
      this.soundOn = true;
      this.keyRepeat = true;
      this.fullscreen = false;
      this.autoSave = true;
   }

   void copyFrom(GameOptions other) {
      this.timeout = other.timeout;
      this.muted = other.muted;
      this.soundOn = other.soundOn;
      this.keyRepeat = other.keyRepeat;
      this.fullscreen = other.fullscreen;
      this.autoSave = other.autoSave;
   }
}

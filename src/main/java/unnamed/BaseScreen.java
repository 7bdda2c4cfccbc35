package unnamed;

/**
 * Screen base class; the empty hooks are overridden by concrete screens.
 */
public class BaseScreen {
   /**
    * Shared across all screens; may be null, in which case sound changes are only recorded.
    */
   static Listener listener;
   public static Object sharedData;
   int frameCount = 0;
   protected GameOptions options;
   int lastKeyCode = -1;
   boolean running;
   int tickCounter;

   public BaseScreen() {
      this.running = true;
      this.tickCounter = 0;
      this.options = new GameOptions();
   }

   protected void paint(Graphics g) {
   }

   protected void onVisibilityChanged(boolean keepResources) {
   }

   protected Object getSharedData() {
      return sharedData;
   }

   protected void onKeyReleased(int keyCode) {
   }

   /**
    * The sound mode is stored even when no listener is set, truncated to a byte.
    */
   public void setSoundVolume(int volume, boolean enabled) {
      if(listener != null) {
         listener.setScreenActive(volume, enabled);
      }

      GameCanvas.soundMode = (byte)volume;
   }

   protected void onLoadResources(boolean keepResources) {
   }

   protected void onKeyPressed(int keyCode) {
   }

   public void destroy() {
   }

   protected void onPaintOverlay(Graphics g) {
   }

   protected void onStart() {
   }
}

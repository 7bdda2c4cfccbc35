package unnamed;

/**
 * Screen base class; the empty hooks are overridden by concrete screens.
 */
public class BaseScreen {
   /**
    * Shared across all screens; may be null, in which case screen changes are only recorded.
    */
   static ScreenManager listener;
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
    * The screen id is stored even when no listener is set, truncated to a byte.
    */
   public void setActiveScreen(int screenId, boolean fresh) {
      if(listener != null) {
         listener.setScreenActive(screenId, fresh);
      }

      GameCanvas.activeScreen = (byte)screenId;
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

package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.javaground.android.AndroidBridgeActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric: starts the game's activity, steps frames on a fake clock and
 * feeds keys and taps the way the device would. Used by the launcher and the tests.
 */
public class GameHarness {
	/**
	 * Kept so the launcher can pause and resume the activity and status can see it finishing.
	 */
	public final ActivityController<AndroidBridgeActivity> controller;

	/** Starts the activity with the given app properties laid over the shipped ones. */
	@SuppressWarnings("unchecked")
	public GameHarness(Map<String, String> properties) {
		// Robolectric's media player needs media info for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Put in before setup runs the activity's start-up.
		AndroidBridgeActivity.getAppProperties().putAll(properties);
		// setup takes the activity through create, start and resume, so the game is running on
		// return.
		controller = Robolectric.buildActivity(AndroidBridgeActivity.class).setup();
	}

	public static GameScene game() {
		return GameScene.instance;
	}

	/** One frame, then the frame period passes on the clock and the main looper runs. */
	public void frame() {
		Engine.view.runFrame();
		// idleFor moves the fake clock by one frame period, so time-based steps see the frame
		// pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Engine.view.framePeriod()));
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Runs frames until the condition holds; fails after max frames. */
	public void until(java.util.function.BooleanSupplier condition, int max) {
		// The condition is checked before each frame, so one that already holds costs no frame.
		for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
			frame();
		}
		// Checked once more, since it may have become true on the last allowed frame.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("not reached in " + max + " frames: " + status());
		}
	}

	/** Presses and releases a game key code, a frame each. */
	public void key(int code) {
		// A frame between press and release lets the game see the key down before it goes up.
		ViewDispatch.fireKeyPressed(Engine.view, code);
		frame();
		ViewDispatch.fireKeyReleased(Engine.view, code);
		frame();
	}

	/** Taps the screen at (x, y) through the view's touch events. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	private void touch(int action, int x, int y) {
		// Uptime is the clock the looper's fake time drives.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		DisplayHost.getView().dispatchTouchEvent(event);
		// obtain takes the event from a pool; recycle returns it once dispatch is done.
		event.recycle();
	}

	public int screen() {
		// -1 until a state machine is registered.
		return BaseScreen.listener == null ? -1 : BaseScreen.listener.getState();
	}

	/** The screen registered under id, read from the state machine. */
	public BaseScreen screenObject(int id) {
		try {
			// Reflection reads the field whatever its access; renaming it breaks this only at run
			// time.
			java.lang.reflect.Field field = ScreenManager.class.getDeclaredField("screens");
			field.setAccessible(true);
			BaseScreen[] screens = (BaseScreen[]) field.get(BaseScreen.listener);
			// null until the screens are made; an id past the end throws.
			return screens == null ? null : screens[id];
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public GameCanvas data() {
		return (GameCanvas) BaseScreen.sharedData;
	}

	/** Active screen, GameCanvas.state, GameMenu.currentScreen, LoadingScreen.state, scores, tries. */
	public String status() {
		// Screen 2 is cast to GameScreen; it or its player may be null before play.
		GameScreen play = (GameScreen) screenObject(2);
		return "screen=" + screen() + " state=" + GameCanvas.state + " menu=" + GameMenu.currentScreen
				+ " loading=" + LoadingScreen.state + " round=" + GameCanvas.roundScore
				+ " total=" + GameCanvas.totalScore
				+ " tries=" + (BaseScreen.listener == null || play == null || play.player == null ? "-" : "" + play.player.tries)
				+ (controller.get().isFinishing() ? " finished" : "");
	}

	public void png(String file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is ignored for PNG, which is lossless.
			Engine.view.getBackBuffer().getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

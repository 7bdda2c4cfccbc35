package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.javaground.android.AndroidBridgeActivity;

/**
 * The game canvas: runs the frame loop (update, then paint into a back buffer that is shown on the
 * surface), turns key and touch events into game input and keeps the save slots. Keys arrive on
 * the UI thread and are queued; the frame hands them to the screens.
 */
public abstract class Engine extends GameView {

	/** Stages after 1 (running, set once the size is known): game started, quitting. */
	static final int STAGE_GAME = 2, STAGE_QUIT = 3;

	/** The current engine. */
	public static Engine view;

	/** Data being read or written by the byte helpers, and the position in it. */
	public static byte[] buffer;
	/**
	 * Set buffer and offset before the first read or write. Going past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int offset;

	private final MidletApp app;
	private final GameOptions defaults = new GameOptions();
	/** Pressed keys as positive codes, released keys as negative ones, oldest first. */
	private final ArrayList<Integer> keyEvents = new ArrayList<Integer>();
	/**
	 * Written on the UI thread by start and stop and read by the loop thread, so it is volatile.
	 */
	private volatile Thread loop;
	private PixelImage backBuffer;
	private boolean hidden;
	private boolean pointerReady;
	private int stage;
	private int keyCode;
	private int keysHeld;
	/** Keys pressed in the batch of the current frame: held for it even if already released. */
	private int keysPressed;
	private int language;
	private int offsetX, offsetY;

	public Engine(MidletApp app) {
		this.app = app;
		view = this;
	}

	/**
	 * Advances the game by one frame.
	 */
	public abstract void update();

	/**
	 * Draws the frame.
	 */
	public abstract void paint(Graphics g);

	/**
	 * Runs one frame: update, paint into the back buffer, show the buffer on the surface. Nothing
	 * happens while hidden, quitting or not on screen; a new view size first sends event 0.
	 */
	public void runFrame() {
		if (hidden || stage == STAGE_QUIT || !isShown()) {
			return;
		}
		// The buffer is remade whenever the view size changes. For example, a rotation from
		// 480x800 to 800x480 makes a new buffer before the frame.
		if (backBuffer == null || backBuffer.getWidth() != getWidth() || backBuffer.getHeight() != getHeight()) {
			onLifecycleEvent(0);
		}
		update();
		paint(backBuffer.getPainter());
		SurfaceHolder holder = DisplayHost.getSurfaceHolder();
		// lockCanvas returns null while the surface cannot be drawn on.
		Canvas canvas = holder.lockCanvas();
		// No canvas while the surface is not there (or under a test host): the frame stays in the
		// back buffer only.
		if (canvas != null) {
			// Centres the buffer in the canvas. For example, a 1080-wide canvas and a 720-wide
			// buffer give offsetX 180.
			offsetX = (canvas.getWidth() - backBuffer.getWidth()) / 2;
			offsetY = (canvas.getHeight() - backBuffer.getHeight()) / 2;
			// Clears the canvas first, so the area around a smaller buffer is black.
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(backBuffer.getBitmap(), offsetX, offsetY, null);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * The frame just drawn.
	 */
	public PixelImage getBackBuffer() {
		return backBuffer;
	}

	/**
	 * Milliseconds per frame: the active screen's timeout, or the default one before a screen is
	 * active.
	 */
	public long framePeriod() {
		ScreenManager screens = BaseScreen.listener;
		// A state of 0 or more means a screen is active and its options apply.
		GameOptions options = screens != null && screens.getState() >= 0 ? screens.getOptions() : defaults;
		return options.timeout;
	}

	/**
	 * Starts the frame loop thread, unless it runs already.
	 */
	public void start() {
		if (loop == null) {
			loop = new Thread(this::runLoop, "game");
			loop.start();
		}
	}

	/**
	 * Lets the loop thread end after its current frame.
	 */
	public void stop() {
		loop = null;
	}

	private void runLoop() {
		Thread self = Thread.currentThread();
		while (loop == self) {
			long begin = System.currentTimeMillis();
			runFrame();
			// Sleeps for what remains of the period. With a period of 50 ms, a 30 ms frame sleeps
			// 20 ms; a 60 ms frame sleeps 1 ms, so the loop always yields.
			long rest = framePeriod() - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(Math.max(1, rest));
			} catch (InterruptedException e) {
				// An interrupt ends the loop at once.
				return;
			}
		}
	}

	/**
	 * Lifecycle events: 0 the size is known (the back buffer is made at it), 1 hidden, 2 shown,
	 * 5 focus back.
	 */
	public void onLifecycleEvent(int event) {
		if (event == 0) {
			// ARGB_8888 keeps alpha, so translucent drawing into the buffer is kept.
			backBuffer = PixelImage.createBlank(screenWidth(), screenHeight(), Bitmap.Config.ARGB_8888);
		} else if (event == 1) {
			hidden = true;
		} else if (event == 2) {
			hidden = false;
		}
	}

	public void resume(int event) {
		onLifecycleEvent(event);
	}

	@Override
	protected void onShow() {
		onLifecycleEvent(2);
	}

	@Override
	protected void onHide() {
		onLifecycleEvent(1);
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	/**
	 * The player has left the title screen.
	 */
	public void startGame() {
		setStage(STAGE_GAME);
	}

	/**
	 * Moves to a stage; stage 3 ends the loop and closes the application.
	 */
	public void changeState(int stage) {
		setStage(stage);
		if (stage == STAGE_QUIT) {
			stop();
			// The loop is stopped before the app closes, so no frame starts during the close.
			app.closeApp();
		}
	}

	/**
	 * Records the chosen text table (1024..1029) so it can be loaded again.
	 */
	public void applyLanguage(int language) {
		this.language = language;
	}

	/**
	 * Loads the chosen text table again when the application is shown; before a choice, the first
	 * table (every table holds the language names the language menu shows).
	 */
	public void reloadResources() {
		// 0 means no language chosen yet.
		GameScene.audioPlayer = ResourceLoader.loadTexts(language != 0 ? language : 1024);
	}

	public int screenWidth() {
		return getWidth();
	}

	public int screenHeight() {
		return getHeight();
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	@Override
	protected void onKeyPressed(int keyCode) {
		// Keys are added on the UI thread and taken on the frame thread, so every access holds
		// this lock.
		synchronized (keyEvents) {
			keyEvents.add(keyCode);
		}
	}

	@Override
	protected void onKeyReleased(int keyCode) {
		synchronized (keyEvents) {
			// A release is queued as the negated code. Key 0 never arrives, since the activity
			// passes only nonzero game keys.
			keyEvents.add(-keyCode);
		}
	}

	private Integer[] takeKeyEvents() {
		synchronized (keyEvents) {
			// Copies and clears under the lock, then handles the events without it, so key input
			// is not blocked during the frame.
			Integer[] events = keyEvents.toArray(new Integer[0]);
			keyEvents.clear();
			return events;
		}
	}

	/**
	 * Records a queued key event: the last key pressed and the keys held down.
	 */
	private void recordKey(int event) {
		if (event > 0) {
			keyCode = event;
			// One bit per key code, so codes must stay below 32. The highest code gameKey gives is
			// 29. For example, key 6 sets bit 0x40.
			keysHeld |= 1 << event;
			// Keeps a press that is released in the same batch visible to isKeyHeld for this
			// frame.
			keysPressed |= 1 << event;
		} else {
			keysHeld &= ~(1 << -event);
		}
	}

	/**
	 * Hands the keys queued since the last frame to the active screen. A press of key 15 is only
	 * recorded: GameScene.update sends that key itself while it is held.
	 */
	public void updateGame() {
		// Presses count for one frame only.
		keysPressed = 0;
		for (int event : takeKeyEvents()) {
			recordKey(event);
			// Only the press of 15 is held back; its release (-15) is still handed to the screen.
			if (event == 15) {
				continue;
			} else if (event > 0) {
				// BaseScreen.listener must be set once the game is updating.
				BaseScreen.listener.dispatchKeyPressed(event);
			} else {
				BaseScreen.listener.dispatchKeyReleased(-event);
			}
		}
	}

	/**
	 * While loading, queued keys are recorded but not handed on.
	 */
	public void updateLoading() {
		// keysPressed is not cleared here, so keys pressed while loading stay marked until the
		// next updateGame.
		for (int event : takeKeyEvents()) {
			recordKey(event);
		}
	}

	/**
	 * The last game key pressed.
	 */
	public int getKeyCode() {
		return keyCode;
	}

	/**
	 * Whether the game key is down now, or was pressed since the last frame.
	 */
	public boolean isKeyHeld(byte key) {
		// key must be 0..31.
		return ((keysHeld | keysPressed) & (1 << key)) != 0;
	}

	@Override
	protected void onPointerPressed(int x, int y) {
		pointer(x, y, (byte) 1);
	}

	@Override
	protected void onPointerDragged(int x, int y) {
		pointer(x, y, (byte) 2);
	}

	@Override
	protected void onPointerReleased(int x, int y) {
		pointer(x, y, (byte) 3);
	}

	private void pointer(int x, int y, byte type) {
		// The pointer queue's buffers are made on the first touch, not before.
		if (!pointerReady) {
			PointerEventQueue.initBuffers();
			pointerReady = true;
		}
		// Always pointer 0. x and y are passed on as the surface gave them.
		PointerEventQueue.onPointerEvent((byte) 0, x, y, type, System.currentTimeMillis());
	}

	private static File slotFile(int slot) {
		// One file per slot in the app's private files directory, named slot0, slot1 and so on.
		return new File(DisplayHost.getActivity().getFilesDir(), "slot" + slot);
	}

	/**
	 * The saved data of a slot, or null when nothing could be read.
	 */
	public byte[] openSlot(int slot) {
		try (InputStream in = new FileInputStream(slotFile(slot))) {
			return AndroidBridgeActivity.readBytes(in);
		} catch (IOException e) {
			// Only a failure to open, such as a slot not saved yet, gives null. A read error
			// inside readBytes comes as UncheckedIOException and is not caught here.
			return null;
		}
	}

	public void writeSlot(int slot, byte[] data) {
		// FileOutputStream truncates, so the slot holds only the new data.
		try (OutputStream out = new FileOutputStream(slotFile(slot))) {
			out.write(data);
		} catch (IOException e) {
			// The failure is only printed; the caller is not told.
			System.out.println("Unable to save: " + e);
		}
	}

	/**
	 * Fills a bar with rounded ends in the current colour.
	 */
	public static void drawBar(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	/**
	 * Fills a rectangle in the current colour: the text cursor of the name entry.
	 */
	public static void fillHighlight(Graphics g, int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public static PixelImage createImage(int[] pixels, int width, int height, boolean alpha) {
		return PixelImage.createRGBImage(pixels, width, height, alpha);
	}

	// Big-endian reads and writes at offset in buffer; each moves offset past what it handled.

	public static byte readByte() {
		return buffer[offset++];
	}

	public static int readInt() {
		// Big-endian. The & 0xff stops sign extension, and Java evaluates the reads left to right.
		// For example, the bytes 00 00 01 02 give 258.
		return (readByte() & 0xff) << 24 | (readByte() & 0xff) << 16 | (readByte() & 0xff) << 8 | readByte() & 0xff;
	}

	public static long readLong() {
		// The low half is masked, so its sign bit does not fill the high 32 bits.
		return (long) readInt() << 32 | readInt() & 0xffffffffL;
	}

	public static byte readLevel() {
		return readByte();
	}

	public static boolean readUnlock() {
		return readByte() != 0;
	}

	/**
	 * A string is its UTF-8 length in two bytes, then the bytes.
	 */
	public static String readString() {
		// The length is unsigned, 0..65535. For example, the bytes 00 05 then "hello".
		int length = (readByte() & 0xff) << 8 | readByte() & 0xff;
		String text = new String(buffer, offset, length, StandardCharsets.UTF_8);
		offset += length;
		return text;
	}

	private static void writeByte(int value) {
		// Keeps only the low 8 bits of value.
		buffer[offset++] = (byte) value;
	}

	public static void writeInt(int value) {
		writeByte(value >> 24);
		writeByte(value >> 16);
		writeByte(value >> 8);
		writeByte(value);
	}

	public static void writeLevel(byte level) {
		writeByte(level);
	}

	public static void writeUnlock(boolean unlocked) {
		writeByte(unlocked ? 1 : 0);
	}

	public static void writeString(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// Only the low 16 bits of the length are written, so text over 65535 bytes does not read
		// back whole.
		writeByte(bytes.length >> 8);
		writeByte(bytes.length);
		// The buffer must have room from offset for all the bytes.
		System.arraycopy(bytes, 0, buffer, offset, bytes.length);
		offset += bytes.length;
	}
}

package com.javaground.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;

import main.GameMIDlet;
import unnamed.DisplayHost;
import unnamed.DisplayManager;
import unnamed.Engine;
import unnamed.FileUtils;
import unnamed.GameView;
import unnamed.ViewDispatch;

/**
 * The launcher: gives the game a surface to draw on, starts it, and passes lifecycle, key and
 * touch events on to the view being shown. The frame loop runs while the surface exists.
 */
public class AndroidBridgeActivity extends Activity implements SurfaceHolder.Callback {

	private GameMIDlet midlet;
	private boolean paused;
	private static Properties properties;

	/**
	 * The application's attributes, read once from /app.properties shipped with the code.
	 */
	public static synchronized Map getAppProperties() {
		// Loaded on the first call and then shared; synchronized so that two threads cannot both
		// load the file.
		if (properties != null) {
			return properties;
		}
		properties = new Properties();
		try (InputStream in = AndroidBridgeActivity.class.getResourceAsStream("/app.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}

	/**
	 * Reads the stream to its end; the stream is not closed.
	 */
	public static byte[] readBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The caller still owns the stream and has to close it.
			FileUtils.copyStream(out, in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surface = new SurfaceView(this);
		surface.getHolder().addCallback(this);
		// The listener always returns true, so the surface takes the whole gesture: Android sends
		// MOVE and UP only to a view that took the DOWN.
		surface.setOnTouchListener((v, event) -> onSurfaceTouch(event));
		setContentView(surface);
		// The host is filled in before the game is made and started, because the game reads the
		// activity, view and surface holder from it (save files, frame output).
		DisplayHost.setActivity(this);
		DisplayHost.setView(surface);
		DisplayHost.setSurfaceHolder(surface.getHolder());
		midlet = new GameMIDlet();
		midlet.onStart();
	}

	/**
	 * Asks the view to be drawn again.
	 */
	public void requestRepaint() {
		DisplayHost.getView().invalidate();
	}

	private GameView current() {
		return DisplayManager.get(midlet).getCurrent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks a real pause, so that only a resume that follows one sends show.
		paused = true;
		ViewDispatch.fireHide(current());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first show comes from the game itself when it sets its view.
		if (paused) {
			paused = false;
			ViewDispatch.fireShow(current());
		}
	}

	@Override
	protected void onDestroy() {
		midlet.onStop();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		midlet.onFocusChanged(hasFocus);
		if (hasFocus) {
			// Event 5 is focus back.
			Engine.view.onLifecycleEvent(5);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Does nothing if the loop already runs, so a surface made again does not start a second
		// thread.
		Engine.view.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A new size is picked up by the next frame.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop ends after its current frame. A frame drawn without a surface keeps to the back
		// buffer.
		Engine.view.stop();
	}

	private boolean onSurfaceTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ViewDispatch.firePointerPressed(current(), x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			ViewDispatch.firePointerDragged(current(), x, y);
			break;
		case MotionEvent.ACTION_UP:
		// Cancel counts as a release, so the game never keeps a pointer held after the system
		// takes the gesture.
		case MotionEvent.ACTION_CANCEL:
			ViewDispatch.firePointerReleased(current(), x, y);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		// Keys the game does not use go to Android as usual. Back maps to 15, so it reaches the
		// game instead of closing the activity.
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		ViewDispatch.fireKeyPressed(current(), key);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		ViewDispatch.fireKeyReleased(current(), key);
		return true;
	}

	/**
	 * The game's code for an Android key, 0 for a key the game does not use: arrows 1 up, 6 down,
	 * 2 left, 5 right, 21 select, 27 left soft key, 29 right soft key, 15 back, 8 delete, digits
	 * 16..25, 10 '*', 3 '#'.
	 */
	public static int gameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 6;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 2;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 5;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 21;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return 27;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return 29;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CLEAR:
			return 15;
		case KeyEvent.KEYCODE_DEL:
			return 8;
		case KeyEvent.KEYCODE_STAR:
			return 10;
		case KeyEvent.KEYCODE_POUND:
			return 3;
		default:
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				// Relies on KEYCODE_0..KEYCODE_9 being consecutive. For example, KEYCODE_3 gives
				// 16 + 3 = 19.
				return 16 + keyCode - KeyEvent.KEYCODE_0;
			}
			return 0;
		}
	}
}

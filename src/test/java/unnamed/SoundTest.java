/*
 * Tests sound under Robolectric. Each case except the last starts a game with the IngameThemeSound
 * setting false and runs it to LoadingScreen state 5, where key 27 or key 29 is pressed. The first
 * case reaches the SoundChannels object through GameScene.instance's private touchButtons field
 * and checks which sound each channel holds, and when playing is allowed or refused. The second
 * checks that no channel plays on any frame into play. The third checks MediaSource's own state
 * codes against the shadow media player's states.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

	/**
	 * Looks only at fields declared on the owner's own class, so a field inherited from a
	 * superclass is not found.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static SoundChannels channels() throws ReflectiveOperationException {
		return (SoundChannels) field(GameScene.instance, "touchButtons");
	}

	/**
	 * Checks channels 0 to 7, fetching the channel object again by reflection for each one.
	 */
	private static boolean anyPlaying() throws ReflectiveOperationException {
		for (int c = 0; c < 8; c++) {
			if (channels().isPlaying(c)) {
				return true;
			}
		}
		return false;
	}

	private static GameHarness soundQuestion() {
		GameHarness game = new GameHarness(Collections.singletonMap("IngameThemeSound", "false"));
		game.until(() -> LoadingScreen.state == 5, 300);
		return game;
	}

	@Test
	public void soundOnPlaysTheTitleThemeThroughTheButtonGroup() throws Exception {
		GameHarness game = soundQuestion();
		game.key(27);
		SoundChannels channels = channels();
		assertTrue(channels.isPlaying(0));
		assertEquals(0, ((int[]) field(channels, "playing"))[0]); // the title theme
		// The next assertion proves channel 0 still holds sound 0 rather than being switched to 4.
		GameHarness.game().playMusic((byte) 4); // not over a sound still playing
		assertEquals(0, ((int[]) field(channels, "playing"))[0]);
		game.until(() -> !channels.isPlaying(0), 10); // 300 ms of sound
		GameHarness.game().playMusic((byte) 0); // played again from its start
		game.frame();
		assertTrue(channels.isPlaying(0));
		GameHarness.game().stopSounds();
		assertFalse(anyPlaying());
		// After stopSounds a direct play call is refused, while the playMusic call below does
		// start channel 0 again.
		channels.play(0, 0); // disabled
		assertFalse(channels.isPlaying(0));
		GameHarness.game().playMusic((byte) 0);
		assertTrue(channels.isPlaying(0));
		game.controller.pause(); // the engine's hide stops and disables
		assertFalse(anyPlaying());
		channels.play(1, 1);
		assertFalse(channels.isPlaying(1));
		game.controller.resume();
		game.controller.windowFocusChanged(true); // focus back enables again
		channels.play(1, 1);
		assertTrue(channels.isPlaying(1));
	}

	@Test
	public void soundOffPlaysNothing() throws Exception {
		GameHarness game = soundQuestion();
		game.key(29);
		game.frames(12);
		game.key(21); // main menu
		game.key(21); // play
		game.key(21); // campaign
		assertEquals(2, game.screen());
		// Into the game up to the first fall: no sound on any channel on any frame.
		game.until(() -> {
			try {
				assertFalse(anyPlaying());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return GameCanvas.state == 11;
		}, 300);
	}

	@Test
	public void mediaSourceFollowsThePlayerStates() throws Exception {
		// One-element array so the create listener can hand out the shadow of the player
		// MediaSource builds inside.
		ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
		// Every source reports a 300 ms duration to the shadow players.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, created) -> {
			// A call in a state the player does not allow fails the test.
			created.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			shadow[0] = created;
		});
		File file = File.createTempFile("sound", ".tmp");
		MediaSource source = new MediaSource(file.getPath(), "audio/x-wav", 0, true);
		// 200, 400 and 0 are MediaSource's own state codes: the shadow's error brings it back to
		// 200, and close sets 0.
		assertEquals(200, source.getState());
		assertEquals(-1, source.seekTo(0)); // refused before prepare
		source.prepare();
		source.start();
		assertEquals(400, source.getState());
		shadow[0].invokeErrorListener(1, 0);
		assertEquals(200, source.getState());
		source.start(); // recovers from Error: reset, data source, prepare, start
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow[0].getState());
		source.close();
		assertEquals(0, source.getState());
		source.start(); // refused once closed
		assertEquals(ShadowMediaPlayer.State.END, shadow[0].getState());
		// Closing the source also removed its temporary file.
		assertFalse(file.exists());
	}
}

/*
 * Names ten playback states, each paired with a J2ME Player state number and a list of
 * neighbouring states. The static block fills nextStates once all constants exist; Idle, End and
 * Error list every state, themselves included.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Playback states with the number of the matching J2ME Player state each and, in nextStates, the
 * states listed as able to lead into each one.
 */
public enum PlaybackState {

	Idle(200),
	Initialized(200),
	Preparing(200),
	Prepared(300),
	Started(400),
	Stopped(300),
	Paused(300),
	PlaybackCompleted(300),
	End(0),
	Error(200);
	/**
	 * Started is the only state at 400, and End alone has 0.
	 */
	private final int playerState;
	
	PlaybackState(int playerState) {
		this.playerState = playerState;
	}

	public static PlaybackState[] allStates() {
		return values();
	}

	public int getPlayerState() {
		return playerState;
	}
	/**
	 * Raw list of PlaybackState values, filled by the static block below rather than by the
	 * constructor.
	 */
	List nextStates;
	static {
		Idle.nextStates = Arrays.asList(allStates());
		Initialized.nextStates = Arrays.asList(new PlaybackState[] {Idle});
		Preparing.nextStates = Arrays.asList(new PlaybackState[] {Initialized, Stopped});
		Prepared.nextStates = Arrays.asList(new PlaybackState[] {Initialized, Preparing, Stopped});
		Started.nextStates = Arrays.asList(new PlaybackState[] {Prepared, Paused, PlaybackCompleted});
		Stopped.nextStates = Arrays.asList(new PlaybackState[] {Prepared, Started, Paused, PlaybackCompleted});
		Paused.nextStates = Arrays.asList(new PlaybackState[] {Started});
		PlaybackCompleted.nextStates = Arrays.asList(new PlaybackState[] {Started});
		End.nextStates = Arrays.asList(allStates());
		Error.nextStates = Arrays.asList(allStates());
	}
}

/*
 * Encodes a media-player state machine. Each action lists the playback states it may be called
 * from and the state it leads to, or null where it names no target. canRun first lets a source in
 * Error try to recover, then checks the resulting state against the list. release and newInstance
 * accept every state from PlaybackState.allStates().
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerAction {
    /**
     * setVolume, setLooping and setAudioStreamType accept Idle through PlaybackState.Completed but
     * not Error, Preparing or End, and name no target state.
     */
    setVolume(
            null,
            Arrays.asList(
                    PlaybackState.Idle,
                    PlaybackState.Initialized,
                    PlaybackState.Stopped,
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.PlaybackCompleted
            )
    ),
    /**
     * Start needs a prepared player. A Stopped player is not accepted, so it must be prepared
     * again first.
     */
    start(
            PlaybackState.Started,
            Arrays.asList(
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.PlaybackCompleted
            )
    ),
    /**
     * Stopped is itself allowed, so a repeated stop passes the check.
     */
    stop(
            PlaybackState.Stopped,
            Arrays.asList(
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Stopped,
                    PlaybackState.Paused,
                    PlaybackState.PlaybackCompleted
            )
    ),
    setLooping(
            null,
            Arrays.asList(
                    PlaybackState.Idle,
                    PlaybackState.Initialized,
                    PlaybackState.Stopped,
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.PlaybackCompleted
            )
    ),
    /**
     * Accepted only from Idle. A player that has been used needs reset before a new source can be
     * set.
     */
    setDataSource(
            PlaybackState.Initialized,
            Arrays.asList(PlaybackState.Idle)
    ),
    setAudioStreamType(
            null,
            Arrays.asList(
                    PlaybackState.Idle,
                    PlaybackState.Initialized,
                    PlaybackState.Stopped,
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.PlaybackCompleted
            )
    ),
    /**
     * Seeking needs a prepared player: Prepared, Started, Paused or PlaybackCompleted.
     */
    seekTo(
            null,
            Arrays.asList(
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.PlaybackCompleted
            )
    ),
    /**
     * The only fixed list that names Error, so reset is the way out of it besides release and
     * newInstance.
     */
    reset(
            PlaybackState.Idle,
            Arrays.asList(
                    PlaybackState.Idle,
                    PlaybackState.Initialized,
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.Stopped,
                    PlaybackState.PlaybackCompleted,
                    PlaybackState.Error
            )
    ),
    /**
     * prepare and prepareAsync share their allowed states. prepare leads straight to Prepared,
     * while prepareAsync leads to Preparing.
     */
    prepare(
            PlaybackState.Prepared,
            Arrays.asList(
                    PlaybackState.Initialized,
                    PlaybackState.Stopped
            )
    ),
    prepareAsync(
            PlaybackState.Preparing,
            Arrays.asList(
                    PlaybackState.Initialized,
                    PlaybackState.Stopped
            )
    ),
    /**
     * Pausing is allowed only while Started or already Paused.
     */
    pause(
            PlaybackState.Paused,
            Arrays.asList(
                    PlaybackState.Started,
                    PlaybackState.Paused
            )
    ),
    /**
     * Excludes Preparing, Error and End.
     */
    getCurrentPosition(
            null,
            Arrays.asList(
                    PlaybackState.Idle,
                    PlaybackState.Initialized,
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.Stopped,
                    PlaybackState.PlaybackCompleted
            )
    ),
    /**
     * Unlike getCurrentPosition, Idle and Initialized are not accepted.
     */
    getDuration(
            null,
            Arrays.asList(
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.Stopped,
                    PlaybackState.PlaybackCompleted
            )
    ),
    isPlaying(
            null,
            Arrays.asList(
                    PlaybackState.Idle,
                    PlaybackState.Initialized,
                    PlaybackState.Prepared,
                    PlaybackState.Started,
                    PlaybackState.Paused,
                    PlaybackState.Stopped,
                    PlaybackState.PlaybackCompleted
            )
    ),
    /**
     * Leads to End from any state.
     */
    release(
            PlaybackState.End,
            Arrays.asList(PlaybackState.allStates())
    ),
    newInstance(
            PlaybackState.Idle,
            Arrays.asList(PlaybackState.allStates())
    );

    final PlaybackState targetState;
    /**
     * Raw list of PlaybackState values; membership is a linear contains check.
     */
    private final List allowedStates;

    PlayerAction(PlaybackState targetState, List allowedStates) {
        this.targetState = targetState;
        this.allowedStates = allowedStates;
    }

    private boolean isAllowed(PlaybackState state) {
        return this.allowedStates.contains(state);
    }

    /**
     * Not a pure query, because it may change source.state through recoverFromError before the
     * check.
     */
    public boolean canRun(MediaSource source) {
        if (source.state == PlaybackState.Error) {
            source.recoverFromError();
        }

        return this.isAllowed(source.state);
    }
}

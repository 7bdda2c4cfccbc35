package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * A SoundPlayer over android.media.MediaPlayer. Every call is checked against the tracked state
 * with PlayerAction first and is skipped when not allowed; a call the player refuses (or an error
 * it reports) leaves the source in Error, which the next check recovers from.
 */
public class MediaSource implements SoundPlayer {
    /** Written by the player's callbacks on its looper thread too. */
    volatile PlaybackState state;
    private final MediaPlayer player = new MediaPlayer();
    private final String path;
    private final int rawResId;
    private final boolean temporary;

    /**
     * A raw resource of the application. The extension and index are not needed: the player reads
     * the format from the data.
     */
    public MediaSource(int rawResId, String ext, int index) {
        // The extension and index are not kept.
        this(null, rawResId, false);
    }

    /**
     * A file path or a URL; a temporary file is deleted on close.
     */
    public MediaSource(String path, String ext, int index, boolean temporary) {
        this(path, 0, temporary);
    }

    private MediaSource(String path, int rawResId, boolean temporary) {
        this.path = path;
        this.rawResId = rawResId;
        this.temporary = temporary;
        // Starts in the state a new player is in, so the data source check below passes.
        state = PlayerAction.newInstance.targetState;
        player.setOnCompletionListener(mp -> {
            // Completion moves on only from Started, so a stop or an error set first is not
            // overwritten.
            if (state == PlaybackState.Started) {
                state = PlaybackState.PlaybackCompleted;
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = PlaybackState.Error;
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            return true;
        });
        // If the data source cannot be set, the new source is left in Error.
        run(PlayerAction.setDataSource, 0);
    }

    /**
     * Runs one player call if the state allows it and moves to the state the action leads to.
     * Returns false when the call was skipped or failed.
     */
    private boolean run(PlayerAction action, long arg) {
        if (!action.canRun(this)) {
            return false;
        }
        try {
            switch (action) {
            case setDataSource:
                if (path != null) {
                    player.setDataSource(path);
                } else {
                    Context activity = DisplayHost.getActivity();
                    player.setDataSource(activity,
                            Uri.parse("android.resource://" + activity.getPackageName() + "/" + rawResId));
                }
                break;
            case prepare:
                player.prepare();
                break;
            case start:
                player.start();
                break;
            case stop:
                player.stop();
                break;
            case seekTo:
                player.seekTo((int) arg);
                break;
            case setVolume:
                // Maps 0..100 onto 0.0..1.0. For example, 50 gives 0.5.
                player.setVolume(arg / 100f, arg / 100f);
                break;
            case setLooping:
                player.setLooping(arg != 0);
                break;
            case release:
                player.release();
                break;
            }
        } catch (IOException | RuntimeException e) {
            state = PlaybackState.Error;
            return false;
        }
        // A null target leaves the state as it was, as for volume or looping.
        if (action.targetState != null) {
            state = action.targetState;
        }
        return true;
    }

    /**
     * Resets the player and sets the data source again, so it can be prepared and started anew.
     */
    void recoverFromError() {
        // reset brings the player back to idle, so the data source can be set again.
        player.reset();
        state = PlayerAction.reset.targetState;
        run(PlayerAction.setDataSource, 0);
    }

    public void close() {
        run(PlayerAction.release, 0);
        if (temporary) {
            // Only the path constructor can set temporary, so path is not null here. A failed
            // delete is ignored.
            new File(path).delete();
        }
    }

    /**
     * The state's number: 0 closed, 200 not prepared, 300 prepared or stopped, 400 playing.
     */
    public int getState() {
        return state.getPlayerState();
    }

    public void prepare() {
        run(PlayerAction.prepare, 0);
    }

    public void reset() {
        if (PlayerAction.reset.canRun(this)) {
            recoverFromError();
        }
    }

    /**
     * Position in milliseconds; returns the position reached, or -1 when the player cannot seek now.
     */
    public long seekTo(long position) {
        // The position is cut to int milliseconds.
        return run(PlayerAction.seekTo, position) ? player.getCurrentPosition() : -1;
    }

    /**
     * Volume 0..100.
     */
    public void setVolume(int volume) {
        run(PlayerAction.setVolume, volume);
    }

    public void setLooping(boolean looping) {
        run(PlayerAction.setLooping, looping ? 1 : 0);
    }

    /**
     * A fresh or stopped player is prepared first, so start also restarts after stop.
     */
    public void start() {
        // prepare is skipped when the player is already prepared, and start is skipped if prepare
        // failed.
        run(PlayerAction.prepare, 0);
        run(PlayerAction.start, 0);
    }

    public void stop() {
        run(PlayerAction.stop, 0);
    }
}

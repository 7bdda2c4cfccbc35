package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The sound channels: sounds are added once by id, and each channel plays one of them at a time.
 */
public class SoundChannels {
    private final HashMap<Integer, MediaSource> sounds = new HashMap<>();
    private final HashMap<Integer, Integer> priorities = new HashMap<>();
    /** The sound id each channel plays, -1 for none. */
    private final int[] playing;
    private boolean enabled = true;

    public SoundChannels(GameScene scene, int channels) {
        // Channel numbers passed in must be 0 to channels-1.
        playing = new int[channels];
        Arrays.fill(playing, -1);
    }

    public boolean has(int soundId) {
        return sounds.containsKey(soundId);
    }

    /**
     * Loads the sound from its resource data; loops -1 repeats it until released, any other
     * count plays it once.
     */
    public void add(int soundId, int resourceId, int loops, int priority) {
        MediaSource sound = (MediaSource) MediaCache.createMediaFromStream(
                new ByteArrayInputStream(ResourceLoader.getData(resourceId)), "audio/x-wav");
        sound.setLooping(loops == -1);
        sound.prepare();
        sounds.put(soundId, sound);
        priorities.put(soundId, priority);
    }

    /**
     * Plays the sound on the channel from its start, stopping what the channel played unless that
     * is still playing with a higher priority. Nothing plays while disabled.
     */
    public void play(int channel, int soundId) {
        if (!enabled) {
            return;
        }
        if (isPlaying(channel)) {
            // Both ids must have been added, since an unknown one fails unboxing its missing
            // priority. A sound of equal priority replaces the one playing.
            if (priorities.get(playing[channel]) > priorities.get(soundId)) {
                return;
            }
        }
        // A channel whose sound has finished keeps its id, which stop leaves as it is; the next
        // line replaces it.
        stop(channel);
        playing[channel] = soundId;
        sounds.get(soundId).start();
    }

    /**
     * True while the channel's sound is playing.
     */
    public boolean isPlaying(int channel) {
        // A finished sound counts as not playing even while its id is still held.
        return playing[channel] != -1 && sounds.get(playing[channel]).state == PlaybackState.Started;
    }

    /**
     * Stops the channel's sound while it plays (a finished one is left completed, so start plays it
     * again from its start); channel -1 stops every channel.
     */
    public void stop(int channel) {
        for (int c = 0; c < playing.length; c++) {
            if ((channel == -1 || c == channel) && isPlaying(c)) {
                sounds.get(playing[c]).stop();
                playing[c] = -1;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        // Disabling blocks new plays only; sounds already playing go on.
        this.enabled = enabled;
    }
}

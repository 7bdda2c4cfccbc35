package unnamed;

/**
 * Measures the time between frames: each update takes the time since the previous one.
 */
public class FrameTimer {
	private long lastTime = System.currentTimeMillis();
	private int elapsed;

	public void update() {
		long now = System.currentTimeMillis();
		// The first update measures from construction or from the last reset.
		this.elapsed = (int) (now - this.lastTime);
		this.lastTime = now;
	}

	/**
	 * Milliseconds between the last two updates.
	 */
	public int getElapsed() {
		return this.elapsed;
	}

	/**
	 * Starts counting from now, so time spent before (loading, a pause) is not measured.
	 */
	public void reset() {
		this.lastTime = System.currentTimeMillis();
		this.elapsed = 0;
	}
}

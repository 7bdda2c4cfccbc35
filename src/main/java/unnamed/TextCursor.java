package unnamed;

/**
 * Multi-tap keypad entry: repeated presses of one digit key step through its letters, and a
 * pause or another key commits the letter.
 */
public class TextCursor {
	/**
	 * Letters of the digit keys '0' to '9'; each ends with the digit itself. Key 0 has no space,
	 * since the text field drops spaces and a dropped first tap would make the next tap replace
	 * a letter already typed.
	 */
	private static final String[] KEY_LETTERS = {
		"0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
	};
	/** Pause in ms after which the letter being chosen is committed. */
	private static final long COMMIT_DELAY = 1000L;
	/** The game's clear key, which deletes the last character. */
	private static final int CLEAR_KEY = 15;

	/** Presses of the current key so far; 0 when no letter is being chosen. */
	public int pendingTaps;
	/** Set when a chosen letter has been committed; the text field clears it. */
	public boolean charCommitted;
	private boolean active;
	/**
	 * Digit character of the key being tapped.
	 */
	private int tapKey;
	/**
	 * Time of the last digit tap, from which the commit pause is measured.
	 */
	private long tapTime;
	/**
	 * Character waiting for getChar; 0 once taken.
	 */
	private char nextChar;
	/**
	 * Set only by a repeat tap of the same key; cleared by another key, clear or setActive.
	 */
	private boolean replacing;

	/**
	 * Takes a pressed key ('0' to '9' for the digit keys) and returns it translated: a digit key
	 * becomes the letter it now selects, any other key is returned as it is.
	 */
	public int handleKey(int key) {
		// While inactive, keys pass through and no state changes.
		if (!this.active) {
			return key;
		}
		if (key >= '0' && key <= '9') {
			if (this.pendingTaps > 0 && key == this.tapKey) {
				// Another press of the same key: the next letter replaces the one shown, unless
				// the shown one has not been handed out yet.
				if (this.nextChar == 0) {
					this.replacing = true;
				}
				this.pendingTaps++;
				this.charCommitted = false;
			} else {
				// A different key commits the letter chosen so far before starting a new one.
				if (this.pendingTaps > 0) {
					this.charCommitted = true;
				}
				this.tapKey = key;
				this.pendingTaps = 1;
				this.replacing = false;
			}
			String letters = KEY_LETTERS[key - '0'];
			// Taps wrap round: the fifth tap of key 2 ("ABC2") gives A again.
			this.nextChar = letters.charAt((this.pendingTaps - 1) % letters.length());
			this.tapTime = System.currentTimeMillis();
			return this.nextChar;
		}
		// Clear ends any choice, so the next tap starts a new letter instead of replacing one.
		if (key == CLEAR_KEY) {
			this.pendingTaps = 0;
			this.replacing = false;
			this.nextChar = '\b';
		}
		return key;
	}

	/**
	 * Runs once a frame. The engine's key is passed along but the pause alone decides: once no key
	 * has been tapped for COMMIT_DELAY ms the letter being chosen is committed.
	 */
	public void processKey(int key) {
		// The pause must exceed COMMIT_DELAY, and it is only checked once a frame.
		if (this.active && this.pendingTaps > 0 && System.currentTimeMillis() - this.tapTime > COMMIT_DELAY) {
			this.pendingTaps = 0;
			this.charCommitted = true;
		}
	}

	/**
	 * The character typed since the last call ('\b' deletes), or 0 when there is none.
	 */
	public char getChar() {
		char c = this.nextChar;
		this.nextChar = 0;
		return c;
	}

	/**
	 * Whether the character from getChar replaces the last one typed.
	 */
	public boolean isReplacing() {
		return this.replacing;
	}

	/**
	 * Turns entry on or off; either way any letter being chosen is dropped.
	 */
	public void setActive(boolean active) {
		this.active = active;
		this.pendingTaps = 0;
		this.charCommitted = false;
		this.nextChar = 0;
		this.replacing = false;
	}
}

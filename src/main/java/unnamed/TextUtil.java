package unnamed;

/**
 * Text search helpers.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Last index of c in text within [from, to), or -1 when it is not there.
	 */
	public static int findChar(String text, char c, int from, int to) {
		// Searching back from to - 1 finds the last match; one below from means none in range.
		int index = text.lastIndexOf(c, to - 1);
		return index >= from ? index : -1;
	}
}

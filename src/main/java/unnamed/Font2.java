package unnamed;

import android.graphics.Paint;

/**
 * System font for Graphics: the Paint text is drawn with, and its line metrics.
 */
public class Font2 {
    private static Font2 defaultFont;

    private final Paint paint = new Paint();

    /**
     * Made on first use. The single Paint is shared, so a setting changed on it applies to every
     * user.
     */
    public static Font2 defaultFont() {
        if (defaultFont == null) {
            defaultFont = new Font2();
        }
        return defaultFont;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Line height: ascent plus descent in whole pixels.
     */
    public int getHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative. For example, ascent -12 and descent 3 give 15.
        return metrics.descent - metrics.ascent;
    }

    /**
     * Distance from the top of the line down to the baseline.
     */
    public int getBaseline() {
        return -paint.getFontMetricsInt().ascent;
    }
}

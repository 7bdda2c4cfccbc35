/*
 * Wraps an Android Canvas in an integer-coordinate drawing API that takes anchor bit masks and
 * eight image transform codes. Shapes and images draw with a Paint owned by the instance, and text
 * with the current font's own Paint; setColor and setFont keep the two colours in step. An anchor
 * becomes a pixel offset or a text alignment before drawing, and a transform code becomes a base
 * flip or rotation plus a translation that keeps the drawn region on its destination box. Clipping
 * lives on the canvas save stack: setClip and setCanvas drop back to the bottom level, and setClip
 * rebuilds the translation from the accumulated offsets.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class Graphics {

    /**
     * Passing null to Paint.setPathEffect removes any effect, so this value gives solid lines.
     */
    public static final PathEffect noEffect = null;
    /**
     * Dashes two pixels on and two pixels off, starting at phase zero.
     */
    public static final PathEffect dashEffect = new DashPathEffect(new float[] { 2f, 2f }, 0f);

    /**
     * The scratch objects below are static, so every Graphics instance shares them and each call
     * overwrites what the previous call left there.
     */
    private static final RectF roundRect = new RectF();
    private static final Rect tmpRect = new Rect();
    private static final Rect dstRect = new Rect();
    private static final Path tmpPath = new Path();
    /**
     * Holds the canvas matrix saved before an orientation is applied so drawRegion can put it
     * back; setClip and resetState also overwrite it.
     */
    private static final Matrix savedMatrix = new Matrix();
    /**
     * Flip and rotation parts of transform codes 0 to 7, indexed by code; applyOrientation adds
     * the translation on each call.
     */
    private static final Matrix[] orientMatrices = buildOrientMatrices();
    private static char[] charBuffer = new char[256];
    /**
     * Returned by getOrientMatrix, so its contents only hold until the next call.
     */
    private static final Matrix transform = new Matrix();
    private static final PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Sum of the translate calls since the canvas was set; setClip uses it to rebuild the canvas
     * matrix after dropping the save stack.
     */
    public int offsetX;
    public int offsetY;

    private Canvas canvas;
    private Paint paint;
    private Font2 font;
    private int flags = 0;
    protected int baseFlags = 0;

    public Graphics(Canvas canvas) {
        // The paint must exist before setCanvas runs, because resetState sets its colour and path
        // effect.
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setFilterBitmap(false);
        setCanvas(canvas);
        DisplayHost.attach(this);
    }

    private void resetState() {
        // Restoring the unclipped state discards whatever clip the previous canvas user left behind.
        canvas.restoreToCount(1);
        // Each new canvas starts with the default font, opaque black, solid lines, zero offsets
        // and the identity matrix.
        font = Font2.defaultFont();
        paint.setColor(0xff000000);
        paint.setPathEffect(noEffect);
        offsetX = 0;
        offsetY = 0;
        savedMatrix.reset();
        canvas.setMatrix(savedMatrix);
    }

    // One base matrix per transform code 0..7
    private static Matrix[] buildOrientMatrices() {
        Matrix[] arr = new Matrix[8];
        for (int i = 0; i < 8; i++) {
            Matrix m = new Matrix();
            arr[i] = m;
            // A new Matrix is the identity, so code 0, which no case lists, stays untransformed.
            switch (i) {
                case 4:
                    m.setScale(-1.0f, 1.0f);
                    m.postRotate(270.0f);
                    break;
                case 1:
                    m.setScale(1.0f, -1.0f);
                    break;
                case 7:
                    m.setScale(-1.0f, 1.0f);
                    m.postRotate(90.0f);
                    break;
                case 2:
                    m.setScale(-1.0f, 1.0f);
                    break;
                case 5:
                    m.setRotate(90.0f);
                    break;
                case 3:
                    m.setRotate(180.0f);
                    break;
                case 6:
                    m.setRotate(270.0f);
                    break;
            }
        }
        return arr;
    }

    /**
     * Adds the translation that moves the flipped or rotated region back onto the box at (x, y) of
     * size w by h. Codes outside 0 to 7 throw IllegalArgumentException, even though
     * getOrientMatrix masks the index it uses for the base matrix.
     */
    protected static void applyOrientation(int type, Matrix m, int x, int y, int w, int h) {
        float dx = 0.0f;
        float dy = 0.0f;
        switch (type) {
            case 4:
                dx = x - y;
                dy = y - x;
                break;
            case 1:
                dx = 0.0f;
                dy = (y << 1) + h;
                break;
            case 7:
                dx = h + x + y;
                dy = w + x + y;
                break;
            case 2:
                // Mirroring maps px to -px; adding 2x + w sends the left edge x to x + w and the
                // right edge x + w back to x, so the box keeps its place.
                dx = (x << 1) + w;
                dy = 0.0f;
                break;
            case 0:
                dx = 0.0f;
                dy = 0.0f;
                break;
            case 5:
                // Android's 90 degree rotation maps (px, py) to (-py, px); adding (h + y + x, y -
                // x) sends corner (x, y) to (x + h, y) and corner (x, y + h) to (x, y), so the
                // rotated box, now h wide, starts at x.
                dx = h + y + x;
                dy = y - x;
                break;
            case 3:
                dx = (x << 1) + w;
                dy = (y << 1) + h;
                break;
            case 6:
                dx = x - y;
                dy = w + x + y;
                break;
            default:
                throw new IllegalArgumentException("Invalid transformation: " + type);
        }
        // postTranslate acts after the flip or rotation, so this offset is in destination
        // coordinates.
        m.postTranslate(dx, dy);
    }

    // anchor bits: 1 = horizontal center, 4 = left, 8 = right
    private static void applyTextAlign(Paint paint, int anchor) {
        // Anchor 0 and the left bit take precedence; an anchor with none of the three bits leaves
        // the paint's alignment as it was.
        if (anchor == 0 || (anchor & 4) != 0) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((anchor & 8) != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & 1) != 0) {
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private boolean applyTransform(int trans, int x, int y, int w, int h) {
        boolean hasTransform = trans != 0;
        if (hasTransform) {
            // The current matrix is saved first so the caller can undo the concat with setMatrix;
            // code 0 skips both and returns false.
            canvas.getMatrix(savedMatrix);
            Matrix matrix = getOrientMatrix(trans, x, y, w, h);
            canvas.concat(matrix);
        }
        return hasTransform;
    }

    public static Matrix getOrientMatrix(int trans, int x, int y, int w, int h) {
        // The base matrix is copied into the shared one, so the table entry stays unchanged for
        // later calls.
        transform.set(orientMatrices[trans & 7]);
        applyOrientation(trans, transform, x, y, w, h);
        return transform;
    }

    static int getAlignOffsetX(int anchor, int width) {
        int cx = 0;
        if (anchor != 0) {
            if ((anchor & 8) != 0) {
                cx = -width;
            } else if ((anchor & 1) != 0) {
                // Unary minus binds first, so a width of 31 gives -31 >> 1 = -16, rounding toward
                // negative infinity.
                cx = -width >> 1;
            }
        }
        return cx;
    }

    // anchor bits: 0x20 = bottom, 2 and 0x40 = vertically centered
    static int getAlignOffsetY(int anchor, int height) {
        int cy = 0;
        if (anchor != 0) {
            if ((anchor & 0x20) != 0) {
                cy = -height;
            } else if ((anchor & 2) != 0 || (anchor & 0x40) != 0) {
                // Same rounding as the horizontal case: a height of 15 gives -8; without the
                // bottom or a centre bit the offset stays 0.
                cy = -height >> 1;
            }
        }
        return cy;
    }

    /**
     * Replacing the canvas also resets font, colour, offsets and matrix, so no drawing state
     * carries over from the previous canvas.
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
        resetState();
    }

    public void drawChars(char[] chars, int start, int count, int x, int y, int anchor) {
        Paint fontPaint = font.getPaint();
        // Text uses fill style on the font's own paint, which is shared with the font object.
        fontPaint.setStyle(Paint.Style.FILL);
        Paint.Align savedAlign = fontPaint.getTextAlign();
        applyTextAlign(fontPaint, anchor);
        // Canvas.drawText takes y as the baseline, so the anchor offset from the font height comes
        // first and the baseline is added after: with a top anchor and a baseline of 12, y = 100
        // draws on baseline 112.
        int dy = y + getAlignOffsetY(anchor, font.getHeight());
        dy += font.getBaseline();
        canvas.drawText(chars, start, count, x, dy, fontPaint);
        // Restoring the alignment leaves the shared font paint as it was before this call.
        fontPaint.setTextAlign(savedAlign);
    }

    public void drawImage(PixelImage image, int x, int y, int anchor) {
        // Draws the whole image untransformed, with the anchor resolved against its full size.
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
    }

    public void drawRect(int x, int y, int w, int h) {
        if (canvas != null) {
            paint.setStyle(Paint.Style.STROKE);
            tmpRect.set(x, y, x + w, y + h);
            canvas.drawRect(tmpRect, paint);
        }
    }

    public void drawRegion(PixelImage image, int x_src, int y_src, int width, int height, int trans, int x_dst, int y_dst, int anchor) {
        final int alpha = getAlpha();
        // Opaque drawing goes straight through drawBitmap; any other alpha draws the whole image
        // through its BitmapDrawable under a clip, so only that path saves the canvas.
        final boolean needClip = alpha != 255;
        if (needClip) {
            // The clip is saved with the canvas state (Canvas.clipRegion does nothing on Android).
            canvas.save();
        }
        // The anchor offset uses the untransformed width and height and is applied before the
        // transform, so applyOrientation builds its translation around the aligned box.
        x_dst += getAlignOffsetX(anchor, width);
        y_dst += getAlignOffsetY(anchor, height);
        final boolean hasTransform = applyTransform(trans, x_dst, y_dst, width, height);
        if (!needClip) {
            // Source and destination rectangles are the same size, so the region is copied without
            // scaling.
            dstRect.set(x_dst, y_dst, x_dst + width, y_dst + height);
            tmpRect.set(x_src, y_src, x_src + width, y_src + height);
            canvas.drawBitmap(image.getBitmap(), tmpRect, dstRect, paint);
        } else {
            // Example: a 16 by 16 region at (16, 0) of a 64 by 64 image drawn at (100, 50) gives
            // ox 84 and oy 50, so the drawable covers (84, 50) to (148, 114) and the clip from
            // (100, 50) to (116, 66) shows only source columns 16 to 31 and rows 0 to 15.
            canvas.clipRect(x_dst, y_dst, x_dst + width, y_dst + height);
            int ox = x_dst - x_src;
            int oy = y_dst - y_src;
            BitmapDrawable d = image.getDrawable();
            d.setAlpha(alpha);
            d.setBounds(ox, oy, ox + image.getWidth(), oy + image.getHeight());
            d.draw(canvas);
        }
        // The matrix is restored before canvas.restore, so the transform is undone on both paths,
        // including the opaque one that made no save.
        if (hasTransform) {
            canvas.setMatrix(savedMatrix);
        }
        if (needClip) {
            canvas.restore();
        }
    }

    public void fillRect(int x, int y, int w, int h) {
        if (canvas != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, y, x + w, y + h, paint);
        }
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        if (canvas != null) {
            paint.setStyle(Paint.Style.FILL);
            roundRect.set(x, y, x + w, y + h);
            // arcW and arcH go straight to drawRoundRect as its x and y corner radii.
            canvas.drawRoundRect(roundRect, arcW, arcH, paint);
        }
    }

    public int getAlpha() {
        // A value of 255 selects the direct drawBitmap path in drawRegion.
        return paint.getAlpha();
    }

    public int getClipHeight() {
        if (canvas != null) {
            // getClipBounds reports the clip in the canvas's current, translated coordinates; with
            // no canvas the result is 0.
            canvas.getClipBounds(tmpRect);
            return tmpRect.height();
        }
        return 0;
    }

    public int getClipY() {
        if (canvas != null) {
            canvas.getClipBounds(tmpRect);
            return tmpRect.top;
        }
        return 0;
    }

    public Font2 getFont() {
        return font;
    }

    /**
     * setColor forces alpha back to 255, so this call must follow any setColor to take effect.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Coordinates are local. Canvas.clipRegion does nothing on Android, so the old clip is dropped
     * by restoring the unclipped canvas state and the new one is a clipRect on a fresh save.
     */
    public void setClip(int x, int y, int w, int h) {
        if (canvas != null) {
            // Restoring to count 1 also drops the matrix, so the translation is rebuilt from
            // offsetX and offsetY, and any earlier clip is replaced rather than intersected.
            canvas.restoreToCount(1);
            canvas.save();
            savedMatrix.setTranslate(offsetX, offsetY);
            canvas.setMatrix(savedMatrix);
            canvas.clipRect(x, y, x + w, y + h);
        }
    }

    public void setColor(int rgb) {
        if (canvas != null) {
            // Forcing the top byte makes the colour opaque, which also sets the paint's alpha back
            // to 255.
            rgb |= 0xff000000;
            paint.setColor(rgb);

            // The font paint takes the same colour so later text matches shapes.
            Paint fontPaint = font.getPaint();
            fontPaint.setColor(rgb);
        }
    }

    public void setColor(int r, int g, int b) {
        if (canvas != null) {
            r <<= 16;
            g <<= 8;
            // Components are added without masking: 0x12, 0x34 and 0x56 give 0x123456, while a
            // value above 255 spills into the next channel.
            setColor(r + g + b);
        }
    }

    public void setFont(Font2 f) {
        if (canvas != null) {
            if (f == null) {
                font = Font2.defaultFont();
            } else {
                font = f;
            }
            Paint fontPaint = font.getPaint();
            // The font's paint takes the current colour with its alpha, whichever font was chosen.
            fontPaint.setColor(paint.getColor());
        }
    }

    public void translate(int dx, int dy) {
        if (canvas != null) {
            // Offsets accumulate so that setClip can rebuild the translation after it resets the
            // canvas matrix.
            offsetX += dx;
            offsetY += dy;
            canvas.translate(dx, dy);
        }
    }
}

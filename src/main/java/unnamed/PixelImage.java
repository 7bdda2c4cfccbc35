/*
 * Wraps an Android Bitmap as the game's image type, created blank, from ARGB pixels, from encoded
 * bytes, from a stream, or from a resource under /res/raw. A mutable bitmap also gets a Canvas and
 * a Graphics painter for drawing into it, and every instance registers with DisplayHost when
 * built. Decoding tries BitmapFactory first and falls back to PngDecoder when the bytes carry a
 * PNG signature.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.javaground.android.AndroidBridgeActivity;

import java.io.IOException;
import java.io.InputStream;

public class PixelImage {
  /**
   * Built on the first getDrawable call and then reused.
   */
  private BitmapDrawable drawable;
  private Bitmap bitmap;
  /**
   * canvas and painter are set only for mutable bitmaps, so getPainter needs an image created as
   * mutable.
   */
  private Canvas canvas;
  private Graphics painter;

  protected PixelImage(Bitmap bitmap) {
    this.bitmap = bitmap;
    if (bitmap.isMutable()) {
      canvas = new Canvas(bitmap);

      // Graphics wrapper for painting on the canvas
      painter = new Graphics(canvas);
    }

    DisplayHost.attach(this);
  }

  public static PixelImage createBlank(int width, int height, Bitmap.Config config) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, config);
    // Starts fully opaque white; Bitmap.createBitmap with a size and config gives a mutable
    // bitmap, so this image can be painted on.
    bitmap.eraseColor(0xFFFFFFFF);
    return new PixelImage(bitmap);
  }

  /**
   * Scans from the last pixel and stops at the first whose alpha byte is not 0xFF; for example,
   * 0x80FF0000 counts as transparent. An empty array returns false.
   */
  public static boolean hasTransparency(int[] pixels) {
    boolean transparent = false;
    int i = pixels.length;
    while (--i >= 0) {
      int color = pixels[i];
      if ((color & 0xFF000000) != 0xFF000000) {
        // We found a transparent pixel, exit loop
        transparent = true;
        break;
      }
    }
    return transparent;
  }

  public static PixelImage createImage(InputStream source) {
    byte[] data = AndroidBridgeActivity.readBytes(source);
    return createImage(data, 0, data.length);
  }

  public static PixelImage createImage(String resource) throws IOException {
    String path;
    // For example, both "img.png" and "/img.png" become "/res/raw/img.png", while a path already
    // starting with /res/raw is kept as is.
    if (!resource.startsWith("/res/raw")) {
      StringBuffer pathBuffer = new StringBuffer();
      pathBuffer.append("/res/raw");
      if (!resource.startsWith("/")) {
        pathBuffer.append('/');
      }
      pathBuffer.append(resource);
      path = pathBuffer.toString();
    }
    else {
      path = resource;
    }

    InputStream source = PixelImage.class.getResourceAsStream(path);
    if (source == null) {
      throw new IOException("Image.createImage failed, resource not found: " + path);
    }

    try {
      return createImage(source);
    }
    finally {
      // The stream is closed even when decoding fails, and an error while closing is ignored.
      try {
        source.close();
      }
      catch (IOException error) {
      }
    }
  }

  public static PixelImage createImage(byte[] imageData, int offset, int length) {
    // Ensure that passed data is valid
    int dataSize = imageData.length;
    // Only the end of the range is checked against the array size.
    if (offset + length > dataSize) {
      throw new ArrayIndexOutOfBoundsException("Failed to create image, invalid offset/length: " + offset + " + " + length + " > " + dataSize);
    }

    // Try to load image
    Bitmap bitmap;
    PixelImage image;

    bitmap = BitmapFactory.decodeByteArray(imageData, offset, length);

    if (bitmap != null) {
      image = new PixelImage(bitmap);
    }
    else {
      // Try to load PNG
      if (PngDecoder.hasSignature(imageData, offset, length)) {
        image = new PngDecoder(imageData, offset, length).toImage();
      }
      else {
        throw new IllegalArgumentException("Failed to decode image!");
      }
    }

    return image;
  }

  public static PixelImage createRGBImage(int[] pixels, int width, int height, boolean processAlpha) {
    // Automatically detect transparency
    if (processAlpha) {
      // A request for alpha is dropped when every pixel is opaque, so the bitmap uses 16-bit
      // RGB_565 instead of 32-bit ARGB_8888.
      processAlpha = hasTransparency(pixels);
    }

    Bitmap bitmap = null;

    try {
      // Use ARGB_8888 config when alpha channel is required (32 bits per pixel)
      bitmap = Bitmap.createBitmap(pixels, width, height, processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    }
    catch (Throwable error) {
      System.out.println("Exception in createRGBImage: " + ((pixels == null) ? pixels : (pixels.length + " " + width + " " + height)));
      error.printStackTrace();
      // The original error goes on to the caller; no wrapper is built around a missing bitmap.
      throw error;
    }
    return new PixelImage(bitmap);
  }

  public Graphics getPainter() {
    // Bind the painter to this image's canvas
    painter.setCanvas(canvas);
    return painter;
  }

  protected BitmapDrawable getDrawable() {
    if (drawable == null) {
      // Create new drawable for Bitmap
      drawable = new BitmapDrawable(bitmap);

      // Disable dithering, anti-aliasing and filtering
      drawable.setDither(false);
      drawable.setAntiAlias(false);
      drawable.setFilterBitmap(false);
    }

    return drawable;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public int getHeight() {
    return bitmap.getHeight();
  }

  public int getWidth() {
    return bitmap.getWidth();
  }

}

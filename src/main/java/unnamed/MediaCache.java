package unnamed;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaCache {
   private static File cacheDir;
   private static int counter = 0;
   private static String[] audioMimeTypes = new String[]{"audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi", "audio/mpeg"};
   private static String[] playableExtensions = new String[]{"apk", "file"};

   public static SoundPlayer createMedia(String locator) {
      String scheme = locator.substring(0, Math.min(7, locator.length())).toLowerCase();
      String extension = FileUtils.getExtension(locator);
      String path;
      MediaSource source;
      if(scheme.startsWith("file://")) {
         // The path keeps its original case.
         path = locator.substring("file://".length());
         source = null;
      } else if(scheme.startsWith("http://") || scheme.startsWith("rtsp://")) {
         path = locator;
         source = null;
      } else {
         String name = locator;
         if(scheme.startsWith("apk://")) {
            name = locator.substring("apk://".length());
         }

         if(name.startsWith("/")) {
            name = name.substring(1);
         }

         if(name.startsWith("res/raw/")) {
            name = name.substring("res/raw/".length());
         }

         // raw resources are looked up by their name without extension
         int dot = name.indexOf(46);
         if(dot >= 0) {
            name = name.substring(0, dot);
         }

         path = name.toLowerCase();
         AndroidBridgeActivity activity = DisplayHost.getActivity();
         // getIdentifier returns 0 when no raw resource has that name.
         int resourceId = activity.getResources().getIdentifier(path, "raw", activity.getPackageName());
         source = new MediaSource(resourceId, extension, counter++);
      }

      if(source == null) {
         source = new MediaSource(path, extension, counter++, false);
      }

      return source;
   }

   public static SoundPlayer createMediaFromStream(InputStream stream, String type) {
      if(!cacheDir.exists()) {
         cacheDir.mkdirs();
         cacheDir.exists();
      }

      // One counter value names the file and numbers the source, for example media3.tmp with index
      // 3.
      int index = counter++;
      File file = new File(cacheDir, "media" + index + ".tmp");

      try {
         // Any exception while writing is ignored, and a source is still returned for the file
         // path.
         FileUtils.writeToFile(stream, file);
      } catch (Exception e) {
      }

      return new MediaSource(file.getPath(), type, index, true);
   }

   private static void deleteDirectory(File dir) {
      if(dir.isDirectory()) {
         File[] files = dir.listFiles();
         // Deletes the directory's direct entries, then the directory itself.
         for(File file : files) {
            file.delete();
         }

         dir.delete();
      }
   }

   private static void deleteCacheDir() {
      deleteDirectory(cacheDir);
   }

   public static void init(String appName, String version) {
      counter = 0;
      AndroidBridgeActivity activity = DisplayHost.getActivity();
      // The version is sanitized with '*', so unsafe characters are dropped: "1.0/b" becomes
      // "1.0b".
      String subPath = "/" + FileUtils.sanitizeName(version) + "/media";
      cacheDir = new File(activity.getCacheDir() + subPath);
      // Resets numbering and deletes whatever the cache directory already holds.
      deleteCacheDir();
   }

   public static void clearCache() {
      deleteCacheDir();
   }
}

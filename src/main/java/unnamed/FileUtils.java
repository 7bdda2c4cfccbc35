/*
 * Stream and file-name helpers. copyStream moves bytes in 8 KB chunks, and writeToFile uses it to
 * save a stream to a file. sanitize and its checks keep letters, digits and a small set of
 * punctuation in a string, and getExtension returns the text after the last dot.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
   public static int copyStream(OutputStream output, InputStream input) throws IOException {
      // Reads until end of stream and returns the number of bytes copied; neither stream is closed
      // here.
      byte[] buffer = new byte[8192];
      int total = 0;

      while(true) {
         int read = input.read(buffer);
         if(read == -1) {
            return total;
         }

         output.write(buffer, 0, read);
         total += read;
      }
   }

   public static String sanitize(String text, char replacement) {
      String result;
      // Text that is already safe is returned unchanged, without building a copy.
      if(isSafeString(text)) {
         result = text;
      } else {
         // Each unsafe character becomes the replacement: "a/b" with '_' gives "a_b", and with '*'
         // gives "ab". A '*' in the input is itself unsafe, so it is also replaced.
         StringBuilder builder = new StringBuilder();
         int length = text.length();

         for(int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            if(!isSafeChar(ch)) {
               ch = replacement;
            }

            // '*' as replacement drops the character
            if(ch != '*') {
               builder.append(ch);
            }
         }

         result = builder.toString();
      }

      return result;
   }

   public static void writeToFile(InputStream stream, File file) throws IOException {
      InputStream input;
      // A ByteArrayInputStream is already in memory, so it is not wrapped in a buffer.
      if(stream instanceof ByteArrayInputStream) {
         input = stream;
      } else {
         input = new BufferedInputStream(stream);
      }

      // The output is closed even if the copy throws.
      FileOutputStream output = new FileOutputStream(file);
      try {
         copyStream(output, input);
      } finally {
         output.close();
      }
   }

   private static boolean isSafeChar(char ch) {
      boolean safe;
      if(Character.isLetterOrDigit(ch)) {
         safe = true;
      } else {
         switch(ch) {
         case ' ':
         case '\'':
         case '+':
         case '-':
         case '.':
         case '_':
         case '~':
            safe = true;
            break;
         default:
            safe = false;
            break;
         }
      }

      return safe;
   }

   public static String getExtension(String path) {
      String extension = "";
      if(path != null) {
         int dot = path.lastIndexOf(46);
         // dot > 0 rejects a leading dot, so ".hidden" gives "". The upper bound rejects a
         // trailing dot, so "a." gives "". "song.mid" gives "mid".
         if(dot > 0 && dot < path.length() - 1) {
            extension = path.substring(dot + 1);
         }
      }

      return extension;
   }

   public static String sanitizeName(String name) {
      return sanitize(name, '*');
   }

   /**
    * An empty string counts as safe.
    */
   public static boolean isSafeString(String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         if(!isSafeChar(text.charAt(i))) {
            return false;
         }
      }

      return true;
   }
}

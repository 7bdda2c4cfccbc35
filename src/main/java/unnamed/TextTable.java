package unnamed;

import java.util.Properties;

/**
 * One language's text table: the texts the screens show, by id.
 */
public class TextTable {
   private final Properties texts;

   TextTable(Properties texts) {
      this.texts = texts;
   }

   /**
    * Returns null for an id the table does not hold.
    */
   public String getString(int id) {
      // Ids are looked up as decimal strings, so id 7 is key "7".
      return this.texts.getProperty(Integer.toString(id));
   }
}

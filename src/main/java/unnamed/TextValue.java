/*
 * A text and number pair. reset leaves text null, not the empty string the constructor sets.
 */
package unnamed;

public class TextValue {
   public String text;
   public int number;

   public TextValue() {
      this.text = "";
      this.number = 0;
   }

   public void reset() {
      this.text = null;
      this.number = 0;
   }
}

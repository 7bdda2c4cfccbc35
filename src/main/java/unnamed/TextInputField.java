/*
 * Edits a line of text from an Engine's key codes through a TextCursor. beginInput starts editing
 * from the given text. onKey filters each raw key through the cursor and ends input at the
 * LeaderBoardScreen name length limit. consumeKey then reads the cursor's character to append,
 * replace, delete or commit. currentText is the working text, committedText is the value kept when
 * editing stops, and only endInput sets finished.
 */
package unnamed;

public class TextInputField {
   public boolean finished;
   public int lastKey;
   public static final String[] CASE_MODES = {"abc", "Abc", "ABC"};
   private String committedText;
   private boolean active;
   private String currentText;
   public boolean suppressNext = false;
   public boolean pendingClear = false;
   public Engine input;
   public TextCursor cursor;

   public TextInputField(Engine input) {
      this.input = input;
      this.cursor = new TextCursor();
   }

   public String getCommittedText() {
      return this.committedText;
   }

   public String getCurrentText() {
      return this.currentText;
   }

   public boolean consumeKey() {
      boolean consumed = false;
      // Returns true only while active; an inactive field leaves the key unconsumed.
      if(this.active) {
         consumed = true;
         this.cursor.processKey(this.input.getKeyCode());
         char typed = this.cursor.getChar();
         // A lastKey of 8 or 27, stored by onKey, commits the current text and stops editing.
         if(this.lastKey == '\b' || this.lastKey == 27) {
            this.pendingClear = false;
            this.committedText = this.currentText;
            this.active = false;
            this.cursor.setActive(false);
         } else if(typed != '\b' && typed != 127 && this.lastKey != 3 && !this.suppressNext) {
            // typed > 32 already excludes 32, so spaces and control characters are never appended.
            if(typed != 32 && typed > 32) {
               // In replace mode the last character is swapped: "ab" followed by 'c' gives "ac".
               if(this.cursor.isReplacing() && this.currentText.length() > 0) {
                  this.currentText = this.currentText.substring(0, this.currentText.length() - 1);
               }

               this.currentText = this.currentText + typed;
            }
         } else {
            // Backspace path: clears suppressNext and removes one character. On empty text it
            // commits and stops editing instead.
            this.suppressNext = false;
            if(this.currentText.length() > 0) {
               this.currentText = this.currentText.substring(0, this.currentText.length() - 1);
            } else {
               this.committedText = this.currentText;
               this.active = false;
               this.cursor.setActive(false);
            }
         }
      }

      return consumed;
   }

   public int onKey(int keyCode) {
      if(this.active && !this.suppressNext) {
         keyCode = this.cursor.handleKey(keyCode);
         // At the length limit, input ends once cursor.pendingTaps is 0 or less, or when
         // charCommitted is set; charCommitted is cleared before ending.
         if(this.currentText.length() >= LeaderBoardScreen.maxNameLength) {
            if(this.cursor.pendingTaps <= 0) {
               this.endInput(false);
            } else if(this.cursor.charCommitted) {
               this.cursor.charCommitted = false;
               this.endInput(false);
            }
         }
      } else if(this.input.isKeyHeld((byte)4) || this.suppressNext) {
         this.beginInput(this.currentText);
      }

      this.lastKey = keyCode;
      // Keys 8 and 27 reopen input after being stored in lastKey. The following consumeKey sees
      // that lastKey and commits at once.
      if(keyCode == 8 || keyCode == 27) {
         this.beginInput(this.currentText);
      }

      return keyCode;
   }

   /**
    * currentText is null until this runs, so it must come before any editing.
    */
   public void beginInput(String text) {
      this.active = true;
      this.committedText = text;
      this.currentText = text;
      this.cursor.setActive(true);
   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * finished is set whatever enabled is; enabled only drives the cursor.
    */
   public void endInput(boolean enabled) {
      this.active = false;
      this.cursor.setActive(enabled);
      this.finished = true;
   }
}

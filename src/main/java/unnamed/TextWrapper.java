package unnamed;

/**
 * Wraps text into lines no wider than a limit and draws them. lineRanges holds a start and a
 * length per line, as shorts, so positions above 32767 do not fit.
 */
public class TextWrapper
{
    private Engine renderer;
    private String text;
    private short[] lineRanges;
    private int leading;
    private int fontHeight;
    private int alpha = 0xff;
    private int maxWidth;
    private Font font;
    private char[] activeBreakChars;
    private static final char[] breakChars = {' ', '@', '-'};


    private static void setAlphaAll(Sprite[] sprites, int alpha)
    {
        Sprite.replaceWithClones(sprites);

        for (int i = 0; i < sprites.length; ++i)
        {
            sprites[i].setAlpha(alpha);
        }
    }

    public TextWrapper(Engine renderer)
    {
        this.renderer = renderer;
        reset();
    }

    public int wrap(Font font, String text, int limit)
    {
        this.text = text;
        this.maxWidth = limit;

        int stringLength = this.text.length();

        short[] currentLineRanges = null;
        this.font = font;
        this.fontHeight = this.font.getHeight();

        // The first pass counts the lines, the second one records their ranges
        for (int measurementPass = 0; measurementPass < 2; ++measurementPass)
        {
            int lineIndex = 0;

            // Split the text by the specified width
            for (int lineEnd = 0; lineEnd < stringLength;)
            {
                int lineWidth = 0;
                int lineStart = lineEnd;
                boolean lineBroken = false;
                int breakLength = 1;

                while (lineWidth <= maxWidth && lineEnd < stringLength)
                {
                    char nextChar = this.text.charAt(lineEnd);

                    // Skip a space at the start of the line
                    if (lineStart == lineEnd && nextChar == ' ')
                    {
                        // Only one leading space is dropped. A second one is measured as text.
                        ++lineStart;
                        ++lineEnd;

                        if (lineEnd < stringLength)
                        {
                            nextChar = this.text.charAt(lineEnd);
                        }
                        else
                        {
                            break;
                        }
                    }

                    if (nextChar == '\n' || nextChar == '\r')
                    {
                        lineBroken = true;

                        // "\r\n" is a single break of two characters
                        if (nextChar == '\r' && lineEnd + 1 < stringLength && this.text.charAt(lineEnd + 1) == '\n')
                        {
                            breakLength = 2;
                        }

                        break;
                    }

                    final int charWidth = this.font.charWidth(nextChar);

                    // A line takes at least one character, even one wider than the limit
                    if (lineWidth + charWidth > limit && lineEnd > lineStart)
                    {
                        break;
                    }

                    ++lineEnd;
                    lineWidth += charWidth;
                }

                // The line was cut by its width: move the cut back to the last break character
                if (!lineBroken && lineEnd < stringLength)
                {
                    // Search for the last breaking position on the line.
                    int breakPos = -1;

                    for (int i = 0; i < activeBreakChars.length; ++i)
                    {
                        char breakChar = activeBreakChars[i];

                        // The search starts at lineStart + 1, so a break character at the very
                        // start cannot end the line. The latest position among the break
                        // characters wins. With none found, the line stays cut mid-word at the
                        // width limit.
                        final int charPos = TextUtil.findChar(text, breakChar, lineStart + 1, lineEnd);

                        if (breakPos < charPos)
                        {
                            // A dash directly followed by a digit is not a break position.
                            if (breakChar != '-' || charPos + 1 >= stringLength || !Character.isDigit(text.charAt(charPos + 1)))
                            {
                                breakPos = charPos;
                            }
                        }
                    }

                    // Found a breaking position?
                    if (breakPos != -1 && breakPos > lineStart && breakPos < lineEnd)
                    {
                        // What kind of break is it?
                        if (text.charAt(breakPos) == ' ')
                        {
                            // Space break; the space itself is skipped
                            lineBroken = true;

                            // Break at the insertion point
                            lineEnd = breakPos;
                        }
                        else
                        {
                            // Symbol "break"; break after the symbol indicated.
                            lineEnd = breakPos + 1;
                            // The symbol stays at the end of this line, and nothing is skipped
                            // before the next one.
                            lineBroken = false;
                        }
                    }
                }

                // Add a new boundary to the line array
                if (currentLineRanges != null)
                {
                    currentLineRanges[lineIndex] = (short) lineStart;
                    currentLineRanges[lineIndex + 1] = (short) (lineEnd - lineStart);
                }

                lineIndex += 2;

                // Skip over the explicit line break or the space the line was broken at
                if (lineBroken)
                {
                    // breakLength is 1 for a space or a single newline, and 2 for "\r\n".
                    lineEnd += breakLength;
                }
            }

            // On first pass, allocate the array of line boundaries
            if (currentLineRanges == null)
            {
                // Sized from the first pass at two shorts per line, which the second pass fills
                // exactly. Empty text gives no lines.
                currentLineRanges = new short[lineIndex];
            }
        }

        this.lineRanges = currentLineRanges;
        return getLineCount();
    }

    public void draw(Graphics g, int x, int y, int anchor)
    {
        if (this.text != null)
        {
            // Attempt to apply the font's alpha value to the images if supported.
            if (this.font.isAlphaFont() && this.alpha != 255)
            {
                setAlphaAll(this.font.getFrames(), this.alpha);
            }

            // Apply horizontal offset justification
            if ((anchor & 1) == 1)
            {
                // Bit 1 centres and bit 8 right-aligns within maxWidth. With a width of 100, x
                // moves by 50 or by 100.
                x += this.maxWidth >> 1;
            }
            else if ((anchor & 8) == 8)
            {
                x += this.maxWidth;
            }

            // Clip text to destination clipping regions.
            int clipY = g.getClipY();
            int clipHeight = g.getClipHeight();
            int lineHeight = getLineHeight();
            int clipBottom = clipY + clipHeight;

            int startLine = 0;

            if (y < clipY)
            {
                startLine = (clipY - y) / lineHeight;
                y += startLine * lineHeight;
            }

            int lineLimit = this.lineRanges.length;

            for (int line = startLine << 1; line < lineLimit && y <= clipBottom; y += lineHeight, line += 2)
            {
                // Get the line characteristics.
                final short start = this.lineRanges[line];
                final short length = this.lineRanges[line + 1];

                // Draw text onto the screen image
                if (length > 0)
                {
                    // Empty lines draw nothing but still take up a line height.
                    this.font.drawString(g, this.text, start, length, x, y, anchor);
                }
            }
        }
    }

    public int getHeight()
    {
        // This is zero after reset and for empty text.
        return getLineHeight() * getLineCount();
    }

    public int getLineCount()
    {
        return this.lineRanges.length >> 1;
    }

    public int getLineHeight()
    {
        return this.fontHeight + this.leading;
    }

    public void reset()
    {
        this.text = null;
        this.leading = 0;
        this.fontHeight = 0;
        this.maxWidth = 0;
        this.font = null;
        this.lineRanges = new short[0];
        this.activeBreakChars = breakChars;
    }
}

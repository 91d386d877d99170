package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pixel fonts that can be rendered using a SpriteSheet.
 */
public final class BitmapFont {

    /** String with all characters. */
    private String chars;

    /** Animation frames for each char. */
    public SpriteSheet sheet;

    /** Lookup from a char (minus minChar) to its frame index, -1 if missing. */
    private short[] charIndex;

    /** Highest char value. */
    private short maxChar = 0;

    /** Lowest char value. */
    private short minChar = 255;

    /** Height of the tallest glyph. */
    private int maxCharHeight = 0;

    /** The upper case only. */
    public boolean upperCaseOnly;

    /** Char spacing. */
    public int letterSpacing = 1;

    /** Size of space character. */
    public int spaceWidth = 4;

    /** The maximum glyph width. */
    public int maxGlyphWidth = 0;

    /** Y offset for drawing the characters. */
    public int offsetY = 0;

    /** Extra line spacing px. */
    public int extraHeight = 0;

    /** X offset for drawing the characters. */
    public int offsetX = 0;

    /** Extra width px per character. */
    public int extraWidth = 0;

    /** The name. */
    public String name;

    /** The clip rect. */
    private static int clipRect[] = new int[4];

    /**
     * Constructor.
     *
     * @param animSet the animation set holding the font's sheet
     * @param name the sheet name
     */
    public BitmapFont(AnimSet animSet, String name) {
        short i;

        // With no animSet or no matching sheet, the font keeps a null sheet and null charIndex.
        if (animSet == null) {
            return;
        }

        // The char list is taken from AnimSet.pendingChars and cleared, so it must be set just
        // before each font is built. The i-th char maps to sheet frame i.
        chars = AnimSet.pendingChars;
        AnimSet.pendingChars = null;
        this.name = name;
        sheet = animSet.findSheet(this.name);

        if (sheet == null) {
            return;
        }

        // Get maximum glyph width
        for (i = 0; i < sheet.frameCount; i++) {
            maxGlyphWidth = sheet.getRegionWidth(i) > maxGlyphWidth ? sheet.getRegionWidth(i) : maxGlyphWidth;
        }

        // Determine range of characters in font.
        for (i = 0; i < chars.length(); ++i) {
            if (chars.charAt(i) > maxChar) {
                maxChar = (short) chars.charAt(i);
            }

            if (chars.charAt(i) < minChar) {
                minChar = (short) chars.charAt(i);
            }
        }

        // The table spans minChar..maxChar inclusive. For example, chars "AZ" gives 90 - 65 + 1 =
        // 26 slots.
        charIndex = new short[maxChar - minChar + 1];

        // Set all to invalid.
        for (i = 0; i < maxChar - minChar + 1; ++i) {
            charIndex[i] = -1;
        }

        // Store indices.
        upperCaseOnly = true;

        for (i = 0; i < chars.length(); ++i) {
            // A char listed twice keeps the frame of its last occurrence.
            charIndex[(short) chars.charAt(i) - minChar] = i;
            maxCharHeight = sheet.getRegionHeight(i) > maxCharHeight ? sheet.getRegionHeight(i) : maxCharHeight;

            // A single lowercase glyph clears upperCaseOnly. Otherwise all text is upper-cased
            // before lookup.
            if (Character.isLowerCase(chars.charAt(i))) {
                upperCaseOnly = false;
            }
        }
    }

    /**
     * Gets the line height.
     *
     * @return the line height
     */
    public final short getLineHeight() {
        return (short) (maxCharHeight + offsetY + extraHeight);
    }

    /**
     * Gets the char index.
     *
     * @param ch the char
     *
     * @return the char index
     */
    public final short getCharIndex(char ch) {
        // char is unsigned, so a value below minChar wraps to a large number and is rejected by
        // the upper bound test.
        ch -= minChar;

        if (ch < 0 || ch > ( maxChar - minChar )) {
            return -1;
        }

        return charIndex[ch];
    }

    /**
     * Converts the specified character to a valid character in the set by doing
     * a strip accent search.
     * If no match is found, uses $ (or X) instead.
     *
     * @param ch the char
     *
     * @return the char index with fallback
     */
    public final short getCharIndexFallback(char ch) {
        short i;

        i = getCharIndex(ch);

        // Space, these control codes and chars that already have a glyph return the plain lookup
        // with no fallback.
        if (i == -1 && ch != 0 && ch != 9 && ch != 10 && ch != 0x1a && ch != 0x20) {
            // An accented vowel, N or C maps to its base letter. If that letter has no glyph, this
            // returns -1 with no further fallback.
            if ("\u00C0\u00C1\u00C2\u00C4\u00E0\u00E1\u00E2\u00E4".indexOf(ch) >= 0) {
                return getCharIndex('A');
            }

            if ("\u00C8\u00C9\u00CA\u00E8\u00E9\u00EA".indexOf(ch) >= 0) {
                return getCharIndex('E');
            }

            if ("\u00CC\u00CD\u00CE\u00CF\u00EC\u00ED\u00EE\u00EF".indexOf(ch) >= 0) {
                return getCharIndex('I');
            }

            if ("\u00D2\u00D3\u00D4\u00D6\u00F2\u00F3\u00F4\u00F6".indexOf(ch) >= 0) {
                return getCharIndex('O');
            }

            if ("\u00D9\u00DA\u00DB\u00DC\u00F9\u00FA\u00FB\u00FC".indexOf(ch) >= 0) {
                return getCharIndex('U');
            }

            if ("\u00D1\u00F1".indexOf(ch) >= 0) {
                return getCharIndex('N');
            }

            if ("\u00C7\u00E7".indexOf(ch) >= 0) {
                return getCharIndex('C');
            }

            // Any other unknown char draws as '$', else 'X', else -1.
            i = getCharIndex('$');

            if (i == -1) {
                i = getCharIndex('X');
            }

            return i;
        } else {
            return i;
        }
    }

    /**
     * Returns the width of the specified string when rendered with this font.
     *
     * @param text the text string
     *
     * @return the text width
     */
    public final short getTextWidth(String text) {
        if (upperCaseOnly) {
            text = text.toUpperCase();
        }

        int length = text.length();
        int width = 0;

        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);

            // Space always uses spaceWidth, even if the font has a space glyph.
            if (c == 32) {
                width += spaceWidth;
            } else {
                short index = getCharIndexFallback(c);

                if (index != -1) {
                    width += sheet.getRegionWidth(index) + offsetX + extraWidth;
                }
            }

            // Spacing goes only between chars. For example, "AB" with widths 5 and 6 and
            // letterSpacing 1 gives 12. drawText also advances after the last char.
            if (i < length - 1) {
                width += letterSpacing;
            }
        }

        // The result is truncated to short.
        return (short) width;
    }

    /**
     * Gets the max char width of the string.
     *
     * @param t the string
     *
     * @return the max char width
     */
    public final short getMaxCharWidth(String t) {
        if (upperCaseOnly) {
            t = t.toUpperCase();
        }

        short w;
        short j;
        short l = 0;

        for (int i = 0; i < t.length(); i++) {
            j = getCharIndexFallback(t.charAt(i));

            if (j != -1) {
                w = sheet.getRegionWidth(j);
                // Only the raw region width is used here; offsetX and extraWidth are ignored.
                l = l > w ? l : w;
            }
        }

        return (short) l;
    }

    /**
     * Returns the width of the specified string when rendered with this font, but with all characters
     * padded to have the same size.
     *
     * @param text the text string
     * @param _spacing each char's size
     *
     * @return the spaced text width
     */
    public final short getSpacedTextWidth(String text, int _spacing) {
        if (upperCaseOnly) {
            text = text.toUpperCase();
        }

        if (_spacing == 0) {
            return getTextWidth(text);
        } else {
            // Fixed cells: 3 chars, spacing 8 and letterSpacing 1 give 24 + 2 = 26. Empty text
            // gives -letterSpacing.
            return (short) (( _spacing * text.length() ) + ( letterSpacing * ( text.length() - 1 ) ));
        }
    }

    /**
     * Draws the specified string with this font.
     *
     * @param g the graphics context
     * @param text the text string
     * @param x the x
     * @param y the y
     * @param b the clip rectangle
     */
    public final void drawText(Graphics g, String text, int x, int y, Bounds b) {
        if (upperCaseOnly) {
            text = text.toUpperCase();
        }

        // clipRect is static and shared by all fonts, refilled on every draw call.
        clipRect[0] = b.x;
        clipRect[1] = b.y;
        clipRect[2] = b.width;
        clipRect[3] = b.height;

        int length = text.length();
        int new_x = x;

        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);

            if (c == 32) {
                new_x += spaceWidth;
            } else {
                short index = getCharIndexFallback(c);

                if (index != -1) {
                    // offsetX shifts the glyph and is also added to the advance.
                    sheet.drawFrameClipped(g, index, new_x + offsetX, y + offsetY, clipRect);
                    new_x += sheet.getRegionWidth(index) + offsetX + extraWidth;
                }
            }

            new_x += letterSpacing;
        }
    }

    /**
     * Draws the specified string with this font using the specified letter size.
     *
     * @param g the graphics context
     * @param text the string
     * @param x the x
     * @param y the y
     * @param b the clip rectangle
     * @param _spacing each char's size
     */
    public final void drawSpacedText(Graphics g, String text, int x, int y, Bounds b, int _spacing) {
        if (upperCaseOnly) {
            text = text.toUpperCase();
        }

        if (_spacing == 0) {
            drawText(g, text, x, y, b);
        } else {
            clipRect[0] = b.x;
            clipRect[1] = b.y;
            clipRect[2] = b.width;
            clipRect[3] = b.height;

            int length = text.length();
            int new_x = x;

            for (int i = 0; i < length; ++i) {
                char c = text.charAt(i);

                if (c == 32) {
                    new_x += _spacing;
                } else {
                    short index = getCharIndexFallback(c);

                    if (index != -1) {
                        // The glyph is centred in its cell. For example, cell 8 and glyph 5 give
                        // left 1. A glyph wider than the cell starts at the cell's left edge.
                        int left = _spacing > sheet.getRegionWidth(index) ? ( _spacing - sheet.getRegionWidth(index) ) >> 1 : 0;
                        sheet.drawFrameClipped(g, index, new_x + offsetX + left, y + offsetY, clipRect);
                        // A char with no glyph skips the cell advance and adds only letterSpacing.
                        new_x += _spacing;
                    }
                }

                new_x += letterSpacing;
            }
        }
    }
}

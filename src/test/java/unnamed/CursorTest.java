/*
 * Checks Cursor's word wrapping, line breaks, line spacing and scroll limits on the game font. The
 * box helper makes a one-line box exactly as wide as "WORD WORD", so a third word has to wrap; the
 * tests then read lineCount, contentBounds and scrollOffset.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CursorTest extends Phone {

    /** A box as wide as "WORD WORD" and one line high, holding the given text. */
    static Cursor box(String text) {
        Cursor c = new Cursor();
        c.bounds.width = Fonts.gameFont.getTextWidth("WORD WORD");
        c.bounds.height = Fonts.gameFont.getLineHeight();
        c.appendText(Fonts.gameFont, text);
        c.layout();
        return c;
    }

    @Test
    public void wordsWrapAtTheWidthAndLinesBreakAtNewlines() throws Exception {
        start();
        int line = Fonts.gameFont.getLineHeight();
        Cursor c = box("WORD WORD WORD");
        assertEquals(2, c.lineCount);
        assertEquals(Fonts.gameFont.getTextWidth("WORD WORD"), c.contentBounds.width);
        // Lines: "WORD" up to the break, then "WORD", the over-long word alone and "WORD", four in
        // all.
        c = box("WORD\nWORD LONGERTHANTHEBOX WORD");
        assertEquals(4, c.lineCount);
        assertEquals(4 * line, c.contentBounds.height);
        c.spacing = 3;
        c.layout();
        // Spacing goes between lines only: four lines have three gaps of 3.
        assertEquals(4 * line + 3 * 3, c.contentBounds.height);
    }

    @Test
    public void scrollingStopsAtBothEnds() throws Exception {
        start();
        int line = Fonts.gameFont.getLineHeight();
        Cursor c = box("A\nB\nC");
        // scrollBy takes 16.16 pixels and returns whether the offset moved; three lines in a
        // one-line box can scroll at most to -2 lines, so a bigger step stops there and returns
        // false.
        assertTrue(c.scrollBy(-line << 16));
        assertEquals(-line, c.scrollOffset);
        assertFalse(c.scrollBy(-5 * line << 16));
        assertEquals(-2 * line, c.scrollOffset);
        assertTrue(c.scrollBy(1 << 16));
        assertFalse(c.scrollBy(5 * line << 16));
        assertEquals(0, c.scrollOffset);
        assertFalse(box("A").scrollBy(-1 << 16)); // text that fits does not scroll
    }
}

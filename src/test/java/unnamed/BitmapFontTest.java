/*
 * Checks BitmapFont text widths and the fallback lookup for characters the font lacks, on a font
 * built from an animation set after the emulated MIDlet has started. Each expected width is built
 * from the font's own glyph region widths, its spaceWidth and the letterSpacing of 2, so the
 * assertions hold whatever pixel sizes the sheet has.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BitmapFontTest extends Phone {

    static BitmapFont font() throws Exception {
        start();
        BitmapFont f = new BitmapFont(new AnimSet("/gamefont.is.anim", false, true, true), "gamefont");
        f.letterSpacing = 2;
        return f;
    }

    /**
     * Width of one glyph: the sheet region that getCharIndex gives for the character.
     */
    static int glyph(BitmapFont f, char c) {
        return f.sheet.getRegionWidth(f.getCharIndex(c));
    }

    @Test
    public void widthsAddGlyphsSpacesAndSpacingBetweenLetters() throws Exception {
        BitmapFont f = font();
        assertEquals(0, f.getTextWidth(""));
        assertEquals(glyph(f, 'W'), f.getTextWidth("W"));
        assertEquals(glyph(f, 'W') + 2 + glyph(f, 'i'), f.getTextWidth("Wi"));
        assertEquals(glyph(f, 'W') + 2 + f.spaceWidth + 2 + glyph(f, 'i'), f.getTextWidth("W i"));
        // Each of the three characters counts as the given 10 wide, with the spacing of 2 between
        // neighbours: 3 * 10 + 2 * 2 = 34.
        assertEquals(3 * 10 + 2 * 2, f.getSpacedTextWidth("Wi!", 10));
    }

    @Test
    public void accentedLettersMissingFromTheFontFallBackToTheirBaseLetter() throws Exception {
        BitmapFont f = font();
        assertEquals(f.getCharIndex('A'), f.getCharIndexFallback('\u00e0'));
        assertEquals(f.getCharIndex('E'), f.getCharIndexFallback('\u00ca'));
        assertEquals(f.getCharIndex('C'), f.getCharIndexFallback('\u00e7'));
        assertEquals(f.getCharIndex('O'), f.getCharIndexFallback('\u00f6'));
        assertNotEquals(f.getCharIndex('E'), f.getCharIndexFallback('\u00e9')); // the font has its own
        assertEquals(f.getCharIndex('$'), f.getCharIndexFallback('\u00df')); // no base letter
        assertEquals(f.getCharIndex('$'), f.getCharIndexFallback('\u20ac'));
        // A character that is neither in the font nor has a fallback, such as a line break, gives
        // -1.
        assertEquals(-1, f.getCharIndexFallback('\n'));
        assertEquals(f.getTextWidth("A"), f.getTextWidth("\u00e0"));
    }
}

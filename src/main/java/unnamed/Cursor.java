package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box and scrolling text page: text in several fonts, wrapped to the width, each line
 * centered, drawn clipped to the bounds.
 */
public final class Cursor extends Screen {

    /** Extra pixels between lines. */
    public int spacing = 0;

    /** Number of lines after the last layout. */
    public int lineCount = 0;

    /** The least height of a line. */
    public int lineHeight = 0;

    /** Vertical offset of the text in pixels: 0 at the top, negative when scrolled down. */
    public int scrollOffset = 0;

    /** Size of the laid-out text. */
    public Bounds contentBounds = new Bounds();

    /** The visible part of the text, scaled to the box height (a scroll thumb). */
    public Bounds highlight = new Bounds();

    /** The appended runs: fonts and texts. */
    private Vector runFonts = new Vector();
    private Vector runTexts = new Vector();

    /** The laid-out pieces: font, text and position (relative to the box top-left). */
    private Vector pieceFonts = new Vector();
    private Vector pieceTexts = new Vector();
    private Vector piecePos = new Vector();

    /** Scroll position in 16.16 pixels. */
    private int scrollPos = 0;

    /** True when the text changed since the last layout. */
    private boolean dirty = false;

    /** Layout state: first piece of the current line, its width, top, and a pending space. */
    private int lineStart, lineWidth, lineTop;
    private boolean gap;

    /** Removes all text and scrolls back to the top. */
    public final void clearText() {
        runFonts.removeAllElements();
        runTexts.removeAllElements();
        scrollPos = scrollOffset = 0;
        dirty = true;
    }

    /**
     * Adds text in the given font; '\n' breaks the line.
     *
     * @param font the font
     * @param text the text
     */
    public final void appendText(BitmapFont font, String text) {
        runFonts.addElement(font);
        runTexts.addElement(text);
        dirty = true;
    }

    /** Wraps the text to the width. */
    public final void layout() {
        dirty = false;
        pieceFonts.removeAllElements();
        pieceTexts.removeAllElements();
        piecePos.removeAllElements();
        lineCount = lineStart = lineWidth = lineTop = 0;
        gap = false;
        contentBounds.width = 0;
        BitmapFont font = null;

        for (int r = 0; r < runTexts.size(); r++) {
            font = (BitmapFont) runFonts.elementAt(r);
            String s = (String) runTexts.elementAt(r);
            int n = s.length();
            int i = 0;

            while (i < n) {
                char c = s.charAt(i);

                if (c == '\n') {
                    endLine(font);
                    i++;
                } else if (c == ' ') {
                    gap = true;
                    i++;
                } else {
                    int j = i;

                    while (j < n && s.charAt(j) != ' ' && s.charAt(j) != '\n') {
                        j++;
                    }

                    placeWord(font, s.substring(i, j));
                    i = j;
                }
            }
        }

        if (pieceTexts.size() > lineStart) {
            endLine(font);
        }

        contentBounds.height = (short) ( lineCount > 0 ? lineTop - spacing : 0 );
        scrollBy(0);
    }

    /** Adds a word to the current line, or to a new line if it does not fit. */
    private void placeWord(BitmapFont font, String word) {
        int last = pieceTexts.size() - 1;

        if (last >= lineStart) {
            Bounds p = (Bounds) piecePos.elementAt(last);

            if (pieceFonts.elementAt(last) == font) {
                String t = (String) pieceTexts.elementAt(last) + ( gap ? " " : "" ) + word;
                int w = p.x + font.getTextWidth(t);

                if (w <= bounds.width) {
                    pieceTexts.setElementAt(t, last);
                    lineWidth = w;
                    gap = false;
                    return;
                }
            } else {
                int x = lineWidth + ( gap ? font.spaceWidth : 0 );
                int w = font.getTextWidth(word);

                if (x + w <= bounds.width) {
                    addPiece(font, word, x, x + w);
                    return;
                }
            }

            endLine(font);
        }

        addPiece(font, word, 0, font.getTextWidth(word));
    }

    private void addPiece(BitmapFont font, String text, int x, int width) {
        pieceFonts.addElement(font);
        pieceTexts.addElement(text);
        piecePos.addElement(new Bounds(x, 0, 0, 0));
        lineWidth = width;
        gap = false;
    }

    /** Ends the current line: centers it and aligns the pieces to its bottom. */
    private void endLine(BitmapFont font) {
        int h = lineHeight;
        int count = pieceTexts.size();

        if (count == lineStart && font.getLineHeight() > h) {
            h = font.getLineHeight();
        }

        for (int k = lineStart; k < count; k++) {
            int fh = ( (BitmapFont) pieceFonts.elementAt(k) ).getLineHeight();
            h = fh > h ? fh : h;
        }

        for (int k = lineStart; k < count; k++) {
            Bounds p = (Bounds) piecePos.elementAt(k);
            p.x += ( bounds.width - lineWidth ) / 2;
            p.y = (short) ( lineTop + h - ( (BitmapFont) pieceFonts.elementAt(k) ).getLineHeight() );
        }

        if (lineWidth > contentBounds.width) {
            contentBounds.width = (short) lineWidth;
        }

        lineTop += h + spacing;
        lineCount++;
        lineStart = count;
        lineWidth = 0;
        gap = false;
    }

    /**
     * Scrolls the text.
     *
     * @param dy distance in 16.16 pixels; negative moves the text up
     * @return false when the text is at its end and cannot move further that way
     */
    public final boolean scrollBy(int dy) {
        if (dirty) {
            layout();
        }

        int min = ( bounds.height - contentBounds.height ) << 16;
        boolean moved = true;

        if (min > 0) {
            min = 0;
        }

        scrollPos += dy;

        if (scrollPos > 0) {
            scrollPos = 0;
            moved = false;
        }

        if (scrollPos < min) {
            scrollPos = min;
            moved = false;
        }

        scrollOffset = scrollPos >> 16;

        int h = bounds.height;
        int c = contentBounds.height;
        highlight.x = bounds.x;
        highlight.width = bounds.width;
        highlight.y = (short) ( c > h ? -scrollOffset * h / c : 0 );
        highlight.height = (short) ( c > h ? h * h / c : h );

        return moved;
    }

    public final void paint(Graphics g) {
        if (dirty) {
            layout();
        }

        int top = bounds.y + scrollOffset;
        int bottom = bounds.y + bounds.height;

        for (int k = 0; k < pieceTexts.size(); k++) {
            BitmapFont font = (BitmapFont) pieceFonts.elementAt(k);
            Bounds p = (Bounds) piecePos.elementAt(k);
            int y = top + p.y;

            if (y < bottom && y + font.getLineHeight() > bounds.y) {
                font.drawText(g, (String) pieceTexts.elementAt(k), bounds.x + p.x, y, bounds);
            }
        }
    }
}

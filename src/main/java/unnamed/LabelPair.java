package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text placed in a width that callers may widen.
 */
public final class LabelPair extends Component {

    /** Horizontal placement, as the Graphics anchors: 1 HCENTER, 4 LEFT, 8 RIGHT. */
    private int anchor;

    private BitmapFont font;

    public String text;

    public LabelPair(int anchor, BitmapFont font, String text) {
        this.anchor = anchor;
        this.font = font;
        this.text = text;
        bounds.width = font.getTextWidth(text);
        bounds.height = (short) (font.getLineHeight() + 4);
    }

    public final void paint(Graphics g) {
        int x = bounds.x;

        if (anchor == Graphics.HCENTER) {
            x += ( bounds.width - font.getTextWidth(text) ) / 2;
        } else if (anchor == Graphics.RIGHT) {
            x += bounds.width - font.getTextWidth(text);
        }

        font.drawText(g, text, x, bounds.y + 2, Game.viewOffset);
    }
}

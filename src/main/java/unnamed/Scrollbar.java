package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A thin vertical scroll bar: a track line and a thumb.
 */
public final class Scrollbar extends Component {

    /** Length of the track in pixels (the visible height). */
    public int trackLength;

    /** Length of the thumb in pixels; no thumb is drawn when it fills the track. */
    public int thumbSize;

    /** Thumb thickness in pixels. */
    private int thickness;

    /** Thumb position on the track. */
    private int position;

    public Scrollbar(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Sets the scroll position.
     *
     * @param offset how far the content is scrolled, in content pixels
     */
    public final void scroll(int offset) {
        position = trackLength > 0 ? offset * thumbSize / trackLength : 0;

        if (position > trackLength - thumbSize) {
            position = trackLength - thumbSize;
        }

        if (position < 0) {
            position = 0;
        }
    }

    public final void paint(Graphics g) {
        if (thumbSize <= 0 || thumbSize >= trackLength) {
            return;
        }

        if (SpriteSheet.clipPending) {
            g.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
            SpriteSheet.clipPending = false;
        }

        g.setColor(0x808080);
        g.fillRect(bounds.x + bounds.width / 2, bounds.y, 1, trackLength);
        g.setColor(0xffffff);
        g.fillRect(bounds.x + ( bounds.width - thickness ) / 2, bounds.y + position, thickness, thumbSize);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of a sprite sheet as a component.
 */
public final class IconItem extends Component {

    private SpriteSheet sheet;

    /** The frame drawn. */
    public int frame;

    public IconItem(SpriteSheet sheet, int frame) {
        this.sheet = sheet;
        this.frame = frame;
        bounds.width = sheet.getRegionWidth(frame);
        bounds.height = sheet.getRegionHeight(frame);
    }

    public final void paint(Graphics g) {
        sheet.drawFrame(g, frame, bounds.x, bounds.y);
    }
}

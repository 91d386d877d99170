package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A set of image regions (animation frames).
 */
public final class SpriteSheet {

    /** If true, frames are drawn without checking whether they are inside the view. */
    public static boolean clipAlways = false;

    /** How many regions */
    public int frameCount;

    /** The total number of cells */
    public int cellCount;

    /** The regions of the images this sheet refers to; consists of groups of 4 shorts for x, y, width, height */
    public short[] regions;

    /** Animation name -> index look-up. */
    public Vector names = new Vector();

    /** The images this sheet uses. */
    public Image[] images;

    /**
     * The frame->image indexes.
     * Note: If null, the sheet is using images[0].
     */
    public byte[] imageIndex;

    /**  Buffer for drawFrameClipped(). */
    private static int buf[] = new int[4];

    /** When set, the clip is reset to the whole screen before the next draw. */
    public static boolean clipPending = false;

    /**
     * Default constructor.
     */
    public SpriteSheet() {
    }

    /**
     * Returns a region's x coordinate.
     *
     * @param which the region
     *
     * @return the x coordinate
     */
    public final short getRegionX(int which) {
        return regions[( which << 2 )];
    }

    /**
     * Returns a region's y coordinate.
     *
     * @param which the region
     *
     * @return the y coordinate
     */
    public final short getRegionY(int which) {
        return regions[( which << 2 ) + 1];
    }

    /**
     * Returns a region's width.
     *
     * @param which the region
     *
     * @return the width
     */
    public final short getRegionWidth(int which) {
        return regions[( which << 2 ) + 2];
    }

    /**
     * Returns a region's height.
     *
     * @param which the region
     *
     * @return the height
     */
    public final short getRegionHeight(int which) {
        return regions[( which << 2 ) + 3];
    }

    /**
     * Sets a region's size and coordinates within the image.
     *
     * @param which the region
     * @param x the x coordinate of the top-left corner of the region
     * @param y the y coordinate of the top-left corner of the region
     * @param w the width of the region
     * @param h the height of the region
     */
    public final void setRegion(int which, int x, int y, int w, int h) {
        which <<= 2;
        regions[which++] = (short) x;
        regions[which++] = (short) y;
        regions[which++] = (short) w;
        regions[which++] = (short) h;
    }

    /**
     * Adds a name to the sheet.
     *
     * @param name the name
     *
     * @return the animation's index
     */
    public final int addName(String name) {
        int index;

        index = indexOfName(name);

        if (index == -1) {
            index = names.size();
            names.addElement(name);
        }

        return index;
    }

    /**
     * Looks up the index of a name.
     *
     * @param name the name
     *
     * @return the index or -1 if not found
     */
    public final int indexOfName(String name) {
        for (int i = 0; i < names.size(); ++i) {
            String str = (String) names.elementAt(i);

            if (str.equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns an animation frame's image.
     *
     * @param which the frame's index
     *
     * @return the image
     */
    public final Image getImage(int which) {
        if (imageIndex == null) {
            return images[0];
        } else {
            return images[imageIndex[which]];
        }
    }

    /**
     * Sets all images to null.
     */
    public final void clearImages() {
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
    }

    /**
     * (Re)loads all images.
     */
    public final void loadImages() {
        String name;

        for (int i = 0; i < images.length; ++i) {
            name = (String) names.elementAt(i);

            if (images[i] == null) {
                images[i] = AnimSet.loadImage("/" + name);
            }
        }
    }

    /**
     * Draws a frame at the given location.
     *
     * @param g the graphics object to render to
     * @param which the frame's index
     * @param x the x location to draw the frame
     * @param y the y location to draw the frame
     */
    public final void drawFrame(Graphics g, int which, int x, int y) {
        try {
            if (getImage(which) == null) {
                return;
            }

            if (clipAlways || ( ( x + getRegionWidth(which) ) > Game.viewOffset.x )
                    && ( ( x - Game.viewOffset.x ) < Game.screenWidth )
                    && ( ( y + getRegionHeight(which) ) > Game.viewOffset.y )
                    && ( ( y - Game.viewOffset.y ) < Game.screenHeight ) ) {
                if (clipPending) {
                    g.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
                    clipPending = false;
                }

                int w = ( getRegionX(which) + getRegionWidth(which) ) < getImage(which).getWidth() ? getRegionX(which)
                        + getRegionWidth(which) : getImage(which).getWidth();
                w = w - getRegionX(which);
                int h = ( getRegionY(which) + getRegionHeight(which) ) < getImage(which).getHeight() ? getRegionY(which)
                        + getRegionHeight(which) : getImage(which).getHeight();
                h = h - getRegionY(which);
                g.drawRegion(getImage(which), getRegionX(which), getRegionY(which), w, h, 0, x, y, Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a frame region at the given location using the given clip rectangle.
     *
     * @param g the graphics context
     * @param which the frame's index
     * @param x0 the x location to draw the frame
     * @param y0 the y location to draw the frame
     * @param clip the clip rectangle
     */
    public final void drawFrameClipped(Graphics g, int which, int x0, int y0, int[] clip) {
        try {
            if (getImage(which) == null) {
                return;
            }

            int w;

            buf[0] = x0 > clip[0] ? x0 : clip[0];
            buf[1] = y0 > clip[1] ? y0 : clip[1];

            w = ( getRegionX(which) + getRegionWidth(which) ) < getImage(which).getWidth() ? getRegionX(which)
                    + getRegionWidth(which) : getImage(which).getWidth();
            w = w - getRegionX(which);
            int h = ( getRegionY(which) + getRegionHeight(which) ) < getImage(which).getHeight() ? getRegionY(which)
                    + getRegionHeight(which) : getImage(which).getHeight();
            h = h - getRegionY(which);
            buf[2] = ( x0 + w ) < ( clip[0] + clip[2] ) ? x0 + w : ( clip[0] + clip[2] );
            buf[3] = ( y0 + h ) < ( clip[1] + clip[3] ) ? y0 + h : ( clip[1] + clip[3] );
            buf[2] = buf[2] - buf[0];
            buf[3] = buf[3] - buf[1];

            if (buf[2] > 0 && buf[3] > 0) {
                if (clipPending) {
                    g.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
                    clipPending = false;
                }

                g.drawRegion(getImage(which), getRegionX(which) + ( buf[0] - x0 ), getRegionY(which) + ( buf[1] - y0 ),
                        buf[2], buf[3], Sprite.TRANS_NONE, buf[0], buf[1], Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }
}

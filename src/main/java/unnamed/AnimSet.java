package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The sprite sheets of one .is.anim file. The file is UTF-8 text, one statement a line:
 * <pre>
 * # comment
 * sheet NAME PICTURE.png [FRAMES]   starts a sheet drawn from that picture
 * chars CHARACTERS                  a font sheet's characters, one per region in order
 * X Y W H  X Y W H ...              regions (cells) of the picture, any number per line
 * </pre>
 * FRAMES, when given, is the animation's frame count (frameCount) where it is less than the
 * number of regions (cellCount).
 */
public final class AnimSet {

    /** The characters of the last font sheet read; BitmapFont takes them. */
    public static String pendingChars;

    /** Sheet name -> SpriteSheet. */
    private Hashtable sheets = new Hashtable();

    /**
     * Reads a set.
     *
     * @param path the resource path
     * @param unused no meaning in this program (always false)
     * @param loadNow load the pictures now rather than at load()
     * @param font the file holds a font sheet whose characters go to pendingChars
     */
    public AnimSet(String path, boolean unused, boolean loadNow, boolean font) {
        String text = readText(path);

        if (text == null) {
            return;
        }

        SpriteSheet sheet = null;
        Vector words = new Vector();
        Vector numbers = new Vector();
        int frames = 0;
        int pos = 0;

        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);

            if (end < 0) {
                end = text.length();
            }

            String line = text.substring(pos, end).trim();
            pos = end + 1;

            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }

            if (line.startsWith("chars ")) {
                if (font) {
                    pendingChars = line.substring(6);
                }
            } else if (line.startsWith("sheet ")) {
                finish(sheet, numbers, frames, loadNow);
                words.removeAllElements();
                split(line, words);
                sheet = new SpriteSheet();
                sheet.addName((String) words.elementAt(2));
                frames = words.size() > 3 ? Integer.parseInt((String) words.elementAt(3)) : 0;
                sheets.put(words.elementAt(1), sheet);
            } else {
                split(line, numbers);
            }
        }

        finish(sheet, numbers, frames, loadNow);
    }

    /** Gives a sheet its regions and, if asked, its picture. */
    private static void finish(SpriteSheet sheet, Vector numbers, int frames, boolean loadNow) {
        if (sheet == null) {
            return;
        }

        int cells = numbers.size() / 4;
        sheet.regions = new short[cells * 4];
        sheet.cellCount = cells;
        sheet.frameCount = frames > 0 ? frames : cells;

        for (int i = 0; i < cells; i++) {
            sheet.setRegion(i, number(numbers, i * 4), number(numbers, i * 4 + 1), number(numbers, i * 4 + 2),
                    number(numbers, i * 4 + 3));
        }

        numbers.removeAllElements();
        sheet.images = new Image[1];

        if (loadNow) {
            sheet.loadImages();
        }
    }

    private static int number(Vector v, int i) {
        return Integer.parseInt((String) v.elementAt(i));
    }

    /** Appends the space-separated words of a line to a vector. */
    private static void split(String line, Vector out) {
        int i = 0;
        int n = line.length();

        while (i < n) {
            while (i < n && line.charAt(i) == ' ') {
                i++;
            }

            int j = i;

            while (j < n && line.charAt(j) != ' ') {
                j++;
            }

            if (j > i) {
                out.addElement(line.substring(i, j));
            }

            i = j;
        }
    }

    /** A UTF-8 text resource, or null when absent. */
    static String readText(String path) {
        try {
            InputStream in = AnimSet.class.getResourceAsStream(path);

            if (in == null) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;

            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }

            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds a sheet.
     *
     * @param name the sheet name
     * @return the sheet, or null
     */
    public final SpriteSheet findSheet(String name) {
        return (SpriteSheet) sheets.get(name);
    }

    /** Loads the pictures of all sheets that lack them. */
    public final void load() {
        for (Enumeration e = sheets.elements(); e.hasMoreElements();) {
            ( (SpriteSheet) e.nextElement() ).loadImages();
        }
    }

    /** Drops the pictures of all sheets. */
    public final void unload() {
        for (Enumeration e = sheets.elements(); e.hasMoreElements();) {
            ( (SpriteSheet) e.nextElement() ).clearImages();
        }
    }

    /**
     * Loads a picture.
     *
     * @param path the resource path
     * @return the image, or null when absent
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}

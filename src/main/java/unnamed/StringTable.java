package unnamed;

import java.util.Vector;

/**
 * The texts of the current language. Resources, UTF-8, one entry a line as "key=text" ('\n' in a
 * text is a line break; other lines are ignored): /languages.txt lists "code=name", and
 * /strings_code.txt holds "id=text" for each language.
 */
public final class StringTable {

    /** Number of languages, and their names. */
    public static int count;
    public static String[] strings;

    /** The current language. */
    public static int language = 0;

    private static String[] codes;
    private static String[] table = new String[0];

    static {
        Vector list = read("/languages.txt");
        count = list.size() / 2;
        codes = new String[count];
        strings = new String[count];

        for (int i = 0; i < count; i++) {
            codes[i] = (String) list.elementAt(i * 2);
            strings[i] = (String) list.elementAt(i * 2 + 1);
        }

        setLanguage(0);
    }

    /** The text of an id, "" when missing. */
    public static String getString(int id) {
        return id >= 0 && id < table.length && table[id] != null ? table[id] : "";
    }

    /** Loads the table of a language (out of range: the first). */
    public static void setLanguage(int index) {
        language = index >= 0 && index < count ? index : 0;

        if (count == 0) {
            return;
        }

        Vector list = read("/strings_" + codes[language] + ".txt");
        String[] t = new String[256];

        for (int i = 0; i < list.size(); i += 2) {
            int id = Integer.parseInt((String) list.elementAt(i));

            if (id >= t.length) {
                String[] bigger = new String[id + 1];
                System.arraycopy(t, 0, bigger, 0, t.length);
                t = bigger;
            }

            t[id] = (String) list.elementAt(i + 1);
        }

        table = t;
    }

    /** Reads a resource into a list of key, text, key, text... */
    private static Vector read(String path) {
        Vector list = new Vector();
        String s = AnimSet.readText(path);

        if (s == null) {
            System.out.println("strings: " + path + " missing");
            return list;
        }

        for (int start = 0; start < s.length();) {
            int end = s.indexOf('\n', start);
            end = end < 0 ? s.length() : end;
            String line = s.substring(start, end);
            int eq = line.indexOf('=');
            start = end + 1;

            if (eq > 0 && line.charAt(0) != '#') {
                list.addElement(line.substring(0, eq).trim());
                list.addElement(unescape(line.substring(eq + 1)));
            }
        }

        return list;
    }

    /** Turns "\n" into a line break and drops a trailing '\r'. */
    private static String unescape(String s) {
        StringBuffer b = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                b.append('\n');
                i++;
            } else if (c != '\r') {
                b.append(c);
            }
        }

        return b.toString();
    }
}

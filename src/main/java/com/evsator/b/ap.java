package com.evsator.b;

/**
 * Shared settings: the root folder, the loaded language strings and the log switch.
 */
public class ap {

    /** Root folder of the application's files, as the {rootdir} attribute. */
    public static String al = "";

    /** Strings of the loaded language file, by id. */
    public static String[] aW = new String[295];

    /** Whether to log. */
    public static boolean aA = true;

    /** Name of the character map file in Config/. */
    public static String aX = "charmap.txt";

    /**
     * Fills aW from a language file: UTF-8 text, one "id=text" a line. Lines without a number
     * before the '=' or with an id outside aW are skipped.
     */
    public static void a(byte[] data, int type) throws Exception {
        // Throws if the platform lacks UTF-8, before aW is touched.
        String text = new String(data, "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = text.length();
            String line = text.substring(start, end);
            start = end + 1;
            // This strips the carriage return of CRLF files so it doesn't end up in the text.
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            int eq = line.indexOf('=');
            // Skips lines without '=' and lines starting with it, where the id would be empty.
            if (eq < 1) continue;
            try {
                int id = Integer.parseInt(line.substring(0, eq).trim());
                // A repeated id overwrites the earlier text. Ids that aren't numbers are skipped
                // by the catch below.
                if (id >= 0 && id < aW.length) aW[id] = line.substring(eq + 1);
            } catch (NumberFormatException e) {
            }
        }
    }
}

/*
 * Part of the stand-ins for the host app and the phone: reads the host's one plain settings file.
 * Its path is the system property "host.settings" (sample/host.txt by default). One setting a
 * line, "name=value"; lines starting with '#' and blank lines are skipped; a name may repeat.
 */
package phone;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class Settings {

    private static Vector names;
    private static Vector values;

    private static synchronized void load() {
        if (names != null) {
            return;
        }
        names = new Vector();
        values = new Vector();
        String path = System.getProperty("host.settings", "sample/host.txt");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 1) {
                    continue;
                }
                names.addElement(line.substring(0, eq).trim());
                values.addElement(line.substring(eq + 1).trim());
            }
            in.close();
        } catch (Exception e) {
            System.out.println("can't read settings " + path + " : " + e);
        }
    }

    /** The first value of the name, or null. */
    public static String get(String name) {
        Vector all = all(name);
        return all.isEmpty() ? null : (String) all.elementAt(0);
    }

    /** Every value of the name, in file order. */
    public static Vector all(String name) {
        load();
        Vector found = new Vector();
        for (int i = 0; i < names.size(); i++) {
            if (names.elementAt(i).equals(name)) {
                found.addElement(values.elementAt(i));
            }
        }
        return found;
    }
}

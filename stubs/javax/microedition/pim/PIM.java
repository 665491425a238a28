/*
 * Stand-in for the phone's address book (JSR 75 PIM API), which no registry serves: only the
 * members that the messenger calls. The contacts come from the plain contacts file that the
 * host's settings name ("contacts"), one contact a line: name, then a comma and the number;
 * a blank name or number is a contact without that field.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import phone.Settings;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static PIM instance;

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
            };
        }
        return instance;
    }

    /**
     * Reads the contacts file; PIMException when there is none.
     */
    public ContactList openPIMList(int type, int mode) throws PIMException {
        // The mode is ignored and the list is always read-only, unlike JSR 75, which opens it in
        // the mode asked.
        String path = Settings.get("contacts");
        if (type != CONTACT_LIST || path == null || !new File(path).isFile()) {
            throw new PIMException("no contact list");
        }
        final Vector contacts = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                int comma = line.lastIndexOf(',');
                if (comma >= 0) {
                    contacts.addElement(new Contact(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
                }
            }
            in.close();
        } catch (Exception e) {
            throw new PIMException(e.getMessage());
        }
        return new ContactList(contacts);
    }
}

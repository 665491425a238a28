/*
 * Stand-in for the phone's address book (JSR 75 PIM API), which no registry serves: only the
 * members that the messenger calls. The contacts come from the plain contacts file that the
 * host's settings name ("contacts"), one contact a line: name, then a comma and the number.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class ContactList {

    private final Vector contacts;

    ContactList(Vector contacts) {
        this.contacts = contacts;
    }

    /**
     * Works after close, unlike JSR 75.
     */
    public Enumeration items() {
        return contacts.elements();
    }

    /** The file was read whole when the list opened, so nothing stays open. */
    public void close() throws PIMException {
    }
}

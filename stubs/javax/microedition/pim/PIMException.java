/*
 * Stand-in for the phone's address book (JSR 75 PIM API), which no registry serves: only the
 * members that the messenger calls. The contacts come from the plain contacts file that the
 * host's settings name ("contacts"), one contact a line: name, then a comma and the number.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    /**
     * Unlike JSR 75's, this exception carries no reason code.
     */
    public PIMException(String message) {
        super(message);
    }
}

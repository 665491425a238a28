/*
 * Stand-in for the phone's address book (JSR 75 PIM API), which no registry serves: only the
 * members that the messenger calls. The contacts come from the plain contacts file that the
 * host's settings name ("contacts"), one contact a line: name, then a comma and the number.
 */
package javax.microedition.pim;

public class Contact {

    public static final int FORMATTED_NAME = 105;
    public static final int TEL = 115;

    private final String name;
    private final String number;

    Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /** 1 when the field has a value (a blank name or number in the file is none), else 0. */
    public int countValues(int field) {
        // At most 1 here; a JSR 75 contact may hold several numbers.
        return value(field).length() > 0 ? 1 : 0;
    }

    public String getString(int field, int index) {
        if (index < 0 || index >= countValues(field)) {
            throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
        }
        return value(field);
    }

    private String value(int field) {
        if (field == FORMATTED_NAME) {
            return name;
        }
        if (field == TEL) {
            return number;
        }
        throw new IllegalArgumentException("field " + field);
    }
}

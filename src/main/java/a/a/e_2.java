package a.a;

/**
 * Type for a GPS record, as the a.a interfaces name it; no member is called.
 */
public interface e_2 {
}

package a.a;

/**
 * Type for a set of GPS records, as the a.a interfaces name it; no member is called.
 */
public interface a_2 {
}

package a.a;

/**
 * Type for a filter element, as the a.a interfaces name it; no member is called.
 */
public interface g {
}

package a.a;

/**
 * Lets one Element report whether it matches another Element.
 */
public interface Element {

    boolean matches(Element element);
}

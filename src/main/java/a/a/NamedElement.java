package a.a;

/**
 * An Element that also has a name that can be read and set.
 */
public interface NamedElement extends Element {

    String getName();

    void setName(String name);
}

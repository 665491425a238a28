package a.a;

/**
 * Callback interface whose single method receives an Element.
 */
public interface ElementVisitor {

    void visit(Element element);
}

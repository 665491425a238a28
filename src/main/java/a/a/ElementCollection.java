package a.a;

/**
 * Collection contract over Element, e_2 and g values, with accept overloads taking ElementVisitor
 * or E2Visitor.
 */
public interface ElementCollection extends a_2 {

    int add(g filterElement);

    int add(Element element);

    void setSize(int size);

    void clear();

    void accept(ElementVisitor elementVisitor);

    void flush();

    void add(e_2 element);

    void setCapacity(int max);

    void remove(e_2 gpsRecord);

    void accept(E2Visitor gpsRecordVisitor);
}

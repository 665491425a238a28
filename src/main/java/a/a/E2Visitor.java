package a.a;

/**
 * Callback interface whose single method receives an e_2 value.
 */
public interface E2Visitor {

    void visit(e_2 gpsRecord);
}

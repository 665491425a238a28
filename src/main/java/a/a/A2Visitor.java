package a.a;

/**
 * Callback interface whose single method receives an a_2 value.
 */
public interface A2Visitor {

    void visit(a_2 gpsRecordSet);
}

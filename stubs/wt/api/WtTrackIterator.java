/*
 * Stand-in for the host app's plug-in API (wt.api): only the members that the plug-ins call.
 */
package wt.api;

/**
 * Walks a track's points; it starts before the first point.
 */
public interface WtTrackIterator {

    /** Moves to the next point and tells whether there is one. */
    boolean moveNext();

    /** True once moved past the last point. */
    boolean isEOF();

    double getField(int index);

    /** Latitude in degrees x 1,000,000. */
    long getLat();

    /** Longitude in degrees x 1,000,000. */
    long getLon();

    /** True at the first point of a section. */
    boolean wasMarker();
}

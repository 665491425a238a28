/*
 * Stand-in for the host app's plug-in API (wt.api): only the members that the plug-ins call.
 */
package wt.api;

/**
 * A track: points with lat, lon and named fields.
 */
public interface WtTrack {

    WtTrackIterator getIterator();

    /** Index of a named field for WtTrackIterator.getField, or -1. */
    int getFieldIndex(String name);

    int getSize();
}

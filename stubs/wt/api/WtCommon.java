/*
 * Stand-in for the host app's plug-in API (wt.api): only the members that the plug-ins call.
 */
package wt.api;

/**
 * The host's side, handed to every screen and skinlet.
 */
public interface WtCommon {

    /** Value of an attribute such as {pos.lats}, or null when it is unknown. */
    String getAttributeValue(String name);

    WtTrack getLoadedTrack();

    WtTrack getCurrentTrack();

    /** The route's next action, or null without a route. */
    WtAction getNextAction();

    /** Shows the host again. */
    void screenReturn();

    void setDestination(String lat, String lon, String name);

    /** Opens the screen of the named class. */
    void requestAttention(String className);

    void log(String text);
}

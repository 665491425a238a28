/*
 * Stand-in for the host app's plug-in API (wt.api): only the members that the plug-ins call.
 */
package wt.api;

/**
 * One action of the route, at a junction.
 */
public interface WtAction {

    String getLat();

    String getLon();

    int getActionType();

    int getDistanceToEnd();

    int getNbrOfWays();

    int getWayAngle(int way);

    /** The action after this one, or null. */
    WtAction getNextAction();
}

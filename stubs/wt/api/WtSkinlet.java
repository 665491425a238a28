/*
 * Stand-in for the host app's plug-in API (wt.api): only the members that the plug-ins call.
 */
package wt.api;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A plug-in that paints an area of the host's map screen.
 */
public interface WtSkinlet {

    void setInit(WtCommon common, Hashtable params);

    void paint(Graphics g);

    boolean handleKeyCode(int keyCode);

    boolean handleCommand(String target, Hashtable params);

    boolean isVisible();

    String[] getTrackFields();
}

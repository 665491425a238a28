/*
 * Stand-in for the host app's plug-in API (wt.api): only the members that the plug-ins call.
 */
package wt.api;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * A plug-in screen listed in the host's menu.
 */
public interface WtScreen {

    void init(Display display, WtCommon common);

    void run();

    Image getIcon();

    String getMenuName();

    String[] getTrackFields();
}

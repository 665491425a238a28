/*
 * Shows a bird's eye image for the host's next navigation action as a skinlet. Each paint first
 * lets LoadNextBing compare that action's coordinates with the ones BingTileSystem last loaded,
 * fetching metadata and tiles when they differ, and then draws the cached image only if it belongs
 * to the current action and finished loading. setInit must run before paint, because it stores the
 * host object and creates the tile system.
 */
package MeltaVan.BirdEyeNavi;

import MeltaVan.BirdEyeNavi.functions.BingTileSystem;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import wt.api.WtAction;
import wt.api.WtCommon;
import wt.api.WtSkinlet;

public class BirdEyeNavi implements WtSkinlet {

    WtCommon c = null;
    WtAction act = null;
    BingTileSystem bts;

    public void setInit(WtCommon common, Hashtable params) {
        c = common;
        bts = new BingTileSystem();
    }

    public void paint(Graphics g) {
        LoadNextBing(g);
        // The coordinate check keeps an image built for an earlier action off screen, and
        // NextLoaded stays false until LoadImage has finished.
        if (c.getNextAction() != null && bts.NextLat.equals(c.getNextAction().getLat()) && bts.NextLon.equals(c.getNextAction().getLon()) && bts.NextLoaded) {
            bts.ShowImage(g);
        }
    }

    private void LoadNextBing(Graphics g) {
        boolean load = false;
        if (c.getNextAction() == null) {
            load = false;
        } else if (bts == null) {
            load = true;
        } else if (!(bts.NextLat.equals(c.getNextAction().getLat()) && bts.NextLon.equals(c.getNextAction().getLon()))) {
            load = true;
        } else {
            load = false;
        }
        if (load) {
            try {
                act = c.getNextAction();
                bts.LoadTile(act);
                // LoadTile has just reset NextLoaded, so the image is built right after the
                // metadata is fetched.
                if (!bts.NextLoaded) {
                    bts.LoadImage(act, g);
                }
            } catch (Exception e) {
                c.log(e.toString());
            }
        } else {
            System.out.println("No Load");
        }
    }

    /* Returns the value of an attribute from the Wikitude app*/
    public String GetAttribute(String attr) {
        // A missing attribute and a failing lookup both come back as an empty string, so callers
        // never receive null.
        try {
            String s = c.getAttributeValue(attr);
            if (s != null) {
                return s;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /* Unused functions of the skinlet API*/
    public boolean handleCommand(String command, Hashtable params) {
        return false;
    }

    public boolean handleKeyCode(int keyCode) {
        return false;
    }

    public String[] getTrackFields() {
        return null;
    }

    public boolean isVisible() {
        return true;
    }
}

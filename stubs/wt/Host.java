/*
 * Stand-in for the host app (the GPS navigation MIDlet that loads the plug-ins). It does the
 * host's part and no more: it reads the plain settings file (phone.Settings), lists the plug-in
 * screens with their names and icons plus Map in a menu, paints the skinlets in their areas of the
 * map screen, passes keys and bound skin commands to them, and answers WtCommon with the settings'
 * attributes, the track files, the route file and a log on standard output.
 */
package wt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import com.evsator.b.ap;
import com.evsator.translation.Translation;

import phone.Settings;
import wt.api.WtAction;
import wt.api.WtCommon;
import wt.api.WtScreen;
import wt.api.WtSkinlet;
import wt.api.WtTrack;
import wt.api.WtTrackIterator;

public class Host extends MIDlet implements WtCommon, CommandListener {

    /** The running host, for tests. */
    public static Host instance;

    public Display display;
    public List menu;
    public MapScreen map;
    public Vector screens = new Vector();
    /** Skinlets, with their areas as int[]{x, y, width, height} in areas. */
    public Vector skinlets = new Vector();
    public Vector areas = new Vector();
    /** Route actions from the route file; the next action is route[nextAction]. */
    public Action[] route = new Action[0];
    public int nextAction = 0;
    public Track loadedTrack, currentTrack;
    private Command exit;

    protected void startApp() {
        if (display != null) {
            return;
        }
        instance = this;
        display = Display.getDisplay(this);
        ap.al = getAttributeValue("{rootdir}");
        Translation.init(Settings.get("language"));
        loadedTrack = Track.read(Settings.get("track.loaded"));
        currentTrack = Track.read(Settings.get("track.current"));
        route = Action.read(Settings.get("route"));
        map = new MapScreen();
        Vector names = Settings.all("screen");
        for (int i = 0; i < names.size(); i++) {
            try {
                WtScreen s = (WtScreen) Class.forName((String) names.elementAt(i)).newInstance();
                s.init(display, this);
                screens.addElement(s);
            } catch (Exception e) {
                log("can't load screen " + names.elementAt(i) + " : " + e);
            }
        }
        Vector lets = Settings.all("skinlet");
        for (int i = 0; i < lets.size(); i++) {
            // class, x, y, width, height, then the params as name=value;name=value
            String[] f = ((String) lets.elementAt(i)).split(",", 6);
            try {
                WtSkinlet s = (WtSkinlet) Class.forName(f[0].trim()).newInstance();
                s.setInit(this, params(f.length > 5 ? f[5] : ""));
                skinlets.addElement(s);
                areas.addElement(new int[]{Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
                        Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim())});
            } catch (Exception e) {
                log("can't load skinlet " + lets.elementAt(i) + " : " + e);
            }
        }
        menu = new List(Settings.get("title"), List.IMPLICIT);
        for (int i = 0; i < screens.size(); i++) {
            WtScreen s = (WtScreen) screens.elementAt(i);
            menu.append(s.getMenuName(), s.getIcon());
        }
        menu.append(Translation.get(23), null);
        exit = new Command(Translation.get(66), Command.EXIT, 1);
        menu.addCommand(exit);
        menu.setCommandListener(this);
        display.setCurrent(menu);
    }

    static Hashtable params(String text) {
        Hashtable h = new Hashtable();
        String[] pairs = text.split(";");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                h.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
            }
        }
        return h;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            notifyDestroyed();
        } else if (c == List.SELECT_COMMAND) {
            int i = menu.getSelectedIndex();
            if (i < screens.size()) {
                ((WtScreen) screens.elementAt(i)).run();
            } else {
                display.setCurrent(map);
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        map.timer.cancel();
    }

    public String getAttributeValue(String name) {
        return Settings.get(name);
    }

    public WtTrack getLoadedTrack() {
        return loadedTrack;
    }

    public WtTrack getCurrentTrack() {
        return currentTrack;
    }

    public WtAction getNextAction() {
        return nextAction < route.length ? route[nextAction] : null;
    }

    public void screenReturn() {
        display.setCurrent(menu);
    }

    public void setDestination(String lat, String lon, String name) {
        log("destination set: " + lat + ", " + lon + " " + name);
    }

    public void requestAttention(String className) {
        for (int i = 0; i < screens.size(); i++) {
            if (screens.elementAt(i).getClass().getName().equals(className)) {
                ((WtScreen) screens.elementAt(i)).run();
            }
        }
    }

    public void log(String text) {
        System.out.println("host: " + text);
    }

    /** The map screen: each visible skinlet painted in its area, repainted every second. */
    public class MapScreen extends Canvas implements CommandListener {

        final Timer timer = new Timer();
        private final Command back = new Command(Translation.get(48), Command.BACK, 1);

        MapScreen() {
            addCommand(back);
            setCommandListener(this);
            timer.schedule(new TimerTask() {
                public void run() {
                    if (isShown()) {
                        repaint();
                    }
                }
            }, 1000, 1000);
        }

        public void paint(Graphics g) {
            g.setColor(0xE8E4D8);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int i = 0; i < skinlets.size(); i++) {
                WtSkinlet s = (WtSkinlet) skinlets.elementAt(i);
                int[] a = (int[]) areas.elementAt(i);
                g.translate(a[0] - g.getTranslateX(), a[1] - g.getTranslateY());
                g.setClip(0, 0, a[2], a[3]);
                try {
                    if (s.isVisible()) {
                        s.paint(g);
                    }
                } catch (Exception e) {
                    log(s.getClass().getName() + " failed to paint: " + e);
                }
            }
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, getWidth(), getHeight());
        }

        public void keyPressed(int keyCode) {
            // keys bound in the settings: key=code,target,name=value;name=value
            Vector keys = Settings.all("key");
            Vector bound = new Vector();
            for (int k = 0; k < keys.size(); k++) {
                String[] f = ((String) keys.elementAt(k)).split(",", 3);
                if (Integer.parseInt(f[0].trim()) == keyCode) {
                    bound.addElement(f);
                }
            }
            for (int i = 0; i < skinlets.size(); i++) {
                WtSkinlet s = (WtSkinlet) skinlets.elementAt(i);
                s.handleKeyCode(keyCode);
                for (int k = 0; k < bound.size(); k++) {
                    String[] f = (String[]) bound.elementAt(k);
                    s.handleCommand(f[1].trim(), params(f.length > 2 ? f[2] : ""));
                }
            }
            repaint();
        }

        public void commandAction(Command c, Displayable d) {
            screenReturn();
        }
    }

    /** A track file: a header line naming the columns (lat, lon, then fields), one point a line,
     *  and "--" before each further section. The iterator hands the points newest first. */
    public static class Track implements WtTrack {

        String[] columns = new String[0];
        /** Points in file order, and whether each starts a section. */
        Vector points = new Vector();
        Vector starts = new Vector();

        static Track read(String path) {
            if (path == null) {
                return null;
            }
            Track t = new Track();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                t.columns = in.readLine().split(",");
                String line;
                boolean start = true;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.equals("--")) {
                        start = true;
                    } else if (line.length() > 0) {
                        String[] f = line.split(",");
                        double[] p = new double[f.length];
                        for (int i = 0; i < f.length; i++) {
                            p[i] = Double.parseDouble(f[i].trim());
                        }
                        t.points.addElement(p);
                        t.starts.addElement(Boolean.valueOf(start));
                        start = false;
                    }
                }
                in.close();
            } catch (Exception e) {
                System.out.println("host: can't read track " + path + " : " + e);
            }
            return t;
        }

        public int getFieldIndex(String name) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].trim().equals(name)) {
                    return i;
                }
            }
            return -1;
        }

        public int getSize() {
            return points.size();
        }

        public WtTrackIterator getIterator() {
            return new WtTrackIterator() {
                int at = points.size();

                public boolean moveNext() {
                    if (at >= 0) {
                        at--;
                    }
                    return at >= 0;
                }

                public boolean isEOF() {
                    return at < 0;
                }

                public double getField(int index) {
                    return ((double[]) points.elementAt(at))[index];
                }

                public long getLat() {
                    return Math.round(getField(0) * 1000000);
                }

                public long getLon() {
                    return Math.round(getField(1) * 1000000);
                }

                public boolean wasMarker() {
                    // newest first, so a section begins at the point after the next section's start
                    return at == points.size() - 1 || ((Boolean) starts.elementAt(at + 1)).booleanValue();
                }
            };
        }
    }

    /** A route file: one action a line, lat, lon, action type, distance to end, way angles. */
    public static class Action implements WtAction {

        String lat, lon;
        int type, distance;
        int[] angles;
        Action next;

        static Action[] read(String path) {
            Vector v = new Vector();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.trim().split(",");
                    if (f.length < 4 || line.startsWith("#")) {
                        continue;
                    }
                    Action a = new Action();
                    a.lat = f[0].trim();
                    a.lon = f[1].trim();
                    a.type = Integer.parseInt(f[2].trim());
                    a.distance = Integer.parseInt(f[3].trim());
                    a.angles = new int[f.length - 4];
                    for (int i = 4; i < f.length; i++) {
                        a.angles[i - 4] = Integer.parseInt(f[i].trim());
                    }
                    if (!v.isEmpty()) {
                        ((Action) v.lastElement()).next = a;
                    }
                    v.addElement(a);
                }
                in.close();
            } catch (Exception e) {
                System.out.println("host: can't read route " + path + " : " + e);
            }
            Action[] route = new Action[v.size()];
            v.copyInto(route);
            return route;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public int getActionType() {
            return type;
        }

        public int getDistanceToEnd() {
            return distance;
        }

        public int getNbrOfWays() {
            return angles.length;
        }

        public int getWayAngle(int way) {
            return angles[way];
        }

        public WtAction getNextAction() {
            return next;
        }
    }
}

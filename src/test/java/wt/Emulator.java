package wt;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wt.api.WtAction;
import wt.api.WtCommon;
import wt.api.WtTrack;

/**
 * Test helper: starts MicroEmulator headless once per JVM with the host and the phone stand-ins,
 * as the README's start command does, and drives its screens.
 */
public class Emulator {

    /**
     * Synchronized so no second emulator is ever started; Host.instance stays set for the rest of
     * the JVM.
     */
    public static synchronized Host host() throws Exception {
        if (Host.instance == null) {
            // --usesystemclassloader loads the MIDlet with the tests' class loader, so
            // Host.instance here is the same static the MIDlet sets.
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--impl", "phone.Setup", "wt.Host"});
            // Polls up to 100 x 100 ms = 10 s for a current screen; on timeout it returns without
            // error.
            for (int i = 0; i < 100 && (Host.instance == null || Host.instance.display.getCurrent() == null); i++) {
                Thread.sleep(100);
            }
        }
        return Host.instance;
    }

    /** Chooses the entry of that name in the host's menu. */
    public static void open(String name) throws Exception {
        Host h = host();
        h.screenReturn();
        shown(javax.microedition.lcdui.List.class);
        for (int i = 0; i < h.menu.size(); i++) {
            // Exact match against the shown label, so callers pass the translated name, as
            // "Kaart".
            if (h.menu.getString(i).equals(name)) {
                h.menu.setSelectedIndex(i, true);
                // Same path as a user's select: the index is set, then SELECT_COMMAND goes to the
                // host's listener.
                h.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, h.menu);
                return;
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Waits up to 10 s for the display to show a screen of the class, and returns it. */
    public static Displayable shown(Class type) throws Exception {
        Displayable d = null;
        for (int i = 0; i < 200; i++) {
            d = Host.instance.display.getCurrent();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("shown: " + d + ", not a " + type.getName());
    }

    /** The labels of the screen's commands. */
    public static Vector labels(Displayable d) throws Exception {
        Vector labels = new Vector();
        Vector v = commands(d);
        for (int i = 0; i < v.size(); i++) {
            labels.addElement(((Command) v.elementAt(i)).getLabel());
        }
        return labels;
    }

    private static Vector commands(Displayable d) throws Exception {
        // MIDP has no public getter for a screen's commands, so this reaches MicroEmulator's own
        // getCommands.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector) commands.invoke(d);
    }

    /** Chooses the command of that label on the screen, as a user does. */
    public static void press(Displayable d, String label) throws Exception {
        // The listener runs on the calling thread, not on the display's event thread as key and
        // paint do.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        Vector v = commands(d);
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Paints the canvas (or any object with paint(Graphics)) into an image of the given size. */
    public static Image paint(Object canvas, int width, int height) throws Exception {
        Image img = Image.createImage(width, height);
        serially(findMethod(canvas.getClass(), "paint", Graphics.class), canvas, img.getGraphics());
        return img;
    }

    /** Presses a key on the canvas. */
    public static void key(Object canvas, int keyCode) throws Exception {
        serially(findMethod(canvas.getClass(), "keyPressed", int.class), canvas, Integer.valueOf(keyCode));
    }

    /** Calls the method on the display's event thread, where the phone paints and hands on keys. */
    private static void serially(final Method m, final Object target, final Object arg) throws Exception {
        // done[0] marks completion and done[1] holds what the method threw; done[1] is written
        // before the lock is taken, so the waiter sees it once the flag is set.
        final Object[] done = new Object[2];
        host().display.callSerially(new Runnable() {
            public void run() {
                try {
                    m.invoke(target, new Object[]{arg});
                } catch (Throwable t) {
                    done[1] = t;
                }
                synchronized (done) {
                    done[0] = Boolean.TRUE;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Waits until the runnable has run however long it takes; the 10 s timeout only
            // rechecks.
            while (done[0] == null) {
                done.wait(10000);
            }
        }
        // A failure inside the method arrives as InvocationTargetException, with the method's own
        // throwable as its cause.
        if (done[1] instanceof Exception) {
            throw (Exception) done[1];
        }
        if (done[1] != null) {
            throw (Error) done[1];
        }
    }

    /** Calls a method that the code keeps private. */
    public static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
        // A Class as target calls a static method of that class.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        return findMethod(c, name, types).invoke(target instanceof Class ? null : target, args);
    }

    private static Method findMethod(Class c, String name, Class... types) throws Exception {
        // getDeclaredMethod sees only one class's own methods, so inherited ones are searched up
        // the superclass chain; parameter types must match exactly.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** How many pixels of the image, within the box, have the colour 0xRRGGBB. */
    public static int count(Image img, int x, int y, int w, int h, int color) {
        int[] px = new int[w * h];
        // Scan length w packs the box row by row; the box must lie inside the image. A 92 x 104
        // box reads 9568 pixels.
        img.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // The mask drops alpha, so color is given as 0xRRGGBB.
            if ((px[i] & 0xFFFFFF) == color) {
                n++;
            }
        }
        return n;
    }

    /** How many files this JVM holds open whose path holds the part. */
    public static int openFiles(String part) throws Exception {
        // /proc/self/fd exists on Linux only.
        java.io.File[] fds = new java.io.File("/proc/self/fd").listFiles();
        int n = 0;
        for (int i = 0; i < fds.length; i++) {
            try {
                // A descriptor may close between listing and reading its link; that IOException is
                // skipped.
                if (java.nio.file.Files.readSymbolicLink(fds[i].toPath()).toString().contains(part)) {
                    n++;
                }
            } catch (java.io.IOException closed) {
            }
        }
        return n;
    }

    /** The colour 0xRRGGBB of one pixel. */
    public static int pixel(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    /** A WtCommon of given attributes for the rule tests; it records the attributes asked for. */
    public static class Common implements WtCommon {

        public final Hashtable attributes = new Hashtable();
        public final Vector asked = new Vector();

        public Common(String[] pairs) {
            // Names and values alternate, as {"a", "1", "b", "2"}.
            for (int i = 0; i < pairs.length; i += 2) {
                attributes.put(pairs[i], pairs[i + 1]);
            }
        }

        public String getAttributeValue(String name) {
            // Every lookup is recorded, in order and with repeats, even for names with no value.
            asked.addElement(name);
            return (String) attributes.get(name);
        }

        public WtTrack getLoadedTrack() {
            return null;
        }

        public WtTrack getCurrentTrack() {
            return null;
        }

        public WtAction getNextAction() {
            return null;
        }

        public void screenReturn() {
        }

        public void setDestination(String lat, String lon, String name) {
        }

        public void requestAttention(String className) {
        }

        public void log(String text) {
        }
    }
}

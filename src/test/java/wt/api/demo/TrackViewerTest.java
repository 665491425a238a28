/*
 * Tests TrackViewer directly: which commands handleCommand accepts, judged by the class name and
 * the id given at setInit, and that painting a freshly made Host.Track into 84x48 throws nothing.
 */
package wt.api.demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import wt.Emulator;
import wt.Host;
import wt.api.WtTrack;

public class TrackViewerTest {

    /**
     * Builds command parameters; a null id leaves the key out, so that a command without an id can
     * be tested.
     */
    private static Hashtable params(String id, String visible) {
        Hashtable h = new Hashtable();
        if (id != null) {
            h.put("id", id);
        }
        h.put("visible", visible);
        return h;
    }

    @Test
    public void takesOnlyCommandsForItsClassAndId() {
        TrackViewer viewer = new TrackViewer();
        viewer.setInit(null, params("1", "true"));
        assertFalse(viewer.handleCommand("wt.api.demo.Other", params("1", "false")));
        assertFalse(viewer.handleCommand("wt.api.demo.TrackViewer", params("2", "false")));
        assertFalse(viewer.handleCommand("wt.api.demo.TrackViewer", params(null, "false")));
        assertTrue(viewer.isVisible());
        // The class name matches regardless of case, and toggle flips the visibility.
        assertTrue(viewer.handleCommand("WT.API.DEMO.TRACKVIEWER", params("1", "toggle")));
        assertFalse(viewer.isVisible());
        Hashtable zoomOut = params("1", "true");
        zoomOut.put("zoom", "-");
        assertTrue(viewer.handleCommand("wt.api.demo.TrackViewer", zoomOut));
        assertTrue(viewer.isVisible());
    }

    @Test
    public void paintsAnEmptyTrack() throws Exception {
        Emulator.host();
        TrackViewer viewer = new TrackViewer();
        // A Common with no attributes whose current track is empty; Emulator.paint rethrows any
        // failure from the event thread.
        viewer.setInit(new Emulator.Common(new String[0]) {
            public WtTrack getCurrentTrack() {
                return new Host.Track();
            }
        }, new Hashtable());
        Emulator.paint(viewer, 84, 48);
    }
}

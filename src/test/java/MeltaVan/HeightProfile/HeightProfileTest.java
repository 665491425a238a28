/*
 * Drives the HeightProfile midlet from its start form to the Profile canvas. The canvas loads its
 * height series in the background and reloads it on a timer. The test then checks the painted
 * colours, the keys, rotation and the way back, and that no timer threads are left behind. A
 * second test checks rotateImage on a tiny image.
 */
package MeltaVan.HeightProfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import wt.Emulator;

public class HeightProfileTest {

    /**
     * Copies every pixel row by row, so whole pictures can be compared as arrays.
     */
    private static int[] rgb(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    @Test
    public void drawsTheLoadedTracksProfileAndAnswersKeysAndCommands() throws Exception {
        // Timer threads are counted before the midlet opens, so only the ones this run starts are
        // judged at the end.
        int timers = timers();
        Emulator.open("HeightProfile");
        Form form = (Form) Emulator.shown(Form.class);
        assertEquals("HeightProfile", form.getTitle());
        Emulator.press(form, "Start");
        Profile profile = (Profile) Emulator.shown(Profile.class);
        // The series fills in the background, so this waits up to 100 × 50 ms = 5 s for it.
        for (int i = 0; i < 100 && profile.Height.length == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(Emulator.host().loadedTrack.getSize(), profile.Height.length);
        // newest first: trip time falls
        assertTrue(profile.Time[0] > profile.Time[1]);

        Image graph = Emulator.paint(profile, 176, 176);
        assertTrue(Emulator.count(graph, 0, 0, 176, 176, 0x527AAE) > 50);
        Set fill = new HashSet();
        int[] px = rgb(graph);
        // Collects the distinct colours that lie between the slow and fast colours, leaving out
        // 0xB6ADA6. More than ten of them show that the fill is shaded.
        for (int i = 0; i < px.length; i++) {
            int r = (px[i] >> 16) & 0xFF, g = (px[i] >> 8) & 0xFF;
            // between the slow (150,181,85) and the fast (186,71,66) colour
            if (r >= 150 && r <= 186 && g >= 71 && g <= 181 && (px[i] & 0xFFFFFF) != 0xB6ADA6) {
                fill.add(Integer.valueOf(px[i] & 0xFFFFFF));
            }
        }
        assertTrue("speed colours " + fill.size(), fill.size() > 10);

        // the 5-second reload fills the series again
        profile.Height = new double[0];
        // The series is emptied by hand, and waiting up to 140 × 50 ms = 7 s is enough for one
        // reload period to fill it again.
        for (int i = 0; i < 140 && profile.Height.length == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(Emulator.host().loadedTrack.getSize(), profile.Height.length);

        int[] plain = rgb(Emulator.paint(profile, 176, 176));
        // Keys '3', '9', LEFT and UP must each change the picture, while '1' and '7' are only
        // pressed. A '5' after every key must bring back the plain picture, which the check after
        // the loop confirms.
        int[] keys = {'3', '9', '1', '7', profile.getKeyCode(Canvas.LEFT), profile.getKeyCode(Canvas.UP)};
        for (int k = 0; k < keys.length; k++) {
            Emulator.key(profile, keys[k]);
            if (k == 0 || k == 1 || k >= 4) {
                assertFalse("key " + keys[k], java.util.Arrays.equals(plain, rgb(Emulator.paint(profile, 176, 176))));
            }
            Emulator.key(profile, '5');
        }
        assertArrayEquals(plain, rgb(Emulator.paint(profile, 176, 176)));

        Emulator.press(profile, "Rotate");
        // Rotate must give exactly the plain picture turned by 270 degrees.
        Image turned = Profile.rotateImage(Image.createRGBImage(plain, 176, 176, false), 270);
        assertArrayEquals(rgb(turned), rgb(Emulator.paint(profile, 176, 176)));

        Emulator.press(profile, "Back");
        assertEquals(form, Emulator.shown(Form.class));
        Emulator.press(form, "Start");
        Emulator.press((Profile) Emulator.shown(Profile.class), "Back");
        Emulator.press(form, "Cancel");
        Emulator.shown(List.class);
        assertTrue(HeightProfile.FirstRun);
        // no reload timer is left behind, by the second Start or by Cancel
        for (int i = 0; i < 40 && timers() > timers; i++) {
            Thread.sleep(50);
        }
        // Threads may take time to end, so up to 40 × 50 ms = 2 s is allowed before the count must
        // be back where it started.
        assertTrue(timers() <= timers);
    }

    /**
     * Counts threads named Timer-N, the names that java.util.Timer gives its threads. The array
     * has ten extra slots in case threads start between the two calls.
     */
    private static int timers() {
        int n = 0;
        Thread[] all = new Thread[Thread.activeCount() + 10];
        for (int i = Thread.enumerate(all) - 1; i >= 0; i--) {
            if (all[i].getName().startsWith("Timer-")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void rotatesImagesByQuarterTurns() throws Exception {
        Emulator.host();
        // 4x2: row 0 is 1 2 3 4, row 1 is 5 6 7 8
        int[] src = {1, 2, 3, 4, 5, 6, 7, 8};
        Image img = Image.createRGBImage(src, 4, 2, true);
        // Turning the 4x2 picture by 90 degrees gives 2x4, and its first row is the old first
        // column read from the bottom up: 5, then 1.
        Image r90 = Profile.rotateImage(img, 90);
        assertEquals(2, r90.getWidth());
        assertEquals(4, r90.getHeight());
        assertArrayEquals(new int[]{5, 1, 6, 2, 7, 3, 8, 4}, low(rgb(r90)));
        assertArrayEquals(new int[]{4, 8, 3, 7, 2, 6, 1, 5}, low(rgb(Profile.rotateImage(img, 270))));
        assertArrayEquals(new int[]{8, 7, 6, 5, 4, 3, 2, 1}, low(rgb(Profile.rotateImage(img, 180))));
        // Zero degrees returns the same Image object, and 45 degrees must throw.
        assertEquals(img, Profile.rotateImage(img, 0));
        try {
            Profile.rotateImage(img, 45);
            fail("45 degrees");
        } catch (Exception expected) {
        }
    }

    /**
     * Keeps only the low byte, which holds the test values 1 to 8, so alpha and the other channels
     * play no part.
     */
    private static int[] low(int[] px) {
        for (int i = 0; i < px.length; i++) {
            px[i] &= 0xFF;
        }
        return px;
    }
}

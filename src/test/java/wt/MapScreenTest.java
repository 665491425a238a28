package wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapScreenTest {

    private static Image map() throws Exception {
        // 176 x 176 is the screen size the area boxes below assume.
        return Emulator.paint(Emulator.host().map, 176, 176);
    }

    @Test
    public void labelsComeFromTheLangFileAndDefault() throws Exception {
        Host h = Emulator.host();
        // The map is the menu's last entry, labelled from the Lang file.
        assertEquals("Kaart", h.menu.getString(h.menu.size() - 1));
        assertTrue(Emulator.labels(h.menu).contains("Afsluiten"));
        // the Lang file has no id 48, so Back comes from Default
        assertTrue(Emulator.labels(h.map).contains("Back"));
    }

    @Test
    public void paintsEachSkinletInItsArea() throws Exception {
        Host h = Emulator.host();
        Emulator.open("Kaart");
        Image img = map();
        // sky panel
        assertTrue(Emulator.count(img, 0, 0, 92, 104, 0xB4CAE2) > 100);
        // track viewer: the current track in blue, the loaded one in olive
        assertTrue(Emulator.count(img, 92, 64, 84, 48, 0x0000FF) > 10);
        assertTrue(Emulator.count(img, 92, 64, 84, 48, 0x808000) > 10);
        // both tracks run north-east, so with north up they rise to the right
        assertTrue(Emulator.count(img, 92, 88, 42, 24, 0x0000FF) > 5);
        assertEquals(0, Emulator.count(img, 92, 64, 42, 24, 0x0000FF));
        // speed sign: "87" in the bitmap font's two 19x30 glyphs, and the street band below it
        assertTrue(Emulator.count(img, 0, 104, 92, 72, 0x333333) >= 2 * 19 * 30);
        assertTrue(Emulator.count(img, 0, 160, 92, 16, 0x3333BC) > 20);
        // the next junction's sign with its arms, exit arrow and distance
        assertTrue(Emulator.count(img, 92, 112, 42, 64, 0x3333BC) > 100);
        assertTrue(Emulator.count(img, 92, 112, 42, 64, 0xEB5113) > 30);
        // IconNumber 2 passes the first junction (type 2) and the two-way action (type 1): type 3
        assertTrue(Emulator.count(img, 134, 112, 42, 64, 0xC9A0E4) > 100);
        assertEquals(0, Emulator.count(img, 134, 112, 42, 64, 0x9CDFE4));
        assertEquals(0, Emulator.count(img, 134, 112, 42, 64, 0x7FC97F));
        // Ten paints of skinlet 4, the junction icon: if each left its file open, the count below
        // would reach ten.
        for (int i = 0; i < 10; i++) {
            Emulator.paint(h.skinlets.elementAt(4), 42, 64);
        }
        // the junction icon's file is closed after each paint
        assertTrue(Emulator.openFiles("/Icons/") < 2);
        // no area covers another, and each lies on the screen
        for (int i = 0; i < h.areas.size(); i++) {
            // Each area is {x, y, width, height}.
            int[] a = (int[]) h.areas.elementAt(i);
            assertTrue(a[0] >= 0 && a[1] >= 0 && a[0] + a[2] <= 176 && a[1] + a[3] <= 176);
            for (int j = 0; j < i; j++) {
                int[] b = (int[]) h.areas.elementAt(j);
                // Two boxes are apart when one lies wholly left of, right of, above or below the
                // other; shared edges count as apart.
                assertTrue(a[0] >= b[0] + b[2] || b[0] >= a[0] + a[2] || a[1] >= b[1] + b[3] || b[1] >= a[1] + a[3]);
            }
        }
    }

    @Test
    public void boundKeysToggleTheTrackViewersTracks() throws Exception {
        Host h = Emulator.host();
        // '1' toggles the current (blue) track and '3' the loaded (olive) one.
        Emulator.key(h.map, '1');
        assertEquals(0, Emulator.count(map(), 92, 64, 84, 48, 0x0000FF));
        assertTrue(Emulator.count(map(), 92, 64, 84, 48, 0x808000) > 10);
        Emulator.key(h.map, '3');
        assertEquals(0, Emulator.count(map(), 92, 64, 84, 48, 0x808000));
        // The host is shared by the whole JVM, so both tracks are turned back on for the other
        // tests, which expect both drawn.
        Emulator.key(h.map, '1');
        Emulator.key(h.map, '3');
        assertTrue(Emulator.count(map(), 92, 64, 84, 48, 0x0000FF) > 10);
        assertTrue(Emulator.count(map(), 92, 64, 84, 48, 0x808000) > 10);
    }
}

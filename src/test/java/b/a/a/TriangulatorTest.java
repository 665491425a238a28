/*
 * Checks Triangulator.fillPolygon on a concave polygon by sampling single pixels of a fresh 60x60
 * image, after Emulator.host has started the emulator.
 */
package b.a.a;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import wt.Emulator;

public class TriangulatorTest {

    @Test
    public void fillsAConcavePolygonAndLeavesItsNotchEmpty() throws Exception {
        Emulator.host();
        Image img = Image.createImage(60, 60);
        Graphics g = img.getGraphics();
        g.setColor(0x000000);
        // a square with a notch cut up to its centre from the bottom edge
        Triangulator.fillPolygon(g, new int[]{0, 40, 40, 20, 0}, new int[]{0, 0, 40, 20, 40});

        assertEquals(0x000000, Emulator.pixel(img, 20, 10));
        assertEquals(0x000000, Emulator.pixel(img, 3, 30));
        assertEquals(0x000000, Emulator.pixel(img, 37, 30));
        // At y=34 the notch runs from x=6 to x=34, so x=20 must keep the image's initial white.
        assertEquals(0xFFFFFF, Emulator.pixel(img, 20, 34));
        assertEquals(0xFFFFFF, Emulator.pixel(img, 50, 50));
    }
}

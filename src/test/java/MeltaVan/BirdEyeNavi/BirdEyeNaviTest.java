package MeltaVan.BirdEyeNavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import phone.Imagery;
import wt.Emulator;
import wt.Host;

/**
 * Paints the host's map screen and checks tiles and ways in the skinlet's area.
 */
public class BirdEyeNaviTest {

    // the skinlet's area on the sample map screen; red() looks from its centre
    private static final int X = 92, Y = 0, W = 84, H = 64;

    private static Image paint() throws Exception {
        return Emulator.paint(Emulator.host().map, 176, 176);
    }

    private static boolean red(Image img, int dx, int dy) {
        // Ways are drawn pure red. dx and dy are offsets from the area's centre at (134, 32).
        return Emulator.pixel(img, X + W / 2 + dx, Y + H / 2 + dy) == 0xFF0000;
    }

    @After
    public void backToTheFirstAction() throws Exception {
        // Other tests expect to start from the first action.
        Emulator.host().nextAction = 0;
    }

    @Test
    public void showsTilesAndWaysAroundTheNextActionAndLoadsOnlyWhenItChanges() throws Exception {
        Host h = Emulator.host();
        // a failed load is not retried until the next action changes
        h.nextAction = 3;
        paint();
        h.nextAction = 0;
        Image img = paint();
        // four tiles meet near the centre, each of its own colour
        Set tiles = new HashSet();
        tiles.add(Integer.valueOf(Emulator.pixel(img, X + 4, Y + 4)));
        tiles.add(Integer.valueOf(Emulator.pixel(img, X + W - 4, Y + 4)));
        tiles.add(Integer.valueOf(Emulator.pixel(img, X + 4, Y + H - 4)));
        tiles.add(Integer.valueOf(Emulator.pixel(img, X + W - 4, Y + H - 4)));
        // Four different colours show that four separate tiles were drawn, not one stretched.
        assertEquals(4, tiles.size());
        // the ways of the first action: in from the south (180), out to the east (90)
        assertTrue(red(img, 0, 20));
        assertTrue(red(img, 20, 0));
        assertTrue(!red(img, 0, -20) && !red(img, -20, 0));

        int requests = Imagery.requests;
        paint();
        // Painting again with the same action must not request imagery again.
        assertEquals(requests, Imagery.requests);

        h.nextAction = 2;
        img = paint();
        assertTrue(Imagery.requests > requests);
        // 225 and 315 degrees: the scene looks east (225 rounds up to 270), so the south-west
        // lies down to the right and the north-west down to the left
        assertTrue(red(img, 20, 20));
        assertTrue(red(img, -20, 20));
        assertTrue(!red(img, 0, 20) && !red(img, 0, -20));
    }

    @Test
    public void drawsNothingWhenTheServiceDoesNotAnswer() throws Exception {
        Host h = Emulator.host();
        // Going to action 3 first makes the switch to 0 a change, so a load is tried.
        h.nextAction = 3;
        paint();
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        // The port was just freed and nothing listens there, so the connection is refused.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            h.nextAction = 0;
            Image img = paint();
            // Every pixel of the area keeps the background colour, so neither tiles nor ways were
            // drawn.
            assertEquals(W * H, Emulator.count(img, X, Y, W, H, 0xE8E4D8));
        } finally {
            // Restored so later tests reach the service again.
            System.setProperty("http.proxyPort", port);
        }
    }
}

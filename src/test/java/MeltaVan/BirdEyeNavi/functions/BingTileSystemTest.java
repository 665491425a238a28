/*
 * Tests BingTileSystem in the emulator with a made-up action at a fixed position that has two
 * ways, where only the first way's angle changes. One test checks which quarter orientation the
 * tile metadata records for each angle. The other checks that the ways are still drawn in red when
 * no tile can be fetched.
 */
package MeltaVan.BirdEyeNavi.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import wt.Emulator;
import wt.api.WtAction;

public class BingTileSystemTest {

    /**
     * Way 0 takes the given angle and way 1 stays at 0; there is no next action.
     */
    private static WtAction arriving(final int angle) {
        return new WtAction() {
            public String getLat() {
                return "51.05";
            }

            public String getLon() {
                return "3.72";
            }

            public int getActionType() {
                return 0;
            }

            public int getDistanceToEnd() {
                return 0;
            }

            public int getNbrOfWays() {
                return 2;
            }

            public int getWayAngle(int way) {
                return way == 0 ? angle : 0;
            }

            public WtAction getNextAction() {
                return null;
            }
        };
    }

    @Test
    public void roundsTheIncomingWayToAQuarterForTheOrientation() throws Exception {
        Emulator.host();
        // angle, and the orientation asked for: 0 North, 1 East, 2 South, 3 West
        int[][] cases = {{0, 2}, {44, 2}, {46, 3}, {100, 3}, {135, 0}, {180, 0}, {270, 1}, {360, 2}};
        // Each case uses a new instance, so no orientation depends on an earlier load. The
        // boundaries show in the pairs: 44 still gives 2 and 46 gives 3.
        for (int i = 0; i < cases.length; i++) {
            BingTileSystem bts = new BingTileSystem();
            bts.LoadTile(arriving(cases[i][0]));
            assertEquals("angle " + cases[i][0], String.valueOf(cases[i][1]), bts.metadata.FindPatern("RI"));
        }
    }

    @Test
    public void drawsTheWaysWhenNoTileLoads() throws Exception {
        Emulator.host();
        BingTileSystem bts = new BingTileSystem();
        bts.LoadTile(arriving(180));
        // The proxy is pointed at a port that was just freed, so tile requests can't connect; the
        // finally block puts the old port back.
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            bts.LoadImage(arriving(180), Image.createImage(84, 64).getGraphics());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Even with no tile, the load counts as done, and more than 20 red pixels show the ways
        // were drawn.
        assertTrue(bts.NextLoaded);
        assertTrue(Emulator.count(bts.bing, 0, 0, 84, 64, 0xFF0000) > 20);
    }
}

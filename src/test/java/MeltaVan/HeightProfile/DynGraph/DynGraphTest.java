/*
 * Checks that zooming out from the start stays at 1, that six zoom-ins on each axis stop at 16,
 * and that Reset brings back zoom 1 and position 0 after a move.
 */
package MeltaVan.HeightProfile.DynGraph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import wt.Emulator;

public class DynGraphTest {

    @Test
    public void zoomStaysBetweenOneAndSixteen() throws Exception {
        Emulator.host();
        DynGraph d = new DynGraph();
        d.ZoomXOut();
        d.ZoomYOut();
        assertEquals(1, d.zoomx);
        assertEquals(1, d.zoomy);
        for (int i = 0; i < 6; i++) {
            d.ZoomXIn();
            d.ZoomYIn();
        }
        assertEquals(16, d.zoomx);
        assertEquals(16, d.zoomy);
        d.MoveX(3);
        d.Reset();
        assertEquals(1, d.zoomx);
        assertEquals(0, d.posx);
    }
}

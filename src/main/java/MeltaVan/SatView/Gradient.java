package MeltaVan.SatView;

import javax.microedition.lcdui.Graphics;

/**
 * Fills boxes with a colour gradient, line by line.
 */
public class Gradient {

    /**
     * Fills the box with colours running from fromColor to toColor: top to bottom for orientation
     * 0, left to right for 1. Colours are 0xRRGGBB.
     */
    public static void gradientBox(Graphics g, int fromColor, int toColor, int x, int y, int width, int height, int orientation) {
        int steps = (orientation == 0) ? height : width;
        if (steps <= 0) {
            return;
        }
        int r1 = (fromColor >> 16) & 0xFF, g1 = (fromColor >> 8) & 0xFF, b1 = fromColor & 0xFF;
        int r2 = (toColor >> 16) & 0xFF, g2 = (toColor >> 8) & 0xFF, b2 = toColor & 0xFF;
        // With a single step the divisor stays 1, so that line gets fromColor. Otherwise the last
        // line is exactly toColor: height 5 gives fractions 0/4 to 4/4.
        int div = (steps > 1) ? steps - 1 : 1;
        for (int i = 0; i < steps; i++) {
            // Integer division truncates toward zero, so middle lines round toward fromColor. Each
            // channel stays within its two end values.
            g.setColor(r1 + (r2 - r1) * i / div, g1 + (g2 - g1) * i / div, b1 + (b2 - b1) * i / div);
            if (orientation == 0) {
                g.drawLine(x, y + i, x + width - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + height - 1);
            }
        }
    }
}

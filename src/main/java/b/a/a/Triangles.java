package b.a.a;

public abstract class Triangles {

    /**
     * determines if a given point is contained in a triangle by checking, for each side, that the test point
     * is "on the same side" of it as the opposite corner.
     * This method also does some early rejection using the bounding box of the triangle.
     */
    static boolean contains(int px, int py, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Bounding-box rejection first; points on the box edge pass on to the exact test.
        if (px < min3(x1, x2, x3)
                || px > max3(x1, x2, x3)
                || py < min3(y1, y2, y3)
                || py > max3(y1, y2, y3)) {
            return false;
        }

        // Check that test point is "within", or exterior to each side... if so, it is indeed "within" the triangle
        boolean b1, b2, b3;

        // Each call tests the point against the edge opposite the corner passed first; points on
        // an edge count as inside.
        b1 = sameSide(px, py, x1, y1, x2, y2, x3, y3);
        b2 = sameSide(px, py, x2, y2, x1, y1, x3, y3);
        b3 = sameSide(px, py, x3, y3, x1, y1, x2, y2);

        if (b1 && b2 && b3) {
            return true;
        }

        return false;
    }

    /**
     * Simple method to determine if a test point is "on the same side" of a given edge as a reference point (e.g. the third
     * point of the triangle that is opposite of the edge).
     */
    private static boolean sameSide(int px, int py, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Both cross products against the edge (x2,y2)-(x3,y3) must have the same sign
        return (long) ((px - x2) * (y3 - y2) - (x3 - x2) * (py - y2))
                * ((x1 - x2) * (y3 - y2) - (x3 - x2) * (y1 - y2)) >= 0L;
    }

    private static int min3(int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }

    private static int max3(int a, int b, int c) {
        return Math.max(Math.max(a, b), c);
    }
}

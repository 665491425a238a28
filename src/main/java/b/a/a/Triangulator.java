/*
 * Fills a polygon, given as parallel x and y arrays, by cutting triangles off at its leftmost
 * vertex. fillPolygonPart takes the leftmost vertex and its two neighbours. If no other vertex
 * lies in that triangle, it fills the triangle and drops the vertex. Otherwise it splits the
 * polygon at the leftmost vertex inside the triangle and pushes both halves on a shared stack.
 * fillPolygon pops and fills parts until the stack is empty, so splits are handled in a loop
 * rather than by recursion.
 */
package b.a.a;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class Triangulator {

    /**
     * Fills a polygon by splitting it into triangles.
     */
    public static void fillPolygon(Graphics g, int[] xArr, int[] yArr) {
        Stack stack = new Stack();
        fillPolygonPart(g, xArr, yArr, stack);
        while (!stack.isEmpty()) {
            // Each part is pushed as the y array then the x array, so the x array comes off first.
            int[] part1x = (int[])stack.pop();
            int[] part1y = (int[])stack.pop();
            fillPolygonPart(g, part1x, part1y, stack);
        }
    }


    private static void fillPolygonPart(Graphics g, int[] xArr, int[] yArr, Stack stack) {
        // Parts with fewer than three points draw nothing. The x and y arrays must be the same
        // length.
        while(xArr.length > 2) {
            // find leftmost point
            int leftmost = 0;
            int leftmostX = xArr[0];
            for(int i=1; i<xArr.length; i++) {
                if(xArr[i] < leftmostX) {
                    leftmost = i;
                    leftmostX = xArr[i];
                }
            }
            // get adjacent points
            int i1 = leftmost;
            // The neighbours wrap around the ends of the array.
            int i2 = (leftmost+1)%xArr.length;
            int i3 = (leftmost > 0) ? (leftmost-1) : (xArr.length-1);
            // make sure there are no other points in i1,i2,i3
            int pointInTriangle = -1;
            if(xArr.length > 3) {
                boolean first=true;
                for(int i=0; i<xArr.length; i++) {
                    if(i == i1 || i == i2 || i == i3) {
                        continue;
                    } else if(Triangles.contains(xArr[i], yArr[i], xArr[i1], yArr[i1], xArr[i2], yArr[i2], xArr[i3], yArr[i3])) {
                        // Of the vertices inside the triangle, the leftmost is kept; on a tie the
                        // first one found stays.
                        if(first || xArr[i] < xArr[pointInTriangle]) {
                            pointInTriangle = i;
                            first = false;
                        }
                    }
                }
            }
            if(pointInTriangle == -1) { // no points in i1,i2,i3
                // Triangles.contains counts points on an edge as inside, so a vertex lying on the
                // triangle's edge forces a split instead of a fill.
                g.fillTriangle(xArr[i1], yArr[i1], xArr[i2], yArr[i2], xArr[i3], yArr[i3]);
                // remove i1 from polygon
                {
                    int[] newXArr = new int[xArr.length-1];
                    int[] newYArr = new int[yArr.length-1];
                    int index = 0;
                    for(int i=0; i<xArr.length; i++) {
                        if(i != i1) {
                            newXArr[index] = xArr[i];
                            newYArr[index] = yArr[i];
                            index++;
                        }
                    }
                    xArr = newXArr;
                    yArr = newYArr;
                }
            } else { // points in i1,i2,i3
                // create two new polygons
                // poly1: i1...i1a
                // poly2: i1a...i1 (plus i1)
                int i1a = pointInTriangle;
                int poly1length;
                if(i1a < i1) {
                    // Example with 6 points, i1=4 and i1a=1: poly1 is indexes 4,5,0,1 (6-4+1+1=4)
                    // and poly2 is 1,2,3,4 (6-4+2=4). Both halves share i1 and i1a, hence the +2.
                    poly1length = xArr.length-i1+i1a+1;
                } else {
                    poly1length = i1a-i1+1;
                }
                int poly2length = xArr.length-poly1length+2;
                // create polygons
                int[][] poly1 = new int[2][poly1length];
                int[][] poly2 = new int[2][poly2length];
                for(int i=0; i<poly1length; i++) {
                    poly1[0][i] = xArr[(i1+i)%xArr.length];
                    poly1[1][i] = yArr[(i1+i)%xArr.length];
                }
                for(int i=0; i<poly2length; i++) {
                    poly2[0][i] = xArr[(i1a+i)%xArr.length];
                    poly2[1][i] = yArr[(i1a+i)%xArr.length];
                }
                // add new polygons to stack
                stack.push(poly2[1]);
                stack.push(poly2[0]);
                stack.push(poly1[1]);
                stack.push(poly1[0]);
                // The rest of this part is left to the two pushed halves, which fillPolygon pops
                // in turn.
                return;
            }
        }
    }
}

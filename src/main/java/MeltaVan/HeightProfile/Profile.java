/*
 * A canvas that draws the time, height and speed arrays set by HeightProfile's timer, using a
 * DynGraph to render an image that is rotated when needed. paint hands the current arrays to the
 * graph, clears the screen to white and draws the image. The Rotate command steps the angle
 * through 0, 270, 90 and back to 0. Number and direction keys zoom, reset and pan the graph, then
 * repaint. Back shows the owner's form again.
 */
package MeltaVan.HeightProfile;

import MeltaVan.HeightProfile.DynGraph.DynGraph;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Profile extends Canvas implements CommandListener
{
    private HeightProfile root;
    private static final Command back = new Command("Back", Command.BACK, 2);
    private static final Command dirchange = new Command("Rotate", Command.ITEM, 2);
    private int rotate;
    private String GraphType;

    //useddata
    private DynGraph dyng;
    /**
     * These start as empty arrays, so a paint before the first timer tick gets data of length zero
     * rather than null.
     */
    public double[] Time=new double[0];
    public double[] Height=new double[0];
    public double[] Speed=new double[0];

    public Profile(HeightProfile root)
    {
        this.root = root;
        rotate = 0;
        GraphType = "ALT_TIME";
        dyng = new DynGraph ();
        addCommand (back);
        addCommand (dirchange);
        setCommandListener (this);
    }

    protected void paint(Graphics g)
    {
        // Data is pushed on every paint so the graph always reflects the latest arrays set by the
        // timer, read under the lock that the timer holds while it sets them.
        synchronized (this)
        {
            dyng.SetData(Time, DynGraph.VALTYPE_NUMBER, Height, DynGraph.VALTYPE_NUMBER, Speed, DynGraph.VALTYPE_NUMBER);
        }
        g.setColor (255, 255, 255);
        g.fillRect (0, 0, getWidth (), getHeight ());
        DrawGraph (g);
    }

    private void DrawGraph(Graphics gr)
    {
        int width = getWidth();
        int height = getHeight();
        // For 90 or 270 the graph is rendered with the sides swapped so that it fills the screen
        // after rotation: a 240x320 canvas renders 320x240, which becomes 240x320.
        if (rotate != 0)
        {
            width = getHeight ();
            height = getWidth ();
        }
        Image img = dyng.GetGraph (width, height, true);

        try
        {
            gr.drawImage (rotateImage (img, rotate), 0,0, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();
        }
    }

    /**
     * Rotates one row at a time. Each row is read with getRGB, and each pixel is placed at its
     * rotated position in one flat array that becomes the new image. Angle 0 returns the same
     * image, and any angle other than 90, 180 or 270 throws.
     */
    public static Image rotateImage(Image image, int angle) throws Exception
    {
        if (angle == 0)
        {
            return image;
        }
        if (angle != 180 && angle != 90 && angle != 270)
        {
            throw (new Exception("Invalid angle"));
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Read original image
        int[] rowData = new int[width];
        int[] rotatedData = new int[width * height];
        int rotatedIndex = 0;

        // loop over rows
        for (int i = 0; i < height; i++)
        {
            image.getRGB(rowData, 0, width, 0, i, width, 1);

            // loop over columns
            for (int j = 0; j < width; j++)
            {
                if (angle == 90)
                {
                    // Example with width 3 and height 2: the pixel at i=0, j=0 goes to index 1.
                    // The output is 2 wide, so that is row 0, column 1, the top-right corner of a
                    // clockwise turn.
                    rotatedIndex = ((height-i) - 1) + (j * height);
                }
                else if (angle == 270)
                {
                    // In the same 3x2 example, the pixel at i=0, j=0 goes to index 4, which is row
                    // 2, column 0, the bottom-left corner.
                    rotatedIndex = i + ((width - j) - 1) * height;
                }
                else
                {
                    // = 180
                    rotatedIndex = (width * height) - ((i * width) + j) - 1;
                }

                // At 180 the flat index is reversed, so the last source pixel lands at index 0.
                rotatedData[rotatedIndex] = rowData[j];
            }
        }

        if (angle == 90 || angle == 270)
        {
            // swap the width/height for the output image
            return (Image.createRGBImage(rotatedData, height, width, true));
        }
        return (Image.createRGBImage(rotatedData, width, height, true));
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == back)
        {
            // The timer started by HeightProfile keeps reloading while the form is shown; only its
            // Cancel command stops it.
            root.d.setCurrent (root.f);
        }
        else if (c == dirchange)
        {
            rotate -= 90;
            if (rotate < 0)
            {
                rotate += 360;
            }

            /* skip 180 */
            if (rotate == 180)
            {
                rotate -= 90;
            }
            repaint ();
        }
    }


    /**
     * Each key is checked against both switches, so a number key that also maps to a game action
     * runs both actions. repaint follows every key, mapped or not.
     */
    protected void keyPressed(int keycode){
	switch(keycode){
            case KEY_NUM1:
                dyng.ZoomYOut ();
                break;
            case KEY_NUM3:
                dyng.ZoomYIn ();
                break;
            case KEY_NUM7:
                dyng.ZoomXOut ();
                break;
            case KEY_NUM9:
                dyng.ZoomXIn ();
                break;
            case KEY_NUM5:
                dyng.Reset ();
                break;
	}
	switch(getGameAction(keycode)){
	case UP:
            dyng.MoveY(1);
            break;
	case DOWN:
            dyng.MoveY(-1);
            break;
	case LEFT:
            dyng.MoveX(-1);
            break;
	case RIGHT:
            dyng.MoveX (1);
            break;
        }
        repaint();
    }
}

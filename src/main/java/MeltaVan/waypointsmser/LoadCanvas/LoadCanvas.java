/*
 * Draws a white canvas with an icon above the middle and a caption below it, using email.png
 * unless the type given at construction is CONTACT. Images are read from an Images folder under a
 * plugin path built from the host's {rootdir} attribute. A blank image is used when reading fails.
 * StartrepaintLoop starts a thread that repaints every half second until StoprepaintLoop clears a
 * volatile flag, so changes to Text show up without further calls.
 */
package MeltaVan.waypointsmser.LoadCanvas;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wt.api.WtCommon;

/**
 * Show image while sending
 */
public class LoadCanvas extends Canvas {

    public static final int EMAIL = 0;
    public static final int CONTACT = 1;
    /**
     * Caption drawn on every paint. It is set from outside and appears at the next repaint.
     */
    public String Text = "";
    WtCommon wtCommon;
    String Plugindir;
    private int Type;

    public LoadCanvas(WtCommon wtCommon, int type) {
        this.wtCommon = wtCommon;
        this.Type = type;
        Plugindir = "file:" + wtCommon.getAttributeValue("{rootdir}") + "Plugins/JorisPlugins/waypointsmser/";
    }
    /**
     * Volatile so the loop thread sees the stop request. Each call to StartrepaintLoop starts one
     * more thread.
     */
    volatile boolean repaintloop = false;

    public void StartrepaintLoop() {
        repaintloop = true;

        class rep implements Runnable {

            public void run() {
                // The loop ends after the current 500 ms sleep once the flag is cleared. An
                // interrupt is only printed, and the loop goes on.
                while (repaintloop) {
                    repaint();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        new Thread(new rep()).start();
    }

    public void StoprepaintLoop() {
        repaintloop = false;
    }

    // Images
    private Image GetImage(String img) {
        try {
            FileConnection fc = (FileConnection) Connector.open(Plugindir + "Images/" + img);
            InputStream is = null;
            try {
                is = fc.openInputStream();
                return Image.createImage(is);
            } finally {
                if (is != null) is.close();
                fc.close();
            }
        } catch (Exception e) {
            wtCommon.log(e.getMessage());
            // A blank 48x48 image keeps paint working at the expected icon size.
            return Image.createImage(48, 48);
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.setStrokeStyle(Graphics.SOLID);
        g.fillRect(0, 0, getWidth(), getHeight());
        setFullScreenMode(wtCommon.getAttributeValue("{fullscreen.text}").equals("true"));
        // The clip is reset because entering or leaving full-screen mode can change getWidth and
        // getHeight.
        g.setClip(0, 0, getWidth(), getHeight());
        Font mFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(mFont);
        String image = "email.png";
        if (Type == CONTACT) {
            image = "contact.png";
        }

        // The image is read from storage on every paint. On a 240x320 canvas it is drawn at (96,
        // 112), which centres a 48-pixel image just above the middle.
        g.drawImage(GetImage(image), getWidth() / 2 - 24, getHeight() / 2 - 48, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        int sw = mFont.stringWidth(Text);
        g.drawString(Text, (getWidth() - sw) / 2, getHeight() / 2 + 5, Graphics.TOP | Graphics.LEFT);
    }
}

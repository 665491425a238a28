/*
 * A plugin screen that shows an about form on its first run and, once started, a live graph of the
 * loaded track's trip time, elevation and speed. run shows the form the first time and starts the
 * profile on later calls. The Start command also starts it, and Cancel resets FirstRun, stops the
 * timer and returns to the host. StartProfile creates a Profile canvas and a Timer that copies the
 * three track fields into arrays every five seconds, hands them to the canvas under its lock and
 * asks it to repaint.
 */
package MeltaVan.HeightProfile;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import wt.api.WtCommon;
import wt.api.WtScreen;
import wt.api.WtTrack;
import wt.api.WtTrackIterator;

public class HeightProfile implements WtScreen, CommandListener
{
    /**
     * Static, so the value is shared by every instance; true means the next run shows the form
     * instead of starting the graph.
     */
    public static boolean FirstRun = true;
    public Display d;
    public WtCommon c;
    public Form f;
    Profile profile;
    private static final Command cancel = new Command("Cancel", Command.CANCEL, 2);
    private static final Command start = new Command("Start", Command.ITEM, 2);
    StringItem Creator;
    StringItem Rights;
    Timer tm;

    /**
     * Must run before run or any command, because the form, the timer task and the icon lookup all
     * use d and c.
     */
    public void init(Display display, WtCommon wtCommon) {
        this.d = display;
        this.c = wtCommon;
    }

    public void run()
    {
        if (FirstRun)
        {
            f = new Form("HeightProfile");
            Creator =new StringItem("Creator: ", "Sam Example");
            Rights=new StringItem("(c)", "Gent, Belgium 2009");
            f.append (Creator);
            f.append (Rights);
            f.addCommand(cancel);
            f.addCommand(start);
            f.setCommandListener(this);
            d.setCurrent(f);
            FirstRun=false;
        }
        else
        {
            StartProfile ();
        }
    }

    public void commandAction(Command cmd, Displayable disp)
    {
        if (cmd == cancel)
        {
            FirstRun=true;
            // tm is null if Start was never used, so there is no timer to stop.
            if (tm != null) tm.cancel();
            c.screenReturn();
        }
        else if (cmd == start)
        {
            StartProfile ();
        }
    }

    public void StartProfile()
    {
        // Each start replaces the canvas, and the timer task reads the profile field at each tick,
        // so it writes to the newest one.
        profile = new Profile (this);
        // Each call makes a new Timer and cancels the previous one, so one timer reloads the
        // track.
        if (tm != null) tm.cancel();
        tm = new Timer();
        // Reload the track data every 5 seconds and redraw the graph
        tm.schedule(new TimerTask() {
             public void run()
                {
                    WtTrack trk = c.getLoadedTrack();
                    WtTrackIterator trkit = trk.getIterator();
                    int xindex = trk.getFieldIndex("trptime");
                    int yindex = trk.getFieldIndex("ele");
                    int zindex = trk.getFieldIndex("nmeaspeed");
                    // Arrays are sized from getSize once, and the loop copies that many points, so
                    // a point added while copying waits for the next reload.
                    double[] x = new double[trk.getSize()];
                    double[] y = new double[trk.getSize()];
                    double[] z = new double[trk.getSize()];
                    for (int i=0; i<x.length; i++)
                    {
                        // The iterator is advanced before each read, x.length times, once per
                        // point counted by getSize.
                        trkit.moveNext();
                        x[i] = trkit.getField(xindex);
                        y[i] = trkit.getField(yindex);
                        z[i] = trkit.getField(zindex);
                    }
                    // All three arrays are assigned together, under the lock that paint takes, so
                    // paint sees same-length series.
                    synchronized (profile)
                    {
                        profile.Time = x;
                        profile.Height = y;
                        profile.Speed = z;
                    }
                    profile.repaint();
                }
        },0, 5000);
        d.setCurrent (profile);
    }

    public Image getIcon() {
        Image i;
        try
        {
            // The icon path is built from the host's rootdir attribute plus a fixed
            // plugin-relative path.
            FileConnection fc= (FileConnection)Connector.open ("file:"+ c.getAttributeValue("{rootdir}")+"Plugins/SamplePlugins/HeightProfile/Images/stats-48x48.png");
            System.out.print(fc.getURL());
            InputStream is = null;
            try
            {
                is = fc.openInputStream();
                i = Image.createImage (is);
            }
            finally
            {
                if (is != null) is.close();
                fc.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            c.log (e.getMessage());
            // Any failure to open or decode the file falls back to a blank 1x1 image, so the menu
            // still gets an icon.
            i = Image.createImage (1, 1);
        }
        return i;
    }

    public String getMenuName() {
        return "HeightProfile";
    }

    public String[] getTrackFields()
    {
         // These names must match the ones StartProfile passes to getFieldIndex, or the timer
         // reads fields the track was not asked to record.
         return new String[]{"trptime", "ele", "nmeaspeed"};
    }

}

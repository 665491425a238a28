/*
 * A host screen that shows an info form on its first run and the satellite canvas on later runs.
 * init stores the display and common objects, and run uses them, so init must come first. On the
 * form, Start opens a new SatCanvas and Cancel resets the first-run flag and hands control back to
 * the host. getIcon loads a PNG from the plugin folder under the host's root directory, or returns
 * a blank 1x1 image on any failure.
 */
package MeltaVan.SatView;

import java.io.InputStream;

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

public class SatView implements WtScreen, CommandListener {
    /**
     * Static, so the flag is shared by all instances and outlives a single screen. Only Cancel
     * sets it back to true.
     */
    public static boolean FirstRun = true;
    public Display d;
    public WtCommon c;
    static SatCanvas canv;
    public Form f;
    private static final Command cancel = new Command("Cancel", Command.CANCEL, 2);
    private static final Command start = new Command("Start", Command.ITEM, 2);
    StringItem Creator;
    StringItem Rights;

    public void init(Display display, WtCommon com) {
        d = display;
        c = com;

    }

    public void run() {
        if (FirstRun) {
            f = new Form("SatView");
            Creator = new StringItem("Creator: ", "Alex Sample");
            Rights = new StringItem("(c)", "Sampletown 2009");
            f.append(Creator);
            f.append(Rights);
            f.addCommand(cancel);
            f.addCommand(start);
            f.setCommandListener(this);
            d.setCurrent(f);
            FirstRun = false;
        } else {
            StartCanv();
        }
    }

    /**
     * Each call builds a fresh canvas and replaces the static reference to the previous one.
     */
    private void StartCanv() {
        canv = new SatCanvas(this, c);
        d.setCurrent(canv);
    }

    public Image getIcon() {
        try
	{
	// The path is the "file:" prefix, then the {rootdir} attribute value, then a fixed relative
	// path. Any separator needed between them must come from the attribute.
	FileConnection con = (FileConnection)Connector.open("file:"+c.getAttributeValue("{rootdir}")+"Plugins/SamplePlugins/SatView/Images/SampleSatPlugin_48x48.png");
	InputStream is = null;
	try {
	is = con.openInputStream();
	return Image.createImage(is);
	} finally {
	if (is != null) is.close();
	con.close();
	}
	} catch (Exception e) {
	c.log(e.getMessage());
	e.printStackTrace();

	}
	// Reached only after an exception, so callers get a 1x1 image rather than null.
	return Image.createImage(1,1);
    }

    public String getMenuName() {
        return "Satview";
    }

    public String[] getTrackFields() {
        return null;
    }

    /**
     * The parameters shadow the fields c and d, which is why the host object is reached through
     * this.c.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == cancel) {
            // Resetting the flag makes the next run show the form again.
            FirstRun = true;
            this.c.screenReturn();
        } else if (c == start) {
            StartCanv();
        }
    }
}

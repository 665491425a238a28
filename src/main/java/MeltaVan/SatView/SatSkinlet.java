/*
 * Draws a sky panel as a host skinlet. setInit stores the common object and builds the SatCanvas
 * that does the drawing, so it must run before paint, since the canvas field is null until then.
 * paint sets a solid stroke, a colour and a small font, then passes an empty satellite array to
 * Paint_Sky_Panel. Paint_Sky_Panel fits a circle to the clip and hands all geometry to the
 * canvas's DrawSky.
 */
package MeltaVan.SatView;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import wt.api.WtCommon;
import wt.api.WtSkinlet;

public class SatSkinlet implements WtSkinlet
{
	WtCommon c = null;
	
	SatCanvas s;

	public void setInit(WtCommon c, Hashtable attribs) {
	    this.c = c;
		s = new SatCanvas(c);
	}

	public boolean isVisible()
	{
	    return true;
	}
	
	public boolean handleKeyCode(int key) {
	    // Returning false leaves every key to the host.
	    return false;
	}

	public boolean handleCommand(String name, Hashtable attribs) {
	    return true;
	}

	public String[] getTrackFields() { return null; }

	public void paint(Graphics g) {
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(54,96,138);
		Font f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		g.setFont(f);
		// An empty array is passed, so DrawSky receives no satellite entries.
		SatCanvas.gpgsv[] sats = new SatCanvas.gpgsv[0];
		Paint_Sky_Panel(g,sats);
	}

	
	public void Paint_Sky_Panel(Graphics g, SatCanvas.gpgsv[] sats) {
      int DefColor = 0;
      g.setColor(DefColor);
      Font mFont = Font.getFont(Font.FACE_PROPORTIONAL,
              Font.STYLE_PLAIN,
              Font.SIZE_SMALL);
      int offset = 15;
      int sh = mFont.getHeight();


      // Sky diameter leaves a margin of offset on each side of the smaller clip side; a 176x208
      // clip gives min(146,178) = 146.
      int diam = Math.min(g.getClipWidth() - 2 * offset,
              g.getClipHeight() - 2 * offset);

      // The centre is half the clip size, so a 176x208 clip gives (88,104).
      int cx = g.getClipWidth() / 2;
      int cy = g.getClipHeight() / 2;
      int satdiam = 16;

      s.DrawSky(g, sats, mFont, offset, sh, diam, cx, cy, satdiam);
    }
}

/*
 * Paints a navigation-host skinlet in one of two modes, chosen by the DrawType parameter: a speed
 * display or a junction sign. setInit stores the host interface and parameters, and it must run
 * before paint, which dereferences common. Each paint call reloads the bitmap speed font and the
 * small font, fetches the next route action, then branches on DrawType; any other value draws
 * nothing. Text comes from host placeholders through GetAttribute, and sign arrows are built from
 * filled triangles by renderRotatedRectangle.
 */
package MeltaVan.NaviHelper;

import MeltaVan.SatView.Gradient;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wt.api.WtAction;
import wt.api.WtCommon;
import wt.api.WtSkinlet;

public class NaviHelper implements WtSkinlet
{
	/**
	 * Host interface stored by setInit and used for attributes, route actions and logging.
	 */
	WtCommon common = null;
	WtAction act = null;
	BmpFont speedfont;
	Font sfont;
	String DrawType = "Speed";
	/**
	 * One-based junction choice; paint passes IconNumber-1 to DrawSign, so 1, 2 and 3 select the
	 * first, second and third junction ahead.
	 */
	int IconNumber = 1;
	/**
	 * Empty means the sign is drawn as vector arms; otherwise it names a subfolder of icon files.
	 */
	String IconType = "";

	public NaviHelper() {
	}

	public void setInit(WtCommon common, Hashtable params) {
		this.common = common;
		// A missing DrawType key makes get return null, so toString throws and setInit fails.
		DrawType = params.get("DrawType").toString();
		if (DrawType.equals("Icon")) {
			// Read only in Icon mode; a missing or non-numeric IconNumber throws here.
			IconNumber = Integer.parseInt(params.get("IconNumber").toString());
			if (params.get("IconType") != null) {
				IconType = params.get("IconType").toString();
			}
		}
	}

	public void paint(Graphics g) {
		try {
			// On failure the exception is only printed and speedfont keeps whatever value it had
			// before.
			speedfont = new BmpFont("/MeltaVan/NaviHelper/resources/speedfont.png",19 ,30, "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Refetched every paint so the sign follows the current route; it may be null, which
		// DrawSign checks.
		act = common.getNextAction();
		if (DrawType.equals("Speed")) {
			DrawBottomBorder(g);
			DrawSpeedSign(g);
		}
		if (DrawType.equals("Icon")) {
			try {
				// Exceptions from the sign are printed so a bad action or icon does not abort
				// paint.
				DrawSign(g,IconNumber-1);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	// Draw signs
	
	private void DrawSpeedSign(Graphics g) {
		Image speedsign = null;
		try { speedsign = Image.createImage("/MeltaVan/NaviHelper/resources/speedborder.png");}
		catch (Exception e){e.printStackTrace();}

		int y = g.getClipY();
		int x = g.getClipX();
		g.drawImage(speedsign,x-1,y, Graphics.TOP | Graphics.LEFT);
		
		String speed = GetAttribute("{curspd.default}");
		// Cuts the value to its leading whole number, e.g. "57,3 km/h" becomes "57" at the comma,
		// and "57 km/h" becomes "57" at the space.
		if(speed.indexOf(",")>-1) speed = speed.substring(0,speed.indexOf(","));
		if(speed.indexOf(".")>-1) speed = speed.substring(0,speed.indexOf("."));
		if(speed.indexOf(" ")>-1) speed = speed.substring(0,speed.indexOf(" "));
		y += 23;
		x += 28;
		// Centres the digits on a point 28 px right of the clip, with 19 px per glyph as passed to
		// BmpFont; for "57" the offset is 2*19/2 = 19, so x = clipX+9.
		x -= (speed.length()*19/2);
		speedfont.DrawString(g, speed, x, y);
	}
	
	private void DrawBottomBorder(Graphics g) {
		g.setFont(sfont);
		int ch = g.getClipHeight();
		int cw = g.getClipWidth();
		// The band is one small-font line plus 4 px of padding.
		int height = sfont.getHeight()+4;

		// The band is split into two halves, dark-to-light then light-to-dark; for an odd height
		// the lower half is one pixel shorter than the upper one.
		Gradient.gradientBox(g, 0x3333bc, 0xBDBDE2, 0, g.getClipY()+ch-height, cw, (int) Math.ceil(height/2.0), 0);
		// For example a height of 17 gives an upper half of ceil(8.5) = 9 and a lower half of 8,
		// so the halves always sum to the full band.
		Gradient.gradientBox(g, 0xBDBDE2, 0x3333bc, 0, g.getClipY()+ch-height+(int) Math.ceil(height/2.0), cw, (int) Math.floor(height/2), 0);

		g.setColor(0xEB5113);
		int sx = cw/2;
		// The street name sits 2 px below the band top and is centred on half the clip width.
		int sy = g.getClipY()+ch-height+2;

		g.drawString(GetAttribute("{streetname}"), sx,sy,Graphics.TOP | Graphics.HCENTER);
	}

	private void DrawSideLeft(Graphics g,boolean nav) {
		if (!nav) return;

		g.setColor(0x3333BC);
		Font sfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(sfont);
		int width = 50;
		int widthext = 20;

		// Rows of height ubh are stacked upward from 18 px above the clip bottom.
		int ch = g.getClipHeight()-18;
		int ubh = sfont.getHeight()+4;

		// basic shape
		g.fillRect(0, ch-(ubh*3), width, ubh*2);
		g.fillTriangle(width, ch-ubh, width, ch-ubh*3, width+widthext, ch-ubh);
		g.setColor(0xBDBDE2);
		g.drawLine(width, ch-ubh*3, width+widthext, ch-ubh);
		g.drawLine(width-1, ch-ubh*3, width+widthext-1, ch-ubh);

		// lower gradient block
		Gradient.gradientBox(g, 0x3333BC, 0xBDBDE2, 0, ch-ubh*4, width, ubh, 0);

		// upper gradient block
		Gradient.gradientBox(g, 0x3333BC, 0xBDBDE2, 0, ch-ubh*5, width, ubh, 0);

		// border lines
		g.setColor(0xBDBDE2);

		g.drawLine(0, ch-ubh*5, width, ch-ubh*5);
		g.drawLine(0, ch-ubh*5+1, width, ch-ubh*5+1);

		g.drawLine(0, ch-ubh*4, width, ch-ubh*4);
		g.drawLine(0, ch-ubh*4+1, width, ch-ubh*4+1);

		g.drawLine(width, ch-ubh*5, width, ch-ubh*3);
		g.drawLine(width-1, ch-ubh*5, width-1, ch-ubh*3);

		//values
		g.setColor(0xEB5113);
		g.drawString(GetAttribute("{actiondist.m}")+"m", width/2, ch-ubh*5+2,Graphics.TOP | Graphics.HCENTER);
	}

	private void DrawSideRight(Graphics g, boolean nav) {
		if (!nav) return;

		g.setColor(0x3333BC);
		Font sfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font lfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(sfont);
		int width = 50;
		int widthext = 20;

		int cw = g.getClipWidth();
		int ch = g.getClipHeight()-18;
		int ubh = sfont.getHeight()+4;

		// basic shape
		g.fillRect(cw-width, ch-(ubh*3), width, ubh*2);
		// Mirrors the left-hand shape, with x measured back from the clip width.
		g.fillTriangle(cw-width, ch-ubh, cw-width, ch-ubh*3, cw-(width+widthext), ch-ubh);
		g.setColor(0xBDBDE2);
		g.drawLine(cw-width, ch-ubh*3, cw-(width+widthext), ch-ubh);
		g.drawLine(cw-width-1, ch-ubh*3, cw-(width+widthext-1), ch-ubh);

		// lower gradient block
		Gradient.gradientBox(g, 0x3333BC, 0xBDBDE2, cw-width, ch-ubh*4, width, ubh, 0);

		// upper gradient block
		Gradient.gradientBox(g, 0x3333BC, 0xBDBDE2, cw-width, ch-ubh*5, width, ubh, 0);

		// border lines
		g.setColor(0xBDBDE2);

		g.drawLine(cw-width, ch-ubh*5, cw, ch-ubh*5);
		g.drawLine(cw-width, ch-ubh*5+1, cw, ch-ubh*5+1);

		g.drawLine(cw-width, ch-ubh*4, cw, ch-ubh*4);
		g.drawLine(cw-width, ch-ubh*4+1, cw, ch-ubh*4+1);

		g.drawLine(cw-width, ch-ubh*5, cw-width, ch-ubh*3);
		g.drawLine(cw-(width-1), ch-ubh*5, cw-(width-1), ch-ubh*3);

		//values
		g.setColor(0xEB5113);
		g.drawString(GetAttribute("{destdist.default}"), cw-width/2, ch-ubh*5+2,Graphics.TOP | Graphics.HCENTER);

		g.setFont(lfont);
		g.drawString(GetAttribute("{curspd.default}"), cw-width/2, ch-ubh*2-lfont.getHeight()/2,Graphics.TOP | Graphics.HCENTER);
	}

	private void DrawSign(Graphics g,int pos) throws Exception {

		if (act == null) return;

		WtAction wtact = act;

		// Actions with at most two ways are skipped, so the first action with three or more ways
		// counts as a junction; pos 1 and 2 repeat this to reach the second and third junction.
		while (wtact.getNbrOfWays() <= 2) {
			wtact = wtact.getNextAction();
			if (wtact == null) return;
		}

		if (pos >= 1) {
			wtact = wtact.getNextAction();
			if (wtact == null) return;

			while (wtact.getNbrOfWays() <= 2) {
				wtact = wtact.getNextAction();
				if (wtact == null) return;
			}
		}
		if (pos == 2) {
			wtact = wtact.getNextAction();
			if (wtact == null) return;
			while (wtact.getNbrOfWays() <= 2) {
				wtact = wtact.getNextAction();
				if (wtact == null) return;
			}
		}
		System.out.println("ActionType " + pos + " : " + wtact.getActionType());

		// grayscale weights for signs after the first one
		float cr = (pos > 0 ? 0.30f : 1.0f);
		float cg = (pos > 0 ? 0.59f : 1.0f);
		float cb = (pos > 0 ? 0.11f : 1.0f);

		int width = g.getClipWidth();
		int top = g.getClipY();

		int ubh = sfont.getHeight()+4;
		int sw = width-6;
		// The sign is three rows high minus 4; r, the smaller side, sets corner arcs of r/2.
		int sh = ubh*3-4;

		int r = Math.min(sw,sh);


		if (pos == 0) {
			g.setColor(0x3333BC);
		} else {
			int luma = (int)(0x33*cr + 0x33*cg + 0x33*cb);
			g.setColor(luma, luma, luma);
		}
		// Only the first sign is one row taller, leaving room below it for the distance text drawn
		// at top+sh.
		g.fillRoundRect(g.getClipX(), g.getClipY(), sw, pos > 0 ? sh : sh+ubh, r/2, r/2);

		if (pos == 0) {
			g.setColor(0xeb5113);
		} else {
			// For example the orange outline for a later sign becomes 235*0.30 + 81*0.59 + 19*0.11
			// ≈ 120.4, drawn as grey 120.
			int luma = (int)(0xeb*cr + 0x51*cg + 0x13*cb);
			g.setColor(luma, luma, luma);
		}
		g.drawRoundRect(g.getClipX(), g.getClipY(), sw, pos > 0 ? sh : sh+ubh, r/2, r/2);

		if (!IconType.equals("")) {
			int type = wtact.getActionType();
			// The file name is the action type, e.g. IconType "set1" with type 3 loads
			// "set1/3.png" through GetImage.
			g.drawImage(GetImage(IconType+"/"+type+".png"), g.getClipX()+2, g.getClipY()+2, Graphics.TOP | Graphics.LEFT);
		} else {
			// Position voor tekenen
			int cx = g.getClipX()+(width/2);
			int cy = g.getClipY()+(sh/2);
			// Arm length is half the sign's shorter side minus 4, keeping arms inside the border.
			r = (r-4)/2;
			for (int i=0;i<wtact.getNbrOfWays();i++) {
				if (pos == 0) {
					g.setColor(0xBDBDE2);
				} else {
					int luma = (int)(0xBD*cr + 0xBD*cg + 0xE2*cb);
					g.setColor(luma, luma, luma);
				}
				// Angles are taken relative to way 0 plus 180, so way 0 always gets heading 180
				// and is drawn pointing straight down.
				int heading = wtact.getWayAngle(i)+180-wtact.getWayAngle(0);
				renderRotatedRectangle(cx, cy, 8, r, heading, g, false);
			}

			if (pos == 0) {
				g.setColor(0xeb5113);
			} else {
				int luma = (int)(0xeb*cr + 0x51*cg + 0x13*cb);
				g.setColor(luma, luma, luma);
			}
			g.fillArc(cx-5, cy-5, 10, 10, 0, 360);
			// The highlighted path is a narrower bar down along way 0, then an arrow along way 1.
			renderRotatedRectangle(cx, cy, 6, r, 180, g, false);
			renderRotatedRectangle(cx, cy, 6, r, wtact.getWayAngle(1)+180-wtact.getWayAngle(0), g, true);
		}

		// Only the first sign gets the extra row with the distance text.
		if (pos > 0) return;

		g.setColor(0xEB5113);
		int sx = 3+(width/2);
		int sy = top+sh;
		g.setFont(sfont);

		// The distance comes from act, the next action, not from the junction found above.
		g.drawString(act.getDistanceToEnd()+"m", sx, sy,Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws a bar of the given width from (x,y) at rot degrees, where 0 points up and angles grow
	 * clockwise. Its body stops width/2 short of height, and arrow adds a head reaching the full
	 * height. For width 6, height 20 and rot 0: corners (±3,0), body end y = -17, tip y = -20,
	 * head base points (±6,-11).
	 */
	public void renderRotatedRectangle(int x, int y, int width, int height, int rot, Graphics g, boolean arrow)
	{
		double torad = Math.PI/180;

	    // ox and oy are the half-width offset perpendicular to the bar; ceil rounds tiny negative
	    // cosines such as cos 90° to zero.
	    int ox  = (int) Math.ceil((width/2) * Math.sin((rot+90)*torad));
	    int x2  = (int) ((height-(width/2)) * Math.sin((rot)*torad));
	    int oy  = (int) Math.ceil(-1*(width/2) * Math.cos((rot+90)*torad));
	    int y2  = (int) (-1*(height-(width/2)) * Math.cos((rot)*torad));

	    int xa = ox;
	    int ya = oy;
	    int xb = -ox;
	    int yb = -oy;
	    int xc = x2+ox;
	    int yc = y2+oy;
	    int xd = x2-ox;
	    int yd = y2-oy;

	    g.fillTriangle(x+xa, y+ya, x+xb, y+yb, x+xc, y+yc);
	    g.fillTriangle(x+xc, y+yc, x+xd, y+yd, x+xb, y+yb);

	    if (arrow) {
		    int xe = (int) (height * Math.sin((rot)*torad));
		    int ye = (int) (-1*height * Math.cos((rot)*torad));
	    	// Places the head base two head-lengths behind the body end, and the ±2*ox spread
	    	// makes the head twice the bar width.
	    	int xs = x2 - 2*(xe - x2);
	    	int ys = y2 - 2*(ye - y2);

	    	g.fillTriangle(x+xe, y+ye, x+x2,y+y2, x+xs+2*ox, y+ys+2*oy);
	    	g.fillTriangle(x+xe, y+ye, x+x2,y+y2, x+xs-2*ox, y+ys-2*oy);
	    	
	    }
	}

	//get attributes from common class
	public String GetAttribute(String attr) {
		try {
			// Returns "" for a null value or an exception, so callers may use indexOf and length
			// without null checks.
			String s = common.getAttributeValue(attr);
			if (s != null) {
				return s;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// no key, track or command handling
	public boolean handleKeyCode(int keyCode) {
		return false;
	}
	public String[] getTrackFields() {
		return null;
	}
	public boolean handleCommand(String command, Hashtable params) {
		return false;
	}
	public boolean isVisible() {
		return true;
	}

	private Image GetImage(String img) {
		try {
			// The icon path is built from the host's {rootdir} attribute plus a fixed
			// Skins/Navihelper/Icons/ folder and img.
			FileConnection fc = (FileConnection)Connector.open("file:"+common.getAttributeValue("{rootdir}")+"Skins/Navihelper/Icons/"+img);
			InputStream is = null;
			try {
				is = fc.openInputStream();
				return Image.createImage(is);
			} finally {
				if (is != null) is.close();
				fc.close();
			}
		} catch (Exception e) {
			common.log(e.getMessage());
		}
		// On any failure it logs and returns a blank 1×1 image, so drawImage never receives null.
		return Image.createImage(1, 1);
	}

}

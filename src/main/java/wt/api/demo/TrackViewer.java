package wt.api.demo;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import wt.api.WtCommon;
import wt.api.WtSkinlet;
import wt.api.WtTrack;
import wt.api.WtTrackIterator;

/**
 * This skinlet renders the current track and a loaded track.
 */
public class TrackViewer implements WtSkinlet {
	private WtCommon common = null;
	private long minLon, minLat, maxLon, maxLat;
	private long id = 0;
	
	// visibility properties
	private boolean current = true;
	private boolean loaded = true;
	private boolean visible = true;
	private int zoom = 0;

	/**
	 * Colors are 0xRRGGBB values, as taken by Graphics.setColor.
	 */
	public int currentColor = 0xff;
	public int loadedColor = 0x808000;
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setInit(WtCommon c, Hashtable h) {
		this.common = c;
		String t;
		
		// get ID
		if ( (t = (String)(h.get("id"))) != null ) {
			this.id = Integer.parseInt(t);
		}
		
		// parse boolean fields
		this.handleCommonFields(h); 
	}
	
	public void parseFields(Hashtable h) {
		this.handleCommonFields(h);
	}
	
	public void handleCommonFields(Hashtable h) {
		String t;
		
		// parse boolean fields
		if ( (t = (String)(h.get("current"))) != null ) {
			if (t.equalsIgnoreCase("true")) {
				this.current = true;
			} else if (t.equalsIgnoreCase("false")) {
				this.current = false;
			}
			if (t.equalsIgnoreCase("toggle")) {
				this.current = !this.current;
			}
		}
		if ( (t = (String)(h.get("loaded"))) != null ) {
			if (t.equalsIgnoreCase("true")) {
				this.loaded = true;
			} else if (t.equalsIgnoreCase("false")) {
				this.loaded = false;
			}
			if (t.equalsIgnoreCase("toggle")) {
				this.loaded = !this.loaded;
			}
		}
		if ( (t = (String)(h.get("visible"))) != null ) {
			if (t.equalsIgnoreCase("true")) {
				this.visible = true;
			} else if (t.equalsIgnoreCase("false")) {
				this.visible = false;
			}
			if (t.equalsIgnoreCase("toggle")) {
				this.visible = !this.visible;
			}
		}
		
		// zoom property
		if ( (t = (String)(h.get("zoom"))) != null ) {
			if (t.equalsIgnoreCase("+")) {
				this.zoom++;
			}
			if (t.equalsIgnoreCase("-")) {
				this.zoom--;
			}
		}
		
		// color properties
		if ( (t = (String)(h.get("currentcolor"))) != null ) {
			// Colors are parsed as decimal, so 255 is accepted but "0xff" throws.
			this.currentColor = Integer.parseInt(t);
		}
		if ( (t = (String)(h.get("loadedcolor"))) != null ) {
			this.loadedColor = Integer.parseInt(t);
		}
	}
	
	public void paint(Graphics g) {
		// draw border
		g.setColor(0x000000);
		g.drawRect(g.getClipX(), g.getClipY(), 
				g.getClipWidth() - 2, g.getClipHeight() -2);
		g.setColor(0xff0000);

		// set up values
		minLon = minLat = maxLon = maxLat = Long.MIN_VALUE;
		
		if (this.current) {
			WtTrack current = this.common.getCurrentTrack();
			if (current != null) {
				WtTrackIterator it = current.getIterator();
				if (it != null) {
					this.determineRange(it);
				}
			}
		}
		// The range of every enabled track is gathered before anything is drawn, so both tracks
		// share one scale and line up on screen.
		if (this.loaded) {
			WtTrack loaded = this.common.getLoadedTrack();
			if (loaded != null) {
				WtTrackIterator it = loaded.getIterator();
				if (it != null) {
					this.determineRange(it);
				}
			}
		}
		
		// render current track
		if (this.current) {
			g.setColor(this.currentColor);
		    this.render(g, this.common.getCurrentTrack());
		}
		if (this.loaded) {
			g.setColor(this.loadedColor);
			this.render(g, this.common.getLoadedTrack());
		}		
	}
	
	public void render(Graphics g, WtTrack t) {		
		if (t == null) {
			return;
		}
		
		WtTrackIterator it = t.getIterator();
		
		int x, y, xLast, yLast, xDif, yDif;
		int width, height;
		
		// render the track
		
		// fixed-point factor (2^20) used for scaling to the clip area
		long scale = 1048576L;
		// width and height are pixels per coordinate unit, multiplied by 2^20. For example, a clip
		// width of 200 and a longitude span of 1000 give 200*1048576/1000 = 209715, and a point
		// 500 units past minLon maps to 500*209715/1048576 = 99. A span of zero (one point, or
		// none) counts as one unit.
		width = (int)(g.getClipWidth() * scale / Math.max(maxLon - minLon, 1));
		height = (int)(g.getClipHeight() * scale / Math.max(maxLat - minLat, 1));
		
		xLast = yLast = -1;
		xDif = yDif = 0;
		
		it.moveNext();
		System.out.println("Painting track");
		while (!it.isEOF()) {
			System.out.println("x :" + it.getLon() + " y : " + it.getLat());
			
			// The long multiply happens before the division by scale, so fractional pixels are
			// kept until the end. North is up, so y counts down from maxLat.
			x = (int)((it.getLon() - minLon) * width / scale);
			y = (int)((maxLat - it.getLat()) * height / scale);
			
			// wasMarker() returns true, if the point is the beginning 
			// of a new section
			if (it.wasMarker()) {
				xLast = -1;
				yLast = -1;
			}
			
			// -1 means there is no previous point. The first point of a track, or of a section
			// after a marker, only sets the anchor and draws nothing.
			if ((xLast != -1) || (yLast != -1)) {
				// compare if the distance in y or x is large enough 
				//  to be painted on the screen
				xDif = xLast - x;
				if (xDif < 0) {
					xDif = -xDif;
				}
				
				yDif = yLast - y;
				if (yDif < 0) {
					yDif = -yDif;
				}
				
				// The anchor moves only when a line is drawn. Steps of one pixel or less add up
				// until the distance from the last drawn point exceeds one pixel.
				if (xDif > 1 || yDif > 1) {
					g.drawLine(g.getClipX() + xLast, g.getClipY() + yLast, 
										g.getClipX() + x, g.getClipY() + y);

					// set last point
					xLast = x;
					yLast = y;
				}
			} else {

				// set last point
				xLast = x;
				yLast = y;
			}
			
			it.moveNext();
		}
	}
	
	public void determineRange(WtTrackIterator it) {
		// moveNext is called before the first read. An empty track returns here and leaves the
		// bounds unchanged.
		if (!it.moveNext()) {
			return;
		}
		
		if (minLon == Long.MIN_VALUE) {
			minLon = it.getLon();
		}
		if (maxLon == Long.MIN_VALUE) {
			maxLon = it.getLon();
		}
		if (minLat == Long.MIN_VALUE) {
			minLat = it.getLat();
		}
		if (maxLat == Long.MIN_VALUE) {
			maxLat = it.getLat();
		}
		
		System.out.println("range check");
		while (!it.isEOF()) {
			System.out.println("x : " + it.getLon() + " y : " + it.getLat());
			if (it.getLon() < minLon) {
				minLon = it.getLon();
			}
			if (it.getLon() > maxLon) {
				maxLon = it.getLon();
			}
			if (it.getLat() < minLat) {
				minLat = it.getLat();
			}
			if (it.getLat() > maxLat) {
				maxLat = it.getLat();
			}

			it.moveNext();
		}
	}
	
	public boolean handleCommand(String target, Hashtable h) {
		// check to see if command is meant for TrackViewer instance
		if (!target.equalsIgnoreCase("wt.api.demo.TrackViewer"))
			return false;
		
		// check to see if command is meant for this TrackViewer instance
		int id = -1;
		String t;
		// A command with no id is handled only by an instance whose id is -1.
		if ( (t = (String)(h.get("id"))) != null )
			id = Integer.parseInt(t);
		if (id != this.id)
			return false;
		
		// handle command
		this.handleCommonFields(h);
		return true;
	}
	
	public boolean handleKeyCode(int keyCode) {
		return false;
	}
	
	public String[] getTrackFields() {
		return null;
	}
}

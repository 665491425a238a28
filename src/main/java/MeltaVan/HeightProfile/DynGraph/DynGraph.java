/*
 * Renders an x/y series as a filled line graph into an off-screen image, shading the area under
 * each segment with a colour interpolated from the z series. SetData stores the arrays and their
 * min/max ranges, and the zoom, move and reset methods change the view state. GetGraph derives the
 * pixel scale from both and paints in a fixed order: plot background, grid lines, the filled
 * graph, border strips, then axes and labels. SetData must run before GetGraph, because the scale
 * and drawing read its arrays and ranges.
 */
package MeltaVan.HeightProfile.DynGraph;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DynGraph {
	
	public static int VALTYPE_NUMBER=0;
	public static int VALTYPE_HOUR=1;
	
	/**
	 * Zoom factors only take powers of two from 1 to MAXZOOM, since zooming doubles or halves and
	 * stops at the bounds.
	 */
	private final int MAXZOOM=16;

	double[] x,y,z;
	int valtypex, valtypey, valtypez;
	double xx,nx, xy,ny, xz,nz;
	double xr,yr,zr;
	int width,height;
	boolean withAxis;
	
	Image img;
	Graphics g;
	
	/**
	 * Pan offsets in pixels; each unit shifts the visible start by one point width (xpw or ypw) in
	 * data units.
	 */
	int posx,posy;
	int zoomx,zoomy;
	
	double xpw; // x-point width
	double ypw; // y-point width
	double xsp; // x-start point
	double ysp; // y-start point
	double xep; // x-end point
	double yep; // y-end point
	double xrp;
	double yrp;
	
	int nborder,eborder,sborder,wborder;
	
	Font mFont=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public DynGraph() {
		// defaults
		posx=0;
		posy=0;
		zoomx=1;
		zoomy=1;
	}
	
	public void ZoomXIn() {
		if (zoomx==MAXZOOM) { return; }
		zoomx*=2;
	}
	public void ZoomXOut() {
		if (zoomx==1) { return; }
		zoomx/=2;
	}
	public void ZoomYIn() {
		if (zoomy==MAXZOOM) { return; }
		zoomy*=2;
	}
	public void ZoomYOut() {
		if (zoomy==1) { return; }
		zoomy/=2;
	}

	public void MoveX(int val) {
		posx+=val;
	}
	public void MoveY(int val) {
		posy+=val;
	}

	public void Reset() {
		zoomx=1; zoomy=1;
		posx=0; posy=0;
	}

	/**
	 * Converts the horizontal pan offset into the data value at the left edge of the plot.
	 */
	private double GraphX() {
		return (nx+posx*(xpw));
	}
	private double GraphY() {
		return (ny+posy*(ypw));
	}

	/**
	 * Looks for a pair of neighbouring samples whose x values go from above gx to below it,
	 * interpolates y linearly between them, and sets posy so the view starts at that y value.
	 */
	private void UpdateYPosFromX() {
		double gx = GraphX();
		for (int i=1;i<x.length;i++) {
			if (x[i-1]>gx && x[i]<gx) {
				double x0=x[i-1];
				double x1=x[i];
				double y0=y[i-1];
				double y1=y[i];
				double rx = (gx-x0)/(x1-x0);
				double v = y0+rx*(y1-y0);		
				posy=(int)((v-ny)/ypw); // spoint
				return;
			}			
		}
	}	
	
	/**
	 * y and z must be at least as long as x, because the min/max scan indexes all three arrays
	 * with x's indices.
	 */
	public void SetData(double[] x,int vtx, double[] y,int vty, double[] z,int vtz) {
		this.x=x; this.y=y; this.z=z;
		valtypex=vtx; valtypey=vty; valtypez=vtz;
		nx=Double.MAX_VALUE; ny=Double.MAX_VALUE; nz=Double.MAX_VALUE;
		xx=-Double.MAX_VALUE; xy=-Double.MAX_VALUE; xz=-Double.MAX_VALUE;
		for (int i=0;i<x.length;i++) {
			nx=Math.min(nx, x[i]);
			ny=Math.min(ny, y[i]);
			nz=Math.min(nz, z[i]);
			xx=Math.max(xx, x[i]);
			xy=Math.max(xy, y[i]);
			xz=Math.max(xz, z[i]);
		}
		// A range under 1 is widened by 1 so later divisions by the range never use zero; a
		// single-value series gets a range of exactly 1.
		if (Math.abs(xx-nx)<1) xx++;
		if (Math.abs(xy-ny)<1) xy++;
		if (Math.abs(xz-nz)<1) xz++;
		xr=xx-nx;
		yr=xy-ny;
		zr=xz-nz;
		// adjust min and max (+/-10%)
		ny-=(yr/10.0);
		xy+=(yr/10.0);
		yr=xy-ny;
	}
	
	public Image GetGraph(int width, int height, boolean withAxis) {
		this.width=width;
		this.height=height;
		this.withAxis=withAxis;
		img = Image.createImage(width, height);
		g=img.getGraphics();
		// constants..
		CalculateConstants();
		Background1();
		Axis1();
		Graph3D();
		// Painting the border strips after the graph covers any fill or lines that spilled outside
		// the plot area.
		Background2();
		Axis2();		
		return img;
	}
	
	private void CalculateConstants() {
		nborder=5;
		eborder=5;
		if (withAxis) {
			sborder=2+mFont.getHeight();
			wborder=mFont.stringWidth("888.8");
		} else {
			sborder=5;
			wborder=5;
		}
		// Data units per pixel; e.g. without axes at width 100 the plot is 90 pixels wide, so
		// xr=180 at zoomx=2 gives xpw=1.0, and posx=10 starts the view at nx+10.
		xpw = (1.0/zoomx)*(xr)/(1.0*width-eborder-wborder);
		ypw = (1.0/zoomy)*(yr)/(1.0*height-nborder-sborder);
		xsp=nx+posx*xpw;
		ysp=ny+posy*ypw;
		xep=xsp+xpw*(width-eborder-wborder);
		yep=ysp+ypw*(height-nborder-sborder);
		xrp=xep-xsp;
		yrp=yep-ysp;
	}
	
	private void Background1() {
		g.setColor(0xFFFFFF);
		g.fillRect(wborder, nborder, width-wborder-eborder,height-nborder-sborder);			
	}
	
	private void Background2() {
		g.setColor(0xDDDDDD);
		g.fillRect(0, 0, wborder,height); // left edge
		g.fillRect(width-eborder, 0, eborder,height); // right edge
		g.fillRect(wborder, 0, width-wborder-eborder,nborder); // top edge
		g.fillRect(wborder, height-sborder, width-wborder-eborder,sborder); // bottom edge
	}

	private void Axis1() {
		g.setColor(182,173,166);
		if (withAxis) {
			// vertical
			g.drawLine(wborder+(width-wborder-eborder), nborder, wborder+(width-wborder-eborder),height-sborder); // right
			g.drawLine(width-eborder, nborder, width-eborder,height-sborder);
			// horizontal
			g.drawLine(wborder, nborder, width-eborder,nborder);
			g.drawLine(wborder, nborder+(height-nborder-sborder)/2,width-eborder,nborder+(height-nborder-sborder)/2);			
		}
	}
	
	private void Axis2() {
		g.setColor(182,173,166);
		// axes
		g.drawLine(wborder, nborder, wborder, height-sborder);
		g.drawLine(wborder, height-sborder, width-eborder, height-sborder);
		// labels			
		if (withAxis) {	 			
			g.setFont(mFont);
			String t;
			
			// bottom
			double value = rnd(xsp,1);
			t=valtypex==VALTYPE_HOUR?GetHHMmmDate(value):""+value;
			g.drawString(t, wborder-mFont.stringWidth(t)/2, height-1, Graphics.BASELINE|Graphics.LEFT);
			value = rnd(xep,1);
			t=valtypex==VALTYPE_HOUR?GetHHMmmDate(value):""+value;
			g.drawString(t, width-1, height-1, Graphics.BASELINE|Graphics.RIGHT);
			value = rnd(xsp+((xep-xsp)/2.0),1);
			t=valtypex==VALTYPE_HOUR?GetHHMmmDate(value):""+value;
			g.drawString(t, wborder+ (width-wborder-eborder)/2-mFont.stringWidth(t)/2, height-1, Graphics.BASELINE|Graphics.LEFT);						

			// left
			value = rnd(ysp,1);
			// Y labels are right-aligned against the left border, at the bottom, top and vertical
			// middle of the plot.
			g.drawString(""+value, wborder-1, height-sborder+mFont.getHeight()/2, Graphics.BASELINE|Graphics.RIGHT);
			value = rnd(yep,1);
			g.drawString(""+value, wborder-1, nborder-mFont.getHeight()/2, Graphics.TOP|Graphics.RIGHT);
			value = rnd(ysp+((yep-ysp)/2.0),1);
			g.drawString(""+value, wborder-1, nborder+(height-nborder-sborder)/2-mFont.getHeight()/2, Graphics.TOP|Graphics.RIGHT);			
		}
	}
	
	private void Graph3D() {		
		for (int i=1;i<x.length;i++) {
			double X0=x[i-1];
			double X1=x[i];
			double Y0=y[i-1];
			double Y1=y[i];
			double Z0=z[i-1]; // used for colors
			double Z1=z[i];
			
			// point-wise..
			double PX0 = (X0-(xsp))/(xpw);
			double PY0 = (Y0-(ysp))/(ypw);
			double PX1 = (X1-(xsp))/(xpw);
			double PY1 = (Y1-(ysp))/(ypw);

			// Screen y grows downward, so data y is measured up from the bottom border.
			int x0=(int)(wborder + PX0);
			int x1=(int)(wborder + PX1);				
			int y0=(int)(height-sborder-PY0);
			int y1=(int)(height-sborder-PY1);
			
			// start/end point
			if (x1<width && x0!=x1) {
				double curperc,curval;				
				
				for (int j=x0;j>=x1;j--) {
									
					curperc = ((double)j-x0)/(x1-x0);
					curval = curperc*(Z1-nz)+(1.0-curperc)*(Z0-nz);
					int[] c = GetColor(zr,curval);
					g.setColor(c[0],c[1],c[2]);
					g.drawLine(j, (int)(y0+curperc*(y1-y0)), j, height-sborder);						
				}

				g.setColor(82,122,174);
				g.drawLine(x0, y0, x1, y1);
			}						
			// Ends the loop once a sample falls left of the visible area.
			if (PX1<0) break;
		}
	}

	/**
	 * Truncates toward zero to nr decimals, e.g. rnd(12.38,1) gives 12.3 and rnd(-12.38,1) gives
	 * -12.3.
	 */
	private double rnd(double val, int nr) {
		int exp=1;
		for (int i=0;i<nr;i++) { exp*=10; }
		double v=val*exp;		
		return ((int)v)/((double)exp);
	}
	
	/**
	 * Blends linearly from the start colour at cur=0 to the end colour at cur=steps; e.g. cur=0
	 * yields (150,181,85) and cur=steps yields (186,71,66).
	 */
	private int[] GetColor(double steps, double cur) {
		System.out.println("steps: "+steps+" "+cur);
		double[] endcolor = {186,71,66};
		double[] startcolor = {150,181,85};
		double[] stepcolor = {(startcolor[0]-endcolor[0])/steps, (startcolor[1]-endcolor[1])/steps, (startcolor[2]-endcolor[2])/steps};		
		int[] ret=new int[3]; 
		ret[0]=(int)Math.floor(startcolor[0]-stepcolor[0]*cur);			
		ret[1]=(int)Math.floor(startcolor[1]-stepcolor[1]*cur);			
		ret[2]=(int)Math.floor(startcolor[2]-stepcolor[2]*cur);
		return ret;
	}
	
	/**
	 * Treats dt as milliseconds since the epoch and formats it in the default time zone as
	 * zero-padded HH:mm, e.g. 9:05 becomes "09:05".
	 */
	private String GetHHMmmDate(double dt) {
		Calendar c=Calendar.getInstance(); c.setTime(new Date((long)dt));
		int h=c.get(Calendar.HOUR_OF_DAY);
		int m=c.get(Calendar.MINUTE);
		final String t=(h<10?"0":"")+h+":"+(m<10?"0":"")+m;
		return t;
	}

}

/*
 * Draws text from a bitmap strip image in which fixed-width glyphs sit in one row, the first one
 * being startchar.
 */
package MeltaVan.NaviHelper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BmpFont {
	
	private Image font;
	private int cw;
	private int ch;
	private int sc;
	
	public BmpFont(String FontImage,int w, int h, String startchar) throws Exception {
		font=Image.createImage(FontImage);
		cw=w;
		ch=h;
		sc=startchar.charAt(0);
	}
	
	public void DrawChar(Graphics g, int c, int x, int y) {
		
		if (c<sc) { return; }
		// Glyph offset in the strip; e.g. with startchar ' ' and cw=6, 'A' starts at 6*33=198.
		int cx=cw*((c-sc));
		g.drawRegion(font, cx, 0, cw, ch, Sprite.TRANS_NONE, x, y, Graphics.TOP|Graphics.LEFT);
		
	}
	
	public void DrawString(Graphics g, String txt, int x, int y) {
		
		// Characters are placed on a fixed cw grid, so a skipped character still leaves a gap.
		for (int i=0;i<txt.length();i++) {
			final int cx=x+i*cw;
			DrawChar(g, txt.charAt(i), cx, y);
		}
	}
	
	
	
}

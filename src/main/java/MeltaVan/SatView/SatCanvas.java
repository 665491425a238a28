/*
 * Draws a GPS satellite screen: a polar sky plot of the satellites parsed from the raw GPGSV text,
 * with stars, moon and sun positions from their calculators, plus signal-strength bars and status
 * boxes. Each paint reads attributes from WtCommon again and parses the GPGSV text again, so the
 * drawing follows whatever the core holds at that moment. A timer started by the two-argument
 * constructor repaints once a second. The Cancel command stops that timer and leaves the screen.
 * The Full Sky and Normal view commands switch CircleView between a whole-screen sky plot and a
 * layout of boxes, sky plot and bars.
 */
package MeltaVan.SatView;

import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wt.api.WtCommon;

/**
 * Form for User Interaction
 */
public class SatCanvas extends Canvas implements CommandListener
{
    /**
     * View codes stored in CircleView: 0 is the box, sky and bar layout, 1 is the full-screen sky
     * plot; commandAction only ever assigns these two values.
     */
    private static int SCREEN_NORMAL = 0;
    private static int SCREEN_FULLSKY = 1;
    
    /** Parent. To comunicate with. DONT USE METHODS OF parent (private ones!). Use
     * only provided variable functions!!!
     */
    private SatView sv;

    /** Timer of this Form */
    private Timer tm;

    /** Pointer to WtSdk Core! use in if Debug is needed! */
    WtCommon c;

    /** Class to calculate sun position */
    Sun sun;

    /** Class to calculate moon position */
    Moon moon;

    /** Class to calculate stars position */
    Star star;

    /** Currently shown view (normal or full sky) */
    int CircleView=SCREEN_NORMAL;


    /**
     * Builds only the position calculators; unlike the other constructor it adds no commands, sets
     * no listener and starts no timer, so tm stays null.
     */
    public SatCanvas(WtCommon c)
    {
	this.c=c;
        this.sun = new Sun();
        this.moon = new Moon();
        this.star = new Star();
    }
    
    /**
     * Creates a new instance of SatCanvas
     */
    public SatCanvas(SatView sv,WtCommon c)
    {
        // Keeps the parent and core references before registering the commands, so the listener
        // has the core available when a command arrives.
        this.c=c;
	this.sv=sv;
        addCommand(cancel);
	addCommand(Fullview);
        setCommandListener(this);
        this.sun = new Sun();
        this.moon = new Moon();
        this.star = new Star();
        tm = new Timer();
        // No initial delay and a 1000 ms period, so paint runs about once per second until Cancel
        // calls tm.cancel().
        tm.schedule(new RepaintTask(this), 0, 1000);
    }

    /**
     * Loads a PNG from the plugin's Images folder under the {rootdir} path; on any failure it logs
     * and returns a 1x1 image, so drawImage callers always receive an image.
     */
    private Image GetImage(String img)
    {
	try
	{
	    FileConnection fc=(FileConnection) Connector.open("file:"+c.getAttributeValue("{rootdir}")+"Plugins/JorisPlugins/SatView/Images/"+img);
	    InputStream is=null;
	    try
	    {
		is=fc.openInputStream();
		return Image.createImage(is);
	    }
	    finally
	    {
		// The finally block closes the stream and the connection even when createImage throws; the
		// exception then goes to the outer catch.
		if(is!=null) is.close();
		fc.close();
	    }
	}
	catch(Exception e)
	{
	    // Logs the message and falls back to a blank image instead of passing the error up to the
	    // sky drawing.
	    c.log(e.getMessage());
	    return Image.createImage(1,1);
	}
    }
    
    /** Main Paint function. Uses several ones for specific tasks! */
    protected void paint(Graphics g)
    {
	// The screen is cleared to white first, then full-screen mode is applied and the clip reset,
	// because switching mode can change getWidth and getHeight.
	g.setClip(0, 0, getWidth(), getHeight());
	g.setColor(0xffffff);
	g.setStrokeStyle(Graphics.SOLID);
	g.fillRect(0, 0, getWidth(), getHeight());
        this.setFullScreenMode(c.getAttributeValue("{fullscreen.text}").equals("true"));
	g.setClip(0, 0, getWidth(), getHeight());
	g.setColor(0x36608A);
	g.fillRect(0, 0, getWidth(), getHeight());
	
	Font mFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	g.setFont(mFont);
	
	int sh=mFont.getHeight();
	
	// maximum number of bars to show
	int maxbarcount=12;
	int offset=15;
        
	// Plot size leaves space for a third of maxbarcount text rows plus three more rows, and a
	// margin on each side; for 240x320 with sh=14: min(240, 320-56-42)=222, minus 30 gives 192.
	int diam=Math.min(getWidth(),getHeight()-(sh*maxbarcount/3)-(3*sh))-(2*offset);
	
	// Starts as an empty array; each view parses the GPGSV data itself, so this array is only a
	// default.
	gpgsv[] sats=new gpgsv[0];

        // Any CircleView value other than the two view codes falls through to the plain PRN and
        // strength bar list below.
        if(CircleView==SCREEN_NORMAL)
	{
            Paint_New_Sky_Panel(g,sats);
	}
        else if(CircleView==SCREEN_FULLSKY)
	{
            Paint_Sky_Panel(g,sats);
	}
        else
	{
	    // Paint cool signal thingy
	    
	    g.setColor(0,0,0);
	    
	    // Parse GPS Data
	    try
	    {
		sats=ParseGPGSV();
	    }
	    catch(Exception e)
	    {
		c.log(e.getMessage());
		e.printStackTrace();
	    }

	    // Draw Text for PRN and signalstrength
	    g.drawLine(offset,offset,offset+diam,offset);
	    g.drawLine(offset+30,1,offset+30,offset+diam+offset);
	    
	    g.drawString("PRN",offset,1,Graphics.LEFT|Graphics.TOP);
	    g.drawString("Strength",offset+30+1,1,Graphics.LEFT|Graphics.TOP);
	    
	    // Max size of one bar
	    int sh1=mFont.getHeight()+4;
            
	    // One row per parsed satellite, each sh1 pixels tall, below the header line.
	    for(int i=0;i<sats.length;i++)
	    {
		// Print PRN on current line for 
		g.setColor(0,0,0);
		g.drawString(sats[i].SVPRN+"", offset+30-1, offset+((i+1)*sh1), Graphics.RIGHT|Graphics.TOP);
		
		// Draw gradient background for bar
		Gradient.gradientBox(g,0xC1504C,0x00AF54,offset+30+1,offset+((i+1)*sh1),diam-30-1,sh1-4,1);
		
		// Draw remaining part of bar
		g.setColor(0x36608A);
		// Uncovered bar length grows linearly up to SNR 50; for a bar width of 161 and SNR 25 the
		// mask is 161-80=81 px, and SNR 50 leaves no mask.
		int maskw=(diam-30-1)-(((diam-30-1)*sats[i].SNR)/50);
		g.fillRect(offset+diam-maskw,offset+((i+1)*sh1),maskw,sh-4);
	    }
	}
    }
    
    /**
     * Divides the screen into six rows of height/6: the left third of rows 0-3 holds status boxes,
     * the right two thirds hold the sky plot (rows 0-2) and the signal bars (row 3), and rows 4-5
     * are split into halves for position data.
     */
    private void Paint_New_Sky_Panel(Graphics g,gpgsv[] sats)
    {
	int DefColor=0xB4CAD2;
	g.setColor(DefColor);
	g.fillRect(0,0,getWidth(),getHeight());
        // Example for a 240x320 screen: left column 80, lower halves 120, satellite panel 160, row
        // height 53.
        int UpperBoxLeftWidth=getWidth()/3;
        int LowerBoxWidth=getWidth()/2;
        int SatPanelWidth=getWidth()-UpperBoxLeftWidth;
        int BoxHeight=getHeight()/6;
	
        int SatHeight=BoxHeight*4;

        int BoxOffset=2;
        
        int BlueBoxColor1=0x9CDFE4;
        int BlueBoxColor2=0xA2B7BB;
        
        int GrayBoxColor1=0xC1C9CA;
        int GrayBoxColor2=0x8E9B9D;
        
        int Txt_TitleColor=0x4B4B4B;
        int Txt_ItemColor=0x000000;
        
        Font bFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
        Font lFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

	// Parse GPS Data
	try
	{
	    // Overwrites only the local parameter; on a parse failure the empty array passed in is
	    // kept, so the boxes and bars still draw.
	    sats=ParseGPGSV();
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    c.log(e.getMessage());
	}

        // Gps Status
        DrawBox(g,0,0,UpperBoxLeftWidth,BoxHeight,BlueBoxColor1,BlueBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"Gps Status",GetGpsStatus(sats));

        //Num Sats
        DrawBox(g,0,BoxHeight,UpperBoxLeftWidth,BoxHeight,BlueBoxColor1,BlueBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"Num Sats",GetAttribute("{satcount}"));

        //Speed
        DrawBox(g,0,BoxHeight*2,UpperBoxLeftWidth,BoxHeight,GrayBoxColor1,GrayBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"Speed",GetAttribute("{curspd.default}"));

        //Time
        DrawBox(g,0,BoxHeight*3,UpperBoxLeftWidth,BoxHeight,GrayBoxColor1,GrayBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"Time",GetAttribute("{curtime.h:m}"));


        // Latitude
        DrawBox(g,0,BoxHeight*4,LowerBoxWidth,BoxHeight,BlueBoxColor1,BlueBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"Latitude",GetAttribute("{pos.lats}",3));

        // Longitude
        DrawBox(g,LowerBoxWidth,BoxHeight*4,LowerBoxWidth,BoxHeight,BlueBoxColor1,BlueBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"Longitude",GetAttribute("{pos.lons}",3));

        //Altitude
        DrawBox(g,0,BoxHeight*5,LowerBoxWidth,BoxHeight,GrayBoxColor1,GrayBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"Altitude",GetAttribute("{alt.m}",1)+"m");

        //hdop/vdop
        DrawBox(g,LowerBoxWidth,BoxHeight*5,LowerBoxWidth,BoxHeight,GrayBoxColor1,GrayBoxColor2,Txt_TitleColor,Txt_ItemColor,bFont,lFont,"hdop/vdop",GetAttribute("{hdop}",1)+"/"+GetAttribute("{vdop}",1));


	Font mFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	int offset=15;
	int sh=mFont.getHeight();
	// The plot must fit the satellite panel width and three box rows; with the example sizes
	// min(130,129) gives 129, centred at x=160, y=79.
	int diam=Math.min(SatPanelWidth-(2*offset),(3*BoxHeight)-(2*offset));
        int cx=UpperBoxLeftWidth+(SatPanelWidth/2);
        int cy=offset+(diam/2);
        int satdiam=16;
        DrawSky(g,sats,mFont,offset,sh,diam,cx,cy,satdiam);
        // Number of bar slots always drawn; satellites after the twelfth are not shown in the
        // bars.
        int MaxSignal=12;


        g.setColor(0,0,0);

        g.drawLine(UpperBoxLeftWidth+BoxOffset,(BoxHeight*4)-offset-BoxOffset,getWidth()-BoxOffset,(BoxHeight*4)-offset-BoxOffset);
        
        // The division is done in int before widening, so 156/18 gives 8.0, not 8.67; bars are
        // spaced 1.5 bar widths apart.
        double barwidth=(SatPanelWidth-(BoxOffset*2))/((MaxSignal*3)/2);
        // Bars sit on a baseline offset+BoxOffset above the bottom of row 3; coffset then centres
        // the run of 12 bars in the space right of the left column, e.g. (240-226)/2=7.
        int barheight=BoxHeight-BoxOffset-offset;
        
        // Center between left and right
        int coffset=(getWidth()-(int)(UpperBoxLeftWidth+BoxOffset+(MaxSignal*((barwidth*3)/2))))/2;
        
	// Each slot first draws a full gradient, then covers it from the top with gray, so the visible
	// gradient height shows the signal.
	for(int i=0;i<MaxSignal;i++)
	{
	    // Draw gradient background for bar
	    Gradient.gradientBox(g,0xC1504C,0x00AF54,(int)(UpperBoxLeftWidth+BoxOffset+coffset+(i*(barwidth*3/2))),(BoxHeight*4)-offset-BoxOffset-barheight,(int)barwidth,barheight,0);
			
	    // Draw remaining part of bar
            int satstr=0;
            // Slots with no satellite keep strength 0 and are covered entirely.
            if(i<sats.length)
                satstr=sats[i].SNR;
	    g.setColor(GrayBoxColor2);
            // Covered height is barheight minus barheight*SNR/50 in integer math; with barheight
            // 36 and SNR 25 the top 18 px are gray.
            g.fillRect((int)(UpperBoxLeftWidth+BoxOffset+coffset+(i*(barwidth*3/2))),(BoxHeight*4)-offset-BoxOffset-barheight,(int)barwidth,barheight-(barheight*satstr/50));
            if(i<sats.length)
            {
                g.setColor(0x000000);
                g.setFont(mFont);
                // The PRN is centred under its bar by subtracting half its text width from the
                // bar's centre.
                g.drawString(sats[i].SVPRN+"",(int)(UpperBoxLeftWidth+BoxOffset+coffset+(i*(barwidth*3/2)))-(mFont.stringWidth(sats[i].SVPRN+"")/2)+(int)(barwidth/2),(BoxHeight*4)-offset-BoxOffset+3,Graphics.LEFT|Graphics.TOP);
            }
	}
    }
    
    /**
     * Full-screen variant: black background, sky plot centred on the screen with a 15 px margin,
     * and a status dot.
     */
    public void Paint_Sky_Panel(Graphics g,gpgsv[] sats)
    {
	int DefColor=0x000000;
	g.setColor(DefColor);
	g.fillRect(0,0,getWidth(),getHeight());
	Font mFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	int offset=15;
	int sh=mFont.getHeight();
	// Diameter fits the shorter screen side after the margins on both sides.
	int diam=Math.min(getWidth()-(2*offset),getHeight()-(2*offset));
        int cx=getWidth()/2;
        int cy=getHeight()/2;
        int satdiam=16;
        DrawSky(g,sats,mFont,offset,sh,diam,cx,cy,satdiam);
	
        // GPS Status
	if(c.getAttributeValue("{gpsstatus}").equals("1"))
	    g.setColor(0,255,0);
	else
            g.setColor(255,0,0);
        // Green dot when {gpsstatus} is "1", red for anything else, drawn in the top-right corner.
        g.fillArc(getWidth()-15,5,10,10,0,360);
    }


    /**
     * Attribute lookup that logs and returns an empty string if the core throws any Exception or
     * Error; a null value from the core is returned as is.
     */
    private String GetAttribute(String type)
    {
        try
        {
            return c.getAttributeValue(type);
        }
        catch(Exception e)
        {
            c.log("Exception attribute: "+type+" : "+e.getMessage());
            e.printStackTrace();
        }
        catch(Throwable t)
        {
            c.log("Throwable attribute: "+type+" : "+t.getMessage());
            t.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the numeric attribute truncated (not rounded) to round decimals, or an empty string
     * if it is empty, null or not a number.
     */
    private String GetAttribute(String type,int round)
    {
        try
        {
            String ret=GetAttribute(type);
            // An empty value skips parsing so the box just shows nothing.
            if(ret.length()==0)
                return ret;

            // A null result from the lookup throws here and the catch below turns it into an empty
            // string.
            double val=Double.parseDouble(ret);
            
            // t becomes 10 to the power round, e.g. 1000 for round 3.
            double t=1;
            for(int i=0;i<round;i++)
                t=t*10;
            
            val=val*t;
            // The int cast drops the fraction toward zero: 12.3456 becomes 12345.6, then 12345,
            // then 12.345; -1.23456 gives -1.234.
            val=((int)val)/t;
            return val+"";
        }
        catch(Exception e)
        {
            c.log(e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    
    /**
     * Maps {gpsstatus} and the satellite list to the text for the Gps Status box.
     */
    private String GetGpsStatus(gpgsv[] sats)
    {
        if(GetAttribute("{gpsstatus}").equals("1"))
        {
            int satlen=sats.length;
            // With a fix, fewer than four satellites is always Weak, which also keeps satlen above
            // zero for the average below.
            if(satlen<4)
                return "Weak";
            int cp30=0;
            int tot=0;
            for(int i=0;i<satlen;i++)
            {
                if(sats[i].SNR>30)
                    cp30++;
                tot+=sats[i].SNR;
            }
            // Four or more satellites above SNR 30 counts as Good without looking at the average.
            if(cp30>=4)
                return "Good";
            
            // Otherwise the mean SNR decides: SNRs 10, 12, 5, 9 give 36/4=9, which is above 8, so
            // Good.
            double avg=(double)tot/satlen;
            if(avg>8)
                return "Good";

            return "Weak";
        }
        else if(GetAttribute("{gpsstatus}").equals("2"))
            return "No Fix";
        else
            return "No Gps";
    }

    
    /**
     * Draws one labelled box: C1 and C2 are the fill and gradient colours, TC1 with F1 styles the
     * title, and TC2 with F2 styles the value.
     */
    private void DrawBox(Graphics g,int x,int y,int width,int height,int C1,int C2,int TC1,int TC2,Font F1,Font F2,String Title,String SubTitle)
    {
        // One-pixel inset on every side so neighbouring boxes show a gap.
        int o=1;
        g.setColor(C1);
        // Corner radius is a third of the box height.
        g.fillRoundRect(x+o,y+o,width-(2*o),height-(2*o),height/3,height/3);
        // The gradient covers the lower three quarters of the box, leaving the top quarter in
        // solid C1 behind the title.
        Gradient.gradientBox(g,C1,C2,x+o,y+o+((height-(2*o))/4),width-(2*o),(3*(height-(2*o))/4),0);
        g.setFont(F1);
        g.setColor(TC1);
        g.drawString(Title,x+5,y+1+0,Graphics.LEFT|Graphics.TOP);
        g.setFont(F2);
        g.setColor(TC2);
        // A missing value, an empty one or the text "null" in any case draws no value; otherwise
        // it is centred horizontally around two thirds of the box height.
        if(SubTitle!=null && SubTitle.length()>0 && !SubTitle.toLowerCase().equals("null"))
            g.drawString(SubTitle,x+(width/2)-(F2.stringWidth(SubTitle)/2),y+((4*height)/6)-(F2.getHeight()/2),Graphics.LEFT|Graphics.TOP);
    }

    
    /**
     * Draws a polar plot with the zenith at the centre and the horizon at the rim: radius is
     * (90-altitude)*(diam/2)/90, so the inner rings mark 60 and 30 degrees.
     */
    public void DrawSky(Graphics g,gpgsv[] sats,Font mFont,int offset,int sh,int diam,int cx,int cy,int satdiam)
    {
        // Ring diameters two thirds and one third of the rim, matching 30 and 60 degrees of
        // altitude.
        int diam2=(2*diam)/3;
        int diam3=(diam)/3;
        int x,y,angle;
        
        // Draw global Grid (Circles + Lines)
        g.setFont(mFont);
        
        int sundiam=satdiam;
        int moondiam=satdiam;
        
        g.setColor(0xB4CAE2);
        g.fillArc(cx-(diam/2),cy-(diam/2),diam,diam,0,360);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0x000000);
        g.drawArc(cx-(diam/2),cy-(diam/2),diam,diam,0,360);
        
        // The dotted stroke stays set for the rings, spokes and star connections until the reset
        // at the end.
        g.setStrokeStyle(Graphics.DOTTED);
        
        g.drawArc(cx-(diam2/2),cy-(diam2/2),diam2,diam2,0,360);
        
        g.drawArc(cx-(diam3/2),cy-(diam3/2),diam3,diam3,0,360);
        
        g.drawLine(cx,cy-(diam/2),cx,cy+(diam/2));
        g.drawLine(cx-(diam/2),cy,cx+(diam/2),cy);
        
        // Spokes every 30 degrees; multiples of 90 are skipped because the two axis lines already
        // draw them.
        for(int i=0;i<360;i+=30)
        {
            if((i%90)!=0)
            {
                // Screen y grows downward, so the sine term is subtracted from cy.
                x=(int)((Math.cos((i*Math.PI)/180)*diam)/2)+cx;
                y=cy-(int)((Math.sin((i*Math.PI)/180)*diam)/2);
                g.drawLine(cx,cy,x,y);
            }
        }
        
        g.drawString("N",cx,cy-(diam/2)-2,Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString("E",cx+(diam/2)+2,cy,Graphics.LEFT|Graphics.BASELINE);
        g.drawString("S",cx,cy+(diam/2)+2,Graphics.TOP|Graphics.HCENTER);
        g.drawString("W",cx-(diam/2)-2,cy,Graphics.RIGHT|Graphics.BASELINE);
	
        // Calculate star position
        try
        {
            // Stars, satellites, moon and sun each have their own try block, so a failure in one
            // layer still lets the later layers draw on top.
            star.Calculate(c);
            
            for(int i=0;i<star.Altitude.length;i++)
            {
                // Stars below the horizon are skipped; a connected neighbour is still joined even
                // when its own altitude is negative.
                if(star.Altitude[i]>=0)
                {
                    // Compass azimuth is turned into a screen angle: azimuth 0 (north) becomes 90
                    // and points up, azimuth 90 (east) becomes 0 and points right.
                    angle=90-star.Azimuth[i];
                    // Example with diam 129 for azimuth 90, altitude 45: radius (45*64)/90=32, so
                    // the point is 32 px right of cx at cy.
                    x=(int)((Math.cos((angle*Math.PI)/180)*((90-star.Altitude[i])*(diam/2)/90)))+cx;
                    y=cy-(int)((Math.sin((angle*Math.PI)/180)*((90-star.Altitude[i])*(diam/2)/90)));
                    
                    g.setColor(0xFEF400);
                    g.fillArc(x-2,y-2,4,4,0,360);

                    int angle2,x2,y2;
                    // Draw connections
                    for(int s=0;s<star.Stars[i].CONNECT.length;s++)
                    {
                        // CONNECT holds indices into the same Azimuth and Altitude arrays, so the
                        // lines are drawn in the star colour with the dotted stroke.
                        int neighbor=star.Stars[i].CONNECT[s];
                        angle2=90-star.Azimuth[neighbor];
                        x2=(int)((Math.cos((angle2*Math.PI)/180)*((90-star.Altitude[neighbor])*(diam/2)/90)))+cx;
                        y2=cy-(int)((Math.sin((angle2*Math.PI)/180)*((90-star.Altitude[neighbor])*(diam/2)/90)));

                        g.drawLine(x,y,x2,y2);
                    }
                    
                }
            }
        }
        catch(Exception e)
        {
            c.log(e.getMessage());
            e.printStackTrace();
        }        
        
        // Calculate Sat position
        try
        {
            // Parses the GPGSV text again here, so the sats argument does not affect this layer.
            sats=ParseGPGSV();
            for(int i=0;i<sats.length;i++)
            {
                angle=90-sats[i].Azimuth;
                // Half the marker size is subtracted so the filled circle and its PRN are centred
                // on the computed point.
                x=(int)((Math.cos((angle*Math.PI)/180)*((90-sats[i].Elevation)*(diam/2)/90)))+cx-(satdiam/2);
                y=cy-(int)((Math.sin((angle*Math.PI)/180)*((90-sats[i].Elevation)*(diam/2)/90)))-(satdiam/2);
                
                // Set Color depending on signalstrength
                SetsignalColor(g,sats[i].SNR);
                
                // Draw oval for sat
                g.fillArc(x,y,satdiam,satdiam,0,360);
                
                // Draw PRN of sat
                g.setColor(0,0,0);
                int sw=mFont.stringWidth(sats[i].SVPRN+"");
                g.drawString(sats[i].SVPRN+"",x+(satdiam/2)-(sw/2),y+(satdiam/2)-(sh/2),Graphics.LEFT|Graphics.TOP);
            }
        }
        catch(Exception e)
        {
            c.log(e.getMessage());
            e.printStackTrace();
        }
        
        // Calculate Moon Position
        try
        {
            // The moon icon is picked by the calculator's AGE value, as a file named moon plus
            // AGE, and is read from storage on every paint.
            moon.Calculate(c);
            if(moon.Altitude>=0)
            {
                int angle2=90-moon.Azimuth;
                int x2=(int)((Math.cos((angle2*Math.PI)/180)*((90-moon.Altitude)*(diam/2)/90)))+cx-(moondiam/2);
                int y2=cy-(int)((Math.sin((angle2*Math.PI)/180)*((90-moon.Altitude)*(diam/2)/90)))-(moondiam/2);
                
                try
                {
                    // The image's top-left sits at the computed point minus half of satdiam, on
                    // the assumption that the icon is about satdiam pixels wide.
                    g.drawImage(GetImage("moon"+moon.AGE+".png"),x2,y2,Graphics.LEFT|Graphics.TOP);
                }
                catch(Exception lee)
                {
                    c.log(lee.getMessage());
                    lee.printStackTrace();
                }
            }
        }
        catch(Exception ex)
        {
            c.log(ex.getMessage());
            ex.printStackTrace();
        }
        
        // Calculate Sun Position
        try
        {
            // The sun is drawn last, so its icon lies over satellites and the moon.
            sun.Calculate(c);
            
            if(sun.Altitude>=0)
            {
                int angle2=90-sun.Azimuth;
                int x2=(int)((Math.cos((angle2*Math.PI)/180)*((90-sun.Altitude)*(diam/2)/90)))+cx-(sundiam/2);
                int y2=cy-(int)((Math.sin((angle2*Math.PI)/180)*((90-sun.Altitude)*(diam/2)/90)))-(sundiam/2);
                
                try
                {
                    g.drawImage(GetImage("icon-sun.png"),x2,y2,Graphics.LEFT|Graphics.TOP);
                }
                catch(Exception lee)
                {
                    c.log(lee.getMessage());
                    lee.printStackTrace();
                }
            }
        }
        catch(Exception ex)
        {
            c.log(ex.getMessage());
            ex.printStackTrace();
        }
        
        // Reset Paint Style
        g.setStrokeStyle(Graphics.SOLID);
    }
    
    /**
     * Turns the {GPGSV.full} attribute into satellite records, taking up to four satellites from
     * each numbered $GPGSV message; a null attribute gives an empty array.
     */
    gpgsv[] ParseGPGSV() throws Exception
    {
        String gpgsvfull=c.getAttributeValue("{GPGSV.full}");
        
        if(gpgsvfull==null)
            return new gpgsv[0];
        
        // Line ends become '*', the same character that opens the checksum, so the last field of a
        // sentence can be cut at '*' whether or not a checksum follows.
        gpgsvfull=gpgsvfull.replace('\n','*');
        gpgsvfull=gpgsvfull.replace('\r','*');
        
        // The field after the sentence id holds the number of GPGSV messages
        int msgnmbr=Integer.parseInt(gpgsvfull.substring(gpgsvfull.indexOf(",")+1,gpgsvfull.indexOf(",",gpgsvfull.indexOf(",")+1)));
        
        int totalsat=0;
        Vector sats=new Vector();
        String gpg="";
        String[] gpgsv1;
        int start=0;
        int end=0;
        
        // Message n is searched by its header "$GPGSV,total,n,"; if one is missing, indexOf gives
        // -1, substring throws and the exception reaches the caller, which logs it.
        for(int n=1;n<=msgnmbr;n++)
        {
            start=gpgsvfull.indexOf("$GPGSV,"+msgnmbr+","+n+",");
            // The last message runs to the end of the text; the others stop where the next
            // numbered header starts.
            if(n==msgnmbr)
                gpg=gpgsvfull.substring(start);
            else
            {
                end=gpgsvfull.indexOf("$GPGSV,"+msgnmbr+","+(n+1)+",");
                
                gpg=gpgsvfull.substring(start,end);
            }
            // After splitting, field 0 is the id, 1 to 3 are the message counts and satellites in
            // view, and each satellite takes four fields starting at 4, 8, 12 and 16.
            gpgsv1=split(gpg,",");
            if(gpgsv1[0].indexOf("$GPGSV")>-1)
            {
                // Up to four satellites per message, four fields each
                for(int i=1;i<=4;i++)
                {
		    // A satellite is used only if all four of its fields exist and are non-empty; partial
		    // blocks at the end of a message are skipped.
		    if(  gpgsv1.length-1>=((i*4)+3) && 
			 !gpgsv1[(i*4)].equals("") &&
			 !gpgsv1[(i*4)+1].equals("") && 
			 !gpgsv1[(i*4)+2].equals("") && 
			 !gpgsv1[(i*4)+3].equals("")  )
		    {
			// An SNR field that begins with '*' has no strength value, so that satellite is left
			// out entirely.
			if(gpgsv1[(i*4)+3].indexOf("*")!=0)
			{
			    int satcode=Integer.parseInt(gpgsv1[(i*4)+0]);
			    int elevation=Integer.parseInt(gpgsv1[(i*4)+1]);
			    int Azimuth=Integer.parseInt(gpgsv1[(i*4)+2]);
			    int signal=0;
			    // Text from '*' onward is dropped, e.g. "42*7A" gives 42.
			    if(gpgsv1[(i*4)+3].indexOf("*")>-1)
				signal=Integer.parseInt(gpgsv1[(i*4)+3].substring(0,gpgsv1[(i*4)+3].indexOf("*")));
			    else
				signal=Integer.parseInt(gpgsv1[(i*4)+3]);
			    
			    sats.addElement(new gpgsv(satcode,elevation,Azimuth,signal));
			}
		    }
                }
            }
        }

        // Copies the Vector into a typed array in parse order: messages in number order,
        // satellites in field order.
        gpgsv[] ret=new gpgsv[sats.size()];
        for(int i=0;i<sats.size();i++)
        {
            ret[i]=(gpgsv)sats.elementAt(i);
        }
        return ret;
    }
    
    /**
     * Colour buckets: exactly 0 is gray, then below 10, below 20, below 35, and 35 or more;
     * negative values fall into the below-10 colour.
     */
    private void SetsignalColor(Graphics g,int signal)
    {
        if(signal==0) g.setColor(0x929292);
        else if(signal<10) g.setColor(0xF4DAD9);
        else if(signal<20) g.setColor(0xFFBF8D);
        else if(signal<35) g.setColor(0xFFFF39);
        else g.setColor(0x2FFF2C);
    }
    
    /** Called By operatingSystem if a command button is pressed */
    public void commandAction(Command cmd, Displayable d)
    {
	// Commands are compared by reference to the shared static instances.
	if (cmd == cancel)
	{
	   // Stopping the timer first ends the periodic repaints before control returns to the
	   // previous screen.
	   tm.cancel();
	   c.screenReturn();
	} 
	else if (cmd == Fullview)
	{
	   CircleView = SCREEN_FULLSKY;
	   // Full Sky and Normal view replace each other, so only one toggle is offered at a time;
	   // repaint shows the change without waiting for the next timer tick.
	   this.removeCommand(Fullview);
	   this.addCommand(Normview);
	   this.repaint();
	} 
	else if (cmd == Normview)
	{
	   CircleView = SCREEN_NORMAL;
	   this.removeCommand(Normview);
	   this.addCommand(Fullview);
	   this.repaint();
	} 
    }
    
    //------[COMMANDS]------------------------------------------------------------------------------
    /** Cancel Command -> Return from this screen */
    private final static Command cancel = new Command("Cancel", Command.CANCEL, 2);
    /**
     * All three commands use type CANCEL with priority 2; the listener tells them apart by
     * identity alone.
     */
    private final static Command Normview = new Command("Normal view", Command.CANCEL, 2);
    private final static Command Fullview = new Command("Full Sky", Command.CANCEL, 2);
    
    /**
     * Splits on a literal separator and keeps empty fields, including a trailing one: "a,,b,"
     * gives a, empty, b, empty; the result always has at least one element.
     */
    private String[] split(String original,String separator)
    {
        Vector nodes=new Vector();
        int index=original.indexOf(separator);
        while(index>=0)
        {
            nodes.addElement(original.substring(0,index));
            original=original.substring(index+separator.length());
            index=original.indexOf(separator);
        }
        // The text after the last separator is always added, even when empty, so a string without
        // separators gives a single element.
        nodes.addElement(original);
        String[] result=new String[nodes.size()];
        if(nodes.size()>0)
        {
            for(int loop=0;loop<nodes.size();loop++)
                result[loop]=(String)nodes.elementAt(loop);
        }
        return result;
    }
    
    /**
     * One parsed satellite: PRN number, elevation and azimuth in degrees, and SNR, as integers
     * read straight from the sentence.
     */
    class gpgsv
    {
        public int SVPRN;
        public int Elevation;
        public int Azimuth;
        public int SNR;
        
        public gpgsv(int SVPRN,int Elevation,int Azimuth,int SNR)
        {
            this.SVPRN=SVPRN;
            this.Elevation=Elevation;
            this.Azimuth=Azimuth;
            this.SNR=SNR;
        }
    }
}

/* EOF */

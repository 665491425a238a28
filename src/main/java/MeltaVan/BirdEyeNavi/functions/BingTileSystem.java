/*
 * Builds the bird's eye picture for one navigation point in two steps that share the stored
 * MetaData. LoadTile records the point and fetches the scene metadata as JSON text for an
 * orientation chosen from the incoming way angle. LoadImage then projects points into scene pixels
 * with that metadata's coefficients, downloads the tile holding the point plus any neighbours that
 * overlap the screen, and draws both way lines, so it must follow LoadTile. The public fields
 * NextLat, NextLon and NextLoaded let the skinlet decide whether to reload or to draw.
 */
package MeltaVan.BirdEyeNavi.functions;

import MeltaVan.SatView.MathFunc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wt.api.WtAction;

/*
 * Loads Bing bird's eye tiles around a navigation point and draws them
 * with the incoming and outgoing way directions.
 */
public class BingTileSystem {

    MetaData metadata;
    Image bing;
    /**
     * The same level goes into the metadata request and each tile URL, sets the factor zoom - 18
     * in the tile number, and sets the pixel scale pow(2, zoom - 20), which is 1 at 20.
     */
    int zoom = 20; //Bird's eye zoom level
    public boolean NextLoaded = false;
    public String NextLat = "";
    public String NextLon = "";

    public void LoadTile(WtAction action) throws Exception {
        int bear = 0;
        double bearin = action.getWayAngle(0);
        double lat = Double.parseDouble(action.getLat());
        double lon = Double.parseDouble(action.getLon());
        // Because these are set before the request, a failed metadata fetch leaves NextLoaded
        // false with matching coordinates, so paint shows nothing for this point and LoadNextBing
        // does not request it again.
        NextLoaded = false;
        NextLat = action.getLat();
        NextLon = action.getLon();
        // Rounds the incoming way angle to the nearest multiple of 90 and adds 2, e.g. 100 degrees
        // gives 1+2 = 3 and 44 degrees gives 0+2 = 2; ties round up, and 360 counts as 0.
        if (Math.abs(bearin - (Math.floor(bearin / 90d) * 90d)) < Math.abs(bearin - (Math.ceil(bearin / 90d) * 90d))) {
            bear = (int) Math.floor(bearin / 90d) + 2;
        } else {
            bear = (int) Math.ceil(bearin / 90d) % 4 + 2;
        }
        System.out.println(bearin + " " + bear);
        metadata = new MetaData(lat, lon, bear);
    }

    public void ShowImage(Graphics g) {
        // The image was sized to the clip in LoadImage, so it fills the clip from its top left
        // corner.
        g.drawImage(bing, g.getClipX(), g.getClipY(), Graphics.TOP | Graphics.LEFT);
    }

    public void LoadImage(WtAction action, Graphics g) throws Exception {
        double lat = Double.parseDouble(action.getLat());
        double lon = Double.parseDouble(action.getLon());
        double bearIn = action.getWayAngle(0);
        double bearOut = action.getWayAngle(1);
        System.out.println(lat + "," + lon + " " + bearIn + " " + bearOut);
        // The scratch image takes the screen clip size, and gb's clip covers that whole image, so
        // the clip width and height used below are the image size.
        bing = Image.createImage(g.getClipWidth(), g.getClipHeight());
        Graphics gb = bing.getGraphics();

        int coordinate[] = GetPixelCoordinate(lat, lon);
        // Integer division by the 256-pixel tile size gives the tile column and row, and the
        // remainder is the offset inside that tile; for example coordinate 600 gives tile 2 at
        // offset 88.
        int X = coordinate[0] / 256;
        int Y = coordinate[1] / 256;
        // At zoom 20 the row is multiplied by 2 and by the Hcx value, then the column is added.
        int tileID = Y * (zoom - 18) * Integer.parseInt(metadata.FindPatern("Hcx")) + X;
        int relx = coordinate[0] - (256 * X); //Pixel location in center tile
        int rely = coordinate[1] - (256 * Y);
        int absX = gb.getClipWidth() / 2; //Gives absolute location of point on bing image, WxH
        int absY = gb.getClipHeight() / 2;
        // Shifting the tile back by the in-tile offset puts the point at the image centre; for
        // example width 240 and relx 88 give px 32.
        int px = absX - relx; //Where the first tile should be placed
        int py = absY - rely;

        DrawImage(gb, DownloadImage(tileID), px, py);

        for (int x = X - 1; x <= X + 1; x++) { //Draw the visible surrounding tiles
            for (int y = Y - 1; y <= Y + 1; y++) {
                if (x == X && y == Y) {
                } else {
                    int nx = px + ((x - X) * 256);
                    int ny = py + ((y - Y) * 256);
                    boolean draw = false;
                    // Only tiles that overlap the image are fetched; with width 240 and px 32 the
                    // left neighbour at -224 is drawn and the right one at 288 is skipped.
                    if (nx > -256 && ny > -256 && nx < gb.getClipWidth() && ny < gb.getClipHeight()) {
                        draw = true;
                    }
                    if (draw) {
                        DrawImage(gb, DownloadImage(y * (zoom - 18) * Integer.parseInt(metadata.FindPatern("Hcx")) + x), nx, ny);
                    }
                }
            }
        }

        //Draw
        double d = 0.05; //Kilometres
        // Each way end is the point 50 metres along its way angle, found with the spherical
        // destination formula on an earth radius of 6371 km and then converted back to degrees.
        double cb = bearIn * Math.PI / 180d;
        double lt = lat * Math.PI / 180d;
        double ln = lon * Math.PI / 180d;
        double latin = MathFunc.asin(Math.sin(lt) * Math.cos(d / 6371d) + Math.cos(lt) * Math.sin(d / 6371d) * Math.cos(cb));
        double lonin = ln + MathFunc.atan2(Math.sin(cb) * Math.sin(d / 6371d) * Math.cos(lt),
                Math.cos(d / 6371d) - Math.sin(lt) * Math.sin(latin));
        latin = latin * 180d / Math.PI;
        lonin = lonin * 180d / Math.PI;
        int coordinatein[] = GetPixelCoordinate(latin, lonin);
        // The difference between the centre's projection and the end point's projection is
        // subtracted from the image centre in drawLine, so each line runs from the centre toward
        // the projected end point.
        int Xin = coordinate[0] - coordinatein[0];
        int Yin = coordinate[1] - coordinatein[1];

        cb = bearOut * Math.PI / 180d;
        double latout = MathFunc.asin(Math.sin(lt) * Math.cos(d / 6371d) + Math.cos(lt) * Math.sin(d / 6371d) * Math.cos(cb));
        double lonout = ln + MathFunc.atan2(Math.sin(cb) * Math.sin(d / 6371d) * Math.cos(lt),
                Math.cos(d / 6371d) - Math.sin(lt) * Math.sin(latout));
        latout = latout * 180d / Math.PI;
        lonout = lonout * 180d / Math.PI;
        int coordinateout[] = GetPixelCoordinate(latout, lonout);
        int Xout = coordinate[0] - coordinateout[0];
        int Yout = coordinate[1] - coordinateout[1];
        gb.setColor(0xFF0000);
        gb.drawLine(gb.getClipWidth() / 2, gb.getClipHeight() / 2, gb.getClipWidth() / 2 - Xin, gb.getClipHeight() / 2 - Yin);
        gb.drawLine(gb.getClipWidth() / 2, gb.getClipHeight() / 2, gb.getClipWidth() / 2 - Xout, gb.getClipHeight() / 2 - Yout);
        // This is set last, so paint shows only a fully drawn image; any exception above leaves it
        // false.
        NextLoaded = true;
    }

    private void DrawImage(Graphics g, Image img, int px, int py) {
        if (img != null) {
            g.drawImage(img, px, py, Graphics.TOP | Graphics.LEFT);
        }
    }

    private Image DownloadImage(int tileID) {
        // FindPatern returns raw JSON text, so the first and last characters of the Q value, its
        // quotes, are cut off, while RI and zoom are inserted as they are.
        String url = "http://t1.staging.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=" + metadata.FindPatern("Q").substring(1, metadata.FindPatern("Q").length() - 1) + "-" + metadata.FindPatern("RI") + "-" + zoom + "-" + tileID + "&g=1";
        try {
            return getImage(url);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed tile yields null, which DrawImage skips.
            return null;
        }
    }

    // Projects a location onto the bird's eye scene using the scene's transform coefficients
    public int[] GetPixelCoordinate(double latitude, double longitude) {
        // Each axis is a ratio of two linear forms in longitude and latitude that share the XG,
        // XH, XI denominator, scaled by pow(2, zoom - 20) and truncated toward zero by the int
        // cast.
        int[] ret = new int[2];
        ret[0] = (int) (((longitude * Double.parseDouble(metadata.FindPatern("XA")) + latitude * Double.parseDouble(metadata.FindPatern("XB")) + Double.parseDouble(metadata.FindPatern("XC"))) / (longitude * Double.parseDouble(metadata.FindPatern("XG")) + latitude * Double.parseDouble(metadata.FindPatern("XH")) + Double.parseDouble(metadata.FindPatern("XI")))) * pow(2, zoom - 20));
        ret[1] = (int) (((longitude * Double.parseDouble(metadata.FindPatern("XD")) + latitude * Double.parseDouble(metadata.FindPatern("XE")) + Double.parseDouble(metadata.FindPatern("XF"))) / (longitude * Double.parseDouble(metadata.FindPatern("XG")) + latitude * Double.parseDouble(metadata.FindPatern("XH")) + Double.parseDouble(metadata.FindPatern("XI")))) * pow(2, zoom - 20));
        return ret;
    }

    /**
     * Computes an integer power by repeated multiplication, or by repeated division for negative
     * exponents; pow(2, 0) is 1 and pow(2, -2) is 0.25.
     */
    double pow(int x, int y) {
        double z = x;
        if (y > 0) {
            for (int i = 1; i < y; i++) {
                z *= x;
            }
        } else if (y < 0) {
            z = 1d;
            int b = -1 * y;
            for (int i = 1; i <= b; i++) {
                z /= x;
            }
        } else {
            z = 1d;
        }
        System.out.println(x + " " + y + " " + z);
        return z;
    }

    class MetaData {

        String metadata = "";

        /**
         * Blocks until the whole reply is read; a connection error propagates to LoadTile's
         * caller, and the finally block closes the stream and the connection either way.
         */
        public MetaData(double latitude, double longitude, int heading) throws Exception {
            String bear = "North";
            // Heading is 2 to 5 after the offset in LoadTile: 4 maps to North, 3 to West, 2 to
            // South, 5 to East; the order of the checks matters because 4 also passes the
            // modulo-2 test.
            if (heading % 4 == 0) {
                bear = "North";
            } else if (heading % 3 == 0) {
                bear = "West";
            } else if (heading % 2 == 0) {
                bear = "South";
            } else {
                bear = "East";
            }
            String metaurlstr = "http://dev.virtualearth.net/services/v1/ImageryMetadataService/ImageryMetadataService.asmx/GetBirdsEyeSceneByLocation?latitude=" + latitude + "&longitude=" + longitude + "&level=" + zoom + "&spinDirection=%22NoSpin%22&orientation=%22" + bear + "%22&culture=%22en-us%22&format=json&rid=1227643110358&";
            StreamConnection c = null;
            InputStream s = null;
            StringBuffer b = new StringBuffer();

            try {
                c = (StreamConnection) Connector.open(metaurlstr);
                s = c.openInputStream();
                int ch;
                // Each byte becomes the char with the same code, so the text is read as
                // single-byte characters.
                while ((ch = s.read()) != -1) {
                    b.append((char) ch);
                }
                metadata = b.toString();
            } finally {
                if (s != null) {
                    s.close();
                }
                if (c != null) {
                    c.close();
                }
            }
        }

        public String FindPatern(String type) {
            // Skipping the opening quote, the name, the closing quote and the colon puts start on
            // the first character of the value; a key "XA": at index 10 gives start 15.
            int start = metadata.indexOf("\"" + type + "\":") + 3 + type.length();
            int end;
            if (type.equals("XI")) { //Last element in json
                // No comma follows the final value, so the closing brace ends it.
                end = metadata.indexOf("}", start);
            } else {
                end = metadata.indexOf(",", start);
            }
            return metadata.substring(start, end);
        }
    }

    private Image getImage(String url) throws IOException {
        ContentConnection connection = (ContentConnection) Connector.open(url);
        DataInputStream iStrm = null;
        ByteArrayOutputStream bStrm = null;
        Image im = null;
        try {
            iStrm = connection.openDataInputStream();
            // getLength gives -1 when the size is unknown; a known size is read with one
            // readFully, otherwise the stream is copied byte by byte until it ends.
            int length = (int) connection.getLength();
            byte[] imageData;
            if (length != -1) {
                imageData = new byte[length];
                iStrm.readFully(imageData);
            } else {
                bStrm = new ByteArrayOutputStream();
                int ch;
                while ((ch = iStrm.read()) != -1) {
                    bStrm.write(ch);
                }
                imageData = bStrm.toByteArray();
                bStrm.close();
            }
            im = Image.createImage(imageData, 0, imageData.length);
        } finally {
            if (iStrm != null) {
                iStrm.close();
            }
            if (connection != null) {
                connection.close();
            }
            if (bStrm != null) {
                bStrm.close();
            }
        }
        return im;
    }
}

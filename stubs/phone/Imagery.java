/*
 * Stand-in for the bird's-eye imagery service that BingTileSystem asks with fixed URLs: a small
 * HTTP server on 127.0.0.1, reached through Java's http proxy settings, which Setup points at it.
 * It runs outside the phone, so it uses Java SE's AWT and ImageIO.
 * - GetBirdsEyeSceneByLocation: a scene computed from the request, as JSON: a key "Q", "RI",
 *   the scene's width in tiles "Hcx" and the transform "XA" to "XI" that maps lon/lat to scene
 *   pixels, with the requested point inside the scene, turned to the requested orientation.
 * - tiles/cmd/ObliqueHybrid?a=Q-RI-zoom-tileID: a 256x256 PNG, a plain fill with its border and id.
 */
package phone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Imagery {

    /** Scene width in tiles. */
    static final int SCENE_TILES = 8;

    /** Requests answered so far. */
    public static volatile int requests = 0;

    private static HttpServer server;

    /** Starts the server on a free port of 127.0.0.1 and returns the port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Imagery::answer);
            server.start();
        }
        return server.getAddress().getPort();
    }

    private static void answer(HttpExchange ex) throws IOException {
        requests++;
        String path = ex.getRequestURI().getPath();
        Map q = query(ex.getRequestURI().getRawQuery());
        byte[] body;
        String type;
        try {
            if (path.endsWith("/GetBirdsEyeSceneByLocation")) {
                body = scene(q).getBytes("UTF-8");
                type = "application/json";
            } else if (path.endsWith("/ObliqueHybrid")) {
                String[] a = ((String) q.get("a")).split("-");
                body = tile(Integer.parseInt(a[a.length - 1]));
                type = "image/png";
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map query(String raw) throws IOException {
        Map q = new HashMap();
        if (raw != null) {
            String[] pairs = raw.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0) {
                    q.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static String scene(Map q) {
        double lat = Double.parseDouble((String) q.get("latitude"));
        double lon = Double.parseDouble((String) q.get("longitude"));
        int level = Integer.parseInt((String) q.get("level"));
        String orientation = ((String) q.get("orientation")).replace("\"", "");
        int turn = "East".equals(orientation) ? 1 : "South".equals(orientation) ? 2 : "West".equals(orientation) ? 3 : 0;
        // pixels a degree of longitude at this level, and of latitude (Mercator) at this latitude
        double s = 256.0 * Math.pow(2, level) / 360.0;
        double k = s / Math.cos(Math.toRadians(lat));
        double sin = Math.sin(turn * Math.PI / 2), cos = Math.cos(turn * Math.PI / 2);
        // the point lies near the top left corner of the scene's fourth tile column and third row
        double cx = 3 * 256 + 24, cy = 2 * 256 + 24;
        double xa = s * cos, xb = -k * sin, xd = -s * sin, xe = -k * cos;
        String key = Long.toString(Math.abs(Math.round(lat * 1000) * 1000003L + Math.round(lon * 1000)));
        return "{\"d\":{\"Q\":\"" + key + "\",\"RI\":" + turn + ",\"Hcx\":" + SCENE_TILES + ",\"Hcy\":6"
                + ",\"XA\":" + plain(xa) + ",\"XB\":" + plain(xb) + ",\"XC\":" + plain(cx - xa * lon - xb * lat)
                + ",\"XD\":" + plain(xd) + ",\"XE\":" + plain(xe) + ",\"XF\":" + plain(cy - xd * lon - xe * lat)
                + ",\"XG\":0,\"XH\":0,\"XI\":1}}";
    }

    private static String plain(double d) {
        return BigDecimal.valueOf(d).toPlainString();
    }

    static byte[] tile(int id) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id % 12) / 12f, 0.25f, 0.85f));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 255, 255);
        g.drawString("tile " + id, 100, 132);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

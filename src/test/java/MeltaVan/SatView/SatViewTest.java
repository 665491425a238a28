/*
 * Tests the SatView midlet and its sky maths. The canvas is painted from emulator attributes and
 * its colours are counted. GPGSV sentences are parsed and rated into a GPS status. Sun, pole star
 * and moon are placed for fixed dates and places, and MathFunc is compared with the Math of Java
 * SE.
 */
package MeltaVan.SatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import wt.Emulator;

public class SatViewTest {

    /**
     * The full sample GPGSV text, which is handed to canvases under the {GPGSV.full} attribute.
     */
    private static final String GPGSV = phone.Settings.get("{GPGSV.full}");

    /**
     * Splits "yyyy-mm-dd" and "hh:mm" and passes each part, along with latitude and longitude,
     * under the attribute name the canvas reads.
     */
    private static Emulator.Common at(String date, String time, String lat, String lon) {
        String[] d = date.split("-");
        String[] t = time.split(":");
        return new Emulator.Common(new String[]{"{curdate.yy}", d[0], "{curdate.mm}", d[1], "{curdate.dd}", d[2],
                "{curtime.hd}", t[0], "{curtime.m}", t[1], "{pos.lats}", lat, "{pos.lons}", lon});
    }

    @Test
    public void showsTheSkyTheSatellitesAndBothViews() throws Exception {
        Emulator.open("Satview");
        Form form = (Form) Emulator.shown(Form.class);
        Emulator.press(form, "Start");
        SatCanvas canvas = (SatCanvas) Emulator.shown(SatCanvas.class);

        // Ten paints come first, so an image file left open on each paint would add up past the
        // limit below.
        for (int i = 0; i < 10; i++) {
            Emulator.paint(canvas, 176, 176);
        }
        // the sun's and moon's image files are closed after each paint
        assertTrue(Emulator.openFiles("/SatView/Images/") < 2);
        Image normal = Emulator.paint(canvas, 176, 176);
        assertTrue(Emulator.count(normal, 0, 0, 176, 176, 0xB4CAE2) > 100);
        // satellites by signal: 42 and 45 green, 31 yellow, 18 and 12 orange, 0 grey
        assertTrue(Emulator.count(normal, 0, 0, 176, 176, 0x2FFF2C) > 20);
        assertTrue(Emulator.count(normal, 0, 0, 176, 176, 0xFFFF39) > 20);
        assertTrue(Emulator.count(normal, 0, 0, 176, 176, 0xFFBF8D) > 20);
        assertTrue(Emulator.count(normal, 0, 0, 176, 176, 0x929292) > 20);
        // the sun's image, above the horizon at noon in June
        assertTrue(Emulator.count(normal, 0, 0, 176, 176, 0xFFD800) > 20);

        // Full Sky makes most of the screen black and puts a green mark in the top-right corner (x
        // 150 to 175, y 0 to 19); Normal view takes that mark away.
        Emulator.press(canvas, "Full Sky");
        Image full = Emulator.paint(canvas, 176, 176);
        assertTrue(Emulator.count(full, 0, 0, 176, 176, 0x000000) > 1000);
        assertTrue(Emulator.count(full, 150, 0, 26, 20, 0x00FF00) > 20);
        Emulator.press(canvas, "Normal view");
        assertEquals(0, Emulator.count(Emulator.paint(canvas, 176, 176), 150, 0, 26, 20, 0x00FF00));

        Emulator.press(canvas, "Cancel");
        Emulator.shown(List.class);
        SatView.FirstRun = true;
    }

    @Test
    public void latitudeAndLongitudeBoxesShowTheirOwnAttributes() throws Exception {
        Emulator.host();
        Emulator.Common c = at("2026-06-21", "12:00", "51.0543", "3.7174");
        c.attributes.put("{fullscreen.text}", "false");
        c.attributes.put("{gpsstatus}", "1");
        Emulator.paint(new SatCanvas(c), 176, 176);
        // The two attributes asked for right after the time must be the latitude and then the
        // longitude.
        int time = c.asked.indexOf("{curtime.h:m}");
        assertEquals("{pos.lats}", c.asked.elementAt(time + 1));
        assertEquals("{pos.lons}", c.asked.elementAt(time + 2));
    }

    @Test
    public void parsesSatellitesOverSentencesAndSkipsAnEmptySnr() throws Exception {
        Emulator.host();
        // The sample's sentences give nine satellites, in the order they appear, with PRNs 2 to
        // 26.
        SatCanvas.gpgsv[] sats = new SatCanvas(new Emulator.Common(new String[]{"{GPGSV.full}", GPGSV})).ParseGPGSV();
        int[] prn = {2, 5, 7, 9, 12, 15, 19, 24, 26};
        assertEquals(prn.length, sats.length);
        for (int i = 0; i < prn.length; i++) {
            assertEquals(prn[i], sats[i].SVPRN);
        }
        // the last satellite of a sentence carries the checksum after its SNR
        assertEquals(18, sats[3].SNR);
        assertEquals(40, sats[6].SNR);
        assertEquals(330, sats[6].Azimuth);
        // With no GPGSV attribute, the parse gives an empty array.
        assertEquals(0, new SatCanvas(new Emulator.Common(new String[0])).ParseGPGSV().length);
    }

    @Test
    public void namesTheGpsStatus() throws Exception {
        Emulator.host();
        // With four satellites all at one SNR, 10 rates as Good and 08 as Weak. Three satellites
        // at 45 are also Weak, so the number of satellites counts as well as their signal.
        String four = "$GPGSV,1,1,04,01,10,010,%s,02,20,020,%s,03,30,030,%s,04,40,040,%s*00";
        assertEquals("Good", status("1", GPGSV));
        assertEquals("Good", status("1", four.replace("%s", "10")));
        assertEquals("Weak", status("1", four.replace("%s", "08")));
        assertEquals("Weak", status("1", "$GPGSV,1,1,03,01,10,010,45,02,20,020,45,03,30,030,45*00"));
        // Status 2 gives No Fix and status 0 gives No Gps, whatever the satellites are.
        assertEquals("No Fix", status("2", GPGSV));
        assertEquals("No Gps", status("0", GPGSV));
    }

    private static String status(String gps, String gpgsv) throws Exception {
        SatCanvas c = new SatCanvas(new Emulator.Common(new String[]{"{gpsstatus}", gps, "{GPGSV.full}", gpgsv}));
        // GetGpsStatus is reached through Emulator.call by name, with the parsed satellites as its
        // only argument.
        return (String) Emulator.call(c, "GetGpsStatus", new Class[]{SatCanvas.gpgsv[].class}, new Object[]{c.ParseGPGSV()});
    }

    @Test
    public void placesSunPoleStarAndMoon() throws Exception {
        Emulator.host();
        Sun sun = new Sun();
        // At the March equinox at noon on longitude 0, the sun stands at about 90 − 51 = 39
        // degrees, due south.
        sun.Calculate(at("2026-03-20", "12:00", "51", "0"));
        assertTrue("sun " + sun.Altitude, Math.abs(sun.Altitude - 39) <= 1);
        assertTrue("sun " + sun.Azimuth, Math.abs(sun.Azimuth - 180) <= 3);

        Star star = new Star();
        star.Calculate(at("2026-03-20", "21:30", "51", "3.7"));
        // The pole star's altitude stays close to the observer's latitude of 51 degrees.
        assertTrue("pole star " + star.Altitude[6], Math.abs(star.Altitude[6] - 51) <= 1);
        // southern declinations: minutes and seconds take the sign, also at minus zero degrees
        assertEquals(-(8 + 12 / 60.0 + 5.9 / 3600), star.Stars[14].DEC, 1e-9);
        assertEquals(-(17 / 60.0 + 56.7 / 3600), star.Stars[17].DEC, 1e-9);

        Moon moon = new Moon();
        // 6 January 2000 must give age 0, and 21 January, fifteen days later, must give age 4.
        moon.Calculate(at("2000-01-06", "12:00", "51", "3.7"));
        assertEquals(0, moon.AGE);
        moon.Calculate(at("2000-01-21", "12:00", "51", "3.7"));
        assertEquals(4, moon.AGE);
    }

    @Test
    public void inverseTrigonometryMatchesJavaSe() {
        // Scaling x by 7 gives y/x ratios on both sides of 1, so both branches of atan are used.
        // It also covers both signs, and zero on each axis.
        double[] v = {-1, -0.99, -0.5, -0.1, 0, 0.3, 0.7071, 0.999, 1};
        for (int i = 0; i < v.length; i++) {
            assertEquals(Math.asin(v[i]), MathFunc.asin(v[i]), 1e-9);
            assertEquals(Math.acos(v[i]), MathFunc.acos(v[i]), 1e-9);
            for (int j = 0; j < v.length; j++) {
                assertEquals(Math.atan2(v[i], v[j] * 7), MathFunc.atan2(v[i], v[j] * 7), 1e-9);
            }
        }
        // Above 1, sqrt(1 − x·x) is NaN, and atan2 passes that NaN on.
        assertTrue(Double.isNaN(MathFunc.asin(1.5)));
    }
}

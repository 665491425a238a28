/*
 * Computes horizontal positions for a fixed catalogue of 20 stars. The constructor fills Stars by
 * parsing right ascension and declination strings, each with a list of linked star indices.
 * Calculate reads the date, time and position attributes from the host, then derives local
 * sidereal time through JulianDay and Greenwich. It then fills Azimuth and Altitude in whole
 * degrees, using the same index as Stars. Both arrays stay null until Calculate runs.
 */
package MeltaVan.SatView;

import wt.api.WtCommon;

public class Star {

    /**
     * Reallocated on every Calculate, with index i describing Stars[i].
     */
    public int[] Azimuth;
    public int[] Altitude;

    public star[] Stars;

    public Star() {
        
        GenerateStars();
    }

    public void Calculate(WtCommon c) throws Exception {
        Azimuth = new int[Stars.length];
        Altitude = new int[Stars.length];
        
	// parseDouble throws on a missing or non-numeric attribute, and the exception leaves
	// Calculate. By then both arrays have already been replaced.
	double year = Double.parseDouble(c.getAttributeValue("{curdate.yy}"));
        double month = Double.parseDouble(c.getAttributeValue("{curdate.mm}"));
        double day = Double.parseDouble(c.getAttributeValue("{curdate.dd}"));
        double hour = Double.parseDouble(c.getAttributeValue("{curtime.hd}"));
        double minute = Double.parseDouble(c.getAttributeValue("{curtime.m}"));
        double lon = Double.parseDouble(c.getAttributeValue("{pos.lons}"));
        double lat = Double.parseDouble(c.getAttributeValue("{pos.lats}"));
        
        for (int i = 0; i < Stars.length; i++) {
            double RA = Stars[i].RA;
            double Dec = Stars[i].DEC*Math.PI/180.0d;
            double time = Deg(hour, minute, 0);
            double latitude = lat*Math.PI/180.0d;

            // Longitude in degrees becomes hours at 15 degrees per hour, so lon 25 adds 1.667 h.
            // One wrap then brings LST back into 0..24.
            double LST = Greenwich(year, month, day, time) + lon / 15.0;
            if (LST < 0) {
                LST = LST + 24;
            }
            if (LST >= 24) {
                LST = LST - 24;
            }
            // The hour angle is wrapped into 0..24 hours, then turned into radians at pi/12 per
            // hour, so 6 h becomes pi/2.
            double hourangle = LST - RA;
            if (hourangle < 0) {
                hourangle = 24 + hourangle;
            }
            hourangle = hourangle * Math.PI / 12;

            // sin(alt) = cos H cos Dec cos lat + sin Dec sin lat, with all three angles in
            // radians.
            double sinAlt = Math.cos(hourangle) * Math.cos(Dec) * Math.cos(latitude) + Math.sin(Dec) * Math.sin(latitude);
	    double altitude = MathFunc.asin(sinAlt);
            Altitude[i] = (int) (altitude * 180.0 / Math.PI);

	    // This divides by cos(lat)·cos(alt), so it has no finite value at a pole or at the zenith.
	    double cosAz = (Math.sin(Dec) - Math.sin(latitude) * Math.sin(altitude)) / (Math.cos(latitude) * Math.cos(altitude));//cos(Azimuth)
            double azimuth = MathFunc.acos(cosAz);
            azimuth = azimuth * 180.0d / Math.PI;
	    
            // acos only yields 0..180 degrees, so hour angles of 0 to 12 hours are mirrored to 360
            // minus the azimuth.
            if (hourangle < Math.PI) {
                azimuth = 360.0d - azimuth;
            }

            // The cast truncates toward zero, so 359.9 becomes 359.
            Azimuth[i] = (int)(azimuth);

        }

    }

    /**
     * Gives the Julian day at 0h. For 2000-01-01 it works out to 734000 − 3500 − 15 + 30 + 1 +
     * 1721028.5 = 2451544.5.
     */
    private double JulianDay(double yy, double mm, double dd) {
        double tulos = ((367 * yy) - Math.floor(7 * (yy + Math.floor((mm + 9) / 12)) / 4)
                - (Math.floor(3 * (Math.floor((yy + ((mm - 9) / 7)) / 100) + 1) / 4))
                + Math.floor(275 * mm / 9)
                + dd
                + 1721028.5);
        return tulos;
    }

    private double Greenwich(double yy, double mm, double dd, double time) {
        double GW = 0;
        double JD = JulianDay(yy, mm, dd);
        // T is Julian centuries from JD 2451545.0; for 2000-01-01 it is −0.5/36525.
        double T = (JD - 2451545.0) / 36525.0;
        double GWT0 = (24110.54841 + 8640184.812866*T + 0.093104*T*T - 0.0000062*T*T*T) / 3600.0d;

        // Whole days are removed only when GWT0 is at least 24 or at most −24, so 30.5 h gives
        // 6.5. Otherwise GW keeps its starting value of 0.
        if (GWT0 >= 24) {
            GW = GWT0 - 24*(Math.floor(GWT0/24.0));
        }
        if (GWT0 <= -24) {
            GW = 24 - (Math.abs(GWT0)-24*(Math.floor(Math.abs(GWT0)/24.0)));
        }
        // Time in hours is scaled by the sidereal-to-solar rate 1.00273790935, then wrapped once
        // into 0..24.
        double GMST = GW + 1.00273790935*time;

        if (GMST >= 24) {
            GMST -= 24;
        }
        if (GMST < 0) {
            GMST += 24;
        }

        return GMST;

    }

    /**
     * Sexagesimal to decimal: (13, 47, 32.55) gives 13 + 0.78333 + 0.00904 = 13.79237.
     */
    private double Deg(double a, double b, double c) {
        return a + (b / 60.0) + (c / 3600.0);
    }

    /**
     * Twenty entries in three groups: indices 0–5, 6–12 and 13–19. Each CONNECT array lists
     * indices of other entries in this same array.
     */
    private void GenerateStars() {
        Stars = new star[20];
        Stars[0] = new star("13h 47m 32.55s 	+49° 18′ 47.9″ 	",new int[]{1});
        Stars[1] = new star("12h 54m 01.63s 	+55° 57′ 35.4″",new int[]{2});
        Stars[2] = new star("12h 15m 25.45s 	+57° 01′ 57.4″",new int[]{3,5});
        Stars[3] = new star("11h 03m 43.84s 	+61° 45′ 04.0″",new int[]{4});
        Stars[4] = new star("11h 01m 50.39s 	+56° 22′ 56.4″",new int[]{5});
        Stars[5] = new star("11h 53m 49.74s 	+53° 41′ 41.0″ 	",new int[]{});

        Stars[6] = new star("02h 31m 47.08s 	+89° 15′ 50.9″",new int[]{7});
        Stars[7] = new star("17h 32m 12.90s 	+86° 35′ 10.8″",new int[]{8});
        Stars[8] = new star("16h 45m 58.16s 	+82° 02′ 14.1″",new int[]{9});
        Stars[9] = new star("15h 44m 03.46s 	+77° 47′ 40.2″",new int[]{10,12});
        Stars[10] = new star("14h 50m 42.40s 	+74° 09′ 19.7″",new int[]{11});
        Stars[11] = new star("15h 20m 43.75s 	+71° 50′ 02.3″",new int[]{12});
        Stars[12] = new star("16h 17m 30.50s 	+75° 45′ 16.9″",new int[]{});

        Stars[13] = new star("05h 55m 10.29s 	+07° 24′ 25.3″",new int[]{19});
        Stars[14] = new star("05h 14m 32.27s 	−08° 12′ 05.9″",new int[]{17});
        Stars[15] = new star("05h 25m 07.87s 	+06° 20′ 59.0″",new int[]{17});
        Stars[16] = new star("05h 47m 45.39s 	−09° 40′ 10.6″ 	",new int[]{19});
        Stars[17] = new star("05h 32m 00.40s 	−00° 17′ 56.7″",new int[]{18});
        Stars[18] = new star("05h 36m 12.81s 	−01° 12′ 06.9″",new int[]{});
        Stars[19] = new star("05h 40m 45.52s 	−01° 56′ 33.3″",new int[]{18});
    }

    class star {

        double RA;
        double DEC;
        int[] CONNECT;//Tells how the connect to other stars. 

        public star(int RA_H, int RA_M, double RA_S, int DEC_G, int DEC_M, double DEC_S) {
            Parse(RA_H, RA_M, RA_S, DEC_G, DEC_M, DEC_S);
        }

	/**
	 * The parser relies on exactly one character between each unit mark and the next number, which
	 * is why it uses the +2 offsets. A declination without '+' is read as negative using the
	 * Unicode minus sign '−', not ASCII '-'. Arcminutes and arcseconds are negated too, so "−00°
	 * 17′ 56.7″" still gives −0.29908 even though G is 0. Likewise "−08° 12′ 05.9″" gives
	 * −8.20164.
	 */
	public star(String str, int[] connect) {
		CONNECT = connect;
		int H = Integer.parseInt(str.substring(0,str.indexOf("h")));
		int M = Integer.parseInt(str.substring(str.indexOf("h")+2,str.indexOf("m")));
		double S = Double.parseDouble(str.substring(str.indexOf("m")+2, str.indexOf("s")));
		boolean p =str.indexOf("+")>-1;
		int G =0;
		if(p) {
		 G = Integer.parseInt(str.substring(str.indexOf("+")+1, str.indexOf("°")));
		}
		else {
		 G = -1*Integer.parseInt(str.substring(str.indexOf("−")+1, str.indexOf("°")));
		}

		int D = Integer.parseInt(str.substring(str.indexOf("°")+2, str.indexOf("′")));
		double SE = Double.parseDouble(str.substring(str.indexOf("′")+2, str.indexOf("″")));
		if(!p) {
		 D = -D;
		 SE = -SE;
		}

		Parse(H,M,S,G,D,SE);
	}

        public void Parse(int RA_H, int RA_M, double RA_S, int DEC_G, int DEC_M, double DEC_S) {
            // RA comes out in decimal hours and DEC in decimal degrees.
            RA = RA_H + (RA_M / 60.0) + (RA_S / 3600.0);
            DEC = DEC_G + (DEC_M / 60.0) + (DEC_S / 3600.0);

        }
    }
}

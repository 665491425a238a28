/*
 * Computes the moon's phase bucket and its local azimuth and altitude from the current date, time
 * and position, which are read as attribute strings from a WtCommon. Calculate drives the work. It
 * derives a lunar-cycle age from the date and maps it to a phase index. It then turns the date and
 * time into a fractional day number via daynumber and passes that, with longitude and latitude, to
 * moon_angles. moon_angles calls sun_angles for the sun's mean longitude, mean anomaly and
 * obliquity. Results land in three public int fields, so callers must call Calculate before
 * reading them; all angles are in degrees.
 */
package MeltaVan.SatView;

import wt.api.WtCommon;

public class Moon {
	// Public 'readonly' variables for this function
	public int Azimuth = 0;
	public int Altitude = 0;
	/**
	 * Phase index 0 to 7 from GetPhase, not an age in days.
	 */
	public int AGE = 0;

	// CALCULATE Moon position, age
	public void Calculate(WtCommon c) throws Exception
	{
		// The reset comes first so that a parse failure below leaves -1 in all three fields
		// instead of stale values.
		Azimuth = -1;
		Altitude = -1;
		AGE = -1;

		// Double.parseDouble throws NumberFormatException on non-numeric text and
		// NullPointerException on null, and that exception propagates out of Calculate.
		double year = Double.parseDouble(c.getAttributeValue("{curdate.yy}"));
		double month = Double.parseDouble(c.getAttributeValue("{curdate.mm}"));
		double day = Double.parseDouble(c.getAttributeValue("{curdate.dd}"));
		double hour = Double.parseDouble(c.getAttributeValue("{curtime.hd}"));
		double minute = Double.parseDouble(c.getAttributeValue("{curtime.m}"));
		double lon = Double.parseDouble(c.getAttributeValue("{pos.lons}"));
		double lat = Double.parseDouble(c.getAttributeValue("{pos.lats}"));
		// Shifts the year to start in March: month 1 gives floor(1.1)=1, so YY=year-1 and MM=10;
		// month 3 gives floor(0.9)=0 and MM=12, reduced to 0.
		double YY = year - Math.floor((12.0 - month) / 10.0);
		double MM = month + 9.0;
		if (MM >= 12.0) MM = MM - 12.0;
		double K1 = Math.floor(365.25 * (YY + 4712.0));
		double K2 = Math.floor(30.6 * MM + 0.5);
		double K3 = Math.floor(Math.floor((YY / 100.0) + 49.0) * 0.75) - 38.0;
	
		double JD = K1 + K2 + day + 59.0;
		// Counts above 2299160 get the century correction K3 subtracted; smaller counts keep it.
		if (JD > 2299160.0) JD = JD - K3;
		// Keeps only the fraction of the cycle since the reference day; e.g. JD-2451550.1=44.3
		// gives 1.5001, so IP=0.5001 and AG≈14.77, which GetPhase maps to 4.
		double IP = normalize((JD - 2451550.1) / 29.530588853);
		double AG = IP * 29.53;

		AGE = GetPhase(AG);

		double d = daynumber(day, month, year, hour, minute);
		double [] output_moon_angles = moon_angles(d, lon,lat);

		// The int cast truncates toward zero, so -3.7 becomes -3; Altitude uses slot 10, the
		// elevation before refraction.
		Azimuth = (int)output_moon_angles[1];
		Altitude = (int)output_moon_angles[10];
	}

	/**
	 * Takes d from daynumber and site longitude and latitude in degrees, and returns a 14-slot
	 * array with elevation, azimuth, declination, longitude, right ascension and distance, among
	 * others.
	 */
	public double[] moon_angles(double d,  double SiteLon,double SiteLat)
	{
		double [] output_sun_angles;
		double oblecl = 0.0;
		double N = 0.0;
		double a = 0.0;
		double M = 0.0;
		double w = 0.0;
		double e = 0.0;
		double i = 0.0;
		double E = 0.0;
		double x = 0.0;
		double y = 0.0;
		double z = 0.0;
		double v = 0.0;
		double E0 = 0.0;
		double E1 = 0.0;
		double Eafterit = 0.0;
		double Ebeforeit = 0.0;
		double Iterations = 0.0;
		double E_ErrorBefore = 0.0;
		double E_error = 0.0;
		double r = 0.0;
		double sunlon = 0.0;
		double xeclip = 0.0;
		double yeclip = 0.0;
		double zeclip = 0.0;
		double moon_longitude = 0.0;
		double moon_latitude = 0.0;
		double Ls = 0.0;
		double Ms = 0.0;
		double Mm = 0.0;
		double Lm = 0.0;
		double D1 = 0.0;
		double F = 0.0;
		double P_lon1 = 0.0;
		double P_lon2 = 0.0;
		double P_lon3 = 0.0;
		double P_lon4 = 0.0;
		double P_lon5 = 0.0;
		double P_lon6 = 0.0;
		double P_lon7 = 0.0;
		double P_lon8 = 0.0;
		double P_lon9 = 0.0;
		double P_lon10 = 0.0;
		double P_lon11 = 0.0;
		double P_lon12 = 0.0;
		double P_lat1 = 0.0;
		double P_lat2 = 0.0;
		double P_lat3 = 0.0;
		double P_lat4 = 0.0;
		double P_lat5 = 0.0;
		double P_lon = 0.0;
		double P_lat = 0.0;
		double P_moondistance = 0.0;
		double xh = 0.0;
		double yh = 0.0;
		double zh = 0.0;
		double xequat = 0.0;
		double yequat = 0.0;
		double zequat = 0.0;
		double Moon_RA = 0.0;
		double Moon_Decl = 0.0;
		double GMST0 = 0.0;
		double UT = 0.0;
		double SIDEREALTIME = 0.0;
		double HourAngle = 0.0;
		double xhor = 0.0;
		double yhor = 0.0;
		double zhor = 0.0;
		double MoonElevation = 0.0;
		double GeometricElevation = 0.0;
		double MoonAzimuth = 0.0;

		double pi = Math.PI;
		// Orbital elements drift linearly with d and are reduced to 0-360 by Rev before use.
		N = 125.1228 - 0.0529538083 * d;
		i = 5.1454;
		w = 318.0634 + 0.1643573223 * d;
		a = 60.2666;
		e = 0.0549;
		M = 115.3654 + 13.0649929509 * d;
		w = Rev(w);
		M = Rev(M);
		N = Rev(N);

		//    Compute eccentrical anomaly
		E = M + 180.0 / pi * e * Math.sin(Radians(M)) * (1.0 + e * Math.cos(Radians(M)));
		E = Rev(E);
		Ebeforeit = E;
		Iterations = 0.0;
		E_error = 9.0;
		// Newton steps on Kepler's equation in degrees, capped at 20, stop once successive
		// estimates differ by at most 0.0005.
		while (E_error > 0.0005)
		{
			if (Iterations >= 20) break;
			Iterations = Iterations + 1.0;
			E0 = E;
			E1 = E0 - (E0 - 180.0 / pi * e * Math.sin(Radians(E0)) - M) / (1.0 - e * Math.cos(Radians(E0)));
			E = Rev(E1);
			Eafterit = E;
			if (E < E0)
			{
				E_error = E0 - E;
			}
			else
			{
				E_error = E - E0;
			}
			if (E < Ebeforeit)
			{
				E_ErrorBefore = Ebeforeit - E;
			}
			else
			{
				E_ErrorBefore = E - Ebeforeit;
			}
		}
		// In-plane position in the same units as a; r is the resulting distance.
		x = a * (Math.cos(Radians(E)) - e);
		y = a * Math.sin(Radians(Rev(E))) * Math.sqrt(1.0 - e * e);
		r = Math.sqrt(x * x + y * y);
		v = Deg(MathFunc.atan2(y, x));
		sunlon = Rev(v + w);
		x = r * Math.cos(Radians(sunlon));
		y = r * Math.sin(Radians(sunlon));
		z = 0.0;
		xeclip = r * (Math.cos(Radians(N)) * Math.cos(Radians(v + w)) - Math.sin(Radians(N)) * Math.sin(Radians(v + w)) * Math.cos(Radians(i)));
		yeclip = r * (Math.sin(Radians(N)) * Math.cos(Radians(v + w)) + Math.cos(Radians(N)) * Math.sin(Radians(v + w)) * Math.cos(Radians(i)));
		zeclip = r * Math.sin(Radians(v + w)) * Math.sin(Radians(i));
		moon_longitude = Rev(Deg(MathFunc.atan2(yeclip, xeclip)));
		moon_latitude = Deg(MathFunc.atan2(zeclip, Math.sqrt(xeclip * xeclip + yeclip * yeclip)));
		// Slot 11 (the sun's mean longitude L) and slot 6 (its mean anomaly) feed the perturbation
		// arguments D1 and F below.
		output_sun_angles = sun_angles(d, SiteLon, SiteLat);
		Ls = output_sun_angles[11];
		Ms = output_sun_angles[6];
		Mm = Rev(M);
		Lm = Rev(N + w + M);
		D1 = Rev(Lm - Ls);
		F = Rev(Lm - N);
		// Twelve periodic longitude terms and five latitude terms, in degrees, are summed and
		// added to the unperturbed position; the two distance terms adjust r.
		P_lon1 = -1.274 * Math.sin(Radians(Mm - 2.0 * D1));
		P_lon2 = 0.658 * Math.sin(Radians(2.0 * D1));
		P_lon3 = -0.186 * Math.sin(Radians(Ms));
		P_lon4 = -0.059 * Math.sin(Radians(2.0 * Mm - 2.0 * D1));
		P_lon5 = -0.057 * Math.sin(Radians(Mm - 2.0 * D1 + Ms));
		P_lon6 = 0.053 * Math.sin(Radians(Mm + 2.0 * D1));
		P_lon7 = 0.046 * Math.sin(Radians(2.0 * D1 - Ms));
		P_lon8 = 0.041 * Math.sin(Radians(Mm - Ms));
		P_lon9 = -0.035 * Math.sin(Radians(D1));
		P_lon10 = -0.031 * Math.sin(Radians(Mm + Ms));
		P_lon11 = -0.015 * Math.sin(Radians(2.0 * F - 2.0 * D1));
		P_lon12 = 0.011 * Math.sin(Radians(Mm - 4.0 * D1));
		P_lat1 = -0.173 * Math.sin(Radians(F - 2.0 * D1));
		P_lat2 = -0.055 * Math.sin(Radians(Mm - F - 2.0 * D1));
		P_lat3 = -0.046 * Math.sin(Radians(Mm + F - 2.0 * D1));
		P_lat4 = 0.033 * Math.sin(Radians(F + 2.0 * D1));
		P_lat5 = 0.017 * Math.sin(Radians(2.0 * Mm + F));
		P_lon = P_lon1 + P_lon2 + P_lon3 + P_lon4 + P_lon5 + P_lon6 + P_lon7 + P_lon8 + P_lon9 + P_lon10 + P_lon11 + P_lon12;
		P_lat = P_lat1 + P_lat2 + P_lat3 + P_lat4 + P_lat5;
		P_moondistance = -0.58 * Math.cos(Radians(Mm - 2.0 * D1)) - 0.46 * Math.cos(Radians(2.0 * D1));
		moon_longitude = moon_longitude + P_lon;
		moon_latitude = moon_latitude + P_lat;
		r = r + P_moondistance;
		xh = r * Math.cos(Radians(moon_longitude)) * Math.cos(Radians(moon_latitude));
		yh = r * Math.sin(Radians(moon_longitude)) * Math.cos(Radians(moon_latitude));
		zh = r * Math.sin(Radians(moon_latitude));
		xequat = xh;
		// Rotates ecliptic coordinates about the x axis by the sun's obliquity from slot 9.
		yequat = yh * Math.cos(Radians(output_sun_angles[9])) - zh * Math.sin(Radians(output_sun_angles[9]));
		zequat = yh * Math.sin(Radians(output_sun_angles[9])) + zh * Math.cos(Radians(output_sun_angles[9]));
		Moon_RA = Rev(Deg(MathFunc.atan2(yh, xh)));
		Moon_Decl = Deg(MathFunc.atan2(zh, Math.sqrt(xh * xh + yh * yh)));
		Moon_RA = Rev(Deg(MathFunc.atan2(yequat, xequat)));
		Moon_Decl = Deg(MathFunc.atan2(zequat, Math.sqrt(xequat * xequat + yequat * yequat)));
		// Local sidereal angle in degrees: e.g. d=1.5208 gives UT=0.5208, adding 187.5 to GMST0
		// plus SiteLon.
		GMST0 = Ls + 180.0;
		UT = d - Math.floor(d);
		SIDEREALTIME = GMST0 + UT * 360.0 + SiteLon;
		HourAngle = SIDEREALTIME - Moon_RA;
		x = Math.cos(HourAngle * pi / 180) * Math.cos(Moon_Decl * pi / 180);
		y = Math.sin(HourAngle * pi / 180) * Math.cos(Moon_Decl * pi / 180);
		z = Math.sin(Moon_Decl * pi / 180);
		// Rotates hour-angle coordinates into the horizon frame about the east-west axis by the
		// site latitude.
		xhor = x * Math.sin(SiteLat * pi / 180) - z * Math.cos(SiteLat * pi / 180);
		yhor = y;
		zhor = x * Math.cos(SiteLat * pi / 180) + z * Math.sin(SiteLat * pi / 180);
		MoonElevation = Deg(MathFunc.asin(zhor));
		// Subtracts a correction that grows as r shrinks, using cos of the uncorrected elevation.
		MoonElevation -= Deg(MathFunc.asin(1  / r * Math.cos(Radians(MoonElevation))));
		// Keeps the value before refraction; Calculate reports this one as Altitude.
		GeometricElevation = MoonElevation;
		MoonElevation = ElevationRefraction(MoonElevation);
		MoonAzimuth = Deg(MathFunc.atan2(yhor, xhor));
		double [] angles = new double[14];
		angles[0] = MoonElevation;
		if (SiteLat < 0)
			angles[1] = (MoonAzimuth + 180);
		else
			angles[1] = MoonAzimuth + 180;
		angles[2] = Moon_Decl;
		angles[3] = moon_longitude;
		angles[4] = Moon_RA;
		angles[5] = Rev(GMST0);
		angles[6] = Rev(M);
		angles[7] = Rev(w);
		angles[8] = Rev(e);
		angles[9] = Rev(oblecl);
		angles[10] = GeometricElevation;
		angles[11] = moon_latitude;
		angles[12] = MoonElevation;
		angles[13] = r;
		return angles;
	}

	/**
	 * Same pipeline as moon_angles for the sun, without perturbations or Kepler iteration,
	 * returning 12 slots; moon_angles reads slots 6, 9 and 11.
	 */
	public double[] sun_angles(double d, double SiteLon, double SiteLat)
	{
		double [] angles;
		double w = 0.0;
		double a = 0.0;
		double e = 0.0;
		double M = 0.0;
		double oblecl = 0.0;
		double L = 0.0;
		double E = 0.0;
		double x = 0.0;
		double y = 0.0;
		double z = 0.0;
		double r = 0.0;
		double v = 0.0;
		double xequat = 0.0;
		double yequat = 0.0;
		double zequat = 0.0;
		double RA = 0.0;
		double Decl = 0.0;
		double GMST0 = 0.0;
		double HourAngle = 0.0;
		double sunlon = 0.0;
		double UT = 0.0;
		double SIDEREALTIME = 0.0;
		double xhor = 0.0;
		double yhor = 0.0;
		double zhor = 0.0;
		double SunElevation = 0.0;
		double GeometricElevation = 0.0;
		double SunAzimuth = 0.0;
		double pi = Math.PI;
		w = 282.9404 + 0.00004709350 * d;
		a = 1.0;
		e = 0.016709 - 0.000000001151 * d;
		M = 356.0470 + 0.98560025850 * d;
		oblecl = 23.4393 - 0.0000003563 * d;

		//    Compute mean longitude
		L = w + Rev(M);
		// L is reduced after adding w because w alone is not in range.
		L = Rev(L);


		//    Compute eccentric anomaly
		E = M + 180 / pi * e * Math.sin(Radians(M)) * (1 + e * Math.cos(Radians(M)));
		E = Rev(E);
			

		x = a * Math.cos(Radians(E)) - e;
		y = a * Math.sin(Radians(Rev(E))) * Math.sqrt(1 - e * e);

		// distance
		r = Math.sqrt(x * x + y * y);

		// true anomaly
		v = Deg(MathFunc.atan2(y, x));

		// longitude of the sun
		sunlon = Rev(v + w);

		// 3D rectangular coordinates of the sun
		x = r * Math.cos(Radians(sunlon));
		y = r * Math.sin(Radians(sunlon));
		z = 0;

		// equatorial coordinates
		xequat = x;
		yequat = y * Math.cos(Radians(oblecl)) + z * Math.sin(Radians(oblecl));
		zequat = y * Math.sin(Radians(oblecl)) + z * Math.cos(Radians(oblecl));

		// Rightascencion
		RA = Rev(Deg(MathFunc.atan2(yequat, xequat)));

		// Declination
		Decl = Deg(MathFunc.atan2(zequat, Math.sqrt(xequat * xequat + yequat * yequat)));

		// moon_angles repeats this GMST0 from slot 11 (L) in the same way.
		GMST0 = L + 180.0;

		UT = d - Math.floor(d);
		SIDEREALTIME = GMST0 + UT * 360.0 + SiteLon;

		// Calculate altitude and azimuth
		HourAngle = SIDEREALTIME - RA;

		x = Math.cos(HourAngle * pi / 180) * Math.cos(Decl * pi / 180);
		y = Math.sin(HourAngle * pi / 180) * Math.cos(Decl * pi / 180);
		z = Math.sin(Decl * pi / 180);
		xhor = x * Math.sin(SiteLat * pi / 180) - z * Math.cos(SiteLat * pi / 180);
		yhor = y;
		zhor = x * Math.cos(SiteLat * pi / 180) + z * Math.sin(SiteLat * pi / 180);
		SunElevation = Deg(MathFunc.asin(zhor));
		GeometricElevation = SunElevation;
		SunElevation = ElevationRefraction(SunElevation);
		SunAzimuth = Deg(MathFunc.atan2(yhor, xhor));
		angles = new double[12];
		angles[0] = SunElevation;
		if (SiteLat < 0)
			angles[1] = (SunAzimuth + 180);
		else
			angles[1] = (SunAzimuth + 180);
		angles[2] = Decl;
		angles[3] = sunlon;
		angles[4] = RA;
		angles[5] = Rev(GMST0);
		angles[6] = Rev(M);
		angles[7] = Rev(w);
		angles[8] = Rev(e);
		angles[9] = Rev(oblecl);
		angles[10] = GeometricElevation;
		angles[11] = L;
		return angles;
	}

	/**
	 * Above 10.2 degrees adds 0.01617 times the cotangent (45 degrees adds 0.01617). Otherwise it
	 * adds the absolute value of a quartic in |El+0.589|: El=0 gives x=0.589 and about +0.492. The
	 * result is never below the input.
	 */
	public double ElevationRefraction(double El_geometric)
	{
		double a0 = 0.58804392;
		double a1 = -0.17941557;
		double a2 = 0.029906946;
		double a3 = -0.0025187400;
		double a4 = 0.000082622101;
		double El_observed = El_geometric;
		double x = Math.abs(El_geometric + 0.5890);
		double refraction = Math.abs(a0 + a1 * x + a2 * x * x + a3 * x * x * x + a4 * x * x * x * x);

		if (El_geometric > 10.2)
		{
			El_observed = El_geometric + 0.01617 * (Math.cos(Radians(Math.abs(El_geometric))) / Math.sin(Radians(Math.abs(El_geometric))));
		}
		else
		{
			El_observed = El_geometric + refraction;
		}

		return El_observed;
	}

	/**
	 * Reduces to [0, 360) by floor: Rev(-30)=330, Rev(725)=5.
	 */
	public double Rev(double number)
	{
		double x = number - (Math.floor(number / 360.0) * 360.0);
		return x;
	}

	/**
	 * Whole-day count where 1 January 2000 at 00:00 gives 1 (367*2000-3500+30+1-730530); hour 12
	 * minute 30 adds 0.5208.
	 */
	public double daynumber(double Day, double Month, double Year, double Hour, double Minute)
	{
		double d = 367.0 * Year - Div(7.0 * (Year + Div(Month + 9.0, 12.0)), 4.0) + Div(275.0 * Month, 9.0) + Day - 730530.0;
		d = d + Hour / 24.0 + Minute / 1440.0;   
		return d;
	}

	public double Div(double a, double b)
	{
		// Java's % keeps the dividend's sign, so this truncates toward zero: Div(11,4)=2,
		// Div(-7,4)=-1.
		return (a - (a%b)) / b;
	}

	// Format double to string of fixed length
	public String formatvalue(double input, int rsize)
	{
		String strin;
		float fltin;
		String invalid = "**************************";  // Filler for values that don't fit
		String nines = "999999999999999999999999";       // Largest value that fits in rsize
		strin = "" + input;
		fltin = Float.parseFloat(strin);
		if (strin.length() <= rsize) return strin;
		if (strin.indexOf("e") == -1)
		{
			if (fltin > Float.parseFloat(nines.substring(0,rsize) + ".4"))
			{
				// Too large to display
			}
			else
			{
				strin = "" + (fltin + (fltin - Float.parseFloat(strin.substring(0,rsize))));
				return strin.substring(0,rsize);
			}
		}
		return invalid.substring(0,rsize);
	}

	public double PrimerGiro(double x)
	{
		// Same [0, 360) reduction as Rev.
		x -= (360 * Math.floor(x / 360.0));
		return x;
	}

	// Reduce v to its fractional part (0-1)
	double normalize(double v)
	{
		// Keeps the fractional part, e.g. -0.25 becomes 0.75.
		v = v - Math.floor(v);
		if (v < 0)
			v = v + 1;
		return v;
	}

	// CALCULATES THE JULIAN DAY NUMBER
	double JulianDay(int date, int month, int year, double UT)
	{
		// January and February count as months 13 and 14 of the previous year.
		if (month <= 2)
		{
			month += 12;
			year--;
		}

		// The int casts truncate; 1 March 2000 with UT 0 gives 730500+122-15+1720996.5+1 =
		// 2451604.5.
		return (int)(365.25 * year) + (int)(30.6001 * (month + 1)) - 15 + 1720996.5 + date + UT / 24;
	}

	double Radians(double grad)
	{
		return grad * Math.PI / 180;
	}

	double Deg(double rad)
	{
		return rad * 180 / Math.PI;
	}

	int GetPhase(double AG)
	{
		// Eight bins about 3.69 days wide, centred on multiples of 3.69132; ages past 27.68493
		// wrap back to 0.
		if (AG < 1.84566)
		{
			return 0; // New;
		}
		else if (AG < 5.53699)
		{
			return 1; // Evening...;
		}
		else if (AG < 9.22831)
		{
			return 2; // First quarter;
		}
		else if (AG < 12.91963)
		{
			return 3; // Waxing...;
		}
		else if (AG < 16.61096)
		{
			return 4; // Full;
		}
		else if (AG < 20.30228)
		{
			return 5; // Waning...;
		}
		else if (AG < 23.99361)
		{
			return 6; // Third quarter;
		}
		else if (AG < 27.68493)
		{
			return 7; //Morning...;
		}
		else
		{
			return 0; // New;
		}
	}
}

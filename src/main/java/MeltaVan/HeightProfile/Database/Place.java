/*
 * Holds one recorded track point (altitude, hdop, speed, trip distance and date) and converts it
 * to and from a fixed 32-byte record: two ints, two doubles and the date as a long in
 * milliseconds. getbytes writes the fields in that order and setbytes reads them back in the same
 * order, so the two must always change together.
 */
package MeltaVan.HeightProfile.Database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class Place {

	private int altitude;
	private int hdop;
	private double speed;
	private double tripdistance;
        private Date date;

	/**
	 * Reads the fields in the order getbytes wrote them. A record shorter than 32 bytes runs out
	 * of data partway; that exception is caught and false is returned, and any fields read before
	 * it are already overwritten.
	 */
	public boolean setbytes(byte[] byteInputData) {
		try{
		ByteArrayInputStream inputStream =
			new ByteArrayInputStream(byteInputData);
		DataInputStream inputDataStream =
			new DataInputStream(inputStream);

		altitude = inputDataStream.readInt();
		hdop = inputDataStream.readInt();
		speed = inputDataStream.readDouble();
		tripdistance = inputDataStream.readDouble();
                date = new Date (inputDataStream.readLong ());
		inputDataStream.close();
		inputStream.close();
                return true;
		} catch (Exception e) {
			e.printStackTrace();
                        return false;
		}

	}

	public byte[] getbytes() {
		try {
			ByteArrayOutputStream outputStream =
				new ByteArrayOutputStream();

			DataOutputStream outputDataStream =
				new DataOutputStream(outputStream);

			outputDataStream.writeInt(altitude);
			outputDataStream.writeInt(hdop);
			outputDataStream.writeDouble(speed);
			outputDataStream.writeDouble(tripdistance);
                        // A null date throws here, and the catch below turns that into a null
                        // return.
                        outputDataStream.writeLong (date.getTime ());
			outputDataStream.flush();

			byte[] outputRecord = outputStream.toByteArray();

			outputStream.close();
			outputDataStream.close();

			return outputRecord;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public void SetValues(int alt, int hdop, double spd, double dst, Date dt) {
		this.altitude = alt;
		this.hdop = hdop;
		this.speed = spd;
		this.tripdistance = dst;
                this.date = dt;
	}

	public int GetAltitude() {
		return altitude;
	}

	public int Gethdop() {
		return hdop;
	}

	public double GetSpeed() {
		return speed;
	}

	public double GetTripDistance() {
		return tripdistance;
	}

        public Date GetDate()
        {
            return date;
        }

}

package MeltaVan.HeightProfile.Database;

import java.util.Date;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers over a single RMS record store. Each call opens the store and closes it again
 * before returning on success.
 */
public class Db {

	private static final String RecordStoreName = "HeightProfile";
	private static RecordStore recordstore = null;
	private static RecordEnumeration recordEnumeration = null;

        /*
         * Add a place to the recordstore
         * @param alt Altitude of current place
         * @param hdop Accuraty of currentplace
         * @param spd Current Speed
         * @param dst TripDistance
         */

	public static void AddPlace(int alt, int hdop, double spd, double dst, Date dt) {

		Place pl = new Place();
		pl.SetValues(alt, hdop, spd, dst, dt);

		try {
			// true creates the store if it is missing; if getbytes returns null, addRecord fails
			// and the place is dropped after the trace is printed; the store is closed either way.
			recordstore = RecordStore.openRecordStore(RecordStoreName, true);

			try {
				byte[] outputRecord = pl.getbytes();
				recordstore.addRecord(outputRecord, 0, outputRecord.length);
			} finally {
				recordstore.closeRecordStore();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Deleted All items in the recordstore
	 */
	public static void DeleteAll() {
		try {
			RecordStore.deleteRecordStore(RecordStoreName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns up to count places in enumeration order, taking the last count records. Returns null
	 * if the store cannot be read.
	 */
	public static Place[] GetLast(int count) {

		try {

			recordstore = RecordStore.openRecordStore(RecordStoreName, true);
                        // Enumerated oldest first by date, so "last" means the newest.
                        recordEnumeration = recordstore.enumerateRecords(null, new DateComparator(), false);
                        if(count > recordstore.getNumRecords())
                        {
                            count = recordstore.getNumRecords();
                        }
                        Place[] retplaces = new Place[count];
                        int i=0;
                    while (recordEnumeration.hasNextElement()) {
                        // Keeps index i once i >= n - count. With n=10 and count=3, i runs 7..9
                        // and is stored at slots 0..2.
                        if(i > recordstore.getNumRecords()-1-count)
                        {
						byte[] outputRecord = recordstore.getRecord(
							recordEnumeration.nextRecordId());
						Place pl = new Place();
						pl.setbytes(outputRecord);

                                                retplaces[i - (recordstore.getNumRecords()-1) + count - 1] = pl;
                        }
                        else
                        {
                            // skip records before the last "count" ones
                            recordEnumeration.nextRecordId();
                        }
                        i++;
                    }
			recordstore.closeRecordStore();
                        return retplaces;

		} catch (Exception e) {
			e.printStackTrace();
                        return null;
		}
	}

        /*
         * Get items where date-Date.getTime() is smaller then ago
         */
	public static Place[] GetLast(long time) {
                try
                {
                    int count=0;
                    recordstore = RecordStore.openRecordStore(RecordStoreName, true);

                    recordEnumeration = recordstore.enumerateRecords(new TimeAgoFilter(time), new DateComparator(), false);
                    // The array is sized from the filtered count, so every matching record gets a
                    // slot.
                    count = recordEnumeration.numRecords();
                    Place[] retplaces = new Place[count];
                    int i=0;
                    while (recordEnumeration.hasNextElement())
                    {
                        byte[] outputRecord = recordstore.getRecord(recordEnumeration.nextRecordId());
                        Place pl = new Place();
                        pl.setbytes(outputRecord);

                        retplaces[i] = pl;
                        i++;
                    }
                    recordstore.closeRecordStore();
                    return retplaces;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
	}

        static class DateComparator implements RecordComparator
        {
            public int compare (byte[] rec1, byte[] rec2)
            {
                Place pl1 = new Place();
                Place pl2 = new Place();
                pl1.setbytes (rec1);
                pl2.setbytes (rec2);
                long t1 = pl1.GetDate().getTime();
                long t2 = pl2.GetDate().getTime();
                return t1 < t2 ? PRECEDES : (t1 > t2 ? FOLLOWS : EQUIVALENT);
            }
        }

        static class TimeAgoFilter implements RecordFilter
        {
            private long MinTime = 0;
            public TimeAgoFilter (long ago)
            {
                //Set Date to "ago" ms ago.
                MinTime = new Date ().getTime () - ago;
            }

            public boolean matches (byte[] suspect)
            {
                Place pl = new Place();
                // Records that fail to decode are excluded rather than stopping the enumeration.
                if (pl.setbytes (suspect))
                {
                    //Only match records with a date equal or later as set in MinTime.
                    if (pl.GetDate().getTime() >= MinTime)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            //no resources to free
            public void filterClose(){}

        }

}

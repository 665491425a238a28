/*
 * Stores five places one hour apart and reads them back by count and by age, oldest first, then
 * checks that DeleteAll empties the store.
 */
package MeltaVan.HeightProfile.Database;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import wt.Emulator;

public class DbTest {

    @Test
    public void keepsTheLastPlacesInOrderAndDeletesAll() throws Exception {
        Emulator.host();
        // Clears out places left by earlier runs.
        Db.DeleteAll();
        long now = new Date().getTime();
        for (int alt = 1; alt <= 5; alt++) {
            // one place an hour, the newest now
            Db.AddPlace(alt, 2, 40.5, alt * 1.5, new Date(now - (5 - alt) * 3600000L));
        }

        Place[] last = Db.GetLast(3);
        assertEquals(3, last.length);
        assertEquals(3, last[0].GetAltitude());
        assertEquals(4, last[1].GetAltitude());
        assertEquals(5, last[2].GetAltitude());
        assertEquals(7.5, last[2].GetTripDistance(), 0);
        assertEquals(5, Db.GetLast(10).length);

        // The long argument selects by age. Ninety minutes covers the places at zero and one hour
        // (altitudes 5 and 4), but not the one at two hours.
        Place[] recent = Db.GetLast(90 * 60000L);
        assertEquals(2, recent.length);
        assertEquals(4, recent[0].GetAltitude());
        assertEquals(5, recent[1].GetAltitude());

        Db.DeleteAll();
        assertEquals(0, Db.GetLast(10).length);
    }
}

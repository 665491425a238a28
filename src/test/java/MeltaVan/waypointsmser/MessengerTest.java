/*
 * Runs the waypoint messenger in the emulator from start to end. A position is sent to the phone's
 * own number, arrives back through the SMS spool folder, and is stored, listed with its hour,
 * selected and navigated to. Further tests cover Select on an empty list, the parsing of position
 * messages, phone number checks, and reading a stored record back.
 */
package MeltaVan.waypointsmser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import phone.Settings;
import wt.Emulator;

public class MessengerTest {

    /**
     * Parameter types for ParseReceive: the sender's number, then the message text.
     */
    private static final Class[] PARSE = {String.class, String.class};

    /** A position message as the messenger writes it. */
    private static String position(SmsApi api, double lat, double lon, String text) throws Exception {
        // SetMessage is called by name, taking latitude, longitude and free text.
        return (String) Emulator.call(api, "SetMessage", new Class[]{double.class, double.class, String.class},
                new Object[]{Double.valueOf(lat), Double.valueOf(lon), text});
    }

    /**
     * Polls every 50 ms, up to 200 times (10 s), because the screen switch may come after the
     * command returns, and then asserts that the screen is current.
     */
    private static Displayable waitFor(Displayable screen) throws Exception {
        for (int i = 0; i < 200 && Emulator.host().display.getCurrent() != screen; i++) {
            Thread.sleep(50);
        }
        assertEquals(screen, Emulator.host().display.getCurrent());
        return screen;
    }

    @Test
    public void sendsAPositionToTheOwnNumberAndStoresItWhenItComesBack() throws Exception {
        // messages that an earlier run left in the spool would arrive before this test's own
        File spool = new File(new File(Settings.get("sms.spool"), Settings.get("sms.number")), "56726");
        // listFiles gives null while the folder doesn't exist yet, and the loop allows for that.
        File[] left = spool.listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        // The first open leaves the menu on screen and sets startsmser.instance; the second open
        // must show the stored records.
        Emulator.open("smser");
        Emulator.shown(List.class);
        startsmser smser = startsmser.instance;
        assertEquals(Emulator.host().menu, Emulator.host().display.getCurrent());

        Emulator.open("smser");
        waitFor(smser.RecordList);
        int stored = smser.RecordList.size();
        Emulator.press(smser.RecordList, "Create message");
        waitFor(smser.SendForm);
        // Send without a number must keep the send form on screen, and the 300 ms pause gives any
        // switch time to happen.
        Emulator.press(smser.SendForm, "Send");
        Thread.sleep(300);
        assertEquals(smser.SendForm, Emulator.host().display.getCurrent());

        // pick the phone's own number from the address book
        Field contact = startsmser.class.getDeclaredField("contactCommand");
        // contactCommand is read by reflection and passed straight to commandAction, as if the
        // user had picked it.
        contact.setAccessible(true);
        smser.commandAction((Command) contact.get(smser), smser.destinationAddressBox);
        List contacts = (List) Emulator.shown(List.class);
        assertEquals(5, contacts.size());
        // a contact without a name shows its number; one without a number gives none
        assertEquals("+3250000003", contacts.getString(3));
        // Choosing the entry that has no number leaves the address box empty.
        contacts.setSelectedIndex(4, true);
        Emulator.press(contacts, "Select");
        waitFor(smser.SendForm);
        assertEquals("", smser.destinationAddressBox.getString());
        smser.commandAction((Command) contact.get(smser), smser.destinationAddressBox);
        contacts = (List) Emulator.shown(List.class);
        // Entry 2 is the phone's own number, so the message comes back to this phone.
        assertEquals("Own Phone", contacts.getString(2));
        contacts.setSelectedIndex(2, true);
        Emulator.press(contacts, "Select");
        waitFor(smser.SendForm);
        assertEquals(Settings.get("sms.number"), smser.destinationAddressBox.getString());

        smser.ExtraText.setString("at the station");
        Emulator.press(smser.SendForm, "Send");
        Displayable loader = Emulator.shown(MeltaVan.waypointsmser.LoadCanvas.LoadCanvas.class);
        for (int i = 0; i < 10; i++) {
            Emulator.paint(loader, 176, 176);
        }
        // the loader's image file is closed after each paint
        assertTrue(Emulator.openFiles("/waypointsmser/Images/") < 2);
        // The returning message fills the receive form with its sender, the position attributes
        // and the extra text.
        waitFor(smser.receiveForm);
        assertEquals(Settings.get("sms.number"), smser.ReceiveNum.getText());
        assertEquals(Settings.get("{pos.lats}"), smser.ReceiveLat.getText());
        assertEquals(Settings.get("{pos.lons}"), smser.ReceiveLon.getText());
        assertEquals("at the station", smser.ReceiveText.getText());

        // the list is built in a zone where it is afternoon, so a 12-hour clock would show
        TimeZone zone = TimeZone.getDefault();
        // Works out the hour offset that makes local time 15:00 now. At 09:00 GMT it gives (15 − 9
        // + 24) % 24 = 6, so GMT+6. At 20:00 GMT it gives 19, which is above 12, so GMT−5.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(offset > 12 ? "GMT-" + (24 - offset) : "GMT+" + offset));
        List list;
        Calendar receipt = Calendar.getInstance();
        // The finally block restores the default zone, so later tests run in their usual zone.
        try {
            Emulator.press(smser.receiveForm, "Back");
            list = (List) waitFor(smser.RecordList);
            assertEquals(stored + 1, list.size());
            assertTrue(list.getString(stored).endsWith(Settings.get("sms.number")));
            receipt.setTime(smser.records.records[stored].date);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Characters 12 and 13 of the entry must hold the 24-hour hour of the stored date, for
        // example 15 rather than 03.
        assertEquals(receipt.get(Calendar.HOUR_OF_DAY), Integer.parseInt(list.getString(stored).substring(12, 14)));

        // a message put into the spool folder by hand arrives the same way; one without the
        // position prefix is ignored
        String text = position(startsmser.smsapi, 50.5, 4.25, "by hand");
        drop(new File(spool, "a.txt"), "sms://+3250000001\n" + text.substring(text.indexOf(':') + 1));
        drop(new File(spool, "b.txt"), "sms://+3250000001\n" + text);
        // the stored list is dropped once the message is written
        for (int i = 0; i < 100 && (!"by hand".equals(smser.ReceiveText.getText()) || smser.RecordList != null); i++) {
            Thread.sleep(50);
        }
        // The loop above waits up to 5 s for the hand-made message and for RecordList to be
        // dropped. The store then holds two more messages than before: the sent one and b.txt.
        assertEquals("+3250000001", smser.ReceiveNum.getText());
        assertEquals(stored + 2, smser.records.records.length);

        // select the first stored message and navigate to it
        smser.d.setCurrent(smser.RecordList = smser.records.GetrecordForm());
        smser.RecordList.addCommand((Command) field(smser, "selectCommand"));
        smser.RecordList.setCommandListener(smser);
        // Entry `stored` is the message sent earlier, so selecting it fills the receive form
        // again.
        smser.RecordList.setSelectedIndex(stored, true);
        Emulator.press(smser.RecordList, "Select");
        assertEquals("at the station", smser.ReceiveText.getText());
        assertEquals(Settings.get("{pos.lats}"), smser.ReceiveLat.getText());
        // Navigate to must leave the messenger and return to the host menu.
        Emulator.press(smser.receiveForm, "Navigate to");
        waitFor(Emulator.host().menu);
    }

    @Test
    public void selectOnAnEmptyListKeepsTheList() throws Exception {
        Emulator.host();
        startsmser smser = startsmser.instance;
        // A list with no entries gets the app's select command, and pressing Select must leave
        // that same list on screen.
        List empty = new List("empty", List.IMPLICIT);
        empty.addCommand((Command) field(smser, "selectCommand"));
        empty.setCommandListener(smser);
        smser.d.setCurrent(empty);
        waitFor(empty);
        Emulator.press(empty, "Select");
        assertEquals(empty, smser.d.getCurrent());
    }

    /**
     * Reads a declared field by name through reflection, even one that isn't accessible.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Creates the spool folders first, then writes the body as UTF-8.
     */
    private static void drop(File file, String body) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(body.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void takesOnlyWellFormedPositionMessages() throws Exception {
        Emulator.host();
        // Holds what the listener last got, and stays null as long as every bad text is turned
        // down.
        final String[] got = new String[1];
        SmsApi api = new SmsApi(new SmsApi.SmsApiListener() {
            public void ReceiveMessage(String number, String msg, double lat, double lon) {
                got[0] = number + " " + lat + " " + lon + " " + msg;
            }
        }, "1", new Emulator.Common(new String[]{"{rootdir}", "///WT/"}));
        String ok = position(api, 51.5, -3.25, "see you | at * noon");
        // The prefix is everything up to and including the first colon of a real message, so the
        // bad texts can reuse it.
        String prefix = ok.substring(0, ok.indexOf(':') + 1);
        // The bad texts are: no prefix, no bar between latitude and longitude, no star after them,
        // a latitude that isn't a number, and an empty string.
        String[] bad = {ok.substring(prefix.length()), prefix + "51.5*3.25 no bar", prefix + "51.5|3.25 no star",
                prefix + "north|3.25*text", ""};
        for (int i = 0; i < bad.length; i++) {
            Emulator.call(api, "ParseReceive", PARSE, new Object[]{"+32", bad[i]});
            assertNull(bad[i], got[0]);
        }
        Emulator.call(api, "ParseReceive", PARSE, new Object[]{"+32", ok});
        // The text after the first star keeps its own bars and stars.
        assertEquals("+32 51.5 -3.25 see you | at * noon", got[0]);
    }

    @Test
    public void checksPhoneNumbers() throws Exception {
        Class[] one = {String.class};
        // A leading plus is allowed, but an empty string, a space or a plus inside the number is
        // not.
        assertEquals(Boolean.TRUE, Emulator.call(startsmser.class, "isValidPhoneNumber", one, new Object[]{"+3250000001"}));
        assertEquals(Boolean.TRUE, Emulator.call(startsmser.class, "isValidPhoneNumber", one, new Object[]{"3250000001"}));
        assertEquals(Boolean.FALSE, Emulator.call(startsmser.class, "isValidPhoneNumber", one, new Object[]{""}));
        assertEquals(Boolean.FALSE, Emulator.call(startsmser.class, "isValidPhoneNumber", one, new Object[]{"32 500"}));
        assertEquals(Boolean.FALSE, Emulator.call(startsmser.class, "isValidPhoneNumber", one, new Object[]{"32+500"}));
    }

    @Test
    public void readsAStoredMessageBackInFieldOrder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long before = new Date().getTime();
        // Writes a record and reads it back from the same bytes. Its date must not be earlier than
        // the time taken just before the write.
        new MessageRecords.MessageRecord(51.25, -0.5, "hello", "+3250000001").Write(new DataOutputStream(bytes));
        MessageRecords.MessageRecord read = new MessageRecords.MessageRecord(
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(51.25, read.lat, 0);
        assertEquals(-0.5, read.lon, 0);
        assertEquals("hello", read.msg);
        assertEquals("+3250000001", read.number);
        assertFalse(read.date.getTime() < before);
    }
}

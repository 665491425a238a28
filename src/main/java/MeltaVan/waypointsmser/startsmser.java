/*
 * Runs the plugin screen that sends the current position by SMS and shows received positions. init
 * keeps the first object in a static field and builds the commands and forms only once. The host's
 * run calls that object's myrun. The first call starts an SmsApi listener thread and returns
 * straight to the host; later calls show the received form after a new message, or else the
 * stored-message list. ReceiveMessage fills the received form, stores the message through
 * MessageRecords and drops the cached list so it is rebuilt. commandAction moves between the list,
 * the send form and the received form, sends through the static SmsApi and sets a navigation
 * destination.
 */
package MeltaVan.waypointsmser;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import wt.api.WtCommon;
import wt.api.WtScreen;

public class startsmser implements WtScreen, CommandListener, ItemCommandListener, SmsApi.SmsApiListener {

    public Display d;
    WtCommon wtCommon;
    public Form receiveForm, SendForm;
    public List RecordList;
    public TextField destinationAddressBox;
    public TextField ExtraText;
    public StringItem ReceiveNum, ReceiveLat, ReceiveLon, ReceiveText;
    private Command exitCommand, backCommand, sendCommand, NavigateCommand,
            contactCommand, selectCommand, createmsgCommand;
    String msgUser = "";          /* User id of last received message */
    String msgReceived;           /* Received message */
    String msgToSend = "";        /* Message to send */
    public static SmsApi smsapi;
    /**
     * The same port is passed to SmsApi for listening and to SendMessage for sending.
     */
    String smsport = "56726";
    /**
     * A received position of zero/zero counts as no position for the Navigate command.
     */
    double receiveLat = 0, receiveLon = 0, sendLat = 0, sendLon = 0;
    MessageRecords records;
    /**
     * These are static, so they outlive any one screen object. FirstRun decides whether myrun
     * starts the listener, and NewMessage, set by ReceiveMessage, decides whether it opens the
     * received form.
     */
    public static boolean FirstRun = true;
    public static startsmser instance = null;
    public static boolean NewMessage = false;

    public void init(Display display, WtCommon wtCommon) {
        System.out.println("smser: " + FirstRun);
        this.d = display;
        this.wtCommon = wtCommon;
        // A later init only stores display and wtCommon on the new object. Forms, records and
        // commands stay on the first instance, which is the one run uses.
        if (instance != null) {
            return;
        }
        instance = this;
        records = new MessageRecords(wtCommon);
        CreateCommands();
        CreateSendForm();
        CreateReceiveForm();
    }

    private void CreateCommands() {
        exitCommand = new Command("Exit", Command.EXIT, 0);
        backCommand = new Command("Back", Command.BACK, 0);
        sendCommand = new Command("Send", Command.OK, 0);
        NavigateCommand = new Command("Navigate to", Command.OK, 1);
        contactCommand = new Command("Open ContactList", Command.ITEM, 0);
        selectCommand = new Command("Select", Command.ITEM, 0);
        createmsgCommand = new Command("Create message", Command.OK, 2);
    }

    /* Create form to show all records */
    private void CreateRecordForm() {
        RecordList = records.GetrecordForm();
        RecordList.addCommand(exitCommand);
        RecordList.addCommand(createmsgCommand);
        RecordList.addCommand(selectCommand);
        RecordList.setCommandListener(this);
    }

    /* Create form for sending message */
    private void CreateSendForm() {
        SendForm = new Form("Waypoint Send");
        destinationAddressBox = new TextField("Phone number?", null, 256, TextField.PHONENUMBER);
        destinationAddressBox.addCommand(contactCommand);
        destinationAddressBox.setItemCommandListener(this);
        ExtraText = new TextField("SmsText?", null, 50, TextField.ANY);
        SendForm.append(destinationAddressBox);
        SendForm.append(ExtraText);
        SendForm.addCommand(sendCommand);
        SendForm.addCommand(backCommand);
        SendForm.setCommandListener(this);
    }

    /* Create form for receiving message */
    private void CreateReceiveForm() {
        receiveForm = new Form("Waypoint smser");
        ReceiveNum = new StringItem("Position received From: ", "");
        ReceiveLat = new StringItem("Latitude: ", "");
        ReceiveLon = new StringItem("Longitude: ", "");
        ReceiveText = new StringItem("Message: ", "");
        receiveForm.append(ReceiveNum);
        receiveForm.append(ReceiveLat);
        receiveForm.append(ReceiveLon);
        receiveForm.append(ReceiveText);
        receiveForm.addCommand(backCommand);
        receiveForm.addCommand(NavigateCommand);
        receiveForm.addCommand(createmsgCommand);
        receiveForm.setCommandListener(this);
    }

    public void myrun() {
        if (FirstRun) {
            FirstRun = false;
            //create api when opening screen
            smsapi = new SmsApi(this, smsport, wtCommon);
            // The listener gets its own thread and has this object as its SmsApiListener.
            new Thread(smsapi).start();
            // On the first open no form is shown; control goes straight back to the host.
            wtCommon.screenReturn();// return to waypoint
        } else {
            try {
                // The position is read again on each open. A value that fails to parse leaves its
                // field at the previous value, which is zero at first.
                sendLat = Double.parseDouble(wtCommon.getAttributeValue("{pos.lats}"));
                sendLon = Double.parseDouble(wtCommon.getAttributeValue("{pos.lons}"));
            } catch (Exception e) {
            }
            if (NewMessage) { //Open received message as new message arrived
                d.setCurrent(receiveForm);
            } else {
                // The record list is built lazily, and again after a message is stored, so it
                // lists every stored record.
                if (RecordList == null) {
                    CreateRecordForm();
                }
                d.setCurrent(RecordList);
            }
        }
    }

    public void run() {
        // Delegates to the first instance, so a new object made by the host reuses the forms and
        // the listener that are already built.
        instance.myrun();
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCommand) {
            System.out.println("Return sms-er");
            wtCommon.screenReturn();
        } else if (cmd == backCommand) {
            // Back always returns to the record list and rebuilds it if ReceiveMessage has cleared
            // it.
            if (RecordList == null) {
                CreateRecordForm();
            }
            d.setCurrent(RecordList);
        } else if (cmd == sendCommand) { //send sms
            // Example: "+12345" passes, while "", "+" and "06-123" fail.
            if (isValidPhoneNumber(destinationAddressBox.getString())) {
                // Sends the position read at the last myrun, not a fresh fix. smsapi exists only
                // after the first myrun.
                smsapi.SendMessage(d, destinationAddressBox.getString(),
                        smsport, sendLat, sendLon, ExtraText.getString());
            } else {
                System.out.println("Error number");
            }
        } else if (cmd == NavigateCommand) {
            if (receiveLat == 0 && receiveLon == 0) {
                return;//Do nothing if invalid lat/lon
            }
            // The coordinates reach the host as strings made by concatenation, with the sender's
            // number as the third argument.
            wtCommon.setDestination(receiveLat + "", receiveLon + "", msgUser);
            wtCommon.screenReturn();
        } else if (cmd == createmsgCommand) {
            d.setCurrent(SendForm);
        } else if (cmd == selectCommand) { // Open selected message on receiveform
            // The list index is used directly as the index into records.records, so the two must
            // stay in the same order; with nothing selected there is nothing to open.
            if (((List) disp).getSelectedIndex() < 0) {
                return;
            }
            // Selecting a record also sets receiveLat, receiveLon and msgUser, so Navigate then
            // targets this record.
            MessageRecords.MessageRecord rec = records.records[((List) disp).getSelectedIndex()];
            receiveLat = rec.lat;
            receiveLon = rec.lon;
            msgUser = rec.number;
            ReceiveNum.setText(rec.number);
            ReceiveLat.setText(receiveLat + "");
            ReceiveLon.setText(receiveLon + "");
            ReceiveText.setText(rec.msg);
            d.setCurrent(receiveForm);
        }
    }

    /**
     * Check if string is valid number
     * @param number the input string
     * @return true if we have a valid string otherwise false
     */
    private static boolean isValidPhoneNumber(String number) {
        // Accepts an optional leading '+' followed by one or more digits only.
        char[] chars = number.toCharArray();
        // Empty input is rejected before chars[0] is read.
        if (chars.length == 0) {
            return false;
        }
        int startPos = 0;
        if (chars[0] == '+') {
            startPos = 1;
        }
        // A lone "+" has no digits after it.
        if (startPos == chars.length) {
            return false;
        }
        for (int i = startPos; i < chars.length; ++i) {
            if (!Character.isDigit(chars[i])) {
                return false;
            }
        }
        return true;
    }

    public void commandAction(Command cmd, Item i) {
        if (cmd == contactCommand) {
            // The contact picker shows its own screen. Its callback switches back to the send form
            // and puts the chosen entry in the number field.
            ContactList_.GetForm(d, wtCommon, new ContactList_.ContactListener() {
                //contactList return
                public void SetContact(String item) {
                    d.setCurrent(SendForm);
                    destinationAddressBox.setString(item);
                }
            });
        }
    }

    public void ReceiveMessage(String number, String msg, double lat, double lon) {
        receiveLat = lat;
        receiveLon = lon;
        msgUser = number;
        ReceiveNum.setText(number);
        ReceiveLat.setText(receiveLat + "");
        ReceiveLon.setText(receiveLon + "");
        ReceiveText.setText(msg);

        MessageRecords.MessageRecord msgrec = new MessageRecords.MessageRecord(lat, lon, msg, number);
        // NewMessage makes the next myrun open the received form. Clearing RecordList makes the
        // next list view rebuild from records, so the list includes this message.
        NewMessage = true;
        records.Writerecord(msgrec);
        RecordList = null;
        d.vibrate(1000);
        // Passes this class's full name to the host's requestAttention.
        wtCommon.requestAttention("MeltaVan.waypointsmser.startsmser");
    }

    /**
     * Loads the menu icon from the plugin's image folder.
     * @return the icon, or a 1x1 image if it can't be read
     */
    public Image getIcon() {
        try {
            // Uses the same image path as the email icon in LoadCanvas. On any failure it returns
            // a 1x1 image instead of throwing.
            FileConnection fc = (FileConnection) Connector.open("file:" + wtCommon.getAttributeValue("{rootdir}") + "Plugins/JorisPlugins/waypointsmser/Images/email.png");
            InputStream is = null;
            try {
                is = fc.openInputStream();
                return Image.createImage(is);
            } finally {
                if (is != null) is.close();
                fc.close();
            }
        } catch (Exception e) {
            wtCommon.log(e.getMessage());
            e.printStackTrace();
            return Image.createImage(1, 1);
        }
    }

    public String getMenuName() {
        return "smser";
    }

    public String[] getTrackFields() {
        return null;
    }
}

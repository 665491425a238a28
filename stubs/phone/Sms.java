/*
 * Stand-in for the phone's SMS network, registered for "sms:" URLs (MicroEmulator's own sms
 * connection does nothing). A sent message is one file in the spool folder that the settings name
 * ("sms.spool"), under <number>/<port>/, holding the sender's address (sms:// and this phone's
 * own number, "sms.number") on its first line and the text after it. A listening connection,
 * sms://:PORT, hands the waiting and new files of its own number and port to its listener, and
 * receive() takes the oldest and deletes it. A person can drop a message file in the same way.
 */
package phone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorAdapter;

public class Sms extends ConnectorAdapter {

    private static long sequence = 0;

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        // sms://NUMBER:PORT sends, sms://:PORT listens on this phone's own number
        String rest = name.substring("sms://".length());
        int colon = rest.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("no port in " + name);
        }
        String number = rest.substring(0, colon);
        return new Link(number.length() == 0 ? null : number, rest.substring(colon + 1));
    }

    static File folder(String number, String port) {
        return new File(new File(Settings.get("sms.spool"), number), port);
    }

    /** One connection: sending when it has a number, listening otherwise. */
    static class Link implements MessageConnection {

        private final String number;
        private final String port;
        private volatile boolean open = true;
        private volatile MessageListener listener;
        private Thread watcher;

        Link(String number, String port) {
            this.number = number;
            this.port = port;
        }

        public Message newMessage(String type) {
            return newMessage(type, number == null ? null : "sms://" + number + ":" + port);
        }

        public Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages: " + type);
            }
            Text text = new Text();
            text.setAddress(address);
            return text;
        }

        /**
         * This stub always gives one segment; JSR 120 counts the segments the text needs and gives
         * 0 when it can't be sent.
         */
        public int numberOfSegments(Message msg) {
            return 1;
        }

        public void send(Message msg) throws IOException {
            if (!open) {
                throw new IOException("connection closed");
            }
            // JSR 120 lets a listening connection send a message whose address is set; this stub
            // refuses.
            if (number == null) {
                throw new IOException("a listening connection doesn't send");
            }
            String body = "sms://" + Settings.get("sms.number") + "\n" + ((TextMessage) msg).getPayloadText();
            File to = folder(number, port);
            to.mkdirs();
            String name;
            synchronized (Sms.class) {
                name = System.currentTimeMillis() + "-" + (sequence++) + ".txt";
            }
            // written under a hidden name first, so a listener never reads half a message
            File part = new File(to, "." + name);
            FileOutputStream out = new FileOutputStream(part);
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (!part.renameTo(new File(to, name))) {
                throw new IOException("can't spool " + name);
            }
        }

        private File[] waiting() {
            File[] files = folder(Settings.get("sms.number"), port).listFiles((dir, n) -> !n.startsWith("."));
            if (files == null) {
                return new File[0];
            }
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            return files;
        }

        public Message receive() throws IOException {
            if (number != null) {
                throw new IOException("a sending connection doesn't receive");
            }
            while (open) {
                File[] files = waiting();
                if (files.length > 0) {
                    String body = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
                    files[0].delete();
                    int nl = body.indexOf('\n');
                    Text text = new Text();
                    text.setAddress(nl < 0 ? body : body.substring(0, nl));
                    text.setPayloadText(nl < 0 ? "" : body.substring(nl + 1));
                    return text;
                }
                pause();
            }
            throw new InterruptedIOException("connection closed");
        }

        /**
         * JSR 120 refuses a listener on a sending connection with an IOException; this stub
         * accepts it.
         */
        public synchronized void setMessageListener(MessageListener l) throws IOException {
            if (!open) {
                throw new IOException("connection closed");
            }
            listener = l;
            if (l == null || watcher != null) {
                return;
            }
            watcher = new Thread(() -> {
                Set told = new HashSet();
                while (open) {
                    // a network takes a moment: the sender's screen is back before a reply arrives
                    pause();
                    MessageListener to = listener;
                    File[] files = waiting();
                    Set present = new HashSet();
                    for (int i = 0; i < files.length; i++) {
                        present.add(files[i].getName());
                        if (to != null && told.add(files[i].getName())) {
                            to.notifyIncomingMessage(this);
                        }
                    }
                    told.retainAll(present);
                }
            }, "sms " + port);
            watcher.setDaemon(true);
            watcher.start();
        }

        public void close() {
            open = false;
        }

        private static void pause() {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A text message. */
    static class Text implements TextMessage {

        private String address;
        private String text;
        private final Date time = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return time;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}

/*
 * Stand-in for the phone around the host app, named to MicroEmulator with "--impl phone.Setup".
 * It copies the phone's folder of the repo ("phone.folder" in the settings) under target/phone
 * (files already there are kept, so a run leaves tracked files alone), makes that copy the root
 * of file: URLs, registers the SMS stand-in for sms:, and starts the imagery stand-in with Java's
 * http proxy pointed at it.
 */
package phone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;

public class Setup implements ImplementationInitialization {

    public static final String ROOT = "target/phone";

    private final FileSystem files = new FileSystem();

    public void registerImplementation(Map parameters) {
        try {
            copy(Paths.get(Settings.get("phone.folder")), Paths.get(ROOT));
            Map fs = new HashMap();
            fs.put("fsRoot", new File(ROOT).getAbsolutePath() + File.separator);
            files.registerImplementation(fs);
            ImplFactory.registerGCF("sms", new Sms());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(Imagery.start()));
        } catch (IOException e) {
            throw new IllegalStateException("can't set up the phone: " + e, e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Iterator<Path> it = all.iterator(); it.hasNext(); ) {
                Path p = it.next();
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else if (!Files.exists(target)) {
                    Files.copy(p, target);
                }
            }
        }
    }

    public void notifyMIDletStart() {
        files.notifyMIDletStart();
    }

    public void notifyMIDletDestroyed() {
        files.notifyMIDletDestroyed();
    }
}

package com.evsator.c;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File helpers over the phone's file system (file: URLs).
 */
public class ai {

    /**
     * Returns the bytes of file "file:" + path, or null when it can't be read.
     */
    public static byte[] d(String path) {
        InputStream is = f(path);
        if (is == null) return null;
        try {
            // A read error midway gives null, not a partial array.
            return a(is);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a stream on file "file:" + path, or null when it can't be opened.
     */
    public static InputStream f(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:" + path, Connector.READ);
            // A missing file is reported as null, the same as an open that fails.
            if (!fc.exists()) {
                fc.close();
                return null;
            }
            return fc.openInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] a(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Only the n bytes read are copied, since read may fill less than the buffer.
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toByteArray();
    }

    /**
     * Returns the names of the files in the folder at folderUrl; an empty list when it can't be
     * read. The type, selected and filter arguments are taken for the callers' sake only.
     */
    public static String[] a(String folderUrl, int type, String selected, String filter) {
        Vector names = new Vector();
        try {
            FileConnection fc = (FileConnection) Connector.open(folderUrl, Connector.READ);
            Enumeration en = fc.list();
            while (en.hasMoreElements()) {
                String name = (String) en.nextElement();
                // Names ending in '/' are subfolders and are left out.
                if (!name.endsWith("/")) names.addElement(name);
            }
            fc.close();
        } catch (Exception e) {
            // Names gathered before the failure are still returned.
            v.b("can't list " + folderUrl + " : " + e.getMessage());
        }
        String[] list = new String[names.size()];
        names.copyInto(list);
        return list;
    }

    /**
     * Returns the list with name appended.
     */
    public static String[] c(String[] list, String name) {
        // A new array is built each time and the given list is left as it is. The list must not be
        // null.
        String[] longer = new String[list.length + 1];
        System.arraycopy(list, 0, longer, 0, list.length);
        longer[list.length] = name;
        return longer;
    }
}

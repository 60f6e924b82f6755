/*
 * Maps each key to a file named after it in a "bytecache" folder under the files dir. read, write
 * and remove all resolve the path through file(), which creates the folder first. Errors are
 * printed and become a null read or a skipped write.
 */
package com.cyralin.common.utils.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Small byte blobs kept as files under the app's files dir, one file per key.
 */
public class ByteCache {

    private static File file(Context context, String key) {
        File dir = new File(context.getFilesDir(), "bytecache");
        // Called on every access so a first write finds the folder; its false result for an
        // existing folder is ignored.
        dir.mkdirs();
        return new File(dir, key);
    }

    public static byte[] read(Context context, String key) {
        File f = file(context, key);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            // The buffer is sized to the file, and the loop repeats because one read may return
            // fewer bytes than asked.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void write(Context context, String key, byte[] data) {
        try {
            // Replaces any earlier content of the key as a whole.
            FileOutputStream out = new FileOutputStream(file(context, key));
            out.write(data);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(Context context, String key) {
        // Removing a key with no file just returns false, which is ignored.
        file(context, key).delete();
    }
}

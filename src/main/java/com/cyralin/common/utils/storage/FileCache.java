/*
 * Serialises objects with Java object streams into files named key + "_" + name inside an
 * "objects" folder under the cache directory. read gives null when that file is absent and passes
 * stream or class errors on to the caller. write prints its errors and swallows them.
 */
package com.cyralin.common.utils.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialisable objects kept in files under the app's cache folder, one file per key and name.
 */
public class FileCache {

    private static File file(Context context, String key, String name) {
        File dir = new File(context.getCacheDir(), "objects");
        // Runs on every call so the folder exists before write opens its stream; the result of
        // mkdirs is ignored.
        dir.mkdirs();
        // A null key becomes empty, so key null with name "a" maps to "_a", the same file as key
        // "".
        return new File(dir, (key == null ? "" : key) + "_" + name);
    }

    /** Returns null when nothing is stored under key and name. */
    public static Object read(Context context, String key, String name) throws Exception {
        File f = file(context, key, name);
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * The class lock orders writes only against each other; read does not take it.
     */
    public static synchronized void write(Context context, Object object, String key, String name) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key, name)));
            try {
                out.writeObject(object);
            } finally {
                // Closing in finally frees the file even when writeObject throws, e.g. for an
                // object that is not Serializable.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

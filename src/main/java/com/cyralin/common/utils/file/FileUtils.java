package com.cyralin.common.utils.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files under the app's private folder: folders, objects, text and the event log.
 */
public class FileUtils {

    /** The folder of the given name under the app's files folder, created if needed. */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** Number of files in the folder (a path under the app's files folder, or absolute). */
    public static int getFileCount(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? 0 : files.length;
    }

    public static boolean deleteFile(Context context, String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes the files in the folder whose name contains the given text. */
    public static void deleteFiles(File dir, String nameContains) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().contains(nameContains)) {
                file.delete();
            }
        }
    }

    /** Appends one event line to today's file in the "logtrace" folder. */
    public static void writeEventLog(Context context, String header, String svcid, String eid, String param) {
        String day = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        String line = header + "\t" + svcid + "\t" + eid + "\t" + param + "\t" + System.currentTimeMillis() + "\n";
        try {
            FileWriter writer = new FileWriter(new File(getDir(context, "logtrace"), day + ".log"), true);
            try {
                writer.write(line);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFile(Context context, String name, String text) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves the object as the file {@code name} in the folder {@code dir}. */
    public static void saveObject(Context context, String dir, String name, Object object) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getDir(context, dir), name)));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads back what saveObject(context, dir, name, ...) saved, or null; type names the data. */
    public static Object readObject(Context context, String type, String dir, String name) {
        File file = new File(getDir(context, dir), name);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

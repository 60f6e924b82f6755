/*
 * Stores and reads topic JSON as one file per topic under the "topic" folder of the app cache
 * directory. keyOf turns an address into the file name. putTopicJson, given the json address, and
 * getTopicJson, given the news url, therefore meet on the same file when both addresses end in the
 * same name.
 */
package com.cyralin.eastfirst.business.newsdetail.data.model.helper;

import android.content.Context;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Topic json files kept in the app's cache folder, named by the topic key (the last path segment of
 * the topic page or of its json address, without the extension).
 */
public class NewsTopicCache {

    /**
     * One instance per process, built from the application context so no activity is held.
     */
    private static NewsTopicCache instance;
    private final File dir;

    private NewsTopicCache(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "topic");
    }

    public static synchronized NewsTopicCache getInstance(Context context) {
        if (instance == null) {
            instance = new NewsTopicCache(context);
        }
        return instance;
    }

    static String keyOf(String url) {
        if (url == null) {
            return null;
        }
        // Example: "/topics/abc.json" gives "abc"; "/a/b.c.html" gives "b.c", which the replace
        // turns into "b_c"; a trailing slash gives an empty name and so null.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A dot at position 0 is not taken as an extension, so ".json" stays whole and becomes
        // "_json".
        name = dot > 0 ? name.substring(0, dot) : name;
        return name.isEmpty() ? null : name.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /** The cached json of the topic, or "" when there is none. */
    public String getTopicJson(TopNewsInfo info) {
        String key = keyOf(info == null ? null : info.getUrl());
        File file = key == null ? null : new File(dir, key + ".json");
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // read may return fewer bytes than asked, so the loop keeps filling the buffer until
            // it is full or the stream ends.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public void putTopicJson(String jsonUrl, String json) {
        String key = keyOf(jsonUrl);
        // A missing key or a folder that cannot be created drops the write silently. IO errors are
        // dropped too, so callers get no sign of failure.
        if (key == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, key + ".json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}

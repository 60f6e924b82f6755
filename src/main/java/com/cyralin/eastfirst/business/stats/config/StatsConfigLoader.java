/*
 * Reads the raw JSON resource into memory 1 KB at a time and decodes it as UTF-8. Each top-level
 * key is then copied, with its value as a string, into a new map.
 */
package com.cyralin.eastfirst.business.stats.config;

import android.content.Context;

import com.cyralin.fasteastnews.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Page names for the "online" stats, keyed by screen (res/raw/stats_pages.json).
 */
public class StatsConfigLoader {

    public static HashMap<String, String> load(Context context) {
        HashMap<String, String> pages = new HashMap<>();
        try {
            InputStream in = context.getResources().openRawResource(R.raw.stats_pages);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                pages.put(key, json.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }
}

/*
 * Stores one JSON file per channel in a video_cache folder under the app's files directory, named
 * by the channel's type. cacheVideos writes the list and its two paging keys as one JsonObject.
 * loadLatest reads the same file on the io scheduler, parses it into an InformationEntity and
 * delivers it on the main thread; a channel with no file yields null. Both methods get the path
 * from cacheFile, so they always agree on it.
 */
package com.cyralin.eastfirst.business.video.domain.model.impl;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.video.domain.model.VideoModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keeps each video channel's last list, with its paging keys, in a JSON file of its own.
 */
public class VideoModelImpl implements VideoModel {

    /**
     * mkdirs runs on every call and has no effect once the folder exists, so the first access for
     * any channel creates the folder.
     */
    private static File cacheFile(Context context, TitleInfo titleInfo) {
        File dir = new File(context.getFilesDir(), "video_cache");
        dir.mkdirs();
        return new File(dir, String.valueOf(titleInfo.getType()) + ".json");
    }

    @Override
    public void loadLatest(final TitleInfo titleInfo, BaseAsyncTask<InformationEntity> subscriber) {
        final Context context = AppUtils.getContext();
        Observable.fromCallable(new Callable<InformationEntity>() {
            @Override
            public InformationEntity call() throws Exception {
                File file = cacheFile(context, titleInfo);
                // A channel with no cache yet gives the subscriber null rather than an error.
                if (!file.exists()) {
                    return null;
                }
                byte[] bytes = new byte[(int) file.length()];
                InputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    // A single read may return fewer bytes than asked, so the loop continues until
                    // the buffer is full or the stream ends early.
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
                // Gson fills InformationEntity by field name, so it picks up what cacheVideos
                // wrote under data, endkey and newkey only where its fields carry those names.
                return new Gson().fromJson(new String(bytes, "UTF-8"), InformationEntity.class);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void cacheVideos(List<NewsEntity> videos, TitleInfo titleInfo, String startKey, String newsKey) {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.add("data", gson.toJsonTree(videos));
        json.addProperty("endkey", startKey);
        json.addProperty("newkey", newsKey);
        try {
            // Runs on the caller's thread, and opening the file truncates the earlier cache; an
            // IOException is only printed, so the caller gets no sign of failure.
            OutputStream out = new FileOutputStream(cacheFile(AppUtils.getContext(), titleInfo));
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

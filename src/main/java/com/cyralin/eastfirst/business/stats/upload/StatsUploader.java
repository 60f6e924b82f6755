/*
 * Does the storage and network side of stats for StatsReporter. Inserting a row, deleting rows
 * before a time and deleting rows within a window are each scheduled on an io thread, and the
 * methods return to the caller at once, so their effects land later. uploadEvent posts a plain log
 * line. uploadBatch posts a gzipped JSON body and calls back only when the server replies with
 * status "0". Both network sends retry a failed call by enqueueing a clone with the same callback
 * object.
 */
package com.cyralin.eastfirst.business.stats.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import com.cyralin.eastfirst.business.stats.callback.UploadCallback;
import com.cyralin.eastfirst.common.data.local.db.stats.StatsDatabase;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.data.network.subscriber.DefaultSubscriber;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles database writes and HTTP sends for stats. Each database call runs inside its own Observable
 * chain ending in a DefaultSubscriber.
 */
public class StatsUploader {

    public void deleteStatsBefore(final Context context, final long before) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                deleteBefore((Subscriber) o);
            }

            public void deleteBefore(Subscriber subscriber) {
                StatsDatabase database = StatsDatabase.getInstance(context);
                // before is in milliseconds. StatsReporter passes maxCacheDays days before today's
                // midnight.
                database.deleteBefore(before);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber());
    }

    public void deleteStatsRange(final Context context, final long start, final long end) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                deleteRange((Subscriber) o);
            }

            public void deleteRange(Subscriber subscriber) {
                StatsDatabase database = StatsDatabase.getInstance(context);
                // StatsReporter calls this for a day only after all of that day's pages have been
                // acknowledged, with start and end as that day's window bounds.
                database.deleteBetween(start, end);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber());
    }

    public void saveStat(final Context context, final String eventName, final String eventValue) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                save((Subscriber) o);
            }

            public void save(Subscriber subscriber) {
                StatsDatabase database = StatsDatabase.getInstance(context);
                // The stored time is read when the io task runs, not when saveStat was called.
                // That time decides which day window uploadStats later puts the row in.
                database.insert(eventName, eventValue, System.currentTimeMillis());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber());
    }

    public void uploadEvent(String url, final String param) {
        // A null or empty param sends nothing.
        if (!TextUtils.isEmpty(param)) {
            // Every retry shares this counter, because the same callback instance is enqueued
            // again.
            final int[] counter = new int[]{0};
            ApiService apiService = ApiServiceFactory.createService(ApiService.class);
            apiService.reportLog(url, param)
                    .enqueue(new Callback<ResponseBody>() {
                        // Retrofit delivers any HTTP response here, including error statuses, and
                        // that ends the attempt with no retry. Only transport failures reach
                        // onFailure.
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // 失败后最多重试3次
                            counter[0] += 1;
                            // Failures 1 to 3 each trigger a retry and the fourth stops, so there
                            // are at most four attempts in all. clone() is needed because a
                            // Retrofit Call can run only once.
                            if (counter[0] <= 3) {
                                call.clone().enqueue(this);
                            }
                        }
                    });
        }
    }

    public void uploadBatch(String url, final String param, final UploadCallback callback) {
        if (!TextUtils.isEmpty(param)) {
            // 请求体以GZIP压缩后写出
            RequestBody requestBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
                }

                @Override
                public void writeTo(okio.BufferedSink sink) throws IOException {
                    // getBytes uses the platform default charset. The whole gzip stream is rebuilt
                    // from param each time this runs, so a cloned retry can write the same
                    // RequestBody again.
                    DataOutputStream dos = new DataOutputStream(sink.outputStream());
                    GZIPOutputStream dout = new GZIPOutputStream(dos);
                    dout.write(param.getBytes());
                    dout.flush();
                    // Closing the GZIP stream writes its trailer. Without that step the compressed
                    // body would be incomplete.
                    dout.close();
                    dos.flush();
                    dos.close();
                }
            };
            final int[] counter = new int[]{0};
            ApiService apiService = ApiServiceFactory.createUploadService(ApiService.class);
            apiService.uploadGzip(url, requestBody)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The callback fires only when the body parses as JSON whose "status"
                            // is the string "0". A null body, unparsable JSON, or a missing status
                            // key (getString throws) all end quietly, with no callback and no
                            // retry.
                            if (response != null && response.body() != null) {
                                try {
                                    String strBody = response.body().string();
                                    JSONObject jsonObject = new JSONObject(strBody);
                                    String status = jsonObject.getString("status");
                                    if ("0".equals(status)) {
                                        if (callback != null) {
                                            callback.onComplete();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // 失败后最多重试3次
                            counter[0] += 1;
                            // Same limit as uploadEvent. After the fourth failure the callback is
                            // never fired, so the caller's page counter stays short.
                            if (counter[0] <= 3) {
                                call.clone().enqueue(this);
                            }
                        }
                    });
        }
    }
}

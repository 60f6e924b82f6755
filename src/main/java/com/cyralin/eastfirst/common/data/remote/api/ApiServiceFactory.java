package com.cyralin.eastfirst.common.data.remote.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services of the app. Every service shares one OkHttp client. When a
 * backend url is set (setBackendUrl, or the system property "backend.url"), every request of
 * that client, whatever its scheme, host and port, is sent to that backend with its path and
 * query kept.
 */
public class ApiServiceFactory {

    private static final String BASE_URL = "https://localhost/";

    private static volatile String backendUrl;
    private static OkHttpClient client;

    /**
     * Call.enqueue answers on the main thread, as Retrofit does on Android (on a plain JVM it
     * would answer on OkHttp's threads).
     */
    private static final java.util.concurrent.Executor MAIN_THREAD = new java.util.concurrent.Executor() {
        @Override
        public void execute(Runnable command) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(command);
        }
    };

    public static void setBackendUrl(String url) {
        backendUrl = url;
    }

    public static String getBackendUrl() {
        return backendUrl != null ? backendUrl : System.getProperty("backend.url");
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new BackendInterceptor())
                    .build();
        }
        return client;
    }

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(MAIN_THREAD)
                .client(getOkHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    public static <T> T createService(Class<T> service) {
        return create(service);
    }

    /**
     * For bodies that are written by the caller, such as gzip batches: they may take longer.
     */
    public static <T> T createUploadService(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(MAIN_THREAD)
                .client(getOkHttpClient().newBuilder().writeTimeout(60, TimeUnit.SECONDS).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Answers are handed over as plain strings.
     */
    public static <T> T createStringService(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(MAIN_THREAD)
                .client(getOkHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    static class BackendInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String target = getBackendUrl();
            if (target != null && target.length() > 0) {
                HttpUrl base = HttpUrl.parse(target);
                if (base != null) {
                    HttpUrl url = request.url().newBuilder()
                            .scheme(base.scheme())
                            .host(base.host())
                            .port(base.port())
                            .build();
                    request = request.newBuilder().url(url).build();
                }
            }
            return chain.proceed(request);
        }
    }
}

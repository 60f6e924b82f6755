/*
 * Manages three native library files that are matched by name suffix in the app's files directory.
 * startLoadSo decides whether a download is needed; when stored update info exists, it starts an
 * SoDownloader through ForegroundChecker with a LoadSoCallback. When the download finishes, the
 * callback calls verifyLocalSo. That method loads the libraries with SoLoader only when all three
 * files exist and each has a true per-path preference flag; it then reports feedback and marks the
 * update complete. Shared state lives in preferences (so_update_list, so_update_complete,
 * cpu_type), the static welcome counter and the singleton's retry counter. Failed downloads are
 * retried through startLoadSo with ErrorType, at most twice in total.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import c.h_2;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.loadso.SoApiClient;
import com.cyralin.common.loadso.SoDownloader;
import com.cyralin.common.loadso.SoLoader;
import com.cyralin.common.loadso.bean.FeedbackInfo;
import com.cyralin.common.loadso.bean.SoInfo;
import com.cyralin.common.loadso.bean.SoUpdateInfo;
import com.cyralin.common.utils.ForegroundChecker;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.text.StringUtils;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadSoHelper {

    /**
     * Matching uses endsWith, so a prefixed name such as libijkffmpeg.so also counts. None of the
     * three suffixes ends with another, so a file matches at most one of them.
     */
    public static String ffmpegSoName = "ijkffmpeg.so";
    public static String sdlSoName = "ijksdl.so";
    public static String playerSoName = "ijkplayer.so";
    /**
     * Created lazily by getInstance. The lock is taken only while the instance is null, and the
     * second null check inside it stops two racing callers from each building one.
     */
    private static LoadSoHelper instance = null;
    /**
     * Counts WelcomType calls for the whole process and is never reset here, so only the very
     * first welcome call can be skipped.
     */
    private static int welcomeOpenCount = 0;
    /**
     * Retries made after failed downloads. It is shared by onNext and onError of LoadSoCallback
     * and never reset here, so the limit of two holds for the life of the singleton.
     */
    private int retryCount = 0;

    public static LoadSoHelper getInstance() {
        if (instance == null) {
            synchronized (LoadSoHelper.class) {
                if (instance == null) {
                    instance = new LoadSoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 验证本地so 是否已更新
     * 如果更新了，则检查cpu的type，选择对应的so进行加载
     */
    public void verifyLocalSo(Context context) {
        File cacheDir = AppUtils.getContext().getFilesDir();
        // Both filters return null instead of an empty array. filterAndOrderSoFiles also returns
        // null unless all three suffixes are present, so loading only runs with a complete set,
        // ordered ffmpeg, sdl, player.
        File[] files = filterSoFiles(cacheDir.listFiles());
        files = filterAndOrderSoFiles(files);
        boolean doCheck = true;
        if (files != null && files.length > 0) {
            for (File soFile : files) {
                if (StringUtils.isEmpty(soFile.getAbsolutePath())) {
                } else {
                    // Each file needs its own true preference flag keyed by its absolute path. The
                    // first missing or false flag cancels loading for this call and leaves
                    // so_update_complete unchanged.
                    if (!PreferenceUtils.get(AppUtils.getContext(), soFile.getAbsolutePath(), false)) {
                        doCheck = false;
                        Logger.debug("LoadSoHelper", "startLoadSo.doCheck  false " +
                                soFile.getAbsolutePath());
                        break;
                    }
                }
            }
            if (doCheck) {
                SoLoader.load(context);
                // The feedback must be built before so_update_list is overwritten with NONE below.
                // buildFeedbackInfo reads the uids from that preference and returns null once it
                // holds NONE, which would make reportFeedback send nothing.
                FeedbackInfo feedback = buildFeedbackInfo();
                reportFeedback(feedback);
                // NONE makes getSoUpdateInfo return null, so startLoadSo has no update info and
                // starts no further download until new info is stored.
                PreferenceUtils.put(context, "so_update_list", "NONE");
                PreferenceUtils.put(context, "so_update_complete", true);
                NotifyObservable.getInstance().postCode(169);
            }
        } else {
            Logger.print(cacheDir.getAbsolutePath() + "| is empty");
        }
    }

    public SoUpdateInfo getSoUpdateInfo() {
        // Reads and parses the stored value on every call. An empty value, the NONE marker or a
        // com.c.a.p failure (printed) all yield null, which callers treat as nothing to download
        // or report.
        String info = PreferenceUtils.get(AppUtils.getContext(), "so_update_list", "");
        SoUpdateInfo updateInfo = null;
        if (!TextUtils.isEmpty(info) && !info.equals("NONE")) {
            com.c.a.e parser = new com.c.a.e();
            try {
                updateInfo = parser.a(info, SoUpdateInfo.class);
            } catch (com.c.a.p e) {
                e.printStackTrace();
            }
        }
        return updateInfo;
    }

    /**
     * Returns the three library files in load order ffmpeg, sdl, player, followed by any other
     * files passed in. If two files share a suffix, the later one replaces the earlier one in the
     * map. Example: [ijkplayer.so, other.txt, ijksdl.so, ijkffmpeg.so] gives [ijkffmpeg.so,
     * ijksdl.so, ijkplayer.so, other.txt]. Null input, or any of the three missing, gives null.
     */
    private File[] filterAndOrderSoFiles(File[] files) {
        HashMap<String, File> hashMap = new HashMap<>();
        ArrayList<File> soList = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (null != file) {
                    String soName = file.getName();
                    if (!StringUtils.isEmpty(soName) && soName.endsWith(ffmpegSoName)) {
                        hashMap.put(ffmpegSoName, file);
                    } else if (!StringUtils.isEmpty(soName) && soName.endsWith(sdlSoName)) {
                        hashMap.put(sdlSoName, file);
                    } else if (!StringUtils.isEmpty(soName) && soName.endsWith(playerSoName)) {
                        hashMap.put(playerSoName, file);
                    } else {
                        soList.add(file);
                    }
                }
            }

            // The map holds at most one file per suffix, so a size of three means every library
            // was found.
            if (hashMap.size() == 3) {
                soList.add(0, hashMap.get(ffmpegSoName));
                soList.add(1, hashMap.get(sdlSoName));
                soList.add(2, hashMap.get(playerSoName));

                File[] newFiles = soList.toArray(new File[soList.size()]);
                return newFiles;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Keeps only files whose names end with one of the three suffixes. Duplicates are kept, so the
     * result can hold more than three entries. Null input, null entries and no matches give null
     * rather than an empty array.
     */
    public static File[] filterSoFiles(File[] files) {
        ArrayList<File> list = new ArrayList<File>();
        if (files != null) {
            for (File file : files) {
                if (null != file) {
                    String soName = file.getName();
                    if (!StringUtils.isEmpty(soName) && (soName.endsWith(ffmpegSoName)
                            || soName.endsWith(sdlSoName) || soName.endsWith(playerSoName))) {
                        list.add(file);
                    }
                }
            }

            if (list.size() > 0) {
                File[] newFiles = list.toArray(new File[list.size()]);
                return newFiles;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * 开始加载远程so
     */
    public void startLoadSo(LoadSoType type) {
        // Welcome gate: with is_app_first_open set, the first welcome call makes the count 1 and
        // returns, and the second makes it 2 and goes on. VideoPlayType, ErrorType and a null type
        // skip this gate.
        if (null != type && type.getValue() == LoadSoType.WelcomType.getValue()) {
            welcomeOpenCount += 1;
            if (PreferenceUtils.get(AppUtils.getContext(), "is_app_first_open", false) &&
                    welcomeOpenCount < 2) {
                return;
            }
        }
        Logger.print("startLoadSo ====== 11");

        SoUpdateInfo updateInfo = getSoUpdateInfo();
        File cacheDir = AppUtils.getContext().getFilesDir();
        File[] files = filterSoFiles(cacheDir.listFiles());

        if (cacheDir.exists()) {
            // The count is of suffix matches after filtering, so duplicate files can also reach
            // three. A null array counts as zero.
            int soFileCount = null == files ? 0 : files.length;
            if (soFileCount > 0) {
                // So files exist.
                if (soFileCount == 3 && PreferenceUtils.get(AppUtils.getContext(),
                        "so_update_complete", false)) {
                    //如果已经下载完毕，并且3个so都存在，则不用再进行下载
                    return;
                }
            }
        }


        // A download is only considered on API level 14 and above, and only when update info is
        // stored; otherwise the call ends after logging.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (null != updateInfo) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each download gets a new LoadSoCallback, so every attempt reports back
                        // through the retry logic and verifyLocalSo.
                        SoDownloader soLoader = new SoDownloader(AppContext.getInstance().getContext(),
                                updateInfo, new LoadSoCallback());
                        //Save the cpu type.
                        PreferenceUtils.put(AppUtils.getContext(), "cpu_type", SoLoader.getCpuType());
                        Logger.info("LoadSoHelper", "startLoadSo --1");
                        soLoader.start();
                        Logger.info("LoadSoHelper", "startLoadSo --2");
                    }
                };
                // Nothing starts while another download is marked running, or after verifyLocalSo
                // has set so_update_complete. LoadSoCallback.onCompleted clears the running flag.
                if (!SoDownloader.isRunning && !PreferenceUtils.get(AppUtils.getContext(),
                        "so_update_complete", false)) {
                    Logger.print("startLoadSo ====== 12");
                    ForegroundChecker.execute(runnable);
                }
            }
            Logger.print("startLoadSo ====== 13");
        }
    }

    /**
     * Fills the request fields from config and resources, then joins the uid of each SoInfo with
     * commas and drops the trailing comma. Example: uids a and b give a,b, and an empty data list
     * gives an empty string. getSoUpdateInfo is called up to three times, each call re-reading and
     * re-parsing the preference. If there is no update info or no data list, the whole result is
     * null.
     */
    public FeedbackInfo buildFeedbackInfo() {
        FeedbackInfo info = new FeedbackInfo();
        info.setUrl(ApiUrls.cpusoPatchedUrl);
        info.setQid(ConfigChecker.getQid(AppUtils.getContext()));
        info.setOem(AppStrings.appVer);
        info.setVersion(ConfigChecker.getVersion(AppUtils.getContext()));
        info.setPlantform("android");
        info.setPackgename(AppUtils.getContext().getString(R.string.custom_h5_scheme));

        if (null != getSoUpdateInfo() && null != getSoUpdateInfo().getData()) {
            StringBuilder sbBuilder = new StringBuilder("");
            for (SoInfo soInfo : getSoUpdateInfo().getData()) {
                sbBuilder.append(soInfo.getUid()).append(",");
            }
            String uids = sbBuilder.length() > 0 ? sbBuilder.substring(0, sbBuilder.length() - 1) : "";
            info.setUid(uids);
        } else {
            info = null;
        }
        return info;
    }


    /**
     * Report when update so success.
     */
    public void reportFeedback(FeedbackInfo info) {
        // A null info or URL sends nothing. The response is cast to String and passed to
        // handleResponse, which ignores it; errors are only logged, so a failed report is not
        // repeated.
        if (null != info && null != info.getUrl()) {
            SoApiClient.getInstance().getService().feedback(info.getUrl(), info.getQid(),
                    info.getOem(), info.getVersion(),
                    info.getPlantform(), info.getPackgename(), info.getUid())
                    .b(c.g.a_2.c())
                    .c(c.g.a_2.b())
                    .a(c.g.a_2.b())
                    .a(c.a.b.a_2.a())
                    .b(new h_2() {
                        @Override
                        public void onCompleted() {
                            Logger.print("so feedback onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.print("report onError: " + e.toString());
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                        }
                    });
        }
    }


    /**
     * 触发的时机
     */
    public static enum LoadSoType {
        /**
         * startLoadSo compares only the int value: 1 triggers the welcome gate, while 2 and 3 do
         * not. Retries pass ErrorType.
         */
        WelcomType("WelcomType", 1), VideoPlayType("VideoPlayType", 2), ErrorType("ErrorType", 3);
        // 成员变量
        private String typeName;
        private int typeValue;

        // 构造方法
        private LoadSoType(String typeName, int type) {
            this.typeName = typeName;
            this.typeValue = type;
        }


        public int getValue() {
            return typeValue;
        }


    }

    /**
     * Receives the outcome of one download; doInBackground always answers false through
     * shouldRetry.
     */
    class LoadSoCallback extends BaseAsyncTask {

        public boolean shouldRetry(Boolean result) {
            return false;
        }

        @Override
        public boolean doInBackground(Object o) {
            return shouldRetry((Boolean) o);
        }

        @Override
        public void onNext(Object o) {
            handleResult((Boolean) o);
        }

        @Override
        public void onCompleted() {
            // A retryCount above one means both retries were used; code 170 is posted before the
            // final verifyLocalSo.
            if (LoadSoHelper.this.retryCount > 1) {
                NotifyObservable.getInstance().postCode(170);
            }
            LoadSoHelper.this.verifyLocalSo(AppUtils.getContext());
            // Clearing the running flag, both in memory and in preferences, is what lets a later
            // startLoadSo start another download.
            SoDownloader.isRunning = false;
            PreferenceUtils.put(AppUtils.getContext(), "so_download_isrunning", false);
            Logger.debug("LoadSoHelper", "onCompleted  ");
        }

        public void handleResult(Boolean result) {
            super.onNext(result);
            // A false result retries at most twice: with retryCount 0 or 1, startLoadSo(ErrorType)
            // is called and the count moves on, and once it is 2 later failures stop. The retry
            // still has to pass startLoadSo's checks, including SoDownloader.isRunning.
            if (!result && LoadSoHelper.this.retryCount < 2) {
                Logger.debug("LoadSoHelper", "onNext  reTryCount " + LoadSoHelper.this.retryCount);
                LoadSoHelper.this.startLoadSo(LoadSoType.ErrorType);
                LoadSoHelper.this.retryCount++;
            }
            Logger.debug("LoadSoHelper", "onNext result: " + result);
        }

        @Override
        public void onError(Throwable e) {
            Logger.debug("LoadSoHelper", "onError reTryCount  1" + LoadSoHelper.this.retryCount);
            // Uses the same counter as handleResult, so failures reported through either path
            // together allow two retries.
            if (LoadSoHelper.this.retryCount < 2) {
                Logger.debug("LoadSoHelper", "onError  reTryCount  2" + LoadSoHelper.this.retryCount);
                LoadSoHelper.this.startLoadSo(LoadSoType.ErrorType);
                LoadSoHelper.this.retryCount++;
            }
        }
    }
}

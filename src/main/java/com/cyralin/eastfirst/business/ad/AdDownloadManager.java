/*
 * Downloads, installs and launches the apps promoted by download ads. Each ad's download URL is
 * turned by AppInfo.toFileName into one base name under downloadDir: a ".temp" file holds a
 * transfer in progress, and renaming it to ".apk" marks it finished, so isApkDownloaded and
 * hasTempFile read the state straight from disk. handleAdClick picks between launching,
 * installing, cancelling, requeueing and starting a download. downloadApk runs the transfer, and
 * its callbacks rename or delete the temp file, update the URL-keyed downloadHandlers and
 * downloadStatus maps, and post code 172 messages through NotifyObservable so views can refresh.
 */
package com.cyralin.eastfirst.business.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.file.FileUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.bean.ADDownloadStatus;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.ad.layout.ADShowBtnView;
import com.cyralin.eastfirst.business.newsstream.support.BoundedCache;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * AD 下载
 */
public class AdDownloadManager {

    /**
     * Holds the application context, because getInstance passes getApplicationContext to the
     * constructor.
     */
    private  Context context;
    private static AdDownloadManager instance;
    /**
     * Computed once when the class loads; every temp and apk path in this class is built under
     * this directory.
     */
    public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadedApk";
    /**
     * Created lazily by the first downloadApk call and configured for one request thread, so later
     * downloads queue behind the running one.
     */
    private HttpUtils httpUtils;
    /**
     * Maps download URL to its xUtils handler. Entries are removed on success and failure but kept
     * after cancel, so an entry whose handler is cancelled is what isCancelled detects.
     */
    private HashMap<String, HttpHandler> downloadHandlers = new HashMap<>();
    /**
     * Maps download URL to a status object; this class writes 3 on cancel, 4 on completion and 5
     * on requeue, and queueDownload reads the 5 to refuse a second requeue.
     */
    private HashMap<String, ADDownloadStatus> downloadStatus = new HashMap<>();

    /**
     * Ad tags keyed by package name, filled after a completed download; cacheAd keeps only the
     * first tag for each package.
     */
    private Map<String, Object> adCache = new BoundedCache<String, Object>(10, 10);

    /**
     * Creates the directory before any download can target it, then removes leftover temp files if
     * ConfigChecker allows it.
     */
    private AdDownloadManager(Context context) {
        this.context = context;

        createDownloadDir();

        cleanTempDir();
    }

    /**
     * Lazy singleton with a double check inside the class lock; only the first caller's context is
     * used, and later arguments are ignored.
     */
    public static AdDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    instance = new AdDownloadManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 创建本地文件夹
     */
    private void createDownloadDir() {
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 下载完成 tmp修改为apk
     */
    private void renameTempToApk(NewsEntity newsEntity) {
        // Called only after a transfer is judged complete; the renamed file is what
        // isApkDownloaded and installApk look for.
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String fileName = AppInfo.toFileName(url) + ".temp";
        String fileFullName = downloadDir + "/" + fileName;
        File file = new File(fileFullName);
        // Strips the suffix at the last dot, which is the ".temp" added above, so
        // "<dir>/name.temp" becomes "<dir>/name", then "<dir>/name.apk".
        String newName = fileFullName.substring(0, fileFullName.lastIndexOf("."));
        if (newName != null) {
            newName += ".apk";
        }

        File newFile = new File(newName);
        file.renameTo(newFile);
    }

    /**
     * 判断tmp文件是否下载完全
     */
    private boolean isTempComplete(NewsEntity newsEntity, float totalLength) {
        // Compares the temp file's size on disk with the total from the last onLoading call. For
        // example, a total of 2048000 matches only a 2048000-byte file, and a total of 0 (no
        // progress seen) always gives false.
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String fileName = AppInfo.toFileName(url) + ".temp";
        String fileFullName = downloadDir + "/" + fileName;
        File file = new File(fileFullName);
        long length = file.length();
        if (totalLength != 0 && length == totalLength) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removing the partial file makes hasTempFile false, so the next click takes the
     * fresh-download branch of handleAdClick.
     */
    private void deleteTempFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String fileName = AppInfo.toFileName(url) + ".temp";
        String fileFullName = downloadDir + "/" + fileName;
        new File(fileFullName).delete();
    }

    private void onDownloadProgress(final NewsEntity newsEntity, final int progress) {
    }

    private void showLoadError(NewsEntity newsEntity) {
        AppUtils.showToast(context.getString(R.string.ad_loaderror_toast));
    }

    /**
     * Posts code 172 so observers refresh the ad's button; with a null entity the message carries
     * no data.
     */
    private void notifyDownloadStatus(NewsEntity news) {
        NotifyObservable observable = NotifyObservable.getInstance();
        NotifyMsgEntity msg = new NotifyMsgEntity();
        msg.setCode(172);
        if (news != null) {
            msg.setData(news);
        }
        observable.postMessage(msg);
    }

    /**
     * Only GL ads that are not DSP ads are reported here, with code 3; markDownloaded and
     * reportInstallStart use the same filter with codes 4 and 5.
     */
    private void reportDownloadStart(NewsEntity newsEntity) {
        if (newsEntity != null) {
            GLAdTag tag;

            if (!AdEntityChecker.isDspAd(newsEntity) && AdEntityChecker.isGlAd(newsEntity)) {
                tag = newsEntity.getGlAdTag();
                if (tag != null) {
                    tag.report(3);
                }
            }
        }
    }

    /**
     * Replaces the status that onSuccess has just stored without an entity with one that carries
     * the entity.
     */
    private void markDownloaded(NewsEntity newsEntity) {
        if (newsEntity != null) {
            String url = AdEntityChecker.getDownloadUrl(newsEntity);
            if (!TextUtils.isEmpty(url)) {
                ADDownloadStatus status = new ADDownloadStatus();
                status.setNewsEntity(newsEntity);
                status.setStatus(4);
                downloadStatus.put(url, status);
            }
            GLAdTag tag;

            if (!AdEntityChecker.isDspAd(newsEntity) && AdEntityChecker.isGlAd(newsEntity)) {
                tag = newsEntity.getGlAdTag();
                if (tag != null) {
                    tag.report(4);
                }
            }
        }
    }

    private void reportInstallStart(NewsEntity newsEntity) {
        if (newsEntity != null) {
            GLAdTag tag;

            if (!AdEntityChecker.isDspAd(newsEntity) && AdEntityChecker.isGlAd(newsEntity)) {
                tag = newsEntity.getGlAdTag();
                if (tag != null) {
                    tag.report(5);
                }
            }
        }
    }

    /**
     * Order matters: the toast, handler removal and notification come first, and then deleting the
     * temp file and status entry returns the ad to the not-started state.
     */
    private void onDownloadFailed(NewsEntity newsEntity, String url) {
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return;
        }
        showLoadError(newsEntity);
        downloadHandlers.remove(url);

        NotifyObservable observable = NotifyObservable.getInstance();
        NotifyMsgEntity msg = new NotifyMsgEntity();
        msg.setCode(172);
        if (newsEntity != null) {
            msg.setData(newsEntity);
        }
        observable.postMessage(msg);

        deleteTempFile(url);
        downloadStatus.remove(url);
    }

    /**
     * 开始安装
     */
    public void installApk(NewsEntity newsEntity, Context context) {
        // Opens the apk through a file Uri with the package-archive MIME type; NEW_TASK lets a
        // non-Activity context start it. Any exception while starting is printed and swallowed.
        try {
            String fileName;
            String url = AdEntityChecker.getDownloadUrl(newsEntity);
            if (newsEntity == null || TextUtils.isEmpty(url)) {
                return;
            }
            fileName = AppInfo.toFileName(url) + ".apk";

            String fullName = downloadDir + "/" + fileName;
            File file = new File(fullName);
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载广告应用
     */
    public void downloadApk(final Context context, final NewsEntity newsEntity) {

        // Returns silently for a null entity or empty URL, and does nothing when external storage
        // is not mounted.
        if (newsEntity == null) {
            return;
        }
        final String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 应用已下载完时不再下载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !isApkDownloaded(newsEntity)) {
            final String fileName = AppInfo.toFileName(url) + ".temp";
            String fileFullName = downloadDir + "/" + fileName;

            if (httpUtils == null) {
                httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(1);//设置同时下载个数为1
            }

            onDownloadProgress(newsEntity, httpUtils.hashCode());

            // Timeouts are reapplied on the shared HttpUtils each time, before the request is
            // created.
            httpUtils.configTimeout(30 * 1000);// 设置超时时间
            httpUtils.configSoTimeout(30 * 1000);// 设置返回数据的超时时间

            // Writes into the temp file with resume enabled and auto-rename disabled, so an
            // interrupted transfer continues into the same "<name>.temp".
            HttpHandler<File> handler = httpUtils.download(url, fileFullName, true, false, new RequestCallBack<File>() {
                // Last total size reported by onLoading; onSuccess and onFailure read it to
                // validate the file.
                float totalLength;

                @Override
                public void onStart() {
                    reportDownloadStart(newsEntity);
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    totalLength = total;
                    // Integer percentage, e.g. 512000 of 2048000 bytes gives 51200000 / 2048000 =
                    // 25.
                    int progress = (int) (current * 100 / total);
                    NotifyObservable observable = NotifyObservable.getInstance();
                    NotifyMsgEntity msg = new NotifyMsgEntity();
                    msg.setCode(172);
                    if (newsEntity != null) {
                        msg.setData(newsEntity);
                    }
                    observable.postMessage(msg);

                    // Saved under the temp file name so getDownloadedLength can show progress for
                    // this URL later.
                    PreferenceUtils.putInt(context, fileName, progress);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // A success whose file size does not match the reported total is handled as a
                    // failure, which deletes the temp file.
                    if (!isTempComplete(newsEntity, totalLength)) {
                        onDownloadFailed(newsEntity, url);
                        return;
                    }

                    renameTempToApk(newsEntity);

                    downloadHandlers.remove(url);

                    // 通知已下载完成
                    NotifyObservable observable = NotifyObservable.getInstance();
                    NotifyMsgEntity msg = new NotifyMsgEntity();
                    msg.setCode(172);
                    if (newsEntity != null) {
                        msg.setData(newsEntity);
                    }
                    observable.postMessage(msg);

                    // 更新状态
                    ADDownloadStatus status = new ADDownloadStatus();
                    status.setStatus(4);
                    downloadStatus.put(url, status);

                    // apk下载完成时上报
                    markDownloaded(newsEntity);

                    // 缓存
                    if(newsEntity.getGlAdTag()!=null){
                        cacheAd(newsEntity.getPackagename(),newsEntity.getGlAdTag());
                    }else if(newsEntity.getDspAdTag()!=null){
                        cacheAd(newsEntity.getPackagename(),newsEntity.getDspAdTag());
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // This message is treated as a finished download. Unlike onSuccess, this
                    // branch writes no status entry, report or cache entry.
                    if ("maybe the file has downloaded completely".equals(msg)) {
                        // no loading callback came (totalLength 0): the server found the file whole
                        if (totalLength != 0 && !isTempComplete(newsEntity, totalLength)) {
                            onDownloadFailed(newsEntity, url);
                            return;
                        }
                        renameTempToApk(newsEntity);
                        downloadHandlers.remove(url);
                        NotifyObservable observable = NotifyObservable.getInstance();
                        NotifyMsgEntity statusMsg = new NotifyMsgEntity();
                        statusMsg.setCode(172);
                        if (newsEntity != null) {
                            statusMsg.setData(newsEntity);
                        }
                        observable.postMessage(statusMsg);
                    } else {
                        // For other failures the temp file and status remain, and the handler is
                        // removed; the next click then finds a temp file that is neither
                        // downloading nor cancelled, and resumes through downloadApk.
                        showLoadError(newsEntity);
                        downloadHandlers.remove(url);
                        NotifyObservable observable = NotifyObservable.getInstance();
                        NotifyMsgEntity statusMsg = new NotifyMsgEntity();
                        statusMsg.setCode(172);
                        if (newsEntity != null) {
                            statusMsg.setData(newsEntity);
                        }
                        observable.postMessage(statusMsg);
                        error.printStackTrace();
                    }
                }
            });
            // Registered only after download returns; isDownloading, isCancelled and
            // cancelDownload find the transfer through this entry.
            downloadHandlers.put(url, handler);
        }
    }

    /**
     * Handles only GL download ads, reporting click code 2 with the location before delegating; it
     * returns true whenever it took the click, whatever handleAdClick did.
     */
    public boolean handleGlAdClick(NewsEntity newsEntity,ADShowBtnView view,AdLocationInfo locationInfo){
        boolean handled = false;
        if (AdEntityChecker.isGlAd(newsEntity) && AdEntityChecker.isDownloadAd(newsEntity)) {
            // 广告点击上报
            GLAdTag tag = newsEntity.getGlAdTag();
            if (tag != null) {
                tag.report(2,locationInfo);
            }

            // Passes the manager's application context, not an Activity.
            handleAdClick(context,newsEntity,view);
            handled = true;
        }

        return handled;
    }

    /**
     * Returns true for any DSP download ad, but posts the click statistic only when handleAdClick
     * started a fresh download; titleInfo must be non-null in that case.
     */
    public boolean handleDspAdClick(NewsEntity newsEntity,ADShowBtnView view,TitleInfo titleInfo,String newstype)
    {
        boolean handled = false;
        if (AdEntityChecker.isDspAd(newsEntity) && AdEntityChecker.isDownloadAd(newsEntity)) {


            boolean downloadStarted = handleAdClick(context,newsEntity,view);

            if(downloadStarted){
                // 上报三方广告点击
                AdModel adModel = new AdModel(context);
                adModel.postStatistToServer("click", titleInfo.getName(), newsEntity.getUrl(), newsEntity
                        .getAdv_id(), newsEntity.getAccurateurl(), newstype, newsEntity.getAdInPageNum()+"",newsEntity.getAdidx()+"",null);
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Returns true only in the fresh-download branch. For example, a first click creates the temp
     * file, starts the download, sets view status 2 and returns true; a second click during the
     * transfer cancels it (3); a third click finds it cancelled and requeues it (2).
     */
    public boolean handleAdClick(Context context,NewsEntity newsEntity,ADShowBtnView view)
    {
        boolean downloadStarted = false;

        if(isApkDownloaded(newsEntity)){    // apk 已下载

            boolean appInstalled = AppInfo.isAppInstalled(context,newsEntity.getPackagename());
            if(appInstalled){
                // The app is already installed, so it is opened and the button is set to 5;
                // otherwise installation starts and the button is set to 4.
                AdDownloadManager.launchApp(newsEntity.getPackagename(),context);
                view.updateStatus(5);
            }else{
                reportInstallStart(newsEntity);
                installApk(newsEntity, context);
                view.updateStatus(4);
            }

        }else if(hasTempFile(newsEntity)){  // 上次被打断的

            if(isDownloading(newsEntity)){
                cancelDownload(newsEntity);
                view.updateStatus(3);
            }else if(isCancelled(newsEntity)){
                queueDownload(newsEntity);
                view.updateStatus(2);
            }else{

                // 统计
                ClickLogHelper.logClick("247",null);

                downloadApk(context,newsEntity);
                view.updateStatus(2);
            }

        }else { // 新开始下载

            // 统计
            ClickLogHelper.logClick("247",null);

            // Creating the empty temp file first makes hasTempFile true at once, so a quick second
            // click lands in the interrupted-download branch.
            createTempFile(newsEntity);
            downloadApk(context,newsEntity);
            view.updateStatus(2);

            downloadStarted = true;
        }

        return downloadStarted;
    }

    /**
     * 判断App是否已下载完成
     */
    public boolean isApkDownloaded(NewsEntity newsEntity) {
        // Checks only that the file exists, not its size or contents.
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String appFileName = AppInfo.toFileName(url) + ".apk";
        File f = new File(downloadDir, appFileName);
        if (f.exists()) {
            return true;
        }

        return false;
    }

    /**
     * 判断缓存文件是否存在,
     */
    public boolean hasTempFile(NewsEntity newsEntity) {
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String tempFileName = AppInfo.toFileName(url) + ".temp";
        File f = new File(downloadDir, tempFileName);
        if (f.exists()) {
            return true;
        }

        return false;
    }

    /**
     * 创建.temp文件
     */
    public void createTempFile(NewsEntity newsEntity) {
        // An existing temp file is left untouched so that a resumed transfer keeps its bytes; a
        // creation IOException is only printed.
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String tempFileName = AppInfo.toFileName(url) + ".temp";
        File f = new File(downloadDir, tempFileName);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断将要下载之前是否已经取消下载
     */
    public boolean isCancelled(NewsEntity newsEntity) {
        // True only while a cancelled handler is still registered. Finished or failed downloads
        // have no entry and read false.
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        HttpHandler handler = downloadHandlers.get(url);
        if (handler != null) {
            return handler.isCancelled();
        }
        return false;
    }

    /**
     * True when a handler is registered and not cancelled.
     */
    public boolean isDownloading(NewsEntity newsEntity) {
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpHandler handler = downloadHandlers.get(url);
        if (handler != null) {
            return !handler.isCancelled();
        }

        return false;
    }

    /**
     * 获取对应的.temp文件已保存的下载进度
     */
    public int getDownloadedLength(NewsEntity newsEntity) {
        // Returns the 0–100 percentage stored by onLoading, not a byte count, or 0 when nothing
        // has been saved.
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        String fileName = AppInfo.toFileName(url) + ".temp";
        return PreferenceUtils.getInt(context, fileName, 0);
    }

    /**
     * 取消下载
     */
    public void cancelDownload(NewsEntity newsEntity) {
        // The handler stays in the map after cancel, which is what lets handleAdClick route the
        // next click to queueDownload. Status and notification change only when a handler exists.
        String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return;
        }

        HttpHandler handler = downloadHandlers.get(url);
        if (handler != null) {
            handler.cancel();
            // 状态
            ADDownloadStatus status = new ADDownloadStatus();
            status.setStatus(3);
            downloadStatus.put(url, status);

            notifyDownloadStatus(newsEntity);
        }
    }

    /**
     * 重新排队等待下载
     */
    public void queueDownload(NewsEntity newsEntity) {
        // Status 5 stays until completion, a failure through onDownloadFailed, or a cancel
        // replaces it, so repeat calls before then only show the toast.
        final String url = AdEntityChecker.getDownloadUrl(newsEntity);
        if (newsEntity == null || TextUtils.isEmpty(url)) {
            return;
        }

        HttpHandler handler = downloadHandlers.get(url);
        if (handler != null) {

        }

        if (downloadStatus.containsKey(url) && 5 == downloadStatus.get(url).getStatus()) {
            AppUtils.showToast(context.getString(R.string.ad_load_toast));
        } else {
            ADDownloadStatus status = new ADDownloadStatus();
            status.setStatus(5);
            downloadStatus.put(url, status);
            Message msg = Message.obtain();
            msg.obj = newsEntity;
            // The restart is scheduled 5000 ms later on the main-looper handler below.
            this.handler.sendMessageDelayed(msg, 5000);
        }
    }

    /**
     * Runs on the main looper, and restarts only if the download is still cancelled when the
     * delayed message arrives; otherwise the message does nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewsEntity newsEntity = (NewsEntity) msg.obj;
            // 已取消的下载重新开始
            if (isCancelled(newsEntity)) {
                String url = AdEntityChecker.getDownloadUrl(newsEntity);
                if (newsEntity == null || TextUtils.isEmpty(url)) {
                    return;
                }
                HttpHandler handler = downloadHandlers.get(url);
                if (handler != null) {

                }

                // downloadApk registers a new handler under the same URL, replacing the cancelled
                // one and resuming into the existing temp file.
                downloadApk(context, newsEntity);
            }

        }
    };

    /**
     * 应用内启动另外一个应用
     */
    public static void launchApp(String packageName, Context context) {
        // NEW_TASK is added only for non-Activity contexts, such as the application context that
        // the click handlers pass in.
        if (packageName == null || context == null) return;

        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (!(context instanceof Activity)) {
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(appIntent);
    }

    /**
     * 清理downloadedApk下的temp文件
     */
    public void cleanTempDir() {
        // Called once from the constructor and public for later use; it passes "temp" to
        // FileUtils.deleteFiles for the download directory.
        if (ConfigChecker.shouldClean()) {
            File dir = new File(downloadDir);
            FileUtils.deleteFiles(dir, "temp");
        }
    }

    /**
     * Ignores an empty package name, and never overwrites a tag already cached for a package.
     */
    private void cacheAd(String packageName,Object adTag){
        if(TextUtils.isEmpty(packageName)){
            return;
        }

        if(!adCache.containsKey(packageName)){
            adCache.put(packageName,adTag);
        }
    }

}

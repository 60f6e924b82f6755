/*
 * Drives the video detail screen against a local BackendStub: playback of the opened video and of
 * a tapped related one, the related list with and without served ads, favorites, sharing, comments
 * and the bound on kept ad listeners. Every test clears the player, ad and favorites singletons by
 * reflection so nothing from an earlier test's application carries over, and runs io work in place
 * so a few looper idles deliver each answer. The video ad switch is a stored preference that
 * tearDown turns off. Tests that depend on work on other threads poll with short sleeps for up to
 * about five seconds.
 */
package com.cyralin.eastfirst.business.video.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdVideoManager;
import com.cyralin.eastfirst.business.ad.view.VideoDownloadWebViewActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.ShareHelper;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.lifecycle.LifecycleCallbacks;
import com.cyralin.eastfirst.utils.support.FavoritesManager;
import com.cyralin.eastfirst.utils.support.FavoritesManagerTest;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        // Running io work in place makes requests finish inside the step that starts them, so the
        // idles that follow deliver every answer.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        FavoritesManagerTest.resetSingletons();
        // These three managers keep static instances; nulling them forces fresh ones built for
        // this test's activity.
        for (Class<?> type : new Class<?>[]{VideoPlayerManager.class, AdHelper.class, AdVideoManager.class}) {
            java.lang.reflect.Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() throws Exception {
        // Turns the ad switch off so the next test starts without served ads.
        PreferenceUtils.putBoolean(LifecycleCallbacks.appContext, "profit_ori_about_video", false);
        RxJavaHooks.reset();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
        FavoritesManagerTest.resetSingletons();
    }

    /**
     * Idles the main looper five times, since a task run by one idle can post further tasks.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opened as the video list opens it (NewsNavigator.openVideoDetail's extras). */
    private VideoDetailActivity open(TopNewsInfo video) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", video);
        bundle.putString("index", "1");
        bundle.putString("type", "video");
        bundle.putString("from", "newslist");
        bundle.putBoolean("restart", false);
        bundle.putBoolean("show_comment_dialog", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtras(bundle);
        // setup() takes the activity through create, start and resume, and the idle lets the first
        // requests' answers post back.
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads entry n of the stub's videos data as a TopNewsInfo, so the test uses the same item the
     * backend serves.
     */
    private TopNewsInfo video(int n) {
        return new Gson().fromJson(stub.data().getAsJsonArray("videos").get(n), TopNewsInfo.class);
    }

    @Test
    public void itPlaysTheVideoAndAPickedRelatedOne() {
        VideoDetailActivity activity = open(video(0));
        IjkVideoView player = VideoPlayerManager.getInstance(activity).getPlayerView();
        // The shared player view is placed in this screen's video container and given the opened
        // video's mp4 URL.
        assertSame(activity.findViewById(R.id.layout_video_container), player.getParent());
        assertEquals(stub.url() + "/v/v4001.mp4", shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());

        ListView related = (ListView) activity.findViewById(R.id.lv_relevant);
        // Six related titles, asked for with the opened video's page URL.
        assertEquals(6, related.getAdapter().getCount());
        assertEquals("街头美食探店", related.getAdapter().getItem(0));
        assertEquals(stub.url() + "/a/v4001.html", stub.received("/app_video/morevideos").get(0).param("url"));

        // Tapping the first related title switches the same player to the next video's mp4 and
        // updates the title.
        related.performItemClick(related.getChildAt(0), 0, 0);
        idle();
        assertEquals(stub.url() + "/v/v4002.mp4", shadowOf(player).getVideoURIString());
        assertEquals("街头美食探店", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());

        activity.findViewById(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A channel's tap reports the share with its stat line.
        for (android.view.View item : ShadowDialog.getLatestDialog().findViewById(android.R.id.content).getTouchables()) {
            if ("微信".contentEquals(((TextView) item).getText())) {
                item.performClick();
            }
        }
        // The share report sends a code parameter; URL-decoded and then Base64-decoded it must
        // equal ShareHelper.buildStatInfo().
        String code = java.net.URLDecoder.decode(
                stub.received("/appstatistics/share").get(0).query.substring("code=".length()), java.nio.charset.StandardCharsets.UTF_8);
        assertEquals(ShareHelper.buildStatInfo(), new String(android.util.Base64.decode(code, 0)));
    }

    @Test
    public void withTheConfigsVideoAdSwitchTheRelatedListShowsTheServedAd() throws Exception {
        // As the ad config stores it, in the presenters' context (the first test's application).
        PreferenceUtils.putBoolean(LifecycleCallbacks.appContext, "profit_ori_about_video", true);
        VideoDetailActivity activity = open(video(0));
        ListView related = (ListView) activity.findViewById(R.id.lv_relevant);
        // Ad work happens off the main thread here, so the loop idles and sleeps up to about 500 ×
        // 10 ms until the show report arrives.
        for (int i = 0; i < 500 && stub.received("/dspdatalog/appshow").isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("AVIDEODETAIL", stub.received("/admethod/appad").get(0).param("adtype"));
        // With the switch on, the related list grows from six to eight rows; positions 1 and 3 are
        // checked against the served titles.
        assertEquals(8, related.getAdapter().getCount());
        assertEquals("冬季保暖好物推荐", related.getAdapter().getItem(1));
        assertEquals("天气预报小工具 免费下载", related.getAdapter().getItem(3));
        assertEquals("ad2", stub.received("/dspdatalog/appshow").get(0).param("adv_id"));

        // A tapped ad opens its page, not as the next video, and its click is reported.
        related.performItemClick(related.getChildAt(3), 3, 3);
        // The tapped ad starts the download web page carrying the ad entity, while the player
        // keeps the original video's mp4.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDownloadWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ad2", ((NewsEntity) opened.getSerializableExtra("adNewsEntity")).getAdv_id());
        IjkVideoView player = VideoPlayerManager.getInstance(activity).getPlayerView();
        assertEquals(stub.url() + "/v/v4001.mp4", shadowOf(player).getVideoURIString());
        // The click report is sent off the main thread, so the loop only sleeps while it waits.
        for (int i = 0; i < 500 && stub.received("/dspdatalog/appclick").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("ad2", stub.received("/dspdatalog/appclick").get(0).param("adv_id"));
    }

    @Test
    public void theFavoriteButtonTogglesTheStoreAndTellsTheFavoritesScreen() {
        List<Integer> codes = new ArrayList<>();
        // Records every code posted through NotifyObservable, so the test can check the code sent
        // when a favorite changes.
        NotifyObservable.getInstance().addObserver((o, arg) -> codes.add(((NotifyMsgEntity) arg).getCode()));
        VideoDetailActivity activity = open(video(1));
        TextView favorite = (TextView) activity.findViewById(R.id.tv_favorite);
        assertEquals(activity.getString(R.string.video_detail_favorite), favorite.getText().toString());

        favorite.performClick();
        idle();
        System.out.println("DBG " + ShadowToast.getTextOfLatestToast() + " " + stub.received() + " " + favorite.getText());
        // After the first tap the store holds the video, the button reads as favorited and the
        // success toast shows.
        assertTrue(FavoritesManager.getInstance().isFavorited(video(1)));
        assertEquals(activity.getString(R.string.video_detail_favorited), favorite.getText().toString());
        assertEquals(activity.getString(R.string.favorites_success), ShadowToast.getTextOfLatestToast());
        assertTrue(codes.contains(-9));

        // A second tap removes the favorite again and shows the cancel toast.
        favorite.performClick();
        idle();
        assertFalse(FavoritesManager.getInstance().isFavorited(video(1)));
        assertEquals(activity.getString(R.string.favorites_cancel_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFavoriteRequestSaysSoAndTheNextTapFavoritesAgain() throws Exception {
        RxJavaHooks.reset(); // the answer comes later, as on a device
        FavoritesManagerTest.signIn(RuntimeEnvironment.getApplication(), "u9");
        VideoDetailActivity activity = open(video(1));
        TextView favorite = (TextView) activity.findViewById(R.id.tv_favorite);
        // Loopback port 1 has nothing listening in this setup, so the favorite request fails.
        ApiServiceFactory.setBackendUrl("http://127.0.0.1:1");
        favorite.performClick();
        // The failure arrives on another thread, so the loop idles and sleeps until the first
        // toast appears, up to about five seconds.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.net_connect_failed), ShadowToast.getTextOfLatestToast());
        // After the failure the button still reads as not favorited, so the next tap favorites
        // rather than removes.
        assertEquals(activity.getString(R.string.video_detail_favorite), favorite.getText().toString());

        ApiServiceFactory.setBackendUrl(stub.url());
        favorite.performClick();
        // Waits for a second toast, since the first toast's text is already present.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < 2; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.favorites_success), ShadowToast.getTextOfLatestToast());
        assertTrue(FavoritesManager.getInstance().isFavorited(video(1)));
    }

    @Test
    public void theSharedLinkCarriesTheVideosTitle() throws Exception {
        VideoDetailActivity activity = open(video(1));
        activity.findViewById(R.id.tv_share).performClick();
        for (android.view.View item : ShadowDialog.getLatestDialog().findViewById(android.R.id.content).getTouchables()) {
            if ("QQ".contentEquals(((TextView) item).getText())) {
                item.performClick();
            }
        }
        // The share starts a chooser through the application; its wrapped intent holds the shared
        // text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must end with "?" and the video's topic URL-encoded as UTF-8.
        assertTrue(text, text.endsWith("?" + java.net.URLEncoder.encode(video(1).getTopic(), "UTF-8")));
    }

    @Test
    public void manyVideoPagesKeepOnlyTheLastPagesAdListeners() {
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "profit_ori_about_video", true);
        AdVideoManager ads = AdVideoManager.getInstance(RuntimeEnvironment.getApplication());
        // Twelve video ad loads with twelve different ids must leave at most ten entries in the
        // manager's private adHandlers map.
        for (int i = 0; i < 12; i++) {
            ads.loadVideoAd(null, "video", "v" + i, "v" + i, null, null, 1, null);
        }
        assertTrue(org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getField(ads, "adHandlers").size() <= 10);
    }

    @Test
    public void commentsAreShownAndAWrittenOneIsSent() {
        FavoritesManagerTest.signIn(RuntimeEnvironment.getApplication(), "u9");
        VideoDetailActivity activity = open(video(1));
        ListView comments = (ListView) activity.findViewById(R.id.lv_comment);
        // The first comment row comes from the stub's comment data.
        assertEquals("拍得真好", comments.getAdapter().getItem(0));
        activity.findViewById(R.id.tv_comment).performClick();
        ((EditText) activity.findViewById(R.id.et_comment)).setText("好看");
        // Sending posts the text and the video page URL to /comment/to, and the new comment is put
        // first, making two rows.
        activity.findViewById(R.id.btn_comment_send).performClick();
        idle();

        BackendStub.Request sent = stub.received("/comment/to").get(0);
        assertEquals("好看", sent.param("content"));
        assertEquals(stub.url() + "/a/v4002.html", sent.param("url"));
        assertEquals("好看", comments.getAdapter().getItem(0));
        assertEquals(2, comments.getAdapter().getCount());
    }
}

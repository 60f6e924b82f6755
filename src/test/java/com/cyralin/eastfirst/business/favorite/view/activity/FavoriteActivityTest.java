/*
 * Covers FavoriteActivity's tabbed favorites screen: tab switching, edit-mode deletion synced with
 * the collection service, in-row video playback with a landscape full-screen switch, observer
 * cleanup on destroy, and a prompt before playing on mobile data. setUp makes RxJava IO work run
 * on the calling thread, resets the favorites and player singletons, and starts a BackendStub the
 * app is pointed at; tearDown undoes each step. favorite adds entries through FavoritesManager
 * before open builds the activity. withText finds views by their visible text, and the controller
 * kept by open lets tests drive configuration and lifecycle changes.
 */
package com.cyralin.eastfirst.business.favorite.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoritesDao;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.utils.support.FavoritesManager;
import com.cyralin.eastfirst.utils.support.FavoritesManagerTest;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import backend.BackendStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    private BackendStub stub;
    private Context context;
    private ActivityController<FavoriteActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Replacing the IO scheduler with Schedulers.immediate runs IO-scheduled work
        // synchronously on the calling thread. The putnews count is checked straight after the
        // favorite calls without any waiting, and relies on this.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        FavoritesManagerTest.resetSingletons();
        resetPlayer();
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() throws Exception {
        // Resetting the hooks restores the default schedulers so the override does not leak into
        // other test classes.
        RxJavaHooks.reset();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
        FavoritesManagerTest.resetSingletons();
        resetPlayer();
    }

    /**
     * Clears VideoPlayerManager's static instance field so a player view from an earlier test is
     * not reached through it.
     */
    static void resetPlayer() throws Exception {
        java.lang.reflect.Field f = VideoPlayerManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Idles the main looper five times in a row, giving messages posted during one pass a chance
     * to run in a later one.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Parses the JSON into TopNewsInfo and adds it through FavoritesManager with a callback that
     * overrides nothing, so the result is ignored.
     */
    private void favorite(String json) {
        FavoritesManager.getInstance().addFavorite(new Gson().fromJson(json, TopNewsInfo.class),
                new BaseAsyncTask<Boolean>() {
                });
    }

    /** A video of the stand-in's data, as the detail screen favourites it. */
    private String video(int n) {
        return stub.data().getAsJsonArray("videos").get(n).toString();
    }

    /**
     * Keeps the ActivityController in a field for later configurationChange and lifecycle calls,
     * then idles so work posted during setup is done.
     */
    private FavoriteActivity open() {
        controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly. A view that is not VISIBLE
     * is skipped together with its whole subtree, so hidden pages and rows never match. Returns
     * the first match in child order, or null.
     */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachTabListsItsKindAndTheTabStripFollowsThePager() {
        // Three favorites of three kinds: a plain article, a gallery marked istuji 1, and the
        // first video in the stub data.
        favorite("{\"url\":\"http://n.example/a/1.html\",\"topic\":\"文章一\",\"type\":\"shehui\"}");
        favorite("{\"url\":\"http://n.example/a/2.html\",\"topic\":\"图集一\",\"type\":\"shehui\",\"istuji\":1}");
        favorite(video(0));
        FavoriteActivity activity = open();

        CommonNavigator navigator = ((MagicIndicator) activity.findViewById(R.id.magic_indicator)).getNavigator();
        // Three tabs are expected, and the third is titled "视频".
        assertEquals(3, navigator.getTitleCount());
        assertEquals("视频", ((TextView) navigator.getTitleView(2)).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        View root = activity.getWindow().getDecorView();
        assertNotNull(withText(root, "文章一"));
        assertNotNull(withText(root, "图集一"));

        ((View) navigator.getTitleView(2)).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.favorite_indicator_title_select_day),
                ((TextView) navigator.getTitleView(2)).getCurrentTextColor());
        assertNotNull(withText(root, "雪山徒步全记录"));
    }

    @Test
    public void editModeDeletesTheChosenFavoriteAtTheService() {
        LoginInfo info = new LoginInfo();
        info.setAccid("u7");
        // With user u7 saved, each favorite must send a putnews request, two in all here.
        AccountManager.getInstance(context).saveLoginInfo(context, info);
        favorite("{\"url\":\"http://n.example/a/1.html\",\"topic\":\"文章一\",\"type\":\"shehui\"}");
        favorite("{\"url\":\"http://n.example/a/3.html\",\"topic\":\"文章二\",\"type\":\"shehui\"}");
        assertEquals(2, stub.received("/collection/putnews").size());
        FavoriteActivity activity = open();
        View root = activity.getWindow().getDecorView();

        // The edit label must turn into cancel, showing that edit mode is on.
        withText(root, activity.getString(R.string.edit)).performClick();
        idle();
        assertNotNull(withText(root, activity.getString(R.string.cancel)));
        ListView list = (ListView) activity.findViewById(R.id.lv_favorites);
        // Row order is not assumed: rows are scanned until the title "文章一" is found.
        int row = 0;
        while (!"文章一".equals(((TextView) list.getChildAt(row).findViewById(R.id.tv_favorite_title)).getText().toString())) {
            row++;
        }
        // Selecting that row and tapping delete must send a delete request with accid u7, remove
        // the entry from FavoritesManager and the database, hide the row, and leave edit mode with
        // the label back to edit.
        list.performItemClick(list.getChildAt(row), row, row);
        withText(root, activity.getString(R.string.favorite_delete)).performClick();
        idle();

        assertEquals("u7", stub.received("/collection/delete").get(0).param("accid"));
        assertFalse(FavoritesManager.getInstance().isFavorited(
                new Gson().fromJson("{\"url\":\"http://n.example/a/1.html\"}", TopNewsInfo.class)));
        assertTrue(FavoritesManager.getInstance().isFavorited(
                new Gson().fromJson("{\"url\":\"http://n.example/a/3.html\"}", TopNewsInfo.class)));
        assertEquals(1, FavoritesDao.getInstance(context).queryAll().size());
        assertTrue(withText(root, "文章一") == null);
        assertNotNull(withText(root, activity.getString(R.string.edit)));
    }

    @Test
    public void aFavoriteVideoPlaysInItsRowGoesFullScreenInLandscapeAndComesBack() {
        // Four videos are favorited, indexes 3 down to 0.
        for (int i = 3; i >= 0; i--) {
            favorite(video(i));
        }
        FavoriteActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Advances the looper clock 300 ms after switching to the video page, so delayed posts
        // from the switch run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Scrolls so that position 2 is at the top; child 0 is then that row.
        list.setSelection(2);
        idle();
        View row = list.getChildAt(0);
        row.findViewById(R.id.iv_video_image).performClick();
        idle();
        IjkVideoView player = VideoPlayerManager.getInstance(activity).getPlayerView();
        ViewGroup rowContainer = (ViewGroup) row.findViewById(R.id.layout_video_container);
        // The shared player view must sit inside the tapped row's container, play that row's
        // entity and load its video_link, which ends in .mp4.
        assertSame(rowContainer, player.getParent());
        String title = ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString();
        assertEquals(title, player.getNewsEntity().getTopic());
        assertEquals(player.getNewsEntity().getVideo_link(), shadowOf(player).getVideoURIString());
        assertTrue(shadowOf(player).getVideoURIString().endsWith(".mp4"));

        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape must move the player into the full-screen container and hide the content
        // layout.
        controller.configurationChange(land);
        idle();
        assertSame(activity.findViewById(R.id.layout_video_full_container), player.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());

        // Back must be consumed while in full screen. Returning to portrait then restores the
        // content and puts the player back into the container of the first visible row.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(port);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        assertSame(((View) ((ViewGroup) list.getChildAt(0)).findViewById(R.id.layout_video_container)), player.getParent());
    }

    @Test
    public void leavingTheScreenUnregistersItsPages() {
        // The observer count is taken before opening. After showing the video page and running
        // pause, stop and destroy, it must be unchanged, so every observer the screen's pages
        // added has been removed.
        int observers = NotifyObservable.getInstance().countObservers();
        FavoriteActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        controller.pause().stop().destroy();
        assertEquals(observers, NotifyObservable.getInstance().countObservers());
    }

    @Test
    public void onMobileDataAPlayingFavoriteVideoWaitsForTheUsersGoAhead() {
        favorite(video(0));
        FavoriteActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Child 1 holds the single favorited video's thumbnail, and tapping it must start
        // playback.
        list.getChildAt(1).findViewById(R.id.iv_video_image).performClick();
        IjkVideoView player = VideoPlayerManager.getInstance(activity).getPlayerView();
        assertTrue(player.isPlaying());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected mobile one before code -7 is posted through
        // NotifyObservable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NotifyObservable.getInstance().postCode(-7);
        idle();
        // The posted code must bring up a showing dialog and pause the player. Tapping the
        // start_play text dismisses the dialog, and the player's shadow state becomes RESUME.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(player.isPlaying());
        withText(prompt.getWindow().getDecorView(), activity.getString(R.string.start_play)).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(ShadowVideoView.RESUME, shadowOf(player).getCurrentVideoState());
    }
}

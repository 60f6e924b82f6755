/*
 * Robolectric tests for the picture-album detail screen, run against a local BackendStub. Its URL
 * is handed to ApiServiceFactory before each test and cleared after. Each test opens the activity
 * with album n1008, taken from the stub's data, and drives the screen with taps, page changes and
 * touch events. The tests then check the views, the dialogs, the activities started, the favorites
 * state, the saved file and the requests the stub received. The public helpers waitUntil and find
 * pump the main looper until a condition holds, and locate visible text in a view tree.
 */
package com.cyralin.eastfirst.business.newsdetail.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
import com.cyralin.eastfirst.utils.support.FavoritesManager;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailImageNewsActivityTest {

    /**
     * Each test gets a fresh stub, started in startBackend and stopped in stopBackend.
     */
    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // Logging out first means a login saved by an earlier test, such as the commenting test,
        // does not carry into this one.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        stub.stop();
        // The URL is cleared after the stub stops, so no later test sends requests to this stub's
        // address.
        ApiServiceFactory.setBackendUrl(null);
    }

    /**
     * Checks the condition, runs every task queued on the main looper, then sleeps 10 ms so that
     * work on other threads can progress. It fails after 10 seconds of wall-clock time. The
     * deadline is checked after idle, so a condition met during the last idle is still seen on the
     * next pass.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The first visible TextView under root with this text, or null. */
    public static View find(View root, String text) {
        // A hidden view's whole subtree is skipped, so text inside a GONE or INVISIBLE parent is
        // never returned. The recommend-page test relies on this to show that the album title has
        // gone.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly; a substring does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first with children in order, so the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Picks the entry with id n1008 from the stub's news array and maps it to TopNewsInfo with
     * Gson. It throws AssertionError if the stub's data lacks that entry.
     */
    private TopNewsInfo album() {
        for (JsonElement e : stub.data().getAsJsonArray("news")) {
            if ("n1008".equals(e.getAsJsonObject().get("id").getAsString())) {
                return new Gson().fromJson(e, TopNewsInfo.class);
            }
        }
        throw new AssertionError();
    }

    private Activity open(TopNewsInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailImageNewsActivity.class);
        intent.putExtra("topNewsInfo", info).putExtra("type", "toutiao").putExtra("from", "list");
        return Robolectric.buildActivity(NewsDetailImageNewsActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void albumShowsItsPicturesWithTextsThenTheRecommendPage() throws Exception {
        Activity activity = open(album());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_news_viewpager);
        // The condition needs the four pictures loaded and exactly one request to the recommend
        // endpoint.
        waitUntil(() -> pager.getAdapter().getCount() == 4 && stub.received("/app_pic/recommend").size() == 1);
        // The indicator reads current/total and counts from one, so the first page shows 1/4.
        assertEquals("1/4", text(activity, R.id.tv_page_indicator));
        assertTrue(find(pager, "极光在夜空中舒展") != null);

        // Index 3 is the last of the four pictures, so the indicator reads 4/4.
        pager.setCurrentItem(3);
        assertEquals("4/4", text(activity, R.id.tv_page_indicator));
        // The real sleep gives the other threads time. Advancing the looper two seconds then runs
        // anything due within that window. After that the adapter must hold a fifth page.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, pager.getAdapter().getCount());
        // Index 4 is the page after the pictures. The title becomes the recommend heading, and a
        // recommended headline is visible while the album title is not.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相关推荐", text(activity, R.id.tv_title));
        assertTrue(find(pager, "冬至将至 各地迎来降温") != null);
        assertFalse(find(pager, "图集：极光之夜") != null);
    }

    @Test
    public void commentSentWhileSignedInReachesTheBackendAndShowsInThePanel() throws Exception {
        LoginInfo user = new LoginInfo();
        user.setAccid("u9001");
        // The saved login carries accid u9001, which the comment request must send.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        Activity activity = open(album());
        // The stub's data gives the album two comments before anything is sent.
        waitUntil(() -> "2".equals(text(activity, R.id.tv_comment_num)));

        activity.findViewById(R.id.tv_write_post).performClick();
        // The cast assumes the write-post tap has just shown a BaseVoiceDialog.
        BaseVoiceDialog dialog = (BaseVoiceDialog) ShadowDialog.getLatestDialog();
        dialog.getmEtComment().setText("真壮观");
        // The send button is found by its label inside the dialog's window.
        find(dialog.getWindow().getDecorView(), "发送").performClick();
        // The count rising from 2 to 3 shows the stub accepted the comment, and its first comment
        // request carried the saved accid.
        waitUntil(() -> "3".equals(text(activity, R.id.tv_comment_num)));
        assertEquals("u9001", stub.received("/comment/api/v5.1/comment/to").get(0).param("accid"));

        // Tapping the count opens the comment panel. The wait ends once both the new comment and
        // the stub's existing one are shown.
        activity.findViewById(R.id.tv_comment_num).performClick();
        View panel = activity.findViewById(R.id.commentView);
        waitUntil(() -> find(panel, "真壮观") != null && find(panel, "极光太美了") != null);
    }

    @Test
    public void shareDialogFavouritesTheAlbumAndTheBarRemovesIt() throws Exception {
        TopNewsInfo info = album();
        Activity activity = open(info);
        // The album starts out not favorited, so the first check cannot pass by accident.
        assertFalse(FavoritesManager.getInstance().isFavorited(info));
        activity.findViewById(R.id.iv_share_bottom).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The share dialog's enshrine item adds the favorite and the bar's collect item removes
        // it. Each change is awaited rather than asserted at once.
        share.findViewById(R.id.tv_enshrine).performClick();
        waitUntil(() -> FavoritesManager.getInstance().isFavorited(info));
        activity.findViewById(R.id.tv_collect).performClick();
        waitUntil(() -> !FavoritesManager.getInstance().isFavorited(info));
    }

    @Test
    public void moreOffersTheErrorFeedback() {
        Activity activity = open(album());
        // The more button is found by its text inside the title bar. Its dialog's error-feedback
        // item must start OfflineFeedbackActivity.
        find(activity.findViewById(R.id.image_news_title_bar), "···").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "反馈错误").performClick();
        assertEquals("com.cyralin.eastfirst.common.view.activity.OfflineFeedbackActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesTheCurrentPicture() throws Exception {
        Activity activity = open(album());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_news_viewpager);
        // Index 1 is the second picture, so the expected file takes its name from n1008_2.png. The
        // name comes from AppInfo.toFileName with .jpg appended, in the fasteastnews folder under
        // the public Pictures directory.
        waitUntil(() -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(1);
        activity.findViewById(R.id.tv_save_image).performClick();
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "fasteastnews"), AppInfo.toFileName(stub.url() + "/img/n1008_2.png") + ".jpg");
        waitUntil(() -> file.length() > 0);
    }

    @Test
    public void slowLoadShowsTheFailPageAfterTenSecondsAndATapRetries() throws Exception {
        // Port 0 takes a free port whose socket is never served, so requests to it get no answer.
        // try-with-resources closes it at the end.
        try (ServerSocket silent = new ServerSocket(0)) {
            ApiServiceFactory.setBackendUrl("http://127.0.0.1:" + silent.getLocalPort());
            Activity activity = open(album());
            activity.findViewById(R.id.tv_save_image).performClick();
            View failLayout = activity.findViewById(R.id.ll_fail_laoding);
            // After 9 seconds of looper time the fail page is still hidden. After one more second,
            // 10 in all, it shows, which pins the timeout at the tenth second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertEquals(View.GONE, failLayout.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, failLayout.getVisibility());

            // The backend URL points back to the stub before the tap, so the retry reaches a
            // server that answers. The retry must load the four pages and hide the fail page
            // again.
            ApiServiceFactory.setBackendUrl(stub.url());
            failLayout.performClick();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.image_news_viewpager);
            waitUntil(() -> pager.getAdapter().getCount() == 4);
            assertEquals(View.GONE, failLayout.getVisibility());
        }
    }

    @Test
    public void swipingRightOnTheFirstPictureFinishes() throws Exception {
        Activity activity = open(album());
        View root = activity.findViewById(R.id.sildingFinishLayout);
        // All events share the down time t. The finger moves right from x 10 to 60 to 300 while y
        // drifts only 5 pixels, a mostly horizontal swipe. The activity must not finish until
        // ACTION_UP arrives.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 202, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 205, 0));
        assertFalse(activity.isFinishing());
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, 205, 0));
        assertTrue(activity.isFinishing());
    }
}

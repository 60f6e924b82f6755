/*
 * Drives MineActivity under Robolectric against a BackendStub whose URL is handed to
 * ApiServiceFactory, so each sign-in makes its real network calls and the test reads back what the
 * stub received. setUp clears the static instance field of each sign-in, account and stats
 * singleton before ThirdPartyInit.init runs, so every test starts signed out on this run's
 * application. Tests click rows on the page and then poll with waitFor until AccountManager or the
 * latest toast shows the outcome. They finish by checking the stub's recorded requests and the
 * page's views. idleFor sleeps so worker threads can post, then drains the main looper so their UI
 * updates land.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.business.thirdplatform.manager.LoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.SdkClient;
import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdPartyLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.WeChatLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.WeiboLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.view.activity.QQLoginActivity;
import com.cyralin.eastfirst.common.data.local.db.stats.StatsDatabase;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.utils.ThirdPartyInit;
import com.cyralin.fasteastnews.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** The Mine page: its signed-out and signed-in states and the QQ / WeChat / Weibo sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test talks to its own stub.
     */
    private BackendStub stub;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The sign-in singletons keep the context of the run that made them.
        for (Class<?> c : new Class<?>[]{SdkClient.class, LoginManager.class, WeChatLoginManager.class,
                WeiboLoginManager.class, ThirdPartyLoginManager.class, AccountManager.class,
                StatsReporter.class, StatsDatabase.class}) {
            // f.set(null, null) works on a static field, so the next getInstance builds a new
            // object; the reset has to come before ThirdPartyInit.init so that init builds on the
            // clean singletons.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        stub = BackendStub.start();
        // Set before any activity is built so that every request the page makes goes to this stub.
        ApiServiceFactory.setBackendUrl(stub.url());
        app = RuntimeEnvironment.getApplication();
        ThirdPartyInit.init(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void signedOutPageOffersThirdPartySignIn() {
        // setup() runs create, start and resume, so the page is fully shown and signed out,
        // because setUp cleared AccountManager.
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_third_part).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_qq).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_wechat).getVisibility());
        assertEquals("手机登录/注册", text(page, R.id.tv_login_tip));
        // The page view goes into the click lines that the stats upload sends.
        waitFor(() -> String.valueOf(StatsDatabase.getInstance(app).queryBatch("click", "online", "detailop",
                0, Long.MAX_VALUE, 10, 0).getClickArray()).matches(".*page@#mine.*mine_show@#1.*"));
    }

    @Test
    public void weChatSignInFetchesUserAndShowsIt() {
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        page.findViewById(R.id.layout_wechat).performClick();
        // isLogin turns true only at the end of the chain, so both stub requests below are already
        // recorded when the wait ends.
        waitFor(() -> AccountManager.getInstance(app).isLogin());

        // The openid the stub saw on the profile request links the two calls: it must come back as
        // the account call's loginname and as the saved accid.
        BackendStub.Request info = stub.received("/sns/userinfo").get(0);
        String openId = info.param("openid");
        assertFalse(info.param("access_token").isEmpty());
        BackendStub.Request login = stub.received("/login/thirdlogin").get(0);
        // Each platform sends its own usertype value on /login/thirdlogin; this one is 4, Weibo's
        // is 5 and QQ's is 3.
        assertEquals("4", login.param("usertype"));
        assertEquals(openId, login.param("loginname"));
        assertEquals(openId, AccountManager.getInstance(app).getAccid());
        // The expected nickname is the fixed prefix plus the last four characters of the openid;
        // e.g. an openid ending in a1b2 gives the prefix followed by a1b2. This needs an openid at
        // least four characters long.
        String nickname = "微信用户" + openId.substring(openId.length() - 4);
        assertEquals(nickname, text(page, R.id.tv_login_tip));
        // Once signed in, the page hides the third-party row.
        assertEquals(View.GONE, page.findViewById(R.id.layout_third_part).getVisibility());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboSignInFetchesUserAndShowsIt() {
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        page.findViewById(R.id.layout_sina).performClick();
        waitFor(() -> AccountManager.getInstance(app).isLogin());

        // The Weibo profile request carries a uid rather than an openid, and the nickname suffix
        // is taken from it.
        String uid = stub.received("/2/users/show.json").get(0).param("uid");
        assertEquals("5", stub.received("/login/thirdlogin").get(0).param("usertype"));
        LoginInfo user = AccountManager.getInstance(app).getLoginInfo(app);
        // Checks the sex value the sign-in saved from the profile answer, read back through
        // getLoginInfo.
        assertEquals(1, user.getSex());
        assertEquals("微博用户" + uid.substring(uid.length() - 4), text(page, R.id.tv_login_tip));
    }

    @Test
    public void qqSignInRunsThroughItsScreen() {
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        page.findViewById(R.id.layout_qq).performClick();
        // The QQ click does not sign in on this page: it only starts QQLoginActivity, so the test
        // builds that activity from the captured intent to let the sign-in run.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(QQLoginActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<QQLoginActivity> qq = Robolectric.buildActivity(QQLoginActivity.class, started).setup();
        waitFor(() -> AccountManager.getInstance(app).isLogin());

        // The QQ screen finishes itself once sign-in is done, leaving the Mine page to show the
        // nickname.
        assertTrue(qq.get().isFinishing());
        assertEquals("3", stub.received("/login/thirdlogin").get(0).param("usertype"));
        String nickname = AccountManager.getInstance(app).getLoginInfo(app).getNickname();
        assertTrue(nickname.startsWith("QQ"));
        assertEquals(nickname, text(page, R.id.tv_login_tip));
    }

    @Test
    public void failedOrRefusedSignInLeavesUserSignedOut() {
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The account server takes no Weibo accounts: its refusal code 2 is told as "account bound".
        JsonArray platforms = stub.data().getAsJsonObject("signin").getAsJsonArray("platforms");
        // Editing stub.data() changes the stub's answers from here on, so only the sign-in that
        // follows sees the shortened list.
        platforms.remove(2);
        page.findViewById(R.id.layout_sina).performClick();
        // The test waits on the toast rather than on isLogin, because a refusal leaves isLogin
        // false from start to end.
        waitFor(() -> page.getString(R.string.login_account_bind).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance(app).isLogin());

        // No profile answer from WeChat: authorization failed.
        ApiServiceFactory.setBackendUrl("http://127.0.0.1:1");
        // With the backend URL now set to an address that cannot connect, the WeChat profile
        // request fails before any account call.
        page.findViewById(R.id.layout_wechat).performClick();
        waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance(app).isLogin());
        // After both failures the third-party row is still shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_third_part).getVisibility());
    }

    @Test
    public void backDuringSignInCancelsIt() {
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        page.findViewById(R.id.layout_wechat).performClick();
        // onKeyUp returning true means the page used the back key to cancel the pending sign-in;
        // it does not finish the page.
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        // Waits until the profile request has gone out, then idles 300 ms more so that any account
        // call would have had time to reach the stub; none must arrive.
        waitFor(() -> !stub.received("/sns/userinfo").isEmpty());
        idleFor(300);
        assertTrue(stub.received("/login/thirdlogin").isEmpty());
        assertFalse(AccountManager.getInstance(app).isLogin());
        assertEquals("手机登录/注册", text(page, R.id.tv_login_tip));
    }

    @Test
    public void noNetworkStartsNoSignIn() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network info and the network list leaves the page with no
        // connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        page.findViewById(R.id.layout_wechat).performClick();
        idleFor(300);
        assertEquals(page.getString(R.string.load_network_error_no_refresh), ShadowToast.getTextOfLatestToast());
        // received() with no path lists every request, so not a single call reached the stub.
        assertTrue(stub.received().isEmpty());
    }

    @Test
    public void signedInAvatarOpensPersonalPage() {
        LoginInfo user = new LoginInfo(4, null, 1, "小明", "", "", "");
        user.setAccid("acc1");
        // Saving a LoginInfo before building the page makes the page open signed in.
        AccountManager.getInstance(app).saveLoginInfo(app, user);
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("小明", text(page, R.id.tv_login_tip));
        assertEquals(View.GONE, page.findViewById(R.id.layout_third_part).getVisibility());

        // The avatar opens PersonageCentreActivity only because a user is saved; in
        // menuRowsOpenTheirScreens the same click starts nothing.
        page.findViewById(R.id.iv_user_image).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonageCentreActivity.class.getName(), started.getComponent().getClassName());
        PersonageCentreActivity centre = Robolectric.buildActivity(PersonageCentreActivity.class, started).setup().get();
        assertEquals("小明", text(centre, R.id.tv_nickname));

    }

    @Test
    public void menuRowsOpenTheirScreens() {
        MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
        // rows and screens are parallel arrays: entry i is the view to click and the class name of
        // the activity it must start, and null means no activity is started.
        int[] rows = {R.id.rl_farvoite, R.id.rl_feedback, R.id.rl_setting, R.id.iv_user_image};
        String[] screens = {"com.cyralin.eastfirst.business.favorite.view.activity.FavoriteActivity",
                OfflineFeedbackActivity.class.getName(), SettingActivity.class.getName(), null};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Intent started = shadowOf(page).getNextStartedActivity();
            // The picture opens the personal page only for a signed-in user.
            assertEquals(screens[i], started == null ? null : started.getComponent().getClassName());
        }
    }

    /**
     * Casts the found view to TextView, so id must name one.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails with "timed out" if done is still false after 10 seconds; each pass idles 20 ms so
     * background results can post and run before the next check.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(20);
        }
    }

    /**
     * Sleeps first, then idles: the sleep gives worker threads time to post, and idle() runs
     * everything queued on the main looper, including those posts. An interrupt is rethrown
     * unchecked, so callers need no throws clause.
     */
    private static void idleFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

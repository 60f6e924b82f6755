/*
 * Opens DivideRewardDetailsActivity for a signed-in user against BackendStub and checks what the
 * /invite/divide_rewards responses put on screen. open() saves a LoginInfo with the given accid,
 * sets up the activity and waits for its first request. tearDown destroys that controller and logs
 * out, so each test here calls open() first. With accid u1001 the list and its paging are checked;
 * with u9999 the empty state and its invite button are checked.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.fasteastnews.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class DivideRewardDetailsActivityTest {

    private BackendStub stub;
    private Context context;
    private ActivityController<DivideRewardDetailsActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() {
        // controller is set only by open(); a test that skipped it would leave it null here.
        controller.pause().stop().destroy();
        AccountManager.getInstance(context).logout(context);
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The sign-in is saved before setup() because the first request is expected to carry that
     * accid.
     */
    private DivideRewardDetailsActivity open(String accid) throws Exception {
        LoginInfo user = new LoginInfo();
        user.setAccid(accid);
        AccountManager.getInstance(context).saveLoginInfo(context, user);
        controller = Robolectric.buildActivity(DivideRewardDetailsActivity.class).setup();
        waitFor(() -> stub.received("/invite/divide_rewards").size() == 1);
        // Seeing the request is not enough; the sleep and idle let the response reach the main
        // thread and fill the views.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void theEarningsOfTheSignedInUserAreListedAndMoreAreAskedForByPage() throws Exception {
        DivideRewardDetailsActivity activity = open("u1001");
        ListView list = (ListView) activity.findViewById(R.id.lv_bonusdetail);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.divide_rewards_details).getVisibility());
        // Position 2, the last of these three rows, is the row whose click asks for the next page.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("u1001", stub.received("/invite/divide_rewards").get(0).param("accid"));

        View more = list.getAdapter().getView(2, null, list);
        more.performClick();
        waitFor(() -> stub.received("/invite/divide_rewards").size() == 2);
        assertEquals("1", stub.received("/invite/divide_rewards").get(1).param("page"));
        // A second click after that page returned; the third request still asks for page 1.
        more.performClick();
        waitFor(() -> stub.received("/invite/divide_rewards").size() == 3);
        // An empty page does not move the page on.
        assertEquals("1", stub.received("/invite/divide_rewards").get(2).param("page"));
        // The row count is unchanged, so neither extra page added rows.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void withNoEarningsTheInviteButtonOpensTheShareDialog() throws Exception {
        DivideRewardDetailsActivity activity = open("u9999");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_divide_rewards).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.divide_rewards_details).getVisibility());

        activity.findViewById(R.id.btn_first_get).performClick();
        // ShadowDialog gives the most recently shown dialog, so this checks the dialog opened by
        // the click.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

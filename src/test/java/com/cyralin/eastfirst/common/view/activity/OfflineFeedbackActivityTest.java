/*
 * Runs OfflineFeedbackActivity, a feedback chat, against a BackendStub. Sent texts and pictures go
 * to /newsoperate/subquestion, history and polled replies come from /newsoperate/getanswer, and
 * deskReply adds an answer to the stub over plain HTTP. open() builds the activity and waits for
 * its first answer fetch, so every check starts on a loaded chat. setUp stores 1 under
 * feedback_get_round_time, which the polling test relies on to see a new reply within waitFor's
 * window. tearDown destroys the activity, logs out and clears the backend URL, so none of this
 * carries into the next test.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.ChatMessage;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.presentation.adapter.ChatAdapter;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.fasteastnews.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class OfflineFeedbackActivityTest {

    private BackendStub stub;
    private Context context;
    /**
     * Set by open() or directly by a test; tearDown winds the activity down when this is non-null.
     */
    private ActivityController<OfflineFeedbackActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        PreferenceUtils.putInt(context, "feedback_get_round_time", 1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity's lifecycle is ended before the stub stops.
            controller.pause().stop().destroy();
        }
        // Without this, the user saved in aSignedInUsersFirstFeedbackReportsTheTaskOnce would stay
        // signed in for later tests.
        AccountManager.getInstance(context).logout(context);
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Gives up after 5 seconds without failing, so an assertion follows wherever the outcome
     * matters. Each pass advances the main looper clock by 50 ms, which also fires delayed posts,
     * then sleeps 20 ms for worker threads.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private OfflineFeedbackActivity open() throws Exception {
        // Counting the getanswer calls already recorded lets open() wait for this activity's own
        // first fetch, even when earlier fetches are in the list.
        int loads = stub.received("/newsoperate/getanswer").size();
        controller = Robolectric.buildActivity(OfflineFeedbackActivity.class).setup();
        waitFor(() -> stub.received("/newsoperate/getanswer").size() > loads);
        // The short sleep and idle let the answer's UI update post and run after the request has
        // been seen.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ChatAdapter chat(Activity activity) {
        // XListView wraps its adapter in a HeaderViewListAdapter when it has header or footer
        // views, so the ChatAdapter is unwrapped before the cast.
        ListAdapter adapter = ((XListView) activity.findViewById(R.id.listView)).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (ChatAdapter) adapter;
    }

    private void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.tv_write_post)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
    }

    /** The support desk answers through the stand-in. */
    private void deskReply(String text) throws Exception {
        // Addresses the reply by the device id from AppInfo; content is URL-encoded as UTF-8 so
        // non-ASCII text survives the query string.
        URL url = new URL(stub.url() + "/newsoperate/reply?ptag=" + AppInfo.getDeviceId(context)
                + "&content=" + URLEncoder.encode(text, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the request and blocks until the stub answers, so the reply is
        // stored before deskReply returns.
        connection.getResponseCode();
        connection.disconnect();
    }

    private static String last(ChatAdapter adapter) {
        // Needs a non-empty chat; with no rows it would ask for item -1.
        return ((ChatMessage) adapter.getItem(adapter.getCount() - 1)).getContent();
    }

    @Test
    public void aTextAndAPictureAreShownAndReachTheDeskWhichAnswers() throws Exception {
        OfflineFeedbackActivity activity = open();
        send(activity, "视频播放不了");
        assertEquals("视频播放不了", last(chat(activity)));
        assertEquals("", ((EditText) activity.findViewById(R.id.tv_write_post)).getText().toString());
        // The desk's acknowledgement arrives as a second row, which the count check below pins at
        // exactly two.
        waitFor(() -> last(chat(activity)).contains("已收到您的反馈"));
        assertEquals("视频播放不了", stub.received("/newsoperate/subquestion").get(0).param("question"));
        assertEquals(2, chat(activity).getCount());

        File picture = new File(context.getCacheDir(), "picked.png");
        // An 800 by 600 PNG written to the cache dir is the picked image; its file URI is handed
        // back as the pick result.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.iv_camera).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding the result in directly adds the picture to the chat at once, as row three. Its
        // upload is the second subquestion request, with the image carried in the img parameter,
        // hence the check that img is over 100 characters long.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(3, chat(activity).getCount());
        waitFor(() -> stub.received("/newsoperate/subquestion").size() == 2);
        assertTrue(stub.received("/newsoperate/subquestion").get(1).param("img").length() > 100);
    }

    @Test
    public void historyComesTenAtATimeAndRepliesArriveByPolling() throws Exception {
        // Twelve replies, so a first page of ten leaves two for the next fetch.
        for (int i = 1; i <= 12; i++) {
            deskReply("回复" + i);
        }
        OfflineFeedbackActivity activity = open();
        // The first load shows the newest ten, replies 3 to 12, with 12 last.
        assertEquals(10, chat(activity).getCount());
        assertEquals("回复12", last(chat(activity)));

        ((XListView) activity.findViewById(R.id.listView)).autoRefresh();
        waitFor(() -> chat(activity).getCount() == 12);
        assertEquals("回复1", ((ChatMessage) chat(activity).getItem(0)).getContent());
        // The second getanswer request must send col as 3.
        assertEquals("3", stub.received("/newsoperate/getanswer").get(1).param("col"));

        ((XListView) activity.findViewById(R.id.listView)).autoRefresh();
        // A third load finds nothing older and shows the no_more_chat toast.
        waitFor(() -> stub.received("/newsoperate/getanswer").size() == 3);
        waitFor(() -> context.getString(R.string.no_more_chat).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(context.getString(R.string.no_more_chat), ShadowToast.getTextOfLatestToast());

        // A reply added after the loads checks polling: it must appear as row 13 with no action
        // from the user.
        deskReply("新的回复");
        waitFor(() -> "新的回复".equals(last(chat(activity))));
        assertEquals(13, chat(activity).getCount());
    }

    @Test
    public void aSignedInUsersFirstFeedbackReportsTheTaskOnce() throws Exception {
        LoginInfo user = new LoginInfo();
        user.setAccid("u1001");
        // With a saved accid, the first send also reports first_feedback with that accid and
        // stores 1 under is_first_feedback joined to the accid, here is_first_feedbacku1001.
        AccountManager.getInstance(context).saveLoginInfo(context, user);
        OfflineFeedbackActivity activity = open();
        send(activity, "第一次反馈");
        waitFor(() -> stub.received("/taskfinish/first_feedback").size() == 1);
        assertEquals("u1001", stub.received("/taskfinish/first_feedback").get(0).param("accid"));
        assertEquals(1, PreferenceUtils.getInt(context, "is_first_feedback" + "u1001", 0));
    }

    @Test
    public void aFailedFirstLoadOffersARetryAndCommonProblemsCanCloseTheChat() throws Exception {
        // With the API pointed at an address that cannot connect, the first load fails and the
        // retry view ll_fail_laoding appears.
        ApiServiceFactory.setBackendUrl("http://127.0.0.1:1");
        controller = Robolectric.buildActivity(OfflineFeedbackActivity.class).setup();
        OfflineFeedbackActivity activity = controller.get();
        View retry = activity.findViewById(R.id.ll_fail_laoding);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The URL is restored before the click so that the retry succeeds and hides the view.
        ApiServiceFactory.setBackendUrl(stub.url());
        retry.performClick();
        waitFor(() -> retry.getVisibility() == View.GONE);
        assertEquals(View.GONE, retry.getVisibility());

        // The common-problem button is found by its label in the title bar, not by id.
        find(activity.findViewById(R.id.titleBar), context.getString(R.string.common_problem)).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://faq.example/license/ttkb_questions.html", faq.getStringExtra("url"));
        // Result code 3 coming back from the FAQ page finishes the feedback activity.
        shadowOf(activity).receiveResult(faq, 3, null);
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null if none
     * does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

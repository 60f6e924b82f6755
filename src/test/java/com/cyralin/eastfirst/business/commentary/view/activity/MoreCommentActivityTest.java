/*
 * Exercises MoreCommentActivity's paged comment list against a BackendStub. The first page either
 * comes from the opener's intent or is fetched by the activity, and load more asks for the page
 * after the last key. An empty topic or a network error shows the error layout, and a posted
 * comment joins the list and raises the count shown by NewsTopicActivity. Each test starts a fresh
 * stub, points ApiServiceFactory at it and logs out; afterwards the stub is stopped and the URL
 * cleared. Helpers look up news by id, fetch a first page directly, open the activity with its
 * intent extras, and count comment rows.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import static com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivityTest.find;
import static com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newstopic.NewsTopicActivity;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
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

import backend.BackendStub;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class MoreCommentActivityTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // Logging out first keeps a user saved by another test from being attached to requests
        // here.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        stub.stop();
        ApiServiceFactory.setBackendUrl(null);
    }

    /**
     * Returns the entry in the stub's "news" array whose id matches, converted to TopNewsInfo; an
     * unknown id fails the test with an AssertionError naming that id.
     */
    private TopNewsInfo news(String id) {
        for (JsonElement e : stub.data().getAsJsonArray("news")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return new Gson().fromJson(e, TopNewsInfo.class);
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Requests the first 20 comments (startkey 0) for the news URL straight through the app's
     * OkHttp client and parses them, giving the ReviewInfo an opener would hand over. The news URL
     * is appended to the query without encoding.
     */
    private ReviewInfo firstPage(TopNewsInfo info) throws Exception {
        Request request = new Request.Builder().url(stub.url() + "/comment/api/v4/comment?startkey=0&num=20&url="
                + info.getUrl()).build();
        String json = ApiServiceFactory.getOkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(json, ReviewInfo.class);
    }

    /**
     * Builds the intent with the extras the activity reads: the news item, an optional first page
     * (null makes the activity fetch its own), index "3", type "toutiao" and comment_news_type
     * "3".
     */
    private Activity open(TopNewsInfo info, ReviewInfo reviews) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class);
        intent.putExtra("topNewsInfo", info).putExtra("reviewInfo", reviews).putExtra("index", "3")
                .putExtra("type", "toutiao").putExtra("comment_news_type", "3");
        return Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
    }

    /**
     * Subtracts one adapter item that is not a comment, so a full first page gives 20.
     */
    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() - 1;
    }

    @Test
    public void firstPageComesFromTheOpenerAndMoreLoadsFromItsEndKey() throws Exception {
        TopNewsInfo topic = news("n1007");
        Activity activity = open(topic, firstPage(topic));
        assertEquals(20, rows(activity));
        // With 20 rows shown, load more must send startkey "20", and the stub data yields two more
        // rows, 22 in all.
        activity.findViewById(R.id.tv_load_more).performClick();
        waitUntil(() -> rows(activity) == 22);
        assertTrue(stub.received("/comment/api/v4/comment").stream().anyMatch(r -> "20".equals(r.param("startkey"))));
    }

    @Test
    public void openedBeforeTheReviewsLoadedItFetchesTheFirstPage() throws Exception {
        Activity activity = open(news("n1007"), null);
        // Passing null reviews makes the activity fetch the first page itself; afterwards the list
        // must be visible and the error layout gone.
        waitUntil(() -> rows(activity) == 20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading_error).getVisibility());
    }

    @Test
    public void noCommentsShowsTheSofaAndANetworkErrorRetriesOnTap() throws Exception {
        Activity empty = open(news("n1001"), null);
        // News n1001 has no comments in the stub data, so the error layout appears with the
        // post_comment prompt instead of a list.
        waitUntil(() -> empty.findViewById(R.id.layout_loading_error).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.post_comment),
                ((TextView) empty.findViewById(R.id.tv_loading_error)).getText().toString());

        // With the stub stopped, the request fails and the error text becomes load_network_error.
        // The new stub has its own URL, so ApiServiceFactory is pointed at it again before the
        // retry tap; without that, the retry would still target the stopped server.
        stub.stop();
        Activity failed = open(news("n1007"), null);
        TextView errorText = (TextView) failed.findViewById(R.id.tv_loading_error);
        waitUntil(() -> failed.getString(R.string.load_network_error).equals(errorText.getText().toString()));
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // Tapping the error layout retries the first page, and load more must then still work from
        // key 20.
        failed.findViewById(R.id.layout_loading_error).performClick();
        waitUntil(() -> rows(failed) == 20);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.listView).getVisibility());
        failed.findViewById(R.id.tv_load_more).performClick();
        waitUntil(() -> rows(failed) == 22);
    }

    @Test
    public void aSentCommentIsListedAndRaisesTheTopicCount() throws Exception {
        LoginInfo user = new LoginInfo();
        user.setAccid("u9002");
        // A logged-in user is needed to send, and the send request's accid must equal this user's
        // id.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        TopNewsInfo topic = news("n1007");
        Intent topicIntent = new Intent(RuntimeEnvironment.getApplication(), NewsTopicActivity.class)
                .putExtra("topNewsInfo", topic).putExtra("type", "toutiao");
        Activity topicScreen = Robolectric.buildActivity(NewsTopicActivity.class, topicIntent).setup().get();
        TextView topicCount = (TextView) topicScreen.findViewById(R.id.tv_comment_num);
        // NewsTopicActivity stays open so its comment count can be watched: 22 before sending, 23
        // after.
        waitUntil(() -> "22".equals(topicCount.getText().toString()));

        Activity activity = open(topic, firstPage(topic));
        activity.findViewById(R.id.tv_write_post).performClick();
        BaseVoiceDialog dialog = (BaseVoiceDialog) ShadowDialog.getLatestDialog();
        dialog.getmEtComment().setText("我也来说两句");
        find(dialog.getWindow().getDecorView(), "发送").performClick();
        // Both conditions are awaited together: one more row in this list, and the raised count on
        // the topic screen.
        waitUntil(() -> rows(activity) == 21 && "23".equals(topicCount.getText().toString()));
        assertTrue(find(activity.findViewById(R.id.listView), "我也来说两句") != null);
        // After sending, the write-post field must show the hint again.
        assertEquals(activity.getString(R.string.write_news_comment_hint),
                ((TextView) activity.findViewById(R.id.tv_write_post)).getText().toString());
        assertEquals("u9002", stub.received("/comment/api/v5.1/comment/to").get(0).param("accid"));
    }
}

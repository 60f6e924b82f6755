/*
 * Exercises NewsTopicActivity against a local backend from BackendStub, with the account logged
 * out before each test. openTopic launches the topic for news "n1007" with the extras the feed
 * sends (topNewsInfo parsed from that news JSON, type, index, from), then waits until the list
 * shows and the comment count reads "22". The tests cover the news list, the comment dialog while
 * signed out, drafts kept on the write bar, a banned topic, the comment count link and the back
 * button. find and waitUntil are shared helpers from NewsDetailImageNewsActivityTest.
 */
package com.cyralin.eastfirst.business.newstopic;

import static com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivityTest.find;
import static com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.activity.MoreCommentActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class NewsTopicActivityTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // Logged out, so sending a comment goes to the sign-in path instead of posting.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        stub.stop();
        ApiServiceFactory.setBackendUrl(null);
    }

    /**
     * Linear search of the backend's news array by id. It returns the element itself rather than a
     * copy, so a test can edit a field before opening the topic; an unknown id throws an
     * AssertionError naming it.
     */
    private JsonObject news(String id) {
        for (JsonElement e : stub.data().getAsJsonArray("news")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private Activity openTopic() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsTopicActivity.class);
        intent.putExtra("topNewsInfo", new Gson().fromJson(news("n1007"), TopNewsInfo.class))
                .putExtra("type", "toutiao").putExtra("index", "3").putExtra("from", "list");
        Activity activity = Robolectric.buildActivity(NewsTopicActivity.class, intent).setup().get();
        // Both conditions must hold so the later assertions see the loaded news list and the
        // comment count.
        waitUntil(() -> activity.findViewById(R.id.listView).getVisibility() == View.VISIBLE
                && "22".equals(((TextView) activity.findViewById(R.id.tv_comment_num)).getText().toString()));
        return activity;
    }

    @Test
    public void topicShowsItsNewsAndATapOpensOne() throws Exception {
        Activity activity = openTopic();
        assertEquals("专题：年终经济观察", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Six rows; row 4 contains the given topic, and tapping it opens a news screen whose
        // topNewsInfo URL ends "/a/s2001.html".
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(4, null, list);
        assertTrue(find(row, "老街改造完成 居民回迁") != null);
        row.performClick();
        TopNewsInfo opened = (TopNewsInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("topNewsInfo");
        assertTrue(opened.getUrl().endsWith("/a/s2001.html"));
    }

    @Test
    public void sendingWhileSignedOutOpensTheSignIn() throws Exception {
        Activity activity = openTopic();
        activity.findViewById(R.id.tv_write_post).performClick();
        // The dialog opened by tapping the write bar.
        BaseVoiceDialog dialog = (BaseVoiceDialog) ShadowDialog.getLatestDialog();
        dialog.getmEtComment().setText("好专题");
        // Finds the send button by its text. While signed out, the sign-in screen opens, the
        // dialog stays up, and no comment request reaches the backend.
        find(dialog.getWindow().getDecorView(), "发送").performClick();
        assertEquals("com.cyralin.eastfirst.common.view.activity.MineActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isShowing());
        assertTrue(stub.received("/comment/api/v5.1/comment/to").isEmpty());
    }

    @Test
    public void aDraftIsKeptOnTheBarAndBackWhenTheDialogReopens() throws Exception {
        Activity activity = openTopic();
        TextView bar = (TextView) activity.findViewById(R.id.tv_write_post);
        bar.performClick();
        BaseVoiceDialog dialog = (BaseVoiceDialog) ShadowDialog.getLatestDialog();
        dialog.getmEtComment().setText("还没写完");
        // Cancelling with text in the box leaves that text on the write bar; the looper is idled
        // so the posted bar update runs.
        find(dialog.getWindow().getDecorView(), "取消").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还没写完", bar.getText().toString());

        bar.performClick();
        // Reopening builds a new dialog instance, which gets the draft back.
        BaseVoiceDialog reopened = (BaseVoiceDialog) ShadowDialog.getLatestDialog();
        assertTrue(reopened != dialog);
        assertEquals("还没写完", reopened.getmEtComment().getText().toString());
        // Whitespace only counts as no draft: after cancel the bar shows the hint again.
        reopened.getmEtComment().setText("  ");
        find(reopened.getWindow().getDecorView(), "取消").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.write_news_comment_hint), bar.getText().toString());
    }

    @Test
    public void aBannedTopicRefusesTheCommentDialog() throws Exception {
        // Marks the topic banned in the backend data before it is opened.
        news("n1007").addProperty("isban", 1);
        Activity activity = openTopic();
        // Cleared so a dialog from earlier can't make the null check fail.
        ShadowDialog.reset();
        activity.findViewById(R.id.tv_write_post).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.article_cant_review), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCountOpensMoreCommentsWithTheLoadedPage() throws Exception {
        Activity activity = openTopic();
        activity.findViewById(R.id.tv_comment_num).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreCommentActivity.class.getName(), more.getComponent().getClassName());
        // The count link passes the 20 comments already loaded, although the count reads 22,
        // together with comment type "3".
        assertEquals(20, ((ReviewInfo) more.getSerializableExtra("reviewInfo")).getData().size());
        assertEquals("3", more.getStringExtra("comment_news_type"));
    }

    @Test
    public void backOpensTheMainScreenWhenNoneIsOpen() throws Exception {
        Activity activity = openTopic();
        // With no other screen open, back starts MainActivity and finishes this one.
        activity.findViewById(R.id.ll_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

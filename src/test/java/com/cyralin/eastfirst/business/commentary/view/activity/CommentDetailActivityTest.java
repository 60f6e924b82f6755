/*
 * Opens CommentDetailActivity for one comment taken from the BackendStub data and checks the like
 * and reply flows against the stub. A user is saved as logged in first. The comment is read by its
 * rowkey from the stub's "comments" array and passed in the intent with a news item whose URL
 * points at the stub. The like count updates on the first tap and a second tap only shows a toast;
 * a reply sent from the voice dialog is posted with the comment's rowkey and then appears in the
 * list.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import static com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivityTest.find;
import static com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    private BackendStub stub;

    /**
     * Stops the stub and clears the backend URL so later tests do not reach a stopped server.
     */
    @After
    public void stopBackend() {
        stub.stop();
        ApiServiceFactory.setBackendUrl(null);
    }

    @Test
    public void showsTheCommentWhichIsLikedOnceAndAReplyIsSentAndListed() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        LoginInfo user = new LoginInfo();
        user.setAccid("u9003");
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        // Every element is scanned: if rowkey "c701" appeared twice the last match would win, and
        // if it is absent the intent carries null.
        CommentInfo comment = null;
        for (JsonElement e : stub.data().getAsJsonArray("comments")) {
            if ("c701".equals(e.getAsJsonObject().get("rowkey").getAsString())) {
                comment = new Gson().fromJson(e, CommentInfo.class);
            }
        }
        TopNewsInfo news = new TopNewsInfo();
        news.setUrl(stub.url() + "/a/n1007.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("comment_data_comment", comment).putExtra("comment_data_newsinfo", news)
                .putExtra("comment_news_type", "3");
        Activity activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // One idle runs work posted during setup before the list contents are searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(list, "说得好") != null && find(list, "全部回复") != null);
        // Child 0 of the list is taken as the header row that holds the comment's like icon and
        // count.
        View header = list.getChildAt(0);
        header.findViewById(R.id.iv_zan).performClick();
        // The count must read "1" straight after the tap, before any looper idle.
        assertEquals("1", ((TextView) header.findViewById(R.id.tv_zan_number)).getText().toString());
        // A second tap on the same header must be refused with the you_have_toped toast.
        header.findViewById(R.id.iv_zan).performClick();
        assertEquals(activity.getString(R.string.you_have_toped), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_write_post).performClick();
        // The write-post tap must open a BaseVoiceDialog; its EditText is filled, and the "发送"
        // view inside the dialog's decor view is tapped.
        BaseVoiceDialog dialog = (BaseVoiceDialog) ShadowDialog.getLatestDialog();
        dialog.getmEtComment().setText("同意");
        find(dialog.getWindow().getDecorView(), "发送").performClick();
        // Sending must raise the adapter count to 3, and the reply request must name rowkey c701.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("c701", stub.received("/comment/api/v5/comment/reply").get(0).param("rowkey"));
        assertTrue(find(list, "同意") != null);
        // The like was posted once and counted.
        waitUntil(() -> stub.received("/comment/api/v5/ding/to").size() == 1);
        assertEquals("c701", stub.received("/comment/api/v5/ding/to").get(0).param("rowkey"));
    }
}

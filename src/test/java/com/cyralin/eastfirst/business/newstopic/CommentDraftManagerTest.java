/*
 * Checks CommentDraftManager's drafts and its send callback. Drafts are held per holder type:
 * holder gives every info the same type with the URL as topic ID, so saving for "b" replaces the
 * draft saved for "a". A send callback removes the saved draft only when the sent text equals it;
 * otherwise the draft stays.
 */
package com.cyralin.eastfirst.business.newstopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentHolderInfo;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.CommentDialog;
import com.cyralin.fasteastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentDraftManagerTest {

    private static NewsCommentHolderInfo holder(String url) {
        NewsCommentHolderInfo info = new NewsCommentHolderInfo();
        info.setType("NEWS_DETAIL_TYPE");
        info.setTopicID(url);
        return info;
    }

    @Test
    public void oneDraftPerTypeAndASentDraftGoesOnlyWhileUnchanged() {
        Context context = RuntimeEnvironment.getApplication();
        CommentDraftManager drafts = CommentDraftManager.getInstance(context);
        drafts.saveDraft(holder("a"), "first");
        drafts.saveDraft(holder("b"), "second");
        // Both holders share one type, so the draft for "a" is gone once "b" is saved, and ""
        // comes back.
        assertEquals("", drafts.getDraftComment(holder("a")));
        assertEquals("second", drafts.getDraftComment(holder("b")));

        BaseVoiceDialog dialog = new CommentDialog(context, R.style.comment_dialog);
        // The sent text differs from the saved draft, so submitting leaves "second" in place; the
        // looper is idled so work posted by the callback runs before checking.
        drafts.createSendCallback("other text", dialog, holder("b")).onCommentSubmit(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", drafts.getDraftComment(holder("b")));
        // Sending exactly the saved text removes the draft.
        drafts.createSendCallback("second", dialog, holder("b")).onCommentSubmit(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drafts.hasDraft(holder("b")));
    }
}

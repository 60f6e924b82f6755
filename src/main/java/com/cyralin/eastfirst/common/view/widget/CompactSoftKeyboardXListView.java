/*
 * Hides the soft keyboard of a registered input box at the start of each touch on the list, then
 * lets the list handle the touch as usual. The box is set with setmSoftEditText. While it is unset
 * or null, touches pass straight through.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;

/**
 * Chat list that closes the soft keyboard of its input box when the list is touched.
 */
public class CompactSoftKeyboardXListView extends XListView {

    private EditText mSoftEditText;

    public CompactSoftKeyboardXListView(Context context) {
        super(context);
    }

    public CompactSoftKeyboardXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmSoftEditText(EditText editText) {
        this.mSoftEditText = editText;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first event of a gesture is used, so the keyboard is asked to close once per
        // touch rather than on every move.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mSoftEditText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSoftEditText.getWindowToken(), 0);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}

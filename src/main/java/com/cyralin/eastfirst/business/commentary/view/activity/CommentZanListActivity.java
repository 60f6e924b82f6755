/*
 * Shows a screen titled "赞过的人" with a back arrow and a list of users. The theme follows the
 * app-wide night-mode flag. The list is filled by a CommentZanAdapter backed by a local list that
 * holds a single UserCommentInfo built with its no-argument constructor, so the list shows one
 * row. Tapping the back arrow runs the normal back behaviour.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.view.adapter.CommentZanAdapter;
import com.cyralin.eastfirst.common.domain.model.UserCommentInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开评论赞的用户列表的页面
 */
public class CommentZanListActivity extends BaseActivity {



    private ImageView backButton;

    private TextView titleView;

    private ListView listView;

    private CommentZanAdapter zanAdapter;

    private List<UserCommentInfo> zanUserList;


    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be chosen before setContentView inflates the layout, or the inflated
        // views would not pick up the day or night style attributes.
        if (BaseApplication.mIsNightModeB) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_comment_zan_list);
        AppUtils.applyWindowStyle(CommentZanListActivity.this);
        initViews();
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.iv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        listView = (ListView)findViewById(R.id.listview);
        zanUserList = new ArrayList<>();
        // The adapter gets this list as it stands, so one row is rendered, populated from a
        // UserCommentInfo whose fields hold their defaults.
        zanUserList.add(new UserCommentInfo());
        zanAdapter = new CommentZanAdapter(CommentZanListActivity.this,zanUserList,R.layout.item_comment_zan_list);
        listView.setAdapter(zanAdapter);
        titleView.setText("赞过的人");
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * 按钮的监听事件
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only iv_back is handled. Any other view that shares this listener is ignored.
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
            }
        }
    };
}

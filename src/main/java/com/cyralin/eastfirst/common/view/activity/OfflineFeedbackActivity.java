/*
 * Feedback chat screen. FeedbackPresenter loads the message history, and ChatAdapter shows it in a
 * pull-to-refresh list. The first successful load starts polling for replies. Typed text and
 * picked gallery images are sent through the presenter and added to the adapter straight away,
 * without waiting for the send result. Each load result dismisses the loading dialog and clears
 * the retry flag. When it fails and the list is still empty, a tap-to-retry layout appears. A
 * pull-to-refresh load records the row count first, so the selection can be placed after the new
 * rows arrive. A global layout listener detects the soft keyboard by height and clears the input
 * focus when the keyboard closes. onDestroy stops the polling.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyralin.common.image.BitmapCompressor;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ReportHelper;
import com.cyralin.eastfirst.common.domain.model.ChatMessage;
import com.cyralin.eastfirst.common.presentation.adapter.ChatAdapter;
import com.cyralin.eastfirst.common.presentation.comment.FeedbackPresenter;
import com.cyralin.eastfirst.common.view.FeedbackView;
import com.cyralin.eastfirst.common.view.activity.base.BaseXINActivity;
import com.cyralin.eastfirst.common.view.widget.CompactSoftKeyboardXListView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ImageUtils;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * 离线反馈页面
 */
public class OfflineFeedbackActivity extends BaseXINActivity implements FeedbackView {
    private TitleBar titleBar;//标题栏
    private LinearLayout failLoadingLayout;//无网络提示页面
    private CompactSoftKeyboardXListView listView;//聊天listview
    private TextView sendButton;//发送按钮
    private EditText inputEditText;//输入框
    private ImageView cameraButton;//上传相册
    private FeedbackPresenter chatPresenter;
    private ChatAdapter chatAdapter;//listview的adapter
    private List<ChatMessage> messageList;
    private boolean isKeyboardShown;
    /**
     * Set in onRefresh and read in onMessagesLoaded to work out how many rows a load added. It
     * stays 0 until the first pull-to-refresh.
     */
    private int lastMessageCount;//上一次的MessageCount
    /**
     * Stops repeated retry taps from starting parallel loads. Every onMessagesLoaded call sets it
     * back to false.
     */
    private boolean isRetrying;
    private String fromType;
    private boolean isFirstLoad = true; //第一次开启activity,true-处理 false-不需要处理
    int firstVisiblePosition;
    private WProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before setContentView, so the inflated views use the day or night
        // style.
        if (BaseApplication.mIsNightModeB) {
            setTheme(R.style.night_feedback);
        } else {
            setTheme(R.style.day_feedback);
        }
        setContentView(R.layout.activity_offline_feedback);

        setGestureEnabled(true);
        setSwipeBackEnabled(false);
        // bindViews runs initListView, which creates chatAdapter. The presenter is built after it
        // so that it receives the adapter and not null.
        bindViews();

        //初始化数据处理类
        chatPresenter = new FeedbackPresenter(this, this, chatAdapter);
        //开始请求聊天列表
        if (chatPresenter != null) {
            chatPresenter.loadMessages();
        }
        // The dialog stays until the first onMessagesLoaded or until onDestroy.
        showLoadingDialog();
    }

    //解析前页面传递来的数据
    private void readExtras() {
        if (getIntent() != null && getIntent().getStringExtra("from_type") != null) {
            // If the extra is absent, fromType stays null and no prefix is added when sending.
            fromType = getIntent().getStringExtra("from_type");
        }
    }

    //初始化控件
    private void bindViews() {
        readExtras();

        failLoadingLayout = (LinearLayout) findViewById(R.id.ll_fail_laoding);
        failLoadingLayout.setOnClickListener(retryClickListener);

        initTitleBar();
        initListView();
        sendButton = (TextView) findViewById(R.id.send_button);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        inputEditText = (EditText) findViewById(R.id.tv_write_post);
        listView.setmSoftEditText(inputEditText);
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Half a second after the field gains focus, the list scrolls to the last row.
                    inputEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.smoothScrollToPosition(chatAdapter.getCount());
                            }
                        }
                    }, 500);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored. Text made only of spaces still passes because only its
                // length is checked.
                if (inputEditText.getText() != null && inputEditText.getText().toString().length() > 0) {
                    String content = inputEditText.getText().toString();
                    if ("type_dfd_charge".equals(fromType)) {
                        // Messages opened from the "type_dfd_charge" source get the charge-problem
                        // string put in front before they are sent and shown.
                        content = AppUtils.getString(R.string.problem_for_charge) + content;
                    }
                    // The field is cleared first. The text is then sent and added to the adapter
                    // as a non-image message before any send result comes back.
                    inputEditText.setText("");
                    if (chatPresenter != null) {
                        chatPresenter.sendMessage(content, "");
                    }
                    if (chatAdapter != null) {
                        chatAdapter.addMessage(false, content, null);
                    }

                    // The scroll waits 300 ms, giving the adapter time to lay out the new row.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPosition(chatAdapter.getCount());
                        }
                    }, 300);
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 is matched in onActivityResult to handle the picked image.
                startActivityForResult(intent, 1);
            }
        });

        if (BaseApplication.mIsNightModeB) {
            findViewById(R.id.view_night).setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText(getString(R.string.feedback_title));
        titleBar.showRightBtn(true);
        titleBar.setRightBtnText(getString(R.string.common_problem));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                OfflineFeedbackActivity.this.onBackPressed();
            }
        });
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                // The app type string resource decides which of the two FAQ pages is opened.
                String online = getString(R.string.apptypeid);//线上apptypeid为TTKB
                String url = "";
                if (online != null && online.equals("TTKB")) {
                    //线上
                    url = "https://faq.example/license/ttkb_questions.html";
                } else {
                    url = "https://faq.example/license/questions.html";
                }
                openCommonProblem(OfflineFeedbackActivity.this, url);
            }
        });
    }

    /**
     * mContext is used only to build the intent. Request code 2 returning result code 3 finishes
     * this screen in onActivityResult.
     */
    public void openCommonProblem(Context mContext, String mUrl) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", mUrl);
        startActivityForResult(intent, 2);
    }

    /**
     * 对listview进行设置，添加下拉刷新，设置adapter
     */
    private void initListView() {
        listView = (CompactSoftKeyboardXListView) findViewById(R.id.listView);
        // Only pull-down refresh is on; load-more and auto-load are off, so onLoadMore does
        // nothing.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(listViewListener);
        chatAdapter = new ChatAdapter(context, messageList);
        listView.setAdapter(chatAdapter);
        final View rootView = findViewById(R.id.root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The decor root is compared with the content root. Example: at density 3, 100dp
                // is 300px, and a root of 1920px over a content area of 1100px gives 820 > 300, so
                // the keyboard counts as shown. Focus is cleared only on the change from shown to
                // not shown.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                Logger.log("root" + rootView.getRootView().getHeight() + " aa" + rootView.getHeight());
                if (heightDiff > AppUtils.dpToPx(100)) { // if more than 100dp, its probably a keyboard...
                    isKeyboardShown = true;
                } else if (isKeyboardShown) {
                    Logger.log("root closed");
                    isKeyboardShown = false;
                    if (inputEditText != null) {
                        inputEditText.clearFocus();
                    }
                }
            }
        });
    }

    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            if (chatPresenter != null) {
                // Pulling down asks the presenter for messages, then records the current row count
                // for the position math in onMessagesLoaded.
                chatPresenter.loadMessages();
            }
            firstVisiblePosition = listView.getFirstVisiblePosition();
            lastMessageCount = chatAdapter.getCount();
        }

        @Override
        public void onLoadMore() {

        }
    };

    //重试的事件
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_fail_laoding:
                    // Taps are ignored while a retry is still in progress.
                    if (!isRetrying) {//如果不在重试
                        isRetrying = true;
                        if (chatPresenter != null) {
                            chatPresenter.loadMessages();//重试
                        }
                    }
                    break;
            }
        }
    };

    private void showLoadingDialog() {
        progressDialog = WProgressDialog.createDialog(this);
        // The dialog can be cancelled by the user. onMessagesLoaded still dismisses it and sets
        // the field to null.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.finishing_activity));
        progressDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 保存前台Activity
        BaseApplication.mCurrentAtivity = this;
        com.f.a.b_2.b(this);
        // These JPush calls are paired: resumePush here and onPause in onPause.
        JPushInterface.resumePush(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.f.a.b_2.a(this);
        JPushInterface.onPause(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide transition is set after the back handling, which has already started finishing
        // the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    //初始化加载聊天记录
    @Override
    public void onMessagesLoaded(List<ChatMessage> messages, boolean success) {
        isRetrying = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!success) {
            // The retry layout appears only when no refresh has recorded a count yet. A failed
            // refresh over a list that already has rows only shows the toast.
            if (lastMessageCount == 0) {//如果当前的消息记录等于0，显示重试界面
                failLoadingLayout.setVisibility(View.VISIBLE);
            }
            MToast.makeText(this, getString(R.string.error_get_feedback_msg), 1000).show();
        } else {
            failLoadingLayout.setVisibility(View.GONE);
            boolean isFirst = false;
            // Only the first successful load flags the adapter, starts polling and jumps to the
            // bottom.
            if (isFirstLoad) {
                if (chatAdapter != null) {
                    chatAdapter.setFirstLoad(true);
                }
                isFirstLoad = false;
                chatPresenter.startPolling();
                isFirst = true;
            }
            // A null result with no older messages left shows "no more" and stops the refresh
            // spinner early.
            if (messages == null && chatAdapter != null && !chatAdapter.hasMore()) {
                MToast.makeText(this, getString(R.string.no_more_chat), 1000).show();
                listView.stopRefresh();
                return;
            }
            if (chatAdapter != null) {
                //设置数据
                chatAdapter.addMessages(messages, true);
                chatAdapter.notifyDataSetChanged();
            }
            int position = chatAdapter.getCount();
            if (isFirst) {//如果是第一次进入，直接选择listview的最后一项
                listView.setSelection(position);
            } else {
                // Example: 20 rows before the refresh and 35 after gives newCount 15, so row 13 is
                // selected. A count of 22 gives 2, so row 0 is selected.
                int newCount = position - lastMessageCount;
                if (newCount > 2) {//少于2条不会跳转
                    listView.requestFocusFromTouch();
                    listView.setSelection(newCount - 2);
                } else {
                    listView.requestFocusFromTouch();
                    listView.setSelection(0);
                }
            }
        }
        // The spinner is stopped on both success and failure.
        listView.stopRefresh();
    }

    /**
     * 发送聊天消息的回调
     *
     * @param success
     */
    @Override
    public void onMessageSent(boolean success) {
        if (success) {
            //数据处理类开始轮询新数据
            if (chatPresenter != null) {
                // A successful send asks the presenter to poll for replies.
                chatPresenter.pollNewMessages();
            }
            AccountManager accountManager = AccountManager.getInstance(getApplicationContext());
            if (accountManager.isLoggedIn()) {
                // The flag is stored per user id. Example: for user 42 the key is
                // "is_first_feedback42", and its value is 0 until the first send.
                int firstFeedbackTaskFlag = PreferenceUtils.getInt(AppUtils.getContext(), "is_first_feedback" + accountManager.getUid(), 0);
                if (firstFeedbackTaskFlag == 0) {
                    //首次反馈上传
                    PreferenceUtils.putInt(AppUtils.getContext(), "is_first_feedback" + accountManager.getUid(), 1);
                    // The first successful send sets the flag to 1 and posts the task URL with
                    // retry.
                    ReportHelper.postWithRetry(ApiUrls.firstFeedbackTaskUrl);
                } else {
                    if (chatAdapter != null) {
                        int count = chatAdapter.getCount();
                        // After that, the URL is posted again only while the adapter holds fewer
                        // than 5 rows. Example: 3 rows posts again, 5 rows does not.
                        if (count < 5) {
                            ReportHelper.postWithRetry(ApiUrls.firstFeedbackTaskUrl);
                        }
                    }
                }
            }
        } else {
            MToast.makeText(this, getString(R.string.error_send_feedback_msg), 1000).show();
        }
    }

    @Override
    public void onNewMessages(List<ChatMessage> messageList) {
        // Each poll result that is not null hides the retry layout, appends the rows and scrolls
        // to the end after 300 ms.
        if (messageList != null && chatAdapter != null) {
            failLoadingLayout.setVisibility(View.GONE);
            chatAdapter.addMessages(messageList, false);
            chatAdapter.notifyDataSetChanged();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(chatAdapter.getCount());
                }
            }, 300);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {//1：打开相册
                Uri uri = data.getData();
                if (uri == null || data == null) {
                    return;
                }
                try {
                    // The image is compressed with limits of 400 and 400 before encoding. Any
                    // exception is logged, nothing is sent and the send failure is shown.
                    Bitmap bitmap = BitmapCompressor.compress(this, uri, 400, 400);

                    if (bitmap != null) {
                        // The picked image is sent with null text and its encoded form, then added
                        // to the adapter as an image message using the compressed bitmap.
                        chatPresenter.sendMessage(null, ImageUtils.encodeBitmap(bitmap));
                        if (chatAdapter != null) {
                            chatAdapter.addMessage(true, null, bitmap);
                        }
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPosition(chatAdapter.getCount());
                            }
                        }, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MToast.makeText(this, getString(R.string.error_send_feedback_msg), 1000).show();
                }
            }
        } else if (requestCode == 2 && resultCode == 3) {//常见问题查询
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatPresenter != null) {
            // Polling is stopped so it does not go on after the screen is destroyed. A dialog
            // still open is dismissed so its window does not outlive the activity.
            chatPresenter.stopPolling();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

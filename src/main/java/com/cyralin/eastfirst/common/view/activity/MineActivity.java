/*
 * Personal-center page that shows either the logged-in user's avatar and nickname or the
 * third-party login entries. It also routes to favorites, feedback, settings and the user center.
 * refreshLoginState chooses between the two states; it runs on create and again when
 * NotifyObservable delivers one of the codes handled in onNotifyMessage. A third-party login click
 * checks the network, shows progressDialog and starts ThirdPartyLoginManager with loginCallback,
 * which closes the dialog and shows a toast for the result. While that dialog is up, the back key
 * dismisses it and cancels the login instead of leaving the page.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.business.favorite.view.activity.FavoriteActivity;
import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdPartyLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.util.ThirdPlatformUtils;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.config.PageReporter;
import com.cyralin.eastfirst.utils.NetworkUtil;
import com.cyralin.eastfirst.utils.ResourceUtils;
import com.cyralin.eastfirst.utils.event.EventReporter;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.Observer;

/***
 * 个人中心页
 *
 */
public class MineActivity extends BaseActivity implements Observer {

    /**
     * 第三方 qq  微信   微博  登录部分
     */
    private LinearLayout thirdPartLayout;
    /**
     * The three platform rows each get a ThirdPartyLoginClickListener, which tells them apart by
     * view id.
     */
    private RelativeLayout qqLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout sinaLayout;

    /**
     * 我的收藏
     */
    private RelativeLayout favoriteLayout;

    /**
     * 意见反馈
     */
    private RelativeLayout feedbackLayout;

    /**
     * 设置
     */
    private RelativeLayout settingLayout;

    /**
     * 用户图像
     */
    private ImageView userImage;

    /**
     * 登录提示文本
     */
    private TextView loginTipText;

    /**
     * Created on first use by showProgress and then reused. onKeyUp checks whether it is showing
     * to decide whether back cancels a login.
     */
    private WProgressDialogWithNoBg progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_main_user_page);
        ResourceUtils.applyActivityStyle(this);
        // Registers this page with NotifyObservable as soon as it is created.
        NotifyObservable.getInstance().addObserver(this);
        initViews();
        // Runs once here so the page is correct on first display; later changes arrive through
        // onNotifyMessage.
        refreshLoginState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageReporter.pageEnter(PageReporter.PAGE_MINE);
        PageReporter.reportEvent(PageReporter.PAGE_MINE_EVENT);
        // Each return to the page sets the avatar drawable back to full opacity (255, the maximum
        // alpha).
        Drawable drawable = userImage.getDrawable();
        if (drawable != null) {
            drawable.setAlpha(255);
        }
    }

    private void initViews() {
        thirdPartLayout = (LinearLayout) findViewById(R.id.layout_third_part);
        qqLayout = (RelativeLayout) findViewById(R.id.layout_qq);
        wechatLayout = (RelativeLayout) findViewById(R.id.layout_wechat);
        sinaLayout = (RelativeLayout) findViewById(R.id.layout_sina);
        favoriteLayout = (RelativeLayout) findViewById(R.id.rl_farvoite);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        loginTipText = (TextView) findViewById(R.id.tv_login_tip);
        userImage = (ImageView) findViewById(R.id.iv_user_image);
        qqLayout.setOnClickListener(new ThirdPartyLoginClickListener());
        wechatLayout.setOnClickListener(new ThirdPartyLoginClickListener());
        sinaLayout.setOnClickListener(new ThirdPartyLoginClickListener());
        favoriteLayout.setOnClickListener(new MenuClickListener());
        feedbackLayout.setOnClickListener(new MenuClickListener());
        settingLayout.setOnClickListener(new MenuClickListener());
        userImage.setOnClickListener(new MenuClickListener());

    }


    /**
     * 更新第三方登录按钮的显示
     */
    private void updateThirdPartyVisibility() {
        // Only the WeChat and QQ rows depend on whether their app is installed; the Sina row keeps
        // whatever visibility it already had.
        if (ThirdPlatformUtils.isWechatInstalled()) {
            wechatLayout.setVisibility(View.VISIBLE);
        } else {
            wechatLayout.setVisibility(View.GONE);
        }

        if (ThirdPlatformUtils.isQQInstalled((Activity) context)) {
            qqLayout.setVisibility(View.VISIBLE);
        } else {
            qqLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新登陆状态
     */
    public void refreshLoginState() {
        // When logged in, AccountManager loads the avatar and the nickname replaces the prompt.
        // Otherwise the default image and the phone-login prompt are restored, so each branch
        // overwrites what the other set.
        if (AccountManager.getInstance(this).isLogin()) {
            LoginInfo loginInfo = AccountManager.getInstance(this).getLoginInfo(this);

            AccountManager.getInstance(context).loadUserImage(userImage, loginInfo);
            loginTipText.setText(loginInfo.getNickname());
            thirdPartLayout.setVisibility(View.GONE);
        } else {
            thirdPartLayout.setVisibility(View.VISIBLE);
            updateThirdPartyVisibility();
            userImage.setImageResource(R.drawable.mine_login);
            loginTipText.setText("手机登录/注册");
        }
    }


    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = WProgressDialogWithNoBg.createDialog(context);
            // Touching outside does not close the dialog, so only a login result or the back key
            // handled in onKeyUp ends the wait.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * 隐藏对话框
     */
    private void dismissProgress() {
        // Checks both null and isShowing, so calling this when the dialog was never created or is
        // already closed does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during a pending third-party login closes the dialog, tells
            // ThirdPartyLoginManager to cancel and returns true to consume the key, so the page
            // stays open. Otherwise the default key handling applies.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                ThirdPartyLoginManager.getInstance().cancelLogin();

                ret = true;
            } else {
                ret = super.onKeyUp(keyCode, event);
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    /***
     * 点击第三方 按钮 登录
     * */
    private class ThirdPartyLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Without a connection no dialog is shown and no login starts; only the no-network
            // toast appears.
            if (NetworkUtil.isAnyNetworkConnected(context)) {
                //网络可用开始登录
                showProgress();
                switch (view.getId()) {
                    case R.id.layout_wechat:
                        // Platform codes passed to login: 4 WeChat, 5 Weibo, 3 QQ. onStatus maps
                        // type back to a message using the same codes.
                        EventReporter.report("212", null);
                        ThirdPartyLoginManager.getInstance().login(
                                (Activity) context, 4, true, loginCallback);
                        break;

                    case R.id.layout_sina:
                        EventReporter.report("213", null);
                        ThirdPartyLoginManager.getInstance().login(
                                (Activity) context, 5, true, loginCallback);
                        break;

                    case R.id.layout_qq:
                        EventReporter.report("214", null);
                        ThirdPartyLoginManager.getInstance().login(
                                (Activity) context, 3, true, loginCallback);
                        break;

                    default:
                        break;
                }

            } else {
                ResourceUtils.showToast(context.getResources().getString(R.string.load_network_error_no_refresh));
            }
        }

    }

    /**
     * 第三方登录回调
     */
    private LoginCallback loginCallback = new LoginCallback() {

        @Override
        public void onLogin(LoginInfo info) {
            ResourceUtils.showToast("登录成功");
            // Only the toast and the dialog are handled here; this method does not call
            // refreshLoginState.
            dismissProgress();

        }

        @Override
        public void onStatus(int type, int error) {
            dismissProgress();
            // Error codes 2, 3 and 4 all give the account-bind message, -1 gives a per-platform
            // message, and -3 and -2 give cancel and failure toasts. Any other code only closes
            // the dialog.
            if (error == 3 || error == 4 || error == 2) {
                ResourceUtils.showToast(getResources().getString(R.string.login_account_bind));
            } else if (error == -1) {
                //登录失败，按平台提示（3: QQ，4: 微信，5: 微博）
                String errorMsg = "";
                switch (type) {
                    case 3:
                        errorMsg = "QQ登录失败";
                        break;
                    case 4:
                        errorMsg = "微信登录失败";
                        break;
                    case 5:
                        errorMsg = "微博登录失败";
                        break;
                    default:
                        break;
                }
                // An unrecognized type leaves errorMsg empty, so the toast is shown with an empty
                // string.
                ResourceUtils.showToast(errorMsg);
            } else if (error == -3) {
                //用户取消了授权
                ResourceUtils.showToast("授权取消");
            } else if (error == -2) {
                //授权失败
                ResourceUtils.showToast("授权失败");
            }
        }
    };

    /***
     * 导航栏按钮
     * */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Each menu row reports its own event id before opening its page with the same
                // slide-in-right transition.
                case R.id.rl_farvoite: //我的收藏
                    EventReporter.report("8", null);
                    startActivity(new Intent(MineActivity.this, FavoriteActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.rl_feedback: //意见反馈
                    EventReporter.report("50", null);
                    startActivity(new Intent(MineActivity.this, OfflineFeedbackActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;

                case R.id.rl_setting: //设置
                    EventReporter.report("49", null);
                    startActivity(new Intent(MineActivity.this, SettingActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;

                case R.id.iv_user_image:
                    //用户中心
                    if (AccountManager.getInstance(MineActivity.this).isLogin()) {
                        EventReporter.report("119", "");
                        Intent intent = new Intent(context, PersonageCentreActivity.class);
                        LoginInfo loginInfo = AccountManager.getInstance(MineActivity.this).getLoginInfoDetail(MineActivity.this);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("loginInfo", loginInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                    }

                    break;


            }
        }
    }

    @Override
    protected void onNotifyMessage(NotifyMsgEntity entity) {
        // The superclass handler runs first. Codes 0, 2, 3 and 8 then all lead to the same
        // refreshLoginState call, and any other code is not handled here.
        super.onNotifyMessage(entity);
        //登录状态相关的通知码时刷新页面
        switch (entity.getCode()) {
            case 0:
                refreshLoginState();
                break;
            case 3:
                refreshLoginState();
                break;
            case 8:
                refreshLoginState();
                break;
            case 2:
                refreshLoginState();
                break;
            default:
                break;
        }

    }


}

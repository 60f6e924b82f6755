/*
 * Shows the signed-in user's divide-reward records page by page in a list and offers an
 * invite-friends share dialog. onCreate picks the theme, builds the views, prepares the share text
 * and link, then requests page pageIndex. DivideRewardsCallback receives each page and either
 * fills the list or swaps to the empty-state layout. The adapter's get-reward listener calls back
 * through loadMoreListener to request the next page with the same callback type in load-more mode.
 * pageIndex is shared by both request paths and advances only when a successful page returns at
 * least one record.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cyralin.common.utils.ShareUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.share.view.dialog.ShareChannel;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.DivideRewardsEntity;
import com.cyralin.eastfirst.common.domain.model.GetInviteFriendBonusModel;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.presentation.adapter.DivideRewardsAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.config.ShareConstants;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.ResourceUtils;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 分成奖励详情页面
 */
public class DivideRewardDetailsActivity extends BaseActivity {
    private TitleBar titleBar;
    private LinearLayout divideRewardsLayout;
    private LinearLayout notDivideRewardsLayout;
    private Button getRewardButton;
    private ListView bonusListView;

    private DivideRewardsAdapter adapter;
    private List<DivideRewardsEntity.Data> rewardList;
    private LoginInfo loginInfo;
    private WProgressDialog progressDialog; //调用后台所需要进度条
    private AccountInfo accountInfo;
    private String shareTitle;
    private String shareImage;
    private String shareDescription;
    private String shareUrl;

    private ShareDialog shareDialog; //分享弹窗
    /**
     * Page number sent with every request. It starts at 0 and is bumped only by
     * DivideRewardsCallback on a non-empty successful page, so a failed or empty fetch leaves the
     * next request asking for the same page.
     */
    private int pageIndex = 0;

    //点击加载更多
    private DivideRewardsAdapter.OnGetRewardListener loadMoreListener = new DivideRewardsAdapter.OnGetRewardListener() {
        @Override
        public void onGetRewardClick() {
            reloadRewards();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout resolves its attributes
        // from the night or day variant.
        if (BaseApplication.mIsNightModeB) {
            setTheme(R.style.night_invite);
        } else {
            setTheme(R.style.day_invite);
        }
        setContentView(R.layout.activity_divide_reward_details);
        ResourceUtils.setStatusBar(this);
        initViews();
        // The share fields are filled here, before any tap can reach the invite button's handler
        // that reads them.
        initShareData();
        loadRewards();
    }

    private void initViews() {
        initTitleBar();
        bonusListView = (ListView) findViewById(R.id.lv_bonusdetail);
        getRewardButton = (Button) findViewById(R.id.btn_first_get);
        divideRewardsLayout = (LinearLayout) findViewById(R.id.divide_rewards_details);
        notDivideRewardsLayout = (LinearLayout) findViewById(R.id.not_divide_rewards);


        rewardList = new ArrayList<>();
        // The adapter is built on rewardList itself, so the callback's rewardList.clear() acts on
        // the same list the adapter was given.
        adapter = new DivideRewardsAdapter(DivideRewardDetailsActivity.this, rewardList);
        adapter.setRewardListener(loadMoreListener);
        bonusListView.setAdapter(adapter);

        //立即邀请好友，弹出分享弹窗
        getRewardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shareTitle is passed twice, as both the dialog title and the content title.
                showShareDialog(shareTitle, shareTitle, shareDescription, shareImage, shareUrl);
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText(getString(R.string.divide_rewards_details));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {

                DivideRewardDetailsActivity.this.finish();

            }
        });

        titleBar.showLeftSecondBtn(true);
    }

    //初始化分享数据
    private void initShareData() {
        // accountInfo is read here only to build shareUrl below.
        accountInfo = AccountManager.getInstance(DivideRewardDetailsActivity.this).getAccountInfo();


        //分享标题
        shareTitle = String.format(getString(R.string.invite_share_title),
                getString(R.string.app_name));

        //分享描述
        shareDescription = String.format(getString(R.string.invite_share_des),getString(R.string.app_name));

        //分享图片路径
        shareImage = ShareUtils.getShareImagePath(this);

        //分享链接
        shareUrl = UrlConstants.INVITE_URL + ShareUtils.encodeAccid(accountInfo.getAccid());

    }

    // 第一次加载数据
    private void loadRewards() {
        GetInviteFriendBonusModel model = new GetInviteFriendBonusModel();
        loginInfo = AccountManager.getInstance(DivideRewardDetailsActivity.this).getLoginInfo(
                DivideRewardDetailsActivity.this);
        String accid = loginInfo.getAccid();
        // The dialog is created lazily and reused. Only this first load shows it, while both
        // callback methods dismiss it.
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createDialog(this);
        }
        progressDialog.show();
        // false marks a first load, so the callback may clear the list or switch to the
        // empty-state layout.
        DivideRewardsCallback callback = new DivideRewardsCallback(false);
        model.getDivideRewards(DivideRewardDetailsActivity.this, accid, pageIndex, callback);
    }


    //加载更多时走的方法
    private void reloadRewards() {
        GetInviteFriendBonusModel model = new GetInviteFriendBonusModel();
        loginInfo = AccountManager.getInstance(DivideRewardDetailsActivity.this).getLoginInfo(
                DivideRewardDetailsActivity.this);
        String accid = loginInfo.getAccid();
        // true marks load-more: the page goes to the adapter with no layout switch, and an empty
        // page just leaves pageIndex unchanged.
        DivideRewardsCallback callback = new DivideRewardsCallback(true);
        model.getDivideRewards(DivideRewardDetailsActivity.this, accid, pageIndex, callback);
    }

    /**
     * 显示分享弹窗
     */
    protected void showShareDialog(String shareTitle, String shareContentTitle,
                                   String shareDesc,String shareImg,String shareUrl) {
        // The dialog is configured only on the first call. Later calls show the same instance, so
        // arguments passed after that are not applied.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(DivideRewardDetailsActivity.this, "5");
            shareDialog.setTitle(shareTitle);
            shareDialog.setContentTitle(shareContentTitle);
            shareDialog.setDescription(shareDesc);
            shareDialog.setImageUrl(shareImg);
            shareDialog.setFrom(ShareConstants.SHARE_FROM);
            shareDialog.build();
            shareDialog.setUrl(shareUrl);
            shareDialog.setShareType(1);
            shareDialog.setCancelable(false);
        }

        shareDialog.show(ShareChannel.DEFAULT_CHANNEL);

    }


    // 分成奖励数据返回结果回调
    class DivideRewardsCallback implements retrofit2.Callback<DivideRewardsEntity> {

        /**
         * Chooses between the first-load branch (layout switch, list cleared) and the load-more
         * branch in onResponse.
         */
        private boolean isLoadMore;

        public DivideRewardsCallback(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        @Override
        public void onResponse(Call<DivideRewardsEntity> call, Response<DivideRewardsEntity> response) {
            // The dialog is dismissed before the body is checked, so the spinner goes away even
            // when the body is null and nothing else happens.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DivideRewardsEntity baseEntity = response.body();
            if (baseEntity != null) {
                boolean status = baseEntity.getStatus();
                List<DivideRewardsEntity.Data> data = baseEntity.data;
                // With status true and isLoadMore false, a page of 10 records shows the list
                // layout, clears rewardList, passes the 10 records on and moves pageIndex from 0
                // to 1. A null or empty first page shows the no-rewards layout instead.
                if (status) {
                    if (isLoadMore) {
                        adapter.updateData(data);
                        if (data != null && data.size() > 0) {
                            pageIndex++;
                        }
                    } else {
                        if (data != null && data.size() > 0) {
                            divideRewardsLayout.setVisibility(View.VISIBLE);
                            notDivideRewardsLayout.setVisibility(View.GONE);
                            rewardList.clear();
                            adapter.updateData(data);
                            if (data != null && data.size() > 0) {
                                pageIndex++;
                            }
                        } else {
                            divideRewardsLayout.setVisibility(View.GONE);
                            notDivideRewardsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // On a false status the adapter receives an empty list, while pageIndex and
                    // the layouts stay as they were.
                    ArrayList<DivideRewardsEntity.Data> emptyData = new ArrayList<DivideRewardsEntity.Data>();
                    adapter.updateData(emptyData);

                }
            }
        }

        @Override
        public void onFailure(Call<DivideRewardsEntity> call, Throwable t) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only a toast is shown and pageIndex is unchanged, so the next load-more asks for the
            // same page again.
            MToast.showToast(DivideRewardDetailsActivity.this, "网络开小差了，请稍候重试", Toast.LENGTH_SHORT);
        }


    }
}

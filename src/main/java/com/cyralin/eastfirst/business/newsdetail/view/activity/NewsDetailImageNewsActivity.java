/*
 * Shows one picture album in a ViewPager, with a comment panel, a share dialog and a
 * recommendation page at the end. onCreate reads the serialized TopNewsInfo from the intent,
 * builds the views in initViews, then loadFromIntent starts the album fetch, the photo-end ad
 * request, the recommend request and a 10 s loading timeout. A non-empty album result replaces
 * imageList, which the adapter shares, and schedules the recommend page to be appended 2 s later
 * with ads merged in. The fields isImageModeOff, isOnRecommendPage, hasRecommendPage and the
 * comment panel's visibility together decide the bottom bar's image mode, the title text and the
 * icons. onDestroy reports the time since the last onResume when stats reporting is on.
 */
package com.cyralin.eastfirst.business.newsdetail.view.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.convert.NumberUtils;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.PhotoEndAdManager;
import com.cyralin.eastfirst.business.commentary.bean.CommentAtInfo;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.data.remote.RecommendLoader;
import com.cyralin.eastfirst.business.newsdetail.presentation.presenter.NewsDetailContract;
import com.cyralin.eastfirst.business.newsdetail.presentation.presenter.impl.ImageSaver;
import com.cyralin.eastfirst.business.newsdetail.presentation.presenter.impl.NewsDetailPresenter;
import com.cyralin.eastfirst.business.newsdetail.presentation.adapter.NewsDetailImageNewsAdapter;
import com.cyralin.eastfirst.business.newsdetail.view.listener.NewsEntityListener;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailCommentView;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailImageNewsTitleView;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailImageBottomBar;
import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentHolderInfo;
import com.cyralin.eastfirst.business.share.view.dialog.ShareChannel;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.stats.model.StatsRecord;
import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.common.domain.interactor.FavoriteInteractor;
import com.cyralin.eastfirst.common.domain.interactor.ImageNewsLoader;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.common.view.activity.base.BaseXINActivity;
import com.cyralin.eastfirst.common.view.fragemnt.NewsFragmentCallback;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.SildingFinishLayout;
import com.cyralin.eastfirst.common.view.widget.dialog.ImageNewsConfigDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.config.NavigationState;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.NetworkUtil;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailImageNewsActivity extends BaseXINActivity{

	/**
	 * Shared by every instance; it is toggled together with isImageModeOff and read by the
	 * adapter and the presenter.
	 */
	public static boolean sNeedSlide = true;
	/**
	 * Built first in onCreate with this activity's four listener fields; field initializers run at
	 * construction, so all four are non-null when passed.
	 */
	private NewsDetailPresenter presenter;

	/**
	 * Read from the "topNewsInfo" extra in onCreate and again in loadFromIntent; loadFromIntent,
	 * onDestroy and getCommentNewsType call methods on it without a null check, so the extra must
	 * be present.
	 */
	private TopNewsInfo topNewsInfo;

	private LinearLayout failLayout;// 加载失败页面
	/**
	 * Loading spinner, shown at start and hidden by a non-empty load, by both fail paths and by
	 * the 10 s timeout.
	 */
	private ImageView loadingAnimationImageView;
	private NewsDetailImageNewsAdapter imageAdapter;
	private AnimationDrawable loadingAnimation;
	/**
	 * Container only; initViews empties it and puts bottomCommentView inside.
	 */
	private LinearLayout bottomCommentBar;
	private NewsDetailImageNewsTitleView titleView;
	private ViewPager viewPager;
	/**
	 * Created in code rather than inflated, and kept GONE until a non-empty load or
	 * onCommentBarShow makes it visible.
	 */
	private NewsDetailImageBottomBar bottomCommentView;
	private ImageView shareButton;

	/** 用于校验留言时候是否可点击 */
	private int reviewLock = 0;

	/** 图集中所有图片的对象 */
	private List<ImageNewsBean> imageList = new ArrayList<>();

	/**
	 * Kept so showConfigDialog can attach a fresh cancel listener each time the dialog is shown.
	 */
	private ImageNewsConfigDialog.Builder configDialogBuilder;
	/**
	 * Dismissed and nulled in onResume and onDestroy, so the next showConfigDialog builds a new
	 * one.
	 */
	private ImageNewsConfigDialog configDialog;
	/**
	 * Built once on the first showShareDialog; later calls only refresh the favorite state and
	 * channel, so texts passed then do not reach the dialog.
	 */
	private ShareDialog shareDialog;

	private ShareLoginTipDialog loginTipDialog;
	/**
	 * Comment input controller bound to commentDialogHolder and bottomCommentView.
	 */
	private CommentController commentDialogPresenter;
	private NewsDetailCommentView commentView;

	/**
	 * Starts at the intent's comment_count, is replaced by the server total in onCommentsLoaded
	 * and grows by one for each added or submitted comment.
	 */
	private int commentCount;
	/**
	 * The title bar gets a comment count only when commentCount is strictly above this value; with
	 * 10, a count of 10 stays off the title and 11 shows.
	 */
	private int topBarCommentThreshold = 0;
	private String sourceTag;
	private String newsType;
	private String fromSource;
	private String newsCategory;
	private String newsUrl;
	/**
	 * Reset in every onResume, so the reported duration covers only the span from the last resume
	 * to destroy.
	 */
	private long startTime;
	private long endTime;

	/**
	 * Swipe-to-finish container; onPageSelected allows sliding only on the first page.
	 */
	private SildingFinishLayout slidingFinishLayout;

	/**
	 * Carries both the 10 s loading timeout and the 2 s recommend-page append.
	 */
	private Handler handler = new Handler();

	/**
	 * Null until recommendListener gets a non-empty list; appendRecommendPage only adds it if it
	 * is set when the 2 s delay ends.
	 */
	private ImageNewsBean recommendBean;
	private int currentPosition = 0;// 当前图片的位置
	/**
	 * Kept as a string; first the intent's picnums, then the number of loaded pictures, never
	 * counting the recommend page.
	 */
	private String imageCount;
	private int currentPageNumber;
	/**
	 * Text of the form "page/total", for example "3/8".
	 */
	private String pageIndicatorText;

	private List<NewsEntity> adList;

	/**
	 * Per-album image mode, flipped by the adapter's toggle; bottom bar image mode is enabled when
	 * this is false or the recommend page is shown.
	 */
	private boolean isImageModeOff = false;
	/**
	 * Set only when the delayed runnable has added the recommend page, which makes the last index
	 * of imageList that page.
	 */
	private boolean hasRecommendPage = false;
	private boolean isOnRecommendPage = false;
	/**
	 * Makes reportAds send exposure events at most once per activity.
	 */
	private boolean adReported = false;

	/**
	 * These three come from the first bean of the last non-empty load; hasDfhImage is true when
	 * dfhImageUrl is non-empty.
	 */
	private String dfhImageUrl;
	private String dfhTitle;
	private String dfhId;
	private boolean hasDfhImage;

	/**
	 * Order matters: initViews must run before loadFromIntent, which uses imageAdapter,
	 * bottomCommentView and commentView, and topNewsInfo must be read first because initViews
	 * calls getCommentNewsType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_news_detail);
		presenter = new NewsDetailPresenter(this, presenterListener, shareListener, commentListener, newsEntityListener);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				topNewsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
			}
		}
		initViews();
		loadFromIntent();
		presenter.init();
		// The static flag may still be false from an earlier album whose image mode was switched
		// off, so each new screen starts with it true.
		sNeedSlide = true;
		hasRecommendPage = false;
	}

	/**
	 * 读取Intent中的新闻信息并加载图集数据
	 */
	private void loadFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				topNewsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
				if (topNewsInfo != null) {
					// Records the album URL as the previous tab and its type as the current tab.
					NavigationState.setPreviousTab(topNewsInfo.getUrl());
					NavigationState.setCurrentTab(topNewsInfo.getType());
				}
				newsType = bundle.getString("type");
				fromSource = bundle.getString("from");
				commentCount = topNewsInfo.getComment_count();
				imageCount = topNewsInfo.getPicnums();
				imageAdapter.setImageCount(imageCount);
				newsCategory = topNewsInfo.getType();
				newsUrl = topNewsInfo.getUrl();
				// Asks for photo-end ads now; mergeAdsIntoList later picks them up through
				// getPhotoEndList with the same URL, page number and type.
				PhotoEndAdManager.getInstance(this).requestPhotoEndAd(newsUrl, topNewsInfo.getPgnum(), topNewsInfo.getType());
				// Runs alongside the album fetch; its callback only stores recommendBean, which
				// appendRecommendPage later uses.
				new RecommendLoader(this).requestRecommend(newsCategory, newsUrl, "6", recommendListener);
				fetchImageNews(newsUrl);
				bottomCommentView.setCommentNum(commentCount + "");
				commentView.bind(topNewsInfo, sourceTag, newsType, NewsDetailCommentView.DEFAULT, "4");
				// If no non-empty album arrives within 10 s, hideLoadingRunnable shows the fail
				// page.
				startLoadingTimeout();
				handleOpenComment(bundle);
			}

			// Placeholder indicator from picnums before the album loads, for example "12" gives
			// "1/12".
			if (!TextUtils.isEmpty(imageCount)) {
				pageIndicatorText = "1" + "/" + imageCount;
				bottomCommentView.setPageIndicator(1, pageIndicatorText);
			}

			imageAdapter.setImageModeListener(new NewsDetailImageNewsAdapter.ImageModeListener() {
				@Override
				public void onToggle() {
					// Flips this album's image mode. The static flag and the instance flag always
					// change together.
					if (!isImageModeOff) {
						// Turning image mode off also disables the bottom bar's image mode;
						// turning it on enables it.
						sNeedSlide = false;
						isImageModeOff = true;
						bottomCommentView.setImageModeEnabled(false);
					} else {
						sNeedSlide = true;
						isImageModeOff = false;
						bottomCommentView.setImageModeEnabled(true);
					}
					// The presenter is told after both flags are updated, so it sees the new
					// state.
					presenter.onActionRequested(NewsDetailContract.ACTION_IMAGE_MODE);
				}
			});

			bottomCommentView.setSaveImageListener(new NewsDetailImageBottomBar.SaveImageCallback() {
				@Override
				public void onSaveImage() {
					ClickLogHelper.logClick("220", "");
					// The recommend page, and an album whose pictures have not loaded, have no
					// picture to save.
					if (isOnRecommendPage || currentPosition >= imageList.size()) {
						return;
					}
					String imagePath = imageList.get(currentPosition).getImageUrl();
					ImageSaver imageSaver = new ImageSaver(NewsDetailImageNewsActivity.this);
					imageSaver.save(imagePath);
				}
			});
		}
	}

	/**
	 * Opens the comment panel at once when the OPEN_COMMENT_KEY extra is true, with the same steps
	 * as the show branch of toggleCommentPanel except for the dfh icon.
	 */
	private void handleOpenComment(Bundle bundle) {
		boolean openComment = bundle.getBoolean("OPEN_COMMENT_KEY", false);
		if (openComment) {
			if (commentView != null) {
				commentView.show();
				// The panel needs the bottom bar in image mode, whatever the album's own mode.
				if (!bottomCommentView.isImageModeEnabled()) {
					bottomCommentView.setImageModeEnabled(true);
				}
				bottomCommentView.setReplyEnabled(true);
				titleView.updateCommentBar(true, hasDfhImage, commentCount, topBarCommentThreshold);
				if (isOnRecommendPage) {
					titleView.setRecommendTitle(false, null);
					titleView.showTitleBar();
				}
			}
		}
	}

	/**
	 * Success with beans fills the pager and stops the timeout; an empty result or onFailed shows
	 * the fail page and leaves the timeout pending, which later sets the same visibility.
	 */
	private void fetchImageNews(String iurl) {
		ImageNewsLoader loader = new ImageNewsLoader(context);
		loader.setCallback(new ImageNewsLoader.Callback() {
			@Override
			public void onLoaded(ArrayList<ImageNewsBean> beans) {
				if (beans != null && beans.size() > 0) {
					// When beans is null or empty these fields keep earlier values, so hasDfhImage
					// reflects the last non-empty load.
					dfhImageUrl = beans.get(0).getDfhImageUrl();
					dfhTitle = beans.get(0).getDfhTitle();
					dfhId = beans.get(0).getDfhId();
				}
				hasDfhImage = hasContent(dfhImageUrl);
				if (hasDfhImage) {
					titleView.setDfhIcon(true, dfhImageUrl);
				} else {
					titleView.setDfhIcon(false, dfhImageUrl);
				}
				if (beans != null && beans.size() > 0) {
					loadingAnimationImageView.setVisibility(View.GONE);
					bottomCommentView.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
					failLayout.setVisibility(View.GONE);

					if (titleView != null) {
						titleView.clearDfh();
					}
					if (beans != null) {
						// clear and addAll keep the list instance the adapter was given, so
						// notifyDataSetChanged is enough to show the new pages.
						imageList.clear();
						imageList.addAll(beans);
						// Only schedules the append; the recommend page arrives 2 s after the
						// pictures and imageCount below is set from the pictures alone.
						appendRecommendPage();

						imageCount = beans.size() + "";
						imageAdapter.setImageCount(imageCount);
						imageAdapter.notifyDataSetChanged();
						pageIndicatorText = "1" + "/" + imageCount;
						bottomCommentView.setPageIndicator(1, pageIndicatorText);
					}
					// Cancelled only on the non-empty path.
					cancelLoadingTimeout();
				} else {
					failLayout.setVisibility(View.VISIBLE);
					loadingAnimationImageView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailed() {
				failLayout.setVisibility(View.VISIBLE);
				loadingAnimationImageView.setVisibility(View.GONE);
			}
		});
		loader.load(iurl);
	}

	/**
	 * 延迟2秒后将推荐页添加到图集尾部
	 */
	private void appendRecommendPage() {

		// If the recommend request has not returned within 2 s, recommendBean is still null and no
		// recommend page is added for this load.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recommendBean != null) {
					// Ads are merged into the bean before it enters the list, so the adapter never
					// shows the page without them.
					mergeAdsIntoList(recommendBean);
					// Set before the page is added; onPageSelected uses this flag to treat the
					// last index as the recommend page.
					hasRecommendPage = true;

					imageList.add(recommendBean);
					imageAdapter.notifyDataSetChanged();
				}
			}
		}, 2000);
	}

	private void initViews() {
		slidingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		slidingFinishLayout.setOnSildingFinishListener(slidingFinishListener);
		// The layout itself is its touch target.
		slidingFinishLayout.setTouchView(slidingFinishLayout);
		titleView = (NewsDetailImageNewsTitleView) findViewById(R.id.image_news_title_bar);
		titleView.setNewsDetailTitleViewListener(titleClickListener);
		titleView.showTitleBar();
		titleView.setTitleBarOnTouchFinshListener(titleFinishListener);
		viewPager = (ViewPager) findViewById(R.id.image_news_viewpager);
		bottomCommentBar = (LinearLayout) findViewById(R.id.ll_bottom_commentbar);
		// Must exist before the CommentController below, which takes it as an argument.
		bottomCommentView = new NewsDetailImageBottomBar(context);
		LinearLayout.LayoutParams mlparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomCommentBar.removeAllViews();
		bottomCommentBar.addView(bottomCommentView, mlparams);
		bottomCommentView.setVisibility(View.GONE);
		commentDialogPresenter = new CommentController(this, commentDialogHolder, bottomCommentView);
		// getCommentNewsType reads topNewsInfo, which onCreate has set before calling initViews.
		commentDialogPresenter.setReplyInfo(commentDialogHolder.getCommentNewsType(), false, null, null);
		bottomCommentView.setBottomBarOnTouchFinshListener(bottomBarFinishListener);

		shareButton = (ImageView) findViewById(R.id.iv_share_bottom);
		shareButton.setOnClickListener(toolbarClickListener);

		/*-----------设置加载图片的Animation-------------*/
		loadingAnimationImageView = (ImageView) findViewById(R.id.iv_nativeLoading);
		loadingAnimationImageView.setVisibility(View.VISIBLE);
		loadingAnimationImageView.setBackgroundResource(R.drawable.anim_nativeload);
		// The drawable set on the line above is the frame animation whose start gives the loading
		// effect.
		loadingAnimation = (AnimationDrawable) loadingAnimationImageView.getBackground();
		if (loadingAnimation != null) {
			loadingAnimation.start();
		}
		/*-------------------加载失败----------------*/
		failLayout = (LinearLayout) findViewById(R.id.ll_fail_laoding);
		// Offline, the fail page shows at once. loadFromIntent still starts the fetch and the 10 s
		// timeout.
		if (!NetworkUtil.isAnyNetworkConnected(this)) {
			viewPager.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			loadingAnimationImageView.setVisibility(View.GONE);
		}
		failLayout.setOnClickListener(toolbarClickListener);
		// imageList is shared with the adapter; every later change to it needs
		// notifyDataSetChanged.
		imageAdapter = new NewsDetailImageNewsAdapter(this, imageList, viewPager);
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(0);// 设置viewPager初始化时候的显示页面
		// ViewPager raises a limit below 1 to 1, so one neighbor page on each side is still kept.
		viewPager.setOffscreenPageLimit(0);// 设置缓存的Page数量
		viewPager.setOnPageChangeListener(pageChangeListener);
		commentView = (NewsDetailCommentView) findViewById(R.id.commentView);
		commentView.setCommentDialogPresenter(commentDialogPresenter);

		// Needs imageAdapter, created above, since refreshViews notifies it.
		refreshViews();
		String topBarCommentThresholdStr = PreferenceUtils.getString(AppUtils.getAppContext(), "is_show_pinglun_btn_on_top_bar", "");
		// Parsed from a stored preference string; the result drives every title-bar count check.
		topBarCommentThreshold = NumberUtils.toInt(topBarCommentThresholdStr);
	}

	/**
	 * Resets the title and bottom bars, refreshes the comment list and redraws the pages; called
	 * after each notify message and when the presenter asks.
	 */
	private void refreshViews() {
		if (titleView != null) {
			titleView.reset();
		}

		if (bottomCommentView != null) {
			bottomCommentView.reset();
		}

		if (commentView != null) {
			commentView.refresh();
		}

		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNotifyMessage(NotifyMsgEntity entity) {
		super.onNotifyMessage(entity);
		// Code -5 removes the CommentInfo in the entity's data and -4 updates it for the URL in
		// the content; other codes go to the presenter, and each path ends in refreshViews.
		if (entity.getCode() == -5) {
			CommentInfo info = (CommentInfo) entity.getData();
			commentView.removeComment(info);
		} else if (entity.getCode() == -4) {
			CommentInfo info = (CommentInfo) entity.getData();
			String url = (String) entity.getContent();
			commentView.updateComment(url, info);
		} else {
			presenter.handleNotify(entity);
		}

		refreshViews();
	}

	public void showShareDialog(String titleText, String url, String desString, String imageUrl, String contentText, String weixinText, String weiboText) {
		// Favorite state is read on every call, so a reused dialog still shows the current value.
		boolean isFavorite = FavoriteInteractor.getInstance().isFavorite(topNewsInfo);
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this, "5");
			shareDialog.setTitle(titleText);
			shareDialog.setUrl(url);
			shareDialog.setDescription(desString);
			shareDialog.setImageUrl(imageUrl);
			shareDialog.init();
			shareDialog.setSubTitle(contentText);
			shareDialog.setStyle(0);
			shareDialog.setWeixinText(weixinText);
			shareDialog.setWeiboText(weiboText);
			shareDialog.setItemClickListener(new EnshrineClickListener());
		}
		shareDialog.setFavorite(isFavorite);
		shareDialog.setShareChannel(ShareChannel.DEFAULT);
	}

	/**
	 * 登录跳转
	 */
	private void requestLogin(int requestCode) {
		// The request code picks the branch in onActivityResult: 1 reports back to the presenter,
		// 2 comes from checkBeforeSendComment.
		AppUtils.openLogin(this, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {

			presenter.onLoginResult();

		} else if (requestCode == 2) {

			// After a code 2 login, the comment controller's onPause runs only if the user is now
			// logged in.
			if (AccountManager.getInstance(this).isLoggedIn()) {
				if (commentDialogPresenter != null) {
					commentDialogPresenter.onPause();
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		presenter.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
		// Dropping the dialog here means the next showConfigDialog builds a new one.
		if (configDialog != null) {
			configDialog.dismiss();
			configDialog = null;
		}

		if (commentDialogPresenter != null) {
			commentDialogPresenter.restoreWritePostText();
		}

		// While the comment panel is open, the title bar's bottom-bar state is set back for it on
		// return.
		if (commentView != null && commentView.getVisibility() == View.VISIBLE) {
			titleView.setBottomBarState(false, hasDfhImage);
		}

		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
		if (configDialog != null) {
			configDialog.dismiss();
			configDialog = null;
		}

		if (loginTipDialog != null) {
			loginTipDialog.dismiss();
			loginTipDialog = null;
		}

		if (commentDialogPresenter != null) {
			commentDialogPresenter.dismissDialog();
		}

		// Without this, a pending timeout would still run after destroy and touch the views.
		cancelLoadingTimeout();

		// Example: resumed at 1000 ms and destroyed at 6000 ms reports 5000 ms, under the event
		// name from the "from" extra.
		endTime = System.currentTimeMillis();
		if (StatsReporter.getInstance(this).isReportEnabled()) {
			StatsRecord statsRecord = new StatsRecord();
			statsRecord.setEventName(fromSource);
			statsRecord.setEventValue(topNewsInfo.getUrl());
			statsRecord.setStartTime(startTime);
			statsRecord.setEndTime(endTime);
			statsRecord.setReportTime(endTime - startTime);
			statsRecord.setHotNews(topNewsInfo.getHotnews() + "");
			statsRecord.setRecommendType(topNewsInfo.getRecommendtype());
			statsRecord.setSupTop(topNewsInfo.getSuptop());
			statsRecord.setPageId(DeviceInfo.getUrlParam(topNewsInfo.getUrl()));
			statsRecord.setQuality(topNewsInfo.getQuality());

			StatsReporter.getInstance(this).reportRecord(statsRecord);
		}
	}

	/**
	 * Only the favorite item is handled; other share-dialog items are ignored.
	 */
	class EnshrineClickListener implements ItemClickCallback {

		@Override
		public void onClick(View v, Object data) {
			switch (v.getId()) {
			case R.id.tv_enshrine:
				presenter.onFavoriteClick();
				break;
			}
		}
	}

	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			// Retry shows the spinner, fetches again and restarts the 10 s window; cancelling
			// first keeps just one timeout pending.
			case R.id.ll_fail_laoding: // 加载失败重试
				failLayout.setVisibility(View.GONE);
				loadingAnimationImageView.setVisibility(View.VISIBLE);
				fetchImageNews(newsUrl);

				cancelLoadingTimeout();
				startLoadingTimeout();
				break;
			case R.id.iv_share_bottom: // 分享
				presenter.onActionRequested(NewsDetailContract.ACTION_SHARE);
				break;
			}
		}
	};

	private NewsDetailImageNewsTitleView.TitleClickListener titleClickListener = new NewsDetailImageNewsTitleView.TitleClickListener() {

		// With the comment panel open, a title click closes it like toggleCommentPanel's hide
		// branch, without its click log; otherwise it counts as back.
		@Override
		public void onTitleClick() {
			if (commentView.getVisibility() == View.VISIBLE) {
				commentView.hide();

				// Image mode is enabled unless the album's mode is off and a picture page is
				// shown.
				if (isImageModeOff) {
					if (isOnRecommendPage) {
						bottomCommentView.setImageModeEnabled(true);
					} else {
						bottomCommentView.setImageModeEnabled(false);
					}
				} else {
					bottomCommentView.setImageModeEnabled(true);
				}

				bottomCommentView.setReplyEnabled(false);
				titleView.updateCommentBar(false, hasDfhImage, commentCount, topBarCommentThreshold);
				// Closing the panel on the recommend page brings back its title.
				if (isOnRecommendPage) {
					String recommendNewsTitle = getResources().getString(R.string.recommend_news_title);
					titleView.setRecommendTitle(true, recommendNewsTitle);

					titleView.showTitleBar();
				}

				if (hasDfhImage) {
					titleView.setDfhIcon(true, dfhImageUrl);
				} else {
					titleView.setDfhIcon(false, dfhImageUrl);
				}
			} else {
				presenter.onBackClick();
			}
		}

		@Override
		public void onTitleRightClick() {
			// The right title button goes to the presenter, not to the panel toggle.
			presenter.onCommentClick();
		}

		@Override
		public void onTitleCommentClick() {
			toggleCommentPanel();
		}
	};

	private SildingFinishLayout.OnSildingFinishListener slidingFinishListener = new SildingFinishLayout.OnSildingFinishListener() {
		@Override
		public void onSildingFinish() {
			// A completed swipe on the sliding layout closes the screen directly.
			finish();
		}

		@Override
		public void onTouchDown() {
			presenter.onTouchDown();
		}

	};

	private NewsDetailImageNewsTitleView.TitleFinishListener titleFinishListener = new NewsDetailImageNewsTitleView.TitleFinishListener() {

		@Override
		public void onTitleFinish() {
			finish();
		}
	};

	private NewsDetailImageBottomBar.BottomBarFinishListener bottomBarFinishListener = new NewsDetailImageBottomBar.BottomBarFinishListener() {
		@Override
		public void onBottomBarFinish() {
			finish();
		}

	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// position is 0-based; position 2 of 8 pictures shows "3/8".
			currentPageNumber = currentPosition + 1;
			pageIndicatorText = currentPageNumber + "/" + imageCount;

			bottomCommentView.setPageIndicator(currentPageNumber, pageIndicatorText);
			// Swipe-to-finish is allowed only while the first page is shown.
			if (currentPosition == 0) {
				slidingFinishLayout.setAllowSlide(true);
			} else {
				slidingFinishLayout.setAllowSlide(false);
			}

			// Before the recommend page is appended, the last index is an ordinary picture and
			// this block does nothing.
			if (hasRecommendPage && imageList != null && imageList.size() > 0) {
				// With 8 pictures plus the recommend page, the size is 9 and position 8 is the
				// recommend page.
				if (position == (imageList.size() - 1)) {
					isOnRecommendPage = true;

					if (titleView != null) {
						titleView.showTitleBar();

						String recommendNewsTitle = getResources().getString(R.string.recommend_news_title);
						titleView.setRecommendTitle(true, recommendNewsTitle);
					}

					if (bottomCommentView != null) {
						// The recommend page always uses image mode, whatever the album's flag.
						bottomCommentView.setImageModeEnabled(true);
					}

					// Reports this page's ad exposures once; adReported blocks later visits.
					reportAds(recommendBean);
				} else {
					isOnRecommendPage = false;

					if (bottomCommentView != null) {
						// Leaving the recommend page restores image mode from the album's flag.
						if (isImageModeOff) {
							bottomCommentView.setImageModeEnabled(false);
						} else {
							bottomCommentView.setImageModeEnabled(true);
						}
					}

					if (titleView != null) {
						titleView.clearDfh();
						titleView.setRecommendTitle(false, null);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The start of a user drag.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 切换状态
				// A drag start is sent to presenterListener, this activity's own view callback,
				// not to the presenter.
				presenterListener.onActionRequested(NewsDetailContract.ACTION_IMAGE_MODE);
			}
		}
	};

	private ShareLoginTipDialog.OnDialogListener loginDialogListener = new ShareLoginTipDialog.OnDialogListener() {
		@Override
		public void onLogin() {
			// Same request code as the login started for presenter results in onActivityResult.
			requestLogin(1);
		}

		@Override
		public void onCancel() {
			// Cancelling is reported to the presenter in the same way as a finished login.
			presenter.onLoginResult();
		}
	};

	/**
	 * View side of NewsDetailContract given to the presenter; the callbacks with bodies drive the
	 * loading and fail views, bar visibility, the config dialog and the comment count display.
	 */
	NewsDetailContract.View presenterListener = new NewsDetailContract.View() {

		@Override
		public void onStart() {

		}

		@Override
		public void onActionRequested(int action) {

		}

		@Override
		public void onPositionSelected(int position) {

		}

		@Override
		public void onSourceChanged(int index) {

		}

		@Override
		public void onRefreshViews(int lock) {
			refreshViews();
		}

		@Override
		public void onPageReset() {

		}

		@Override
		public void onCountChanged(int number) {

		}

		@Override
		public void onReturn() {

		}

		@Override
		public void onLoadFinished() {

		}

		@Override
		public void showLoading() {
			loadingAnimationImageView.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
		}

		@Override
		public void hideLoading() {
			loadingAnimationImageView.setVisibility(View.GONE);
		}

		@Override
		public void showFailLayout(int lock) {
			loadingAnimationImageView.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideFailLayout() {
			failLayout.setVisibility(View.GONE);
		}

		@Override
		public void onSyncFinished() {
		}

		@Override
		public void onAdsLoaded(List<NewsEntity> adList) {

		}

		@Override
		public void onRecommendReady() {

		}

		@Override
		public void onRecommendError() {

		}

		@Override
		public void onRecommendEmpty() {

		}

		@Override
		public void showBottomBar() {

			// The second argument tells the bar whether the comment panel is open.
			if (commentView.getVisibility() == View.VISIBLE) {
				bottomCommentView.setBarState(true, true);
			} else {
				bottomCommentView.setBarState(true, false);
			}
		}

		@Override
		public void hideBottomBar() {
			if (commentView.getVisibility() == View.VISIBLE) {
				bottomCommentView.setBarState(false, true);
			} else {
				bottomCommentView.setBarState(false, false);
			}
		}

		@Override
		public void showConfigDialog() {
			// Built lazily; onResume and onDestroy null it so it is rebuilt.
			if (configDialog == null) {
				configDialogBuilder = new ImageNewsConfigDialog.Builder(NewsDetailImageNewsActivity.this);
				configDialog = configDialogBuilder.create();

			}
			configDialog.show();

			// The cancel listener is set again on every show, after the dialog is displayed.
			configDialogBuilder.setCancelOnClickListener(new ImageNewsConfigDialog.Builder.CancelOnClickListener() {
				@Override
				public void onFeedbackError() {
					ClickLogHelper.logClick("168", null);
					presenter.onFeedbackClick();
				}

				@Override
				public void onCancel() {
					if (configDialog != null) {
						configDialog.dismiss();
					}
				}
			});
		}

		@Override
		public void onCommentBarShow() {
			bottomCommentView.setVisibility(View.VISIBLE);

			// Example: a count of 15 with threshold 10 shows 15 in the bottom bar and the
			// formatted text in the title; with threshold 20, only the bottom bar shows it.
			if (commentCount > 0) {
				bottomCommentView.setCommentCountVisible(true);
				bottomCommentView.setCommentNum(commentCount + "");

				if(commentCount > topBarCommentThreshold){
					String commentCountString = String.format(getString(R.string.commentNum), commentCount + "");
					if (titleView != null) {
						titleView.setCommentCount(hasDfhImage, commentCountString);
					}
				}
			} else {
				bottomCommentView.setCommentCountVisible(false);
			}
		}
	};

	NewsFragmentCallback shareListener = new NewsFragmentCallback() {
		@Override
		public void onShare(String title, String url, String description, String imageUrl, String subtitle, String weixinText, String weiboText) {
				showShareDialog(title, url, description, imageUrl, subtitle, weixinText, weiboText);
		}
	};

	CommentViewCallback commentListener = new CommentViewCallback() {

		@Override
		public void onCommentsLoaded(ReviewInfo result) {
			if (null != result) {
				// Any value above 0 makes onReviewArticleClick refuse new comments.
				reviewLock = result.getIsban();
				List<CommentInfo> commentList = result.getData();
				if (commentList != null && !commentList.isEmpty()) {
					// This size is shown first and then overwritten by the server total below; 20
					// returned out of 134 ends at 134.
					commentCount = commentList.size();
					bottomCommentView.setCommentNum(commentCount + "");
				}

				commentCount = result.getTotalrev();

				if (commentCount > 0) {
					bottomCommentView.setCommentCountVisible(true);
					bottomCommentView.setCommentNum(commentCount + "");

					if (commentCount > topBarCommentThreshold) {
						String commentCountString = String.format(getString(R.string.commentNum),
								commentCount + "");
						if (titleView != null) {
							titleView.setCommentCount(hasDfhImage, commentCountString);
						}
					}
				} else {
					bottomCommentView.setCommentCountVisible(false);
				}
			}
		}

		@Override
		public void onCommentAdded(ReviewInfo result) {
			if (null != result) {
				if (commentView != null) {
					commentView.addComment(result.getComment(), result.getTopNewsInfo());
				}
				// Counted locally rather than reloaded; 7 becomes 8.
				commentCount += 1;

				bottomCommentView.setCommentCountVisible(true);
				bottomCommentView.setCommentNum(commentCount + "");

				if (commentCount > topBarCommentThreshold) {
					String commentCountString = String.format(getString(R.string.commentNum), commentCount + "");
					if (titleView != null) {
						if (commentView.getVisibility() == View.VISIBLE) {
							titleView.setBottomBarState(false, hasDfhImage);
							titleView.setCommentCount(hasDfhImage, commentCountString);
						} else {
							titleView.setCommentCount(hasDfhImage, commentCountString);
						}
					}
				}

				if (commentView.getVisibility() == View.VISIBLE) {
					titleView.setBottomBarState(false, hasDfhImage);
				}
			}
		}

		@Override
		public void onCommentSubmitted(ReviewInfo result, String loginUrl, boolean jump) {
			if (null != result) {
				// Same counting as onCommentAdded, but the comment is not inserted into
				// commentView here.
				commentCount += 1;

				bottomCommentView.setCommentCountVisible(true);
				bottomCommentView.setCommentNum(commentCount + "");

				if (commentCount > topBarCommentThreshold) {
					String commentCountString = String.format(getString(R.string.commentNum), commentCount + "");
					if (titleView != null) {
						if (commentView.getVisibility() == View.VISIBLE) {
							titleView.setBottomBarState(false, hasDfhImage);
							titleView.setCommentCount(hasDfhImage, commentCountString);
						} else {
							titleView.setCommentCount(hasDfhImage, commentCountString);
						}
					}
				}

				if (commentView.getVisibility() == View.VISIBLE) {
					titleView.setBottomBarState(false, hasDfhImage);
				}
			}
		}

		@Override
		public void onCommentError() {
		}

		@Override
		public void onCommentReplied(ReviewInfo result) {
		}

		@Override
		public void onCommentsEmpty() {
		}
	};

	NewsEntityListener newsEntityListener = new NewsEntityListener() {
		@Override
		public void onEntityClick(NewsEntity newsEntity) {

		}

		@Override
		public void onEntityExposed(NewsEntity entity) {

		}
	};

	/**
	 * Shared by the title's comment button and the comment bar; the hide branch restores the dfh
	 * icon from hasDfhImage and the show branch always hides it.
	 */
	private void toggleCommentPanel() {
		ClickLogHelper.logClick("135", null);
		if (commentView.getVisibility() == View.VISIBLE) {
			commentView.hide();

			// Same rule as elsewhere: enabled unless the album's mode is off on a picture page.
			if (isImageModeOff) {
				if (isOnRecommendPage) {
					bottomCommentView.setImageModeEnabled(true);
				} else {
					bottomCommentView.setImageModeEnabled(false);
				}
			} else {
				bottomCommentView.setImageModeEnabled(true);
			}
			bottomCommentView.setReplyEnabled(false);
			titleView.updateCommentBar(false, hasDfhImage, commentCount, topBarCommentThreshold);
			if (isOnRecommendPage) {
				String recommendNewsTitle = getResources().getString(R.string.recommend_news_title);
				titleView.setRecommendTitle(true, recommendNewsTitle);
				titleView.showTitleBar();
			}
			if (hasDfhImage) {
				titleView.setDfhIcon(true, dfhImageUrl);
			} else {
				titleView.setDfhIcon(false, dfhImageUrl);
			}
		} else {
			commentView.show();

			// The open panel needs the bottom bar in image mode.
			if (!bottomCommentView.isImageModeEnabled()) {
				bottomCommentView.setImageModeEnabled(true);
			}
			bottomCommentView.setReplyEnabled(true);
			titleView.updateCommentBar(true, hasDfhImage, commentCount, topBarCommentThreshold);
			if (isOnRecommendPage) {
				titleView.setRecommendTitle(false, null);
				titleView.showTitleBar();
			}
			titleView.setDfhIcon(false, dfhImageUrl);
		}
	}

	/**
	 * Callbacks CommentController uses to post comments, check login and review state, and
	 * describe the news being commented on.
	 */
	CommentDialogHolderView commentDialogHolder = new CommentDialogHolderView() {

		@Override
		public void doReviewArticle(String content, String newsType, boolean isOpenReply,
				List<CommentAtInfo> commentAtList, CommentAtInfo comment,
				CommentController.CommentCallback callback) {
			// Only the text, type and callback reach the presenter; reply and mention arguments
			// are not passed on.
			presenter.submitComment(content, newsType, callback);
		}

		@Override
		public String getCommentNewsType() {
			// An east value of 1 selects type "7"; any other value gives "4".
			return topNewsInfo.getEast() == 1 ? "7" : "4";
		}

		@Override
		public void onLoginCancel() {
			presenter.onLoginResult();
		}

		@Override
		public boolean onReviewArticleClick() {
			// The lock comes from the last onCommentsLoaded; until then it is 0 and comments are
			// allowed.
			if (reviewLock > 0) {
				MToast.showToast(NewsDetailImageNewsActivity.this,
						R.string.article_cant_review, Toast.LENGTH_SHORT);
				return false;
			}

			return true;
		}

		@Override
		public boolean checkBeforeSendComment() {
			if (AccountManager.getInstance(NewsDetailImageNewsActivity.this).isLoggedIn()) {
				return true;
			} else {
				// Not logged in: login opens with request code 2 and false stops the send.
				requestLogin(2);
				return false;
			}
		}

		@Override
		public void onCommentBarClick() {
			toggleCommentPanel();
		}

		@Override
		public void onFavoriteClick() {
			presenter.onFavoriteClick();
		}

		@Override
		public NewsCommentHolderInfo getNewsCommentHolderInfo() {
			NewsCommentHolderInfo commentHolderInfo = new NewsCommentHolderInfo();
			// Without topNewsInfo the holder has neither topic nor type set.
			if (topNewsInfo != null) {
				commentHolderInfo.setTopicID(topNewsInfo.getUrl());
				commentHolderInfo.setType("NEWS_DETAIL_TYPE");
			}
			return commentHolderInfo;
		}
	};

	/**
	 *
	 * 加载等待页10秒超时回调函数，如果10秒仍未下载到图片数据，显示fail页
	 */
	Runnable hideLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			failLayout.setVisibility(View.VISIBLE);
			loadingAnimationImageView.setVisibility(View.GONE);
		}
	};

	/**
	 * 加载等待页10秒超时倒计时
	 */
	private void startLoadingTimeout() {
		// 1000 * 10 ms is the 10 s loading limit.
		handler.postDelayed(hideLoadingRunnable, 1000 * 10);
	}

	private void cancelLoadingTimeout() {
		if (handler != null) {
			handler.removeCallbacks(hideLoadingRunnable);
		}
	}

	@Override
	public void onBackPressed() {
		// An open comment panel is closed first; only when it is hidden does back close the
		// screen.
		if (commentView.getVisibility() == View.VISIBLE) {
			commentView.hide();

			if (isImageModeOff) {
				if (isOnRecommendPage) {
					bottomCommentView.setImageModeEnabled(true);
				} else {
					bottomCommentView.setImageModeEnabled(false);
				}
			} else {
				bottomCommentView.setImageModeEnabled(true);
			}
			bottomCommentView.setReplyEnabled(false);
			titleView.updateCommentBar(false, hasDfhImage, commentCount, topBarCommentThreshold);
			if (isOnRecommendPage) {
				String recommendNewsTitle = getResources().getString(R.string.recommend_news_title);
				titleView.setRecommendTitle(true, recommendNewsTitle);
				titleView.showTitleBar();
			}
			if (hasDfhImage) {
				titleView.setDfhIcon(true, dfhImageUrl);
			} else {
				titleView.setDfhIcon(false, dfhImageUrl);
			}
		} else {
			super.onBackPressed();
		}
	}

	private boolean hasContent(String str) {
		// TextUtils.isEmpty treats both null and "" as empty, so only a non-empty string counts.
		if (TextUtils.isEmpty(str)) {
			return false;
		} else {
			return true;
		}
	}

	private RecommendLoader.Callback recommendListener = new RecommendLoader.Callback() {
		@Override
		public void onLoaded(ImageNewsBean bean) {
			if (bean == null) {
				return;
			}

			// Builds recommendBean, of type 2: with at least two entries in the activity's adList,
			// up to 4 recommend items then the first two ads marked as ads, otherwise up to 6
			// items; 9 items with no ads give 6.
			List<NewsEntity> recommendList = bean.getData();
			List<NewsEntity> finalList = new ArrayList<>();
			if (recommendList != null && recommendList.size() > 0) {
				// Created only for a non-empty list, so an empty result leaves recommendBean as it
				// was.
				recommendBean = new ImageNewsBean();

				// This reads the activity field adList, not the local list in mergeAdsIntoList.
				if (adList != null && adList.size() >= 2) {
					if (recommendList.size() >= 4) {
						for (int i = 0; i < 4; i++) {
							finalList.add(recommendList.get(i));
						}
					} else {
						finalList.addAll(recommendList);
					}

					for (int i = 0; i < 2; i++) {
						NewsEntity adEntity = adList.get(i);
						adEntity.setShowAdLable(true);

						finalList.add(adEntity);
					}
				} else {
					if (recommendList.size() >= 6) {
						for (int i = 0; i < 6; i++) {
							finalList.add(recommendList.get(i));
						}
					} else {
						finalList.addAll(recommendList);
					}

				}

				recommendBean.setType(2);
				recommendBean.setNewsurl(newsUrl);
				recommendBean.setData(finalList);
			}
		}

		@Override
		public void onFailed() {
			Logger.log("tester", "recommendList failure");
		}
	};

	private void reportAds(ImageNewsBean model) {
		// adReported is set before the loop, so a page with no ads still uses up the single
		// report.
		if (!adReported && model != null && model.getData() != null && !model.getData().isEmpty()) {
			adReported = true;
			List<NewsEntity> news = model.getData();
			for (NewsEntity entity : news) {
				if (AdEntityChecker.isAdEntity(entity)) {
					PhotoEndAdManager.getInstance(this).onAdExposed(entity, null, newsUrl);
				}
			}
		}
	}

	/**
	 * Trims the recommend list and places photo-end ads into it by each ad's index; the local
	 * adList here hides the field of the same name.
	 */
	private void mergeAdsIntoList(ImageNewsBean entity) {
		if (entity != null && entity.getData() != null && !entity.getData().isEmpty()) {
			PhotoEndAdManager manager = PhotoEndAdManager.getInstance(this);
			// Page number 1 is used when there is no topNewsInfo.
			int pgnum = topNewsInfo == null ? 1 : topNewsInfo.getPgnum();
			List<NewsEntity> adList = manager.getPhotoEndList(newsUrl, pgnum, newsCategory);
			List<NewsEntity> list = entity.getData();
			// With fewer than two ads, the list is cut to its first 6 entries and no ads are
			// inserted.
			if (adList == null || adList.size() < 2) {
				int size = list.size();
				if (list != null && size > 6) {
					// Removing from the end keeps the lower indexes valid while the loop runs.
					for (int i = size - 1; i >= 6; i--) {
						list.remove(i);
					}
				}
			} else {
				int size = list.size();
				// A list shorter than 4 gets neither trimming nor ads.
				if (list != null && size >= 4) {
					if (size > 4) {
						for (int i = size - 1; i >= 4; i--) {
							list.remove(i);
						}
					}
					// At most two ads are used, even if more come back.
					for (int i = 0; i < adList.size(); i++) {
						if (i >= 2) {
							break;
						}
						NewsEntity adEntity = adList.get(i);
						adEntity.setShowAdLable(true);
						int returnIdx = adEntity.getAdidx();
						// Example: [a,b,c,d] with ad indexes 1 and 3 becomes [a,X,b,c,d] then
						// [a,X,b,Y,c,d]; an index above the current size skips that ad.
						if (returnIdx <= list.size()) {
							list.add(returnIdx, adEntity);
						}
					}
				}
			}
		}
	}

}

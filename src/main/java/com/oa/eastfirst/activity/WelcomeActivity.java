/*
 * Runs the launch splash screen: onCreate schedules a fallback jump to the main screen after 2000
 * ms, starts the presenters and wires the views. When onAdLoaded receives ads it cancels that
 * fallback, shows the first ad, preloads the second, and starts a daemon Timer whose once-a-second
 * ticks reach the main-thread handler and drive updateCountdown. Two image views take turns: every
 * adInterval seconds the preloaded view is shown and the next ad is loaded into the hidden one.
 * The screen is left through the skip button, an ad click, the end of the countdown, the fallback
 * or a return from an external ad, and all of these go through jumpToMain. onDestroy cancels the
 * presenter task, clears both handlers and stops the timer.
 */
package com.oa.eastfirst.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.text.UrlChecker;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.presentation.comment.AdPresenter;
import com.cyralin.eastfirst.common.presentation.comment.AppStartPresenter;
import com.cyralin.eastfirst.common.view.AdCallback;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.fragemnt.AdFragmentCallback;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DspNavigator;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动欢迎页面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
		AdCallback, AdFragmentCallback {

	/**
	 * Holds the 2-second fallback jump; it is null after onDestroy, which makes onAdLoaded ignore
	 * late results.
	 */
	private Handler startHandler;
	/**
	 * 广告显示初始索引
	 */
	private int adIndex = 0;
	private Timer timer;
	/**
	 * Seconds left in the countdown, starting at the number of ads times AdPresenter.adInterval.
	 */
	private int adsShowCounts;
	/**
	 * tvSkipText and newsSkipText are format strings; adSkipText is whichever one matches the ad
	 * on screen, chosen by isadv being "1".
	 */
	private String tvSkipText;
	private String adSkipText;
	private String newsSkipText;
	private AdPresenter adPresenter;
	private AppStartPresenter appStartPresenter;
	private TextView tvSkip;
	private ImageView adViewA;
	private ImageView adViewB;
	private ImageView ivAdImgLogo;
	private RelativeLayout adsRl;
	private boolean isPassed;
	/**
	 * Set when an ad opens externally, so that coming back to this screen in onResume goes
	 * straight to the main screen.
	 */
	private boolean resumeTag = false;
	private AdBinder adHelperA;
	private AdBinder adHelperB;
	/**
	 * Created once in onAdLoaded; message 200 advances the countdown and 300 reveals the skip
	 * button.
	 */
	private Handler handler;
	/**
	 * 第一条广告实体
	 */
	NewsEntity adA;
	/**
	 * 第二条广告实体
	 */
	NewsEntity adB;
	/**
	 * 广告列表
	 */
	List<NewsEntity> adsList;

	/**
	 * Runs on the Timer thread, so it only posts message 200 and leaves the view updates to the
	 * main-thread handler.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {

			Message message = new Message();
			message.what = 200;
			// onDestroy may clear the handler while the timer still runs
			Handler countdownHandler = handler;
			if (countdownHandler != null) {
				countdownHandler.sendMessage(message);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null makes the base class restore no saved instance state.
		super.onCreate(null);
		setContentView(R.layout.activity_welcome);

		// The fallback is scheduled first, so the screen still leaves after 2 seconds if no ads
		// ever arrive.
		scheduleJumpFromIntent();
		adPresenter = new AdPresenter(this, this);
		appStartPresenter = new AppStartPresenter(this, this, this);
		appStartPresenter.startup();

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resumeTag is false on the first resume and becomes true only after an ad has been opened
		// externally.
		if (resumeTag) {
			jumpToMain(getIntent().getIntExtra("IntentTag", 0),
					getIntent().getBundleExtra("IntentExtraBundle"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appStartPresenter != null) {
			appStartPresenter.cancelPendingTask();
		}
		if (startHandler != null) {
			startHandler.removeCallbacksAndMessages(null);
			startHandler = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Reads the tab index (default 0) and the extra bundle from the launching intent.
	 */
	public void scheduleJumpFromIntent() {
		scheduleJump(getIntent().getIntExtra("IntentTag", 0),
				getIntent().getBundleExtra("IntentExtraBundle"));
	}

	public void initViews() {
		adsRl = (RelativeLayout) findViewById(R.id.adsRl);
		tvSkip = (TextView) findViewById(R.id.tv_pass);
		adViewA = (ImageView) findViewById(R.id.iv_ad_a);
		adViewB = (ImageView) findViewById(R.id.iv_ad_b);
		ivAdImgLogo = (ImageView) findViewById(R.id.iv_ad_logo);
		tvSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPassed = true;
				// 重置计时器
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				int scrollTabIndex = getIntent().getIntExtra("IntentTag", 0);
				Bundle bundle = getIntent().getBundleExtra(
						"IntentExtraBundle");
				jumpToMain(scrollTabIndex, bundle);
			}
		});
		adHelperA = new AdBinder(adViewA);
		adHelperB = new AdBinder(adViewB);
		adViewA.setOnClickListener(this);
		adViewB.setOnClickListener(this);
	}

	private void onAdClick(NewsEntity adEntity, AdLocationInfo locationInfo) {

		// A missing ad or an empty URL counts as a plain exit to the main screen.
		if (adEntity == null || TextUtils.isEmpty(adEntity.getUrl())) {
			int scrollTabIndex = getIntent().getIntExtra("IntentTag", 0);
			Bundle bundle = getIntent().getBundleExtra(
					"IntentExtraBundle");
			jumpToMain(scrollTabIndex, bundle);
			return;
		}

		String url = adEntity.getUrl();
		// An invalid URL ignores the click and lets the countdown continue.
		if (UrlChecker.isInvalid(url)) {
			return;
		}
		// 重置计时器
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		adPresenter.reportAdEventAt("click", adEntity, null, locationInfo);
		// isadv "1" opens the ad externally and keeps this screen, which resumeTag then closes on
		// return; any other value opens it as news and finishes this screen.
		if ("1".equals(adEntity.getIsadv())) {
			DspNavigator.openAdUrl(this, adEntity.getUrl());
			resumeTag = true;
		} else {
			NewsNavigator.openNewsByUrl(this, null, url, "from_splash_ad");
			finish();
		}

	}

	@Override
	public void onAdLoaded(List<NewsEntity> newsList) {
		// Ignores results that arrive after onDestroy, and empty lists.
		if (startHandler == null
				|| newsList == null
				|| newsList.size() == 0) {
			return;
		}
		if (newsList.get(0).getIsfullscreen() == 0) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.bottomRl);

			RelativeLayout.LayoutParams bottomRlParams = (RelativeLayout.LayoutParams) rl
					.getLayoutParams();
			// 设备高度的20% 是广告区域的高度 减去广告底部的高度（80dp）
			float marginB = AppInfo.getScreenHeight(this) * 2 / 10.0F - AppUtils.dpToPx(80);
			if (marginB > 0) {
				bottomRlParams.topMargin = (int) marginB;
			}
			rl.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.bottomRl);
			rl.setVisibility(View.GONE);
		}

		// Cancels the 2-second fallback so the ad countdown now controls when the screen is left.
		startHandler.removeCallbacksAndMessages(null);

		adsList = new ArrayList<NewsEntity>();
		adsList.addAll(newsList);
		if (adsList == null || adsList.size() == 0) {
			return;
		}
		tvSkipText = this.getResources().getString(R.string.skip_ad);
		newsSkipText = this.getResources().getString(R.string.skip_news);

		// For example, 3 ads with adInterval 5 give a 15-second countdown.
		adsShowCounts = adsList.size() * AdPresenter.adInterval;
		adA = newsList.get(adIndex);
		showAd(adA, adViewA);
		// 记录首次显示的广告
		adPresenter.reportAdEvent("show", adA, null);
		// 显示logo 或者是[广告]：只为正在显示的广告，不为预加载的广告
		AdEntityChecker.bindAdLogo(ivAdImgLogo, adA);
		// adIndex now points at the ad preloaded into adViewB, which is shown at the first switch.
		adIndex++;
		if (adIndex < adsList.size()) {
			adB = adsList.get(adIndex);
			showAd(adB, adViewB);
		}

		adViewA.setVisibility(View.VISIBLE);
		adViewB.setVisibility(View.VISIBLE);

		if ("1".equals(adA.getIsadv())) {
			adSkipText = tvSkipText;
		} else {
			adSkipText = newsSkipText;
		}
		// The remaining seconds replace the placeholder, for example "15s".
		tvSkip.setText(String.format(adSkipText, adsShowCounts + "s"));

		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 200:
							updateCountdown();
							break;
						case 300:
							tvSkip.setVisibility(View.VISIBLE);
							break;
						default:
							break;

					}
				}
			};
			// 300毫秒后显示跳过按钮
			handler.sendEmptyMessageDelayed(300, 300);

		}
		// 在这里启动广告的计时器
		timer = new Timer(true);
		// First tick after 1 second, then one every second; the true flag makes the timer thread a
		// daemon.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * 更新倒计时
	 */
	private void updateCountdown() {
		// Traced with 2 ads and adInterval 3: ticks give 5, 4, 3; at 3 the view switches to B, and
		// at 0 the screen leaves.
		adsShowCounts--;
		// When the count reaches zero the skip button is hidden, since the jump below follows at
		// once.
		if (adsShowCounts == 0) {
			tvSkip.setVisibility(View.GONE);
		}

		if (adsShowCounts != adsList.size() * AdPresenter.adInterval) {
			if (adsShowCounts == 0) {
				// Stops further ticks; the Timer itself is cancelled in onDestroy.
				task.cancel();
				int scrollTabIndex = getIntent().getIntExtra("IntentTag", 0);
				Bundle bundle = getIntent().getBundleExtra(
						"IntentExtraBundle");
				jumpToMain(scrollTabIndex, bundle);
			} else {
				if (adsShowCounts % AdPresenter.adInterval == 0) {
					// An even adIndex means adViewA holds the preloaded ad, an odd one means
					// adViewB does; each switch increments adIndex and loads the next ad into the
					// view just hidden.
					if (adIndex % 2 == 0) {
						adViewA.setVisibility(View.VISIBLE);
						adViewB.setVisibility(View.GONE);
						adPresenter.reportAdEvent("show", adA, null);
						AdEntityChecker.bindAdLogo(ivAdImgLogo, adA);
						adIndex++;
						if ("1".equals(adA.getIsadv())) {
							adSkipText = tvSkipText;
						} else {
							adSkipText = newsSkipText;
						}
						if (adIndex < adsList.size()) {
							adB = adsList.get(adIndex);
							showAd(adB, adViewB);
						}
					} else {
						adViewB.setVisibility(View.VISIBLE);
						adViewA.setVisibility(View.GONE);
						adPresenter.reportAdEvent("show", adB, null);
						AdEntityChecker.bindAdLogo(ivAdImgLogo, adB);
						adIndex++;
						if ("1".equals(adB.getIsadv())) {
							adSkipText = tvSkipText;
						} else {
							adSkipText = newsSkipText;
						}
						if (adIndex < adsList.size()) {
							adA = adsList.get(adIndex);
							showAd(adA, adViewA);
						}
					}
				}
				// Runs on every non-final tick, so the label counts down even between switches.
				tvSkip.setText(String.format(adSkipText, adsShowCounts + "s"));
			}
		}

	}

	private void showAd(NewsEntity ad, ImageView adImgView) {
		// Ads without an lbimg image are skipped and their view keeps whatever it had.
		if (ad == null || ad.getLbimg() == null || ad.getLbimg().size() == 0) {
			return;
		}
		attachAdTag(ad);
		// 加载广告图片
		ImageLoader.load(this, adImgView, ad.getLbimg().get(0).getSrc());
	}

	@Override
	public void onAdStatus(int adState) {
		adPresenter.updateProfit(adState);
	}

	/**
	 * Reuses startHandler if it exists so onAdLoaded can cancel the pending jump with one call.
	 */
	private void scheduleJump(final int scrollTabIndex, final Bundle bundle) {
		Runnable jumpTask = new Runnable() {

			@Override
			public void run() {
				jumpToMain(scrollTabIndex, bundle);
			}
		};
		if (startHandler == null) {
			startHandler = new Handler();
		}

		startHandler.postDelayed(jumpTask, 2000L);
	}

	/**
	 * 跳转到首页，不管请求是不是回来了
	 */
	public void jumpToMain(int scrollTabIndex, Bundle bundle) {

		// Ads are disabled before navigating; several exits can call this method.
		adPresenter.disableAds();
		appStartPresenter.navigateToMain(scrollTabIndex, bundle, false);
	}

	@Override
	public void onClick(View v) {

		// Each view is paired with its own ad and the location info from its binder.
		switch (v.getId()) {
			case R.id.iv_ad_b:

				onAdClick(adB, adHelperB != null ? adHelperB.getLocationInfo()
						: null);
				break;
			case R.id.iv_ad_a:

				onAdClick(adA, adHelperA != null ? adHelperA.getLocationInfo()
						: null);
				break;
			default:
				break;
		}
	}

	private void attachAdTag(NewsEntity newsEntity) {
		// 只为非DSP的广告附加统计标签
		if (newsEntity == null || !"1".equals(newsEntity.getIsadv())
				|| "1".equals(newsEntity.getIsdsp())) {
			return;
		}

		DspAdStatistToServerParams dspAdStatParaObj = new DspAdStatistToServerParams();
		// Fields with no source get the literal text "null"; the entity's index is turned into a
		// string.
		dspAdStatParaObj.setFr_url("null");
		dspAdStatParaObj.setAdpgnum(newsEntity.getAdInPageNum());
		dspAdStatParaObj.setNewstype("null");
		dspAdStatParaObj.setFrom("null");
		dspAdStatParaObj.setTo(newsEntity.getUrl());
		dspAdStatParaObj.setIdx(newsEntity.getAdidx() + "");
		dspAdStatParaObj.setAdv_id(newsEntity.getAdv_id());

		GLAdTag adTag = new GLAdTag(this, newsEntity, dspAdStatParaObj);
		// The tag is stored on the entity itself, so the later image load in showAd runs with it
		// already attached.
		newsEntity.setGlAdTag(adTag);
	}
}

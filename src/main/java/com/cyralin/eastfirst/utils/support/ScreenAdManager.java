/*
 * Shows a web ad overlay. createView inflates the layout, wires the pass button and the page
 * callbacks, and starts the ad; showAd fades it in; scheduleClose hides it after a delay. The pass
 * button, the timer and an ad tap all close through destroyView, which calls the stored
 * TimerCallback, detaches the view, recycles bitmaps, destroys the WebView and nulls the view
 * fields. createView must run before showAd.
 */
package com.cyralin.eastfirst.utils.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyralin.eastfirst.common.domain.callback.TimerCallback;
import com.cyralin.eastfirst.common.view.widget.ScreenAdWebView;
import com.cyralin.fasteastnews.R;

public class ScreenAdManager {
	Context context;
	LayoutInflater inflater;
	View adView;
	ImageView passButton;
	ScreenAdWebView adWebView;
	/**
	 * Set once the ad was tapped; the overlay then closes 500 ms later.
	 */
	boolean adClicked = false;
	/**
	 * Set by scheduleClose. If the pass button closes the ad before scheduleClose has been called,
	 * destroyView notifies nobody.
	 */
	private TimerCallback callback;

	public ScreenAdManager(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public View createView(){
		adView = inflater.inflate(R.layout.layout_screenad, null);
		passButton = (ImageView)adView.findViewById(R.id.iv_pass);

		adWebView = (ScreenAdWebView)adView.findViewById(R.id.webview);
		adWebView.setOnPageFinishedDispose(new ScreenAdWebDispose());

		passButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adView.setVisibility(View.GONE);
				destroyView();
			}
		});
		adWebView.showAD();
		return adView;
	}
	
	public void showAd(){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.anim_alpha);
		adWebView.startAnimation(animation);
		adWebView.setVisibility(View.VISIBLE);
		adView.setVisibility(View.VISIBLE);
	}

	public void scheduleClose(long delayTime, TimerCallback timerCallback){
		callback = timerCallback;
		// new Handler() binds to the calling thread's Looper, so scheduleClose must be called on a
		// thread that has one, normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// the view may already have been destroyed by the pass button
				if(adView != null){
					adView.setVisibility(View.GONE);
					destroyView();
				}
			}
		},delayTime);
	}

	/**
	 * Nulls the view fields at the end, which is why the delayed close checks adView before
	 * calling here.
	 */
	private void destroyView(){
		if(callback != null){
			callback.onTimeout();
		}
		// The view is detached from its parent before its children and the WebView are torn down.
		if(adView.getParent()!=null){
			((ViewGroup)adView.getParent()).removeView(adView);
		}
		recycleBackground(adView);
		recycleImage(passButton);

		((ViewGroup) adView).removeAllViews();
		adWebView.removeAllViews();
		adWebView.destroyDrawingCache();
		adWebView.destroy();

		passButton = null;
		adWebView = null;
		adView = null;
	}

	/**
	 * Recycling frees the bitmap memory at once, so the view must not be drawn afterwards.
	 */
	public void recycleBackground(View view) {
		if (view != null) {
			Drawable drawable = view.getBackground();
			if (drawable != null
					&& drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap b = bd.getBitmap();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
		}
	}

	public void recycleImage(ImageView iv) {
		if (iv != null) {
			Drawable drawable = iv.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap b = bd.getBitmap();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
		}
	}

	class ScreenAdWebDispose implements ScreenAdWebView.ScreenAdWebViewDispose {

		@Override
		public void onPageFinished(WebView view, String url, boolean isSuccess) {
			// This is the only place that makes the pass button visible, so a failed page load
			// leaves it in the layout's default state.
			if(isSuccess){
				passButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAdClicked() {
			adClicked = true;
			// Reuses the current callback. Any earlier timer still fires later, but finds adView
			// null if this close ran first and does nothing.
			scheduleClose(500,callback);
		}
	}
	
}

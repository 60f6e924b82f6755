/*
 * Builds or refreshes the footer row at the end of the search list, switching between a loading
 * view, a tappable load-failure message and an end-of-data message. The footer is inflated once
 * and its holder kept in the view's tag for later binds. The retry listener asks the caller for
 * the next page, either during a bind in the loading state or when the error footer is tapped.
 */
package com.cyralin.eastfirst.business.search.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.cyralin.eastfirst.business.search.view.adapter.SearchListCallbacks;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

public class LoadMoreViewHolder {

	public View loadMoreLayout;
	public TextView errorText;

	/**
	 * Pass null to inflate a new footer; a recycled footer must carry a LoadMoreViewHolder tag.
	 * isError wins over isloading. onRetryListener must be non-null whenever either flag is true,
	 * because it is called here or later on click.
	 */
	public static View bindLoadMoreFooter(View view, boolean isError, boolean isloading, SearchListCallbacks.OnRetryListener onRetryListener) {

		if (view == null) {
			view = AppUtils.inflate(R.layout.load_more);
			LoadMoreViewHolder holder = new LoadMoreViewHolder();
			holder.loadMoreLayout = view.findViewById(R.id.ll_load_more);
			holder.errorText = (TextView) view.findViewById(R.id.load_more_error_tv);
			view.setTag(holder);
		}
		LoadMoreViewHolder holder = (LoadMoreViewHolder) view.getTag();
		view.setBackgroundResource(R.color.bg_news_day);
		holder.errorText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
		if (isError) {
			holder.loadMoreLayout.setVisibility(View.GONE);
			holder.errorText.setVisibility(View.VISIBLE);
			holder.errorText.setText("数据加载失败");
			view.setClickable(true);
			view.setEnabled(true);
			view.setOnClickListener(new RetryClickListener(holder, onRetryListener));
		} else {
			if (isloading) {
				holder.loadMoreLayout.setVisibility(View.VISIBLE);
				holder.errorText.setVisibility(View.GONE);
				// Runs on every bind in this state, so simply showing the footer while loading is
				// what requests the next page.
				onRetryListener.loadMore();
			} else {
				holder.loadMoreLayout.setVisibility(View.GONE);
				holder.errorText.setVisibility(View.VISIBLE);
				holder.errorText.setText("没有更多数据");
			}
			// Only the error state is clickable. Disabling here keeps a recycled footer from
			// acting on the retry listener it kept from an earlier error bind.
			view.setClickable(false);
			view.setEnabled(false);
		}

		return view;
	}

	static class RetryClickListener implements View.OnClickListener {

		LoadMoreViewHolder holder;
		SearchListCallbacks.OnRetryListener listener;

		public RetryClickListener(LoadMoreViewHolder holder, SearchListCallbacks.OnRetryListener listener) {
			this.holder = holder;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			// Shows the loading view at once, before any new bind, then asks for the next page.
			holder.loadMoreLayout.setVisibility(View.VISIBLE);
			holder.errorText.setVisibility(View.GONE);
			listener.loadMore();
		}
	}
}

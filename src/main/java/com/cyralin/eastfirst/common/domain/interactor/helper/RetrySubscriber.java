package com.cyralin.eastfirst.common.domain.interactor.helper;


import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.LogUtils;

/**
 * 读新闻任务统计回调方法（带重试机制）
 */
public class RetrySubscriber extends rx.Subscriber<String> {

	/**
	 * errCode starts at -1, so a transport error before any response can still retry; each retry
	 * carries retryCount on, so it caps error and response retries at 3 combined.
	 */
	private int errCode = -1;
	private int retryCount = 0;

	public RetrySubscriber() {
	}

	/**
	 * A retry gets a fresh subscriber: the finished one is unsubscribed and would drop the answer.
	 */
	private RetrySubscriber(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void onCompleted() {

	}

	@Override
	public void onError(Throwable e) {
		if (errCode < 0 && retryCount < 3) {
			++retryCount;
			LogUtils.debug(ApiUrls.readNewsTaskUrl
					+ " Retry： RetryCount = " + retryCount);
			ReportHelper.postWithAccid(ApiUrls.readNewsTaskUrl,
					new RetrySubscriber(retryCount));
		}
	}

	@Override
	public void onNext(String  response) {
		handleResponse(response);
	}
	public void  handleResponse(String response){ try {
		SimpleHttpResposeEntity entity = new com.google.gson.Gson().fromJson(response,
				SimpleHttpResposeEntity.class);
		if (entity != null) {
			String err_code = entity.getErr_code();
			if (err_code != null) {
				// A non-numeric err_code throws here, the exception is swallowed below, and no
				// retry happens.
				errCode = Integer.valueOf(err_code);
				if (errCode < 0 && retryCount < 3) {
					++retryCount;
					LogUtils.debug(ApiUrls.readNewsTaskUrl
							+ " Retry： RetryCount = " + retryCount);
					ReportHelper.postWithAccid(ApiUrls.readNewsTaskUrl,
							new RetrySubscriber(retryCount));
				} else if (errCode == 0) {
					// Success increments a per-account counter; for example accid 123 uses the key
					// "read_count123".
					String accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
					int readCount = PreferenceUtils.getInt(AppUtils.getContext(),
							"read_count" + accid, 0)+1;
					PreferenceUtils.putInt(AppUtils.getContext(),
							"read_count" + accid, readCount);
				}
			}
		}
	 } catch (Exception e) {
		// 不处理
	}
	}
}

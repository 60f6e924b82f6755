package com.cyralin.eastfirst.common.data.remote.api;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;

/**
 * Receives one ad request's answer.
 */
public abstract class AdInfoTask extends BaseAsyncTask<InformationEntity> {
}

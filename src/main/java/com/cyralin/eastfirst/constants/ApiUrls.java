package com.cyralin.eastfirst.constants;

import com.cyralin.eastfirst.config.ApiUrls2;

/**
 * Stats log endpoints.
 */
public class ApiUrls {
    public static final String STATS_LOG_URL = ApiUrls2.appLogOnlineUrl;
    public static final String STATS_BATCH_URL = ApiUrls2.appLogUploadUrl;
}

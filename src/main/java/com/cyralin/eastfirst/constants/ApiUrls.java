/*
 * Exposes two stats log addresses by copying fields of the config package's class with the same
 * name.
 */
package com.cyralin.eastfirst.constants;

/**
 * Stats log endpoints.
 */
public class ApiUrls {
    public static final String STATS_LOG_URL = com.cyralin.eastfirst.config.ApiUrls.appLogOnlineUrl;
    public static final String STATS_BATCH_URL = com.cyralin.eastfirst.config.ApiUrls.appLogUploadUrl;
}

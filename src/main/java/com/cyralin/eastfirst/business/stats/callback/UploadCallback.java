/*
 * Hook that StatsUploader.uploadBatch fires once the server answers a batch with status "0".
 */
package com.cyralin.eastfirst.business.stats.callback;

public interface UploadCallback {
    void onComplete();
}

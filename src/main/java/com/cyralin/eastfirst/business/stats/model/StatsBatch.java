/*
 * Holds one page of stored stats rows as three JSON arrays, as returned by
 * StatsDatabase.queryBatch in StatsReporter.uploadStats. StatsReporter.uploadBatch puts them under
 * the "click", "online" and "detailop" keys of the upload body, and org.json leaves a key out when
 * its array is null.
 */
package com.cyralin.eastfirst.business.stats.model;

import org.json.JSONArray;

public class StatsBatch {

    private JSONArray clickArray;
    private JSONArray onlineArray;
    private JSONArray detailArray;

    public JSONArray getClickArray() {
        return clickArray;
    }

    public void setClickArray(JSONArray clickArray) {
        this.clickArray = clickArray;
    }

    public JSONArray getOnlineArray() {
        return onlineArray;
    }

    public void setOnlineArray(JSONArray onlineArray) {
        this.onlineArray = onlineArray;
    }

    public JSONArray getDetailArray() {
        return detailArray;
    }

    public void setDetailArray(JSONArray detailArray) {
        this.detailArray = detailArray;
    }
}

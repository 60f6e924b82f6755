package com.cyralin.eastfirst.business.ota.bean;

/**
 * Reply of the version check: code 1001 = silent download and forced install, 1002 = upgrade
 * prompt, 1000 or less = no newer version.
 */
public class CheckInfo {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String versionName;
        private String description;
        private String downloadUrl;
        private String title;

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}

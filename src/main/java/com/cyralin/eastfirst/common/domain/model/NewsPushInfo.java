package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * A pushed news item: the text shown in the push dialog and the page it opens.
 */
public class NewsPushInfo implements Serializable {

    private String content;
    private String url;
    private int preload;
    private int push_type;

    public NewsPushInfo() {
    }

    public NewsPushInfo(String content, String url, int preload, int push_type) {
        this.content = content;
        this.url = url;
        this.preload = preload;
        this.push_type = push_type;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getPreload() {
        return preload;
    }

    public int getPush_type() {
        return push_type;
    }
}

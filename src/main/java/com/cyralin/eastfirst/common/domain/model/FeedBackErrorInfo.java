package com.cyralin.eastfirst.common.domain.model;

/**
 * One "error type" choice of a feedback form.
 */
public class FeedBackErrorInfo {

    private String content;
    private boolean checked;

    public String getContent() {
        return content;
    }

    public boolean getChecked() {
        return checked;
    }
}

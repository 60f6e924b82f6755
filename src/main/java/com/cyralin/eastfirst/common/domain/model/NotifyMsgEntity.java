/*
 * A plain holder for a numeric code and two untyped payloads, data and content, each set and read
 * through accessors with no checks.
 */
package com.cyralin.eastfirst.common.domain.model;


public class NotifyMsgEntity {
    private int code;
    /**
     * Data and content are typed as Object, so a reader must cast each to whatever type the
     * producer stored.
     */
    private Object data;
    private Object content;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public Object getContent() {
        return content;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}

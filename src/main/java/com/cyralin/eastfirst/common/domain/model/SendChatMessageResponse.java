package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of a sent feedback message.
 */
public class SendChatMessageResponse {

    private String stat;
    private String col;
}

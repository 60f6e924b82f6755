package com.cyralin.eastfirst.common.domain.model;

import java.util.List;

/**
 * Reply of the feedback history and polling requests.
 */
public class GetNewChatMessageResponse {

    private String stat;
    private List<ChatMessage> data;

    public List<ChatMessage> getData() {
        return data;
    }
}

package com.cyralin.eastfirst.common.view;

import com.cyralin.eastfirst.common.domain.model.ChatMessage;

import java.util.List;

/**
 * The feedback chat screen as its presenter drives it.
 */
public interface FeedbackView {

    /**
     * A page of older messages (null when the page is empty); success is false on failure.
     */
    void onMessagesLoaded(List<ChatMessage> messages, boolean success);

    void onMessageSent(boolean success);

    /**
     * Messages that arrived by polling, or null.
     */
    void onNewMessages(List<ChatMessage> messages);
}

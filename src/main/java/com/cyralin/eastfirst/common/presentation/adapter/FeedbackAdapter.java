package com.cyralin.eastfirst.common.presentation.adapter;

import android.widget.BaseAdapter;

import com.cyralin.eastfirst.common.domain.model.ChatMessage;

import java.util.List;

/**
 * The chat list as the feedback presenter reads it: the messages shown, oldest first.
 */
public abstract class FeedbackAdapter extends BaseAdapter {

    public abstract List<ChatMessage> getMessages();
}

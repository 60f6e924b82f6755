/*
 * Carries the answer of a polling config request: three live-related switches, a list of vertical
 * channels and a next-time value, all exposed only through getters.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.util.ArrayList;

/**
 * Answer of the polling config request.
 */
public class PollingConfigInfo {
    private boolean live_information_flow_control;
    private boolean live_present;
    private boolean live_comment;
    /**
     * The list starts empty, so the getter returns an empty list rather than null unless the field
     * is later replaced with null.
     */
    private ArrayList<ChannelVerBean> vertical_channel_list = new ArrayList<>();
    private long THIS_API_NEXT_TIME;

    public boolean isLive_information_flow_control() {
        return live_information_flow_control;
    }

    public boolean isLive_present() {
        return live_present;
    }

    public boolean isLive_comment() {
        return live_comment;
    }

    public ArrayList<ChannelVerBean> getVertical_channel_list() {
        return vertical_channel_list;
    }

    public long getTHIS_API_NEXT_TIME() {
        return THIS_API_NEXT_TIME;
    }
}

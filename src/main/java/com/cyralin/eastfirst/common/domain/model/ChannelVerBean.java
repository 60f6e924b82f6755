package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * Refresh settings of one channel from the polling config: full_refresh_time is the interval
 * after which the list is refreshed whole, superposition whether refreshes stack.
 */
public class ChannelVerBean implements Serializable {
    private String name;
    private int full_refresh_time;
    private int superposition;

    public String getName() {
        return name;
    }

    public int getFull_refresh_time() {
        return full_refresh_time;
    }

    public int getSuperposition() {
        return superposition;
    }
}

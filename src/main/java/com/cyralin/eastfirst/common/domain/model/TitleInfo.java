package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/** One channel (tab) of the feed: short name {@code type}, shown {@code name}, columntype 1 = subscribe column. */
public class TitleInfo implements Serializable {
    private String type;
    private String name;
    private int columntype;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getColumntype() {
        return columntype;
    }
}

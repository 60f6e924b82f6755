package com.cyralin.eastfirst.common.domain.model;

/**
 * The lite-app promotion in the special config: whether it is on, its icon, image, address and name.
 */
public class EastConfiInfo {

    private boolean is_open;
    private String icon;
    private String img;
    private String url;
    private String name;

    public boolean is_open() {
        return is_open;
    }

    public String getIcon() {
        return icon;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}

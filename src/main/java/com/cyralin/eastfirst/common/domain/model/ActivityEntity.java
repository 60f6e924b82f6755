package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * A promoted activity shown as a picture in a gallery.
 */
public class ActivityEntity implements Serializable {

    private String img;

    public String getImg() {
        return img;
    }
}

/*
 * One picture of a news row as Gson fills it: its display and original addresses and its width and
 * height, which stay 0 when the server omits them.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

public class Image implements Serializable {
    private String src;
    private String original_src;
    private int imgwidth;
    private int imgheight;

    public String getSrc() {
        return src;
    }

    public String getOriginal_src() {
        return original_src;
    }

    public int getImgwidth() {
        return imgwidth;
    }

    public int getImgheight() {
        return imgheight;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}

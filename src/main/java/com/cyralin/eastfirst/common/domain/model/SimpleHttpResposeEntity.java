package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/** The plain answer of a report call: an error code ("0" = done, negative = try again). */
public class SimpleHttpResposeEntity implements Serializable {
    private String err_code;

    public String getErr_code() {
        return err_code;
    }
}

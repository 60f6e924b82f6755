package com.cyralin.eastfirst.common.domain.model;

/**
 * The special config the home screen fetches.
 */
public class EastConfiBean {

    private EastConfiInfo jisu_update;

    public EastConfiInfo getJisu_update() {
        return jisu_update;
    }
}

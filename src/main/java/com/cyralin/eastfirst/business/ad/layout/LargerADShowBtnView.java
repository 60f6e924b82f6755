package com.cyralin.eastfirst.business.ad.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * The large download button at the bottom of an ad landing page; the same button as
 * ADShowBtnView.
 */
public class LargerADShowBtnView extends ADShowBtnView {

    public LargerADShowBtnView(Context context) {
        super(context);
    }

    public LargerADShowBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdEntity(NewsEntity entity) {
        bindAd(entity);
    }

    public void setState(int state) {
        updateStatus(state);
    }
}

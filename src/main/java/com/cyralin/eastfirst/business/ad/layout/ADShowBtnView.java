/*
 * A TextView that maps a download ad's state to its label. bindAd stores the ad and calls refresh,
 * which asks AdDownloadManager about the finished APK, a running download and a temp file in that
 * order; updateStatus then records the state and sets the text. While attached, the view is
 * registered with NotifyObservable, and update calls refresh again only for messages about the
 * same download URL.
 */
package com.cyralin.eastfirst.business.ad.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.business.ad.AdDownloadManager;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Download button of a download ad. States: 2 downloading, 3 paused, 4 installing, 5 opened app.
 * While attached it follows the download messages (code 172) of its ad's download url.
 */
public class ADShowBtnView extends TextView implements Observer {

    private NewsEntity adEntity;
    private int state;

    public ADShowBtnView(Context context) {
        this(context, null);
    }

    public ADShowBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.ad_btn_download);
    }

    public void bindAd(NewsEntity entity) {
        adEntity = entity;
        refresh();
    }

    public NewsEntity getAdEntity() {
        return adEntity;
    }

    public int getState() {
        return state;
    }

    /**
     * Any value outside 2 to 5, such as the 0 that refresh uses, shows the download label; state
     * keeps the raw value either way.
     */
    public void updateStatus(int status) {
        state = status;
        switch (status) {
            case 2:
                // The downloaded length from AdDownloadManager is formatted into the label; with
                // no ad bound it shows 0.
                int progress = adEntity == null ? 0
                        : AdDownloadManager.getInstance(getContext()).getDownloadedLength(adEntity);
                setText(getContext().getString(R.string.ad_btn_downloading, progress));
                break;
            case 3:
                setText(R.string.ad_btn_resume);
                break;
            case 4:
                setText(R.string.ad_btn_install);
                break;
            case 5:
                setText(R.string.ad_btn_open);
                break;
            default:
                setText(R.string.ad_btn_download);
                break;
        }
    }

    /**
     * Shows the state that the ad's files and download stand in.
     */
    public void refresh() {
        if (adEntity == null) {
            updateStatus(0);
            return;
        }
        AdDownloadManager manager = AdDownloadManager.getInstance(getContext());
        // Order matters: a finished APK wins over a running download or a leftover temp file. With
        // the APK present, an installed package gives 5 (open) and a missing one gives 4
        // (install).
        if (manager.isApkDownloaded(adEntity)) {
            updateStatus(AppInfo.isAppInstalled(getContext(), adEntity.getPackagename()) ? 5 : 4);
        } else if (manager.isDownloading(adEntity)) {
            updateStatus(2);
        } else if (manager.hasTempFile(adEntity)) {
            updateStatus(3);
        } else {
            updateStatus(0);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Messages with another code, data that is not a NewsEntity, or no bound ad are ignored.
        if (data instanceof NotifyMsgEntity && ((NotifyMsgEntity) data).getCode() == 172 && adEntity != null
                && ((NotifyMsgEntity) data).getData() instanceof NewsEntity) {
            String url = AdEntityChecker.getDownloadUrl((NewsEntity) ((NotifyMsgEntity) data).getData());
            // The match is on the download URL, not the object, so a different entity for the same
            // file also refreshes this button; a null URL never matches.
            if (url != null && url.equals(AdEntityChecker.getDownloadUrl(adEntity))) {
                refresh();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so a button that is off screen gets no updates
        // and is no longer held in the observable's observer list.
        NotifyObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        NotifyObservable.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }
}

/*
 * Process-wide java.util.Observable that wraps codes in NotifyMsgEntity messages and delivers them
 * to observers on the main thread, whichever thread posts them.
 */
package com.cyralin.eastfirst.utils.support;

import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.Observable;

/**
 * 通知订阅者，订阅者收到的的数据类型为<code>NotifyMsgEntity</code>
 */
public class NotifyObservable extends Observable {
    private static NotifyObservable instance;

    private NotifyObservable() {
    }

    public static NotifyObservable getInstance() {
        if (instance == null) {
            instance = new NotifyObservable();
        }
        return instance;
    }

    /**
     * 发送带有指定code的消息
     *
     * @param code 消息code
     */
    public void postCode(int code) {

        NotifyMsgEntity mNotifyMsgEntity = new NotifyMsgEntity();
        mNotifyMsgEntity.setCode(code);
        postMessage(mNotifyMsgEntity);
    }

    /**
     * 在主线程通知订阅者
     *
     * @param msg 消息
     */
    public void postMessage(final NotifyMsgEntity msg) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Observable delivers nothing unless setChanged is called first. Both calls run in
                // the same posted runnable, so the flag is set and used on the main thread.
                setChanged();
                notifyObservers(msg);
            }
        });

    }
}

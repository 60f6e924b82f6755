package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.Intent;

import com.cyralin.eastfirst.common.domain.interactor.helper.DeviceStatReporter;
import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.google.gson.Gson;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The Xiaomi push messages. Their content is a NewsPushInfo as JSON: content, url, preload and
 * push_type (1 topic, 2 album, anything else news).
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * A message while the app runs: code 20, the top screen shows the push dialog.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        NotifyMsgEntity entity = new NotifyMsgEntity();
        entity.setCode(20);
        entity.setData(new Gson().fromJson(message.getContent(), NewsPushInfo.class));
        NotifyObservable.getInstance().postMessage(entity);
    }

    /**
     * A tapped notification: the splash, then the news (IntentTag 1), topic (2) or album (6).
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        NewsPushInfo info = new Gson().fromJson(message.getContent(), NewsPushInfo.class);
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IntentTag", info.getPush_type() == 1 ? 2 : info.getPush_type() == 2 ? 6 : 1);
        intent.putExtra("IntentExtraBundle", NewsNavigator.createPreloadBundle(context, info.getUrl(), "notify", "notify", info.getPreload()));
        context.startActivity(intent);
    }

    /**
     * A registration that succeeded: its id is reported.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (message.getResultCode() == 0) {
            new DeviceStatReporter().reportDeviceAndMid(context, message.getCommandArguments().get(0));
        }
    }
}

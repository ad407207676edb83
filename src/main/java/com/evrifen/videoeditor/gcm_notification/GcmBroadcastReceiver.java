package com.evrifen.videoeditor.gcm_notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes and hands each one to GCMNotificationIntentService, holding a wake lock
 * until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GCMNotificationIntentService.class)));
        setResultCode(Activity.RESULT_OK);
    }
}

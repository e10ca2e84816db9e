/*
 * Handles GCM callbacks: messages that carry extras become a system notification, while
 * registration, unregistration and errors are only logged. The notification text comes from the
 * "title", "subtitle" and "ticker" extras, and tapping it opens SplashActivity.
 */
package jp.jalrito.memories;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cocoentertainment.wanqianhuiyi.R;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    /**
     * Every message uses this one id, so a new notification replaces the previous one instead of
     * adding another.
     */
    private static final int notifId = 123456789;

    public GCMIntentService() {
        super(	"SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        DebugLog.i(TAG, "onRegisted registrationId:"+registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        DebugLog.i(TAG, "onUnregistered registrationId:"+registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Messages without extras produce no notification.
        if (extras != null) {
            NotificationManager notificationMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notifyIntent = new Intent(this, SplashActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //if Activity exist,system bring up it.Be not create a new Activity
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; DEFAULT_ALL turns
            // on the default sound, vibration and lights, and auto-cancel removes the notification
            // when it is tapped. Missing extras leave those text fields null.
            notificationMgr.notify(
                    notifId,
                    new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(extras.getString("title"))
                    .setContentText(extras.getString("subtitle"))
                    .setTicker(extras.getString("ticker"))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build());
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        DebugLog.e(TAG, "onError errorId:"+errorId);
    }
}

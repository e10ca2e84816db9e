/*
 * On each broadcast, posts a notification whose text is the intent's body extra. Tapping it opens
 * SplashActivity and dismisses the notification.
 */
package jp.jalrito.memories;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cocoentertainment.wanqianhuiyi.R;

/**
 * Receives the alarm that MainActivity.setLocalNotification sets and shows its "body" text; the
 * notification opens SplashActivity.
 */
public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * A fixed id, so a new broadcast replaces a notification still on screen instead of adding
	 * another.
	 */
	private static final int notifId = 1;
	
	@Override
	public void onReceive( Context context, Intent intent ){
		Intent notifyIntent = new Intent( context, SplashActivity.class );
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts,
		// updating it instead of creating a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		NotificationManager notificationMgr = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
		notificationMgr.notify( notifId,
				new NotificationCompat.Builder( context )
				.setSmallIcon( R.drawable.ic_launcher )
				.setContentTitle( context.getString( R.string.app_name ) )
				.setContentText( intent.getStringExtra( "body" ) )
				.setContentIntent( contentIntent )
				.setAutoCancel( true )
				.build() );
	}
}

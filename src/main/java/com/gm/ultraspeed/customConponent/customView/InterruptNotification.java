/*
 * Posts and removes one status-bar notification built from a single string resource. It uses a
 * fixed id, so each send replaces the previous notification and cancel removes it. The caller
 * either supplies the tap action or gets one that opens MainActivity.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.activity.MainActivity;

/**
 *显示一个断网的通知
 *
 */
public class InterruptNotification {
	private Activity mContext;
	private NotificationManager mNotificationManager;
	private final int INTERRUPT_NOTIFICATION_ID = 513;

	public InterruptNotification(Activity context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void sendInterruptNotification(PendingIntent pendingIntent) {
		Notification		notification	= createNotification(pendingIntent);
		mNotificationManager.notify(INTERRUPT_NOTIFICATION_ID, notification);
	}

	public void sendInterruptNotification() {
		// With request code 0 and flags 0, this PendingIntent opens MainActivity when the
		// notification is tapped.
		PendingIntent		pendingIntent	= PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class), 0);
		Notification		notification	= createNotification(pendingIntent);
		mNotificationManager.notify(INTERRUPT_NOTIFICATION_ID, notification);
	}

	public void cancel() {
		mNotificationManager.cancel(INTERRUPT_NOTIFICATION_ID);
	}

	private Notification createNotification(PendingIntent pendingIntent) {
		// Auto-cancel removes the notification on tap. The ticker, title and text all show the
		// same retry-connect string, and the default sound plays.
		return new NotificationCompat.Builder(mContext).setAutoCancel(true)
				.setTicker(mContext.getString(R.string.hint_retryConnect))
				.setSmallIcon(R.mipmap.notification)
				.setContentTitle(mContext.getString(R.string.hint_retryConnect))
				.setContentText(mContext.getString(R.string.hint_retryConnect)).setDefaults(Notification.DEFAULT_SOUND)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent).build();
	}

}

/*
 * Builds an auto-cancelling notification with the app's own icon and posts it under one fixed id.
 */
package com.dorrevik.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** Posts the SDK's messages as status-bar notifications. */
public class Notifier {
	private static final int NOTIFICATION_ID = 1;
	private final Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(String title, String text) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(text).setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id is fixed, each call replaces the previous notification rather than adding
		// another.
		manager.notify(NOTIFICATION_ID, notification);
	}
}

/*
 * Builds and posts the notification in the constructor, so creating a MessageNotifier shows the
 * message. The message is expanded with BigTextStyle and dismissed on tap.
 */
package com.mitavel.security.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.mitavel.security.R;

/**
 * Posts a status-bar notification with a message. Each message gets its own notification.
 */
public class MessageNotifier {
	private static final String channelId = "messages";
	/**
	 * Shared across instances and raised under the class lock, so concurrent messages get distinct
	 * ids. Starting at 1000 keeps them apart from MainService's status icon, id 1.
	 */
	private static int nextId = 1000;

	public MessageNotifier(Context context, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(channelId,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(channelId);
		}
		synchronized (MessageNotifier.class) {
			manager.notify(nextId++, builder.build());
		}
	}
}

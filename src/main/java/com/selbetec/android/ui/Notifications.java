/*
 * Posts auto-cancelling system notifications when a local file or a URL could not be queued for
 * upload. Each public method passes the failing path or URL as the notification text to
 * createBaseNotificationBuilder, builds the notification, and hands it to setNotification, which
 * posts it under a tag and an id taken from that string's hashCode.
 */
package com.selbetec.android.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.NotificationCompat;

import com.selbetec.android.R;

public class Notifications {
	
	/**
	 * The NotificationManager identifies a notification by tag and id together; since these three
	 * constants hold the same string, the id alone decides which earlier notification is replaced.
	 */
	private static final String NOTIFICATION_TAG_UPLOAD_PROBLEMS_AUTO = "com.selbetec.android.services.upload.UPLOAD_PROBLEMS";
	private static final String NOTIFICATION_TAG_UPLOAD_PROBLEMS_USER = "com.selbetec.android.services.upload.UPLOAD_PROBLEMS";
	private static final String NOTIFICATION_TAG_UPLOAD_PROBLEMS_WEB = "com.selbetec.android.services.upload.UPLOAD_PROBLEMS";
	
	public static void onFileNotQueuedAuto(final Context context, final String filePath) {
		NotificationCompat.Builder builder = createBaseNotificationBuilder(context, R.drawable.ic_notification_mediafire_flame, "Could not access file", filePath);
		Notification notification = builder.build();
		// Using the path's hashCode as id means a second failure for the same path replaces the
		// existing notification instead of adding another; a null filePath throws here.
		setNotification(context, NOTIFICATION_TAG_UPLOAD_PROBLEMS_AUTO, filePath.hashCode(), notification);
	}
	
	public static void onFileNotQueuedUser(final Context context, final String filePath) {
		NotificationCompat.Builder builder = createBaseNotificationBuilder(context, R.drawable.ic_notification_mediafire_flame, "Could not access file", filePath);
		Notification notification = builder.build();
		setNotification(context, NOTIFICATION_TAG_UPLOAD_PROBLEMS_USER, filePath.hashCode(), notification);
	}
	
	public static void onURLNotQueued(final Context context, String stringUrl) {
		NotificationCompat.Builder builder = createBaseNotificationBuilder(context, R.drawable.ic_notification_mediafire_flame, "Could not access url", stringUrl);
		Notification notification = builder.build();
		// Same pattern as the file methods, keyed on the URL text, so a null stringUrl also throws
		// on hashCode.
		setNotification(context, NOTIFICATION_TAG_UPLOAD_PROBLEMS_WEB, stringUrl.hashCode(), notification);
	}
	
	private static NotificationCompat.Builder createBaseNotificationBuilder(final Context context, final int smallIconResourceId, final String title, final String message) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(smallIconResourceId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Auto-cancel removes the notification as soon as the user taps it.
        builder.setAutoCancel(true);
        return builder;
	}
	
	private static void setNotification(final Context context, final String tag, final int id, final Notification notification) {
	    // The notification is posted through the system service looked up from the given context
	    // on each call; nothing is cached.
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(tag, id, notification);
	}

}

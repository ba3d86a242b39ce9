/*
 * Static wrappers that MainActivity uses to build a NotificationChannel and to fetch a typed
 * system service.
 */
package edu.solronex.usfconnect;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {

	public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
		return new NotificationChannel(channelId, name, importance);
	}

	public static <T> T getService(MainActivity context, Class<T> clazz) {
		return context.getSystemService(clazz);
	}

}

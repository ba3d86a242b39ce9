/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * StartActivity. onMessageReceived logs the message and passes the text form of its data map to
 * sendNotification. sendNotification parses that text as JSON and reads the "notificacao" object
 * from it. It copies four of that object's fields into the launch intent and updates the launcher
 * badge from the unread count. Any parsing or lookup failure is caught inside sendNotification,
 * and such a message then produces no notification.
 */
package edu.solronex.usfconnect.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.StartActivity;

import java.net.URLDecoder;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class ConnectFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";
	private static final String CHANNEL_ID = "NOTIFICATION";
	/**
	 * Fetched again for every notification; only sendNotification reads it.
	 */
	private NotificationManager mNotificationManager;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());

		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// The notification is always built from the data payload (see sendNotification below).

		Map<String, String> data = remoteMessage.getData();

		// Runs even when the data map is empty; its text form then has no "notificacao" entry, so
		// sendNotification fails inside its try block and shows nothing.
		sendNotification(data.toString());


	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param data FCM message data received.
	 */
	@SuppressWarnings("deprecation")
    private void sendNotification(String data) {

		try {
			Log.d("NOTIFICACAO", data);

			JSONObject dados = new JSONObject(data);
			JSONObject dado = dados.getJSONObject("notificacao");

			Intent intent = new Intent(this, StartActivity.class);
			intent.putExtra("data", dado.getString("data"));
			intent.putExtra("type", dado.getString("type"));
			intent.putExtra("idNotificacao", dado.getString("idNotificacao"));
			intent.putExtra("perfil", dado.getString("perfil"));
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// The long time is cut to its low 32 bits and used as the PendingIntent request code,
			// so each notification gets its own PendingIntent and a later message's extras do not
			// replace an earlier one's.
			int id = (int) System.currentTimeMillis();
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_MUTABLE);
			int totalCount = 0;
			// Without countNaoLidas the count stays 0, which removes the badge below.
			if (dado.has("countNaoLidas")){
				totalCount = dado.getInt("countNaoLidas");
			}


			// Title and text are URL-decoded, so "Nova%20mensagem" and "Nova+mensagem" both show
			// as "Nova mensagem".
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this, CHANNEL_ID)
							.setContentTitle(URLDecoder.decode(dado.getString("titulo"), "UTF-8"))
							.setContentText(URLDecoder.decode(dado.getString("descricao"), "UTF-8"))
							.setAutoCancel(true)
							.setDefaults(Notification.DEFAULT_ALL)
							.setNumber(totalCount)
							.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

			if (totalCount > 0){
                ShortcutBadger.applyCount(this, totalCount);
			} else {
                ShortcutBadger.removeCount(this);

			}
			mBuilder.setSmallIcon(R.drawable.ic_usf_white);

			mBuilder.setColor(ContextCompat.getColor(this, R.color.stream_refresh_color_3));

			mBuilder.setContentIntent(pendingIntent);
			// The notification id comes from idNotificacao, so a second message with the same id
			// replaces the earlier notification; a non-numeric id throws NumberFormatException and
			// nothing is shown.
			mNotificationManager.notify(Integer.valueOf(dado.getString("idNotificacao")), mBuilder.build());

		} catch (Exception e){
			e.printStackTrace();
		}

	}

}

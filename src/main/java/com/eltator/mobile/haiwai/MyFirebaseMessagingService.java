package com.eltator.mobile.haiwai;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.UtilCom;

/**
 * FCM delivers data messages here in all cases, but notification messages only while the app is in
 * the foreground; in the background the system shows those itself.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = "eltator";

  /**
   * Called when message is received.
   *
   * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());

      scheduleJob();

    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

    sendNotification(remoteMessage.getNotification());
  }

  private void scheduleJob() {
  }

  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
  }

  private void sendRegistrationToServer(String token) {
  }

  /**
   * Create and show a simple notification containing the received FCM message.
   *
   * @param notification the notification payload of the received message
   */
  private void sendNotification(RemoteMessage.Notification notification) {
    // data-only messages carry no notification payload
    if (notification == null) {
      return;
    }

    // with no live activity (a process the push started) the app's launcher activity is opened
    Intent intent = UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null
        ? new Intent(UtilCom.getInfo().getActivity(), UtilCom.getInfo().getActivity().getClass())
        : getPackageManager().getLaunchIntentForPackage(getPackageName());
    // If the target activity is already in the task, the activities above it are closed instead of
    // a new copy being stacked.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_ONE_SHOT makes the intent usable once. FLAG_IMMUTABLE is required when targeting
    // Android 12 or later.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

    // One channel serves all pushes. Creating a channel that already exists does not reset the
    // user's settings, so doing it on every message is harmless.
    String channelId = "fcm";
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(this, channelId)
            .setSmallIcon( UtilCom.getIdByName("drawable","ic_launcher"))
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), UtilCom.getIdByName("drawable","ic_launcher")))
            .setContentTitle(notification.getTitle() )
            .setContentText(notification.getBody())
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Since android Oreo notification channel is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(channelId,
          "Channel human readable title",
          NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }

    // A fixed id means each push replaces the previous notification, so only the latest one is
    // shown.
    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
  }

  @Override
  public void onNewToken(String token) {
    Log.d(TAG, "Refreshed token: " + token);
    sendRegistrationToServer(token);
  }
}

/*
 * Feeds Firebase RemoteMessage bundles straight into the SDK's messaging service and counts
 * notifications through the shadow NotificationManager. It checks three things: data-only messages
 * post nothing, notification messages post their title and text, and the tap target is
 * QHWebMainActivity even when no activity ever started the SDK.
 */
package com.eltator.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.eltator.mobile.haiwai.MyFirebaseMessagingService;
import com.eltator.mobile.utils.UtilCom;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import game.tplay.com.tw_oversea_sdk_dev.QHWebMainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message is shown as a notification that opens the game. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushWithANotificationIsShownAndDataOnlyIsNot() {
        AppHarness app = new AppHarness().start();
        // Robolectric creates the service and runs its onCreate, so onMessageReceived can be
        // called directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE));

        Bundle dataOnly = new Bundle();
        dataOnly.putString("event", "refresh");
        // A bundle with no gcm.notification keys carries data only.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, shown.size());

        Bundle push = new Bundle();
        // Firebase reads the gcm.notification.title and gcm.notification.body keys as the
        // message's notification part.
        push.putString("gcm.notification.title", "Double gold");
        push.putString("gcm.notification.body", "Log in today for double gold.");
        service.onMessageReceived(new RemoteMessage(push));
        assertEquals(1, shown.size());
        Notification n = shown.getAllNotifications().get(0);
        assertEquals("Double gold", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Log in today for double gold.", n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent is checked for its target component, so tapping the
        // notification opens the game activity.
        assertEquals(QHWebMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushToAProcessWithNoActivityStillOpensTheGame() {
        UtilCom.setInfo(null); // the process the push started: no activity has started the SDK
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The manager comes from the service's own context, because no activity exists in this
        // test.
        ShadowNotificationManager shown = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        Bundle push = new Bundle();
        // A title without a body is enough to post a notification.
        push.putString("gcm.notification.title", "Double gold");
        service.onMessageReceived(new RemoteMessage(push));
        assertEquals(1, shown.size());
        Notification n = shown.getAllNotifications().get(0);
        assertEquals(QHWebMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

/*
 * Sends a broadcast with an arbitrary action to JoinReceiver and checks that it posts notification
 * 555 with the app title, whose full-screen intent opens LaunchActivity.
 */
package org.telegram.membergir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.telegram.membergir.Service.JoinReceiver;
import org.telegram.ui.LaunchActivity;

public class JoinNotificationTest extends AppTestCase {

    @Test
    public void anyBroadcastPostsTheNotificationThatOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, JoinReceiver.class).setAction("anything"));
        idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(555);
        assertEquals("ممبرگیر", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());
    }
}

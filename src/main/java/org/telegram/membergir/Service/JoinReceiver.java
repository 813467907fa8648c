/*
 * Posts a single notification whenever this receiver gets a broadcast. onReceive stores the
 * delivered Context in a field first, and showNotification reads that field to reach the
 * notification service, resources and the pending intent, so the two must run in that order.
 * Tapping the notification, or its full-screen intent, opens LaunchActivity.
 */
package org.telegram.membergir.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ir.membergir.R;

import org.telegram.membergir.api.AppUtils;
import org.telegram.ui.LaunchActivity;

public class JoinReceiver extends BroadcastReceiver {

    private Context context;

    /**
     * Needs the context field set, so call it only after onReceive has stored it.
     */
    private void showNotification() {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.AppName));
        // Fixed Persian text saying that the restriction time has ended.
        builder.setContentText("زمان محدودیت به پایان رسید");
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for LaunchActivity and
        // refreshes its extras on each post.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, LaunchActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setFullScreenIntent(pendingIntent, true);
        // Fixed id 555, so a later broadcast replaces the notification already shown instead of
        // stacking a new one.
        notificationManager.notify(555, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        this.context = context;
        showNotification();
    }

}

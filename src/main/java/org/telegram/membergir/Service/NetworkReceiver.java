/*
 * Starts NetworkService each time this receiver gets a broadcast, whatever the broadcast, and logs
 * the start.
 */
package org.telegram.membergir.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.telegram.membergir.api.AppUtils;

public class NetworkReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        this.context = context;
        Log.i("SERRRRRVICE", "SERRRRRVICE STARTED");
        // The intent carries no extras; NetworkService decides on its own whether there is work to
        // do.
        Intent service = new Intent(context, NetworkService.class);
        context.startService(service);

    }

}

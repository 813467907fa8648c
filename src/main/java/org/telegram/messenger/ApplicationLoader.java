/*
 * Keeps process-wide objects: onCreate stores the application context and opens the purchase
 * database, and getRequestQueue creates one shared queue on first use.
 */
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

import org.telegram.membergir.database.PurchaseDao;
import org.telegram.messenger.volley.RequestQueue;

public class ApplicationLoader extends Application {

    /**
     * Volatile, so other threads see the context that onCreate sets.
     */
    public static volatile Context applicationContext;
    public static PurchaseDao dbHelper;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        dbHelper = new PurchaseDao(applicationContext);
    }

    /**
     * Synchronized, so concurrent first callers still share one queue.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = new RequestQueue();
        return requestQueue;
    }
}

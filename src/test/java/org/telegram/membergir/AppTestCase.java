package org.telegram.membergir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import billing.MarketBilling;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.volley.RequestQueue;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

/**
 * Starts the app as a user does, against the backend replacement and the Telegram and market stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final int USER_ID = 5001;
    public static final String PHONE = "989120000001";

    // The backend replacement must be up before Endpoints reads its base URL.
    protected static final BackendServer backend = BackendServer.start();

    protected LaunchActivity activity;
    // An answer that an earlier test never took stays counted (the main looper's queue is dropped between tests).
    protected int leftOver;

    @Before
    public void setUpStandIns() {
        System.setProperty("membergir.user.id", String.valueOf(USER_ID));
        System.setProperty("membergir.user.phone", PHONE);
        leftOver = RequestQueue.pendingRequests();
        backend.reset();
        backend.addAccount(USER_ID, PHONE);
        ConnectionsManager.getInstance().clear();
        MarketBilling.reset();
        PackageInfo market = new PackageInfo();
        market.packageName = "com.farsitel.bazaar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
    }

    protected LaunchActivity launch() {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return activity;
    }

    protected BaseFragment top() {
        return activity.actionBarLayout.getLastFragment();
    }

    /** The view of the fragment on top, with its action bar. */
    protected View screen() {
        return activity.actionBarLayout.getChildAt(activity.actionBarLayout.getChildCount() - 1);
    }

    protected <T extends View> T find(int id) {
        return screen().findViewById(id);
    }

    protected void present(BaseFragment fragment) {
        activity.actionBarLayout.presentFragment(fragment);
        idle();
    }

    /** Runs what the main looper has now. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the backend arrive from its thread). */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                if (condition.call())
                    return;
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until every backend answer has been delivered on the main thread. */
    protected void settle() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RequestQueue.pendingRequests() <= leftOver;
            }
        });
    }

    protected void waitForDialog(final String message) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(dialogMessage());
            }
        });
    }

    protected String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view))
            return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Every text that the view shows, one per line. */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            builder.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
        return builder.toString();
    }
}

/*
 * Drives in-app billing against one market app, whose package each subclass names. startSetup must
 * run first: its check is posted to the main looper and sets hasSetup only when the market is
 * installed and supports billing, and buy refuses to start until then. buy launches the market's
 * buy screen from the Activity behind the context and remembers the listener and request code. The
 * host's activity result, passed to handleActivityResult, then reaches the right listener, and a
 * failed buy also refreshes the inventory listener. close stops later setup, buy-result and
 * inventory answers by clearing the listeners.
 */
package ir.brirofen.iap;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import billing.MarketBilling;
import ir.brirofen.iap.Enum.Market;
import ir.membergir.R;

import java.util.List;

/**
 * In-app billing through the app's market: setup, buy, the buy's activity result and consume. Every
 * answer comes on the main looper.
 */
public abstract class Pay {

    /**
     * True only after startSetup's posted check has passed on the main looper; close resets it,
     * and buy answers BILLING_UNAVAILABLE while it is false.
     */
    public boolean hasSetup;

    protected final Context context;
    /**
     * Every posted answer runs on the main looper, whichever thread made the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnErrorListener errorListener;
    private QueryInventoryFinishedListener inventoryListener;
    private OnIabPurchaseFinishedListener purchaseListener;
    /**
     * Kept with purchaseListener so that handleActivityResult takes only the result of the last
     * buy.
     */
    private int buyRequestCode;
    /**
     * Set by close and never cleared, so a setup or inventory runnable posted earlier finds it and
     * returns.
     */
    private boolean closed;

    protected Pay(Context context) {
        this.context = context;
    }

    /**
     * The client of the market the string resource "market" names (a Market name); Bazaar by default.
     */
    public static Pay getPayment(Context context) {
        // Any value other than the names of Market.Mykey and Market.IranApps falls through to
        // Bazaar.
        String market = context.getString(R.string.market);
        if (Market.Mykey.name().equals(market))
            return new Myket(context);
        if (Market.IranApps.name().equals(market))
            return new IranApps(context);
        return new Bazaar(context);
    }

    /**
     * The market app's package name.
     */
    public abstract String getMarketPackage();

    /**
     * The market's name as the backend knows it.
     */
    public abstract String getMarketName();

    public void startSetup() {
        // The check is posted, so hasSetup is still false right after this call; a buy made before
        // the main looper runs the check gets BILLING_UNAVAILABLE.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (closed)
                    return;
                try {
                    // Throws NameNotFoundException when the market app is not installed, which
                    // ends setup with onMarketNotInstalled.
                    context.getPackageManager().getPackageInfo(getMarketPackage(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    if (errorListener != null)
                        errorListener.onMarketNotInstalled();
                    return;
                }
                if (!MarketBilling.isBillingSupported(getMarketPackage())) {
                    if (errorListener != null)
                        errorListener.onSetupError();
                    return;
                }
                // A successful setup calls no listener; callers learn of it through hasSetup.
                hasSetup = true;
            }
        });
    }

    public void buy(String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        if (!hasSetup) {
            // This answer is given at once on the caller's thread, not posted, and no market call
            // is made.
            listener.OnIabPurchaseFinished(new PayResult(PayResult.BILLING_UNAVAILABLE), null);
            return;
        }
        Context activity = context;
        // Unwraps wrappers down to the Activity, because startActivityForResult needs one; for
        // example, a theme wrapper around LaunchActivity gives LaunchActivity.
        while (!(activity instanceof Activity) && activity instanceof ContextWrapper)
            activity = ((ContextWrapper) activity).getBaseContext();
        // A second buy before the first result replaces the listener and request code, so the
        // earlier listener is never answered.
        purchaseListener = listener;
        buyRequestCode = requestCode;
        ((Activity) activity).startActivityForResult(
                MarketBilling.getBuyIntent(getMarketPackage(), context.getPackageName(), sku, payload), requestCode);
    }

    /**
     * Takes the result of this client's buy (false for anything else) and tells the buy's listener. A failed
     * buy is followed by an inventory query, reported to the QueryInventoryFinishedListener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests, and results that arrive after close or after this buy was
        // already handled, are left to the caller.
        if (purchaseListener == null || requestCode != buyRequestCode)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before answering, so the same result delivered twice is handled once.
        purchaseListener = null;

        // With no data the code stays OK and the json is null, so the branch below picks the code
        // from resultCode.
        int code = data == null ? PayResult.OK : data.getIntExtra(MarketBilling.RESPONSE_CODE, PayResult.OK);
        String json = data == null ? null : data.getStringExtra(MarketBilling.INAPP_PURCHASE_DATA);
        PayPurchase purchase = null;
        if (resultCode == Activity.RESULT_OK && code == PayResult.OK && json != null)
            purchase = PayPurchase.parseJson(json);

        if (purchase != null) {
            listener.OnIabPurchaseFinished(new PayResult(PayResult.OK), purchase);
        } else {
            // Only a market OK without a readable purchase is remapped: RESULT_CANCELED gives
            // USER_CANCELED (1) and anything else gives ERROR (6). A market code such as 7 is
            // passed on unchanged.
            if (code == PayResult.OK)
                code = resultCode == Activity.RESULT_CANCELED ? PayResult.USER_CANCELED : PayResult.ERROR;
            listener.OnIabPurchaseFinished(new PayResult(code), null);
            // Refreshes the owned purchases for the inventory listener, for example to show an
            // item that was reported as already owned.
            queryInventory();
        }
        return true;
    }

    private void queryInventory() {
        // The market is asked on the caller's thread; only the parsing and the answer move to the
        // main looper.
        final List<String> owned = MarketBilling.getPurchases(getMarketPackage());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (closed || inventoryListener == null)
                    return;
                PayInventory inventory = new PayInventory();
                // Entries that are not JSON are skipped, and the result is OK whatever the market
                // returned.
                for (String json : owned) {
                    PayPurchase purchase = PayPurchase.parseJson(json);
                    if (purchase != null)
                        inventory.addPurchase(purchase);
                }
                inventoryListener.QueryInventoryFinished(new PayResult(PayResult.OK), inventory);
            }
        });
    }

    public void consume(final PayPurchase purchase, final OnConsumeFinishedListener listener) {
        // A purchase without a token gets ERROR without asking the market; otherwise the market's
        // own response code is reported.
        final int code = purchase.getToken() == null ? PayResult.ERROR
                : MarketBilling.consume(getMarketPackage(), purchase.getToken());
        // There is no closed check here, so close does not stop this answer.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onConsumeFinished(purchase, new PayResult(code));
            }
        });
    }

    public void setOnQueryInventoryFinishedListener(QueryInventoryFinishedListener listener) {
        inventoryListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Ends this client: no setup, buy result or inventory answer is reported after it.
     */
    public void close() {
        // Also stops a setup check already posted, and because closed stays set, startSetup does
        // nothing after this.
        closed = true;
        hasSetup = false;
        errorListener = null;
        inventoryListener = null;
        purchaseListener = null;
    }

    public interface OnIabPurchaseFinishedListener {
        void OnIabPurchaseFinished(PayResult result, PayPurchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PayPurchase purchase, PayResult result);
    }

    public interface QueryInventoryFinishedListener {
        void QueryInventoryFinished(PayResult result, PayInventory inventory);
    }

    public interface OnErrorListener {
        void onMarketNotInstalled();

        void onSetupError();
    }
}

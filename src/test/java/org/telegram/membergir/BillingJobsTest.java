/*
 * Buys coin plans through MarketBilling, which answers the app's purchase request in place of the
 * market screen, then checks the plan list, the local purchase database and the credited coins.
 * openBuyCoins() opens the first entry of the start screen and waits until the plans adapter is
 * set; buy() taps a plan, takes the started activity-for-result and returns MarketBilling's answer
 * to it. A buy made before MarketBilling.payNext() saves nothing, while a buy after it is saved,
 * consumed and credited.
 */
package org.telegram.membergir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import billing.MarketBilling;
import ir.brirofen.iap.PayPurchase;
import ir.membergir.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.ui.BuyCoinFragment;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.volley.VolleyError;

public class BillingJobsTest extends AppTestCase {

    /**
     * Success dialog text after a paid purchase is verified and credited.
     */
    private static final String PAID = "پرداخت با موفقیت انجام و سکه ها به حساب شما افزوده شد";

    /** Opens buy coins from the first screen and waits for the plans. */
    private ListView openBuyCoins() {
        launch();
        findFirst(screen(), ListView.class).performItemClick(null, 0, 0);
        idle();
        assertTrue(top() instanceof BuyCoinFragment);
        final ListView plans = find(R.id.listView);
        // The plans load asynchronously; the adapter is set only once they arrive.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return plans.getAdapter() != null;
            }
        });
        return plans;
    }

    /** Taps the plan and answers as the market's purchase screen. */
    private void buy(ListView plans, int position, int resultCode) {
        plans.performItemClick(null, position, 0);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The app starts the market purchase with request code 5.
        assertEquals(5, request.requestCode);
        // Returns MarketBilling's answer for the same intent, so the result matches whatever
        // payNext() prepared.
        shadowOf(activity).receiveResult(request.intent, resultCode, MarketBilling.answer(request.intent));
    }

    private String coinView() {
        return ((TextView) ((ViewGroup) ((ViewGroup) screen()).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void buyCoinsListsPlansSavesNothingUnpaidAndCreditsAPaidPurchase() {
        ListView plans = openBuyCoins();
        assertEquals(6, plans.getAdapter().getCount());
        // Row 0 holds the 50-coin plan and its price.
        assertTrue(texts(plans.getAdapter().getView(0, null, plans)).contains("50\n1000 تومان"));
        TextView price = plans.getAdapter().getView(2, null, plans).findViewById(R.id.txt_price);
        // Row 2's price is drawn struck through.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View banner = plans.getAdapter().getView(5, null, plans);
        // Row 5 is a banner: its detail layout is hidden and an image is loaded instead.
        assertEquals(View.GONE, banner.findViewById(R.id.layout_detail).getVisibility());
        final ImageView bannerImage = banner.findViewById(R.id.img_banner);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Picasso puts the backend's 320 px banner in place of the placeholder.
                return bannerImage.getDrawable().getIntrinsicWidth() == 320;
            }
        });

        // No payNext() before this buy, so the answer carries no paid purchase and nothing is
        // stored.
        buy(plans, 0, Activity.RESULT_OK);
        idle();
        assertTrue(ApplicationLoader.dbHelper.getPurchases().isEmpty());

        // Only after payNext("coins_100") does the buy return a paid purchase.
        MarketBilling.payNext("coins_100");
        buy(plans, 1, Activity.RESULT_OK);
        waitForDialog(PAID);
        PayPurchase saved = ApplicationLoader.dbHelper.getPurchases().get(0);
        assertEquals("coins_100", saved.getSku());
        assertTrue(saved.consumed);
        // The purchase is consumed at the market as well, leaving the market inventory empty.
        assertTrue(MarketBilling.getPurchases("com.farsitel.bazaar").isEmpty());
        assertEquals(100, backend.getCoins(USER_ID));
        // The header coin view shows the new balance of 100.
        assertEquals("100", coinView());
    }

    @Test
    public void withoutTheMarketBuyCoinsAsksToInstallItAndATapAsksToRetry() {
        // Without the market package installed, opening the screen shows the install toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.farsitel.bazaar");
        ListView plans = openBuyCoins();
        assertEquals("برای انجام خرید نیاز به نصب کافه بازار است", ShadowToast.getTextOfLatestToast());

        plans.performItemClick(null, 0, 0);
        idle();
        // A tap then shows the retry dialog and starts no purchase activity.
        assertEquals("در حال برقراری ارتباط\nلطفا مجددا تلاش کنید", dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anAlreadyCreditedOwnedPurchaseIsStillConsumed() throws Exception {
        ListView plans = openBuyCoins();
        // Paid on the market, but the result never reached the app: the market still owns it.
        MarketBilling.payNext("coins_50");
        // The purchase is paid and saved locally but never returned to the app, so the market
        // still owns it.
        String json = MarketBilling.answer(MarketBilling.getBuyIntent("com.farsitel.bazaar",
                activity.getPackageName(), "coins_50", "purchase")).getStringExtra(MarketBilling.INAPP_PURCHASE_DATA);
        PayPurchase owned = PayPurchase.parseJson(json);
        ApplicationLoader.dbHelper.savePurchase(owned);
        // The backend credits its token once.
        JSONObject verify = new JSONObject().put("package_id", "coins_50").put("purchase_token", owned.getToken())
                .put("market", "bazaar");
        // Credits the token once ahead of time; both listener callbacks ignore the reply, and the
        // wait below checks the balance instead.
        JsonRequester.postJson(activity, Endpoints.verifyPurchaseUrl, verify, false, false, new JsonRequester.ResponseListener() {
            public void onResponse(JSONObject response) {
            }

            public void onErrorResponse(VolleyError error) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return backend.getCoins(USER_ID) == 50;
            }
        });

        // Buying the plan again: "already owned", the inventory's purchase is verified: "already consumed".
        buy(plans, 0, Activity.RESULT_OK);
        // The repeated buy finds the owned purchase, and the backend already used its token, yet
        // the success dialog still appears.
        waitForDialog(PAID);
        assertTrue(MarketBilling.getPurchases("com.farsitel.bazaar").isEmpty());
        assertTrue(ApplicationLoader.dbHelper.getPurchases().get(0).consumed);
        // The balance stays 50: the token is not credited twice.
        assertEquals(50, backend.getCoins(USER_ID));
    }
}

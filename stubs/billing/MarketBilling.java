// Stand-in for the Iranian Android markets' in-app billing service (Cafe Bazaar, Myket, IranApps: the
// billing API v3 and its purchase screen); not the real thing. In memory, it answers unpaid: only a test's
// own payNext(sku) makes the next answer for that sku paid.
package billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MarketBilling {

    public static final String ACTION_BUY = "billing.MarketBilling.BUY";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_ALREADY_OWNED = 7,
            RESULT_ITEM_NOT_OWNED = 8;

    private static final String EXTRA_APP = "billing.APP", EXTRA_SKU = "billing.SKU", EXTRA_PAYLOAD = "billing.PAYLOAD";
    private static final List<String> MARKETS = Arrays.asList("com.farsitel.bazaar", "ir.mservices.market",
            "ir.tgbs.android.iranapp");

    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static final List<String> paidNext = new ArrayList<>();
    private static boolean available = true;

    private static class Purchase {
        final String market, sku, json;
        boolean consumed;

        Purchase(String market, String sku, String json) {
            this.market = market;
            this.sku = sku;
            this.json = json;
        }
    }

    private MarketBilling() {
    }

    public static boolean isBillingSupported(String marketPackage) {
        return MARKETS.contains(marketPackage);
    }

    public static Intent getBuyIntent(String marketPackage, String appPackage, String sku, String payload) {
        return new Intent(ACTION_BUY).setPackage(marketPackage).putExtra(EXTRA_APP, appPackage)
                .putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, payload);
    }

    /** The market's purchase screen: the result data it hands back for a buy intent. */
    public static synchronized Intent answer(Intent buyIntent) {
        if (!ACTION_BUY.equals(buyIntent.getAction()))
            throw new IllegalArgumentException("not a buy intent: " + buyIntent);
        String market = buyIntent.getPackage();
        String sku = buyIntent.getStringExtra(EXTRA_SKU);
        Intent result = new Intent();
        for (Purchase p : purchases.values()) {
            if (!p.consumed && p.market.equals(market) && p.sku.equals(sku))
                return result.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        }
        if (!paidNext.remove(sku))
            return result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);

        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", UUID.randomUUID().toString());
            json.put("packageName", buyIntent.getStringExtra(EXTRA_APP));
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", buyIntent.getStringExtra(EXTRA_PAYLOAD));
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String data = json.toString();
        purchases.put(token, new Purchase(market, sku, data));
        return result.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, data);
    }

    /** Test-only: the next answer for this sku is paid. */
    public static synchronized void payNext(String sku) {
        paidNext.add(sku);
    }

    /** The owned, unconsumed purchases' JSONs in this market. */
    public static synchronized List<String> getPurchases(String marketPackage) {
        List<String> owned = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (!p.consumed && p.market.equals(marketPackage))
                owned.add(p.json);
        }
        return owned;
    }

    public static synchronized int consume(String marketPackage, String token) {
        Purchase p = purchases.get(token);
        if (p == null || p.consumed || !p.market.equals(marketPackage))
            return RESULT_ITEM_NOT_OWNED;
        p.consumed = true;
        return RESULT_OK;
    }

    /** The JSON of a paid purchase, consumed or not; null if the token is unknown. */
    public static synchronized String findPurchase(String token) {
        Purchase p = purchases.get(token);
        return p == null ? null : p.json;
    }

    /** Test-only: false = the market's servers are down. */
    public static synchronized void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static synchronized boolean isAvailable() {
        return available;
    }

    public static synchronized void reset() {
        purchases.clear();
        paidNext.clear();
        available = true;
    }
}

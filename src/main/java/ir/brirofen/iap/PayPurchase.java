package ir.brirofen.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One market purchase, kept as the market's purchase JSON. id and consumed are the local database's.
 */
public class PayPurchase {

    public int id;
    public boolean consumed;

    private final String data;
    private final String sku;
    private final String token;

    private PayPurchase(String data, String sku, String token) {
        this.data = data;
        this.sku = sku;
        this.token = token;
    }

    /**
     * Reads the market's purchase JSON; null when it is not JSON.
     */
    public static PayPurchase parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new PayPurchase(json, object.optString("productId", null), object.optString("purchaseToken", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getData() {
        return data;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    /**
     * The N of a "coins_N" sku, 0 for any other sku.
     */
    public int getCoins() {
        if (sku == null || !sku.startsWith("coins_"))
            return 0;
        try {
            return Integer.parseInt(sku.substring("coins_".length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Holds purchases keyed by sku. addPurchase replaces an earlier purchase with the same sku, so the
 * last one reported wins, and getPurchase returns null for an sku that is not held.
 */
package ir.brirofen.iap;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned, unconsumed purchases the market reported, by sku.
 */
public class PayInventory {

    private final Map<String, PayPurchase> purchases = new HashMap<>();

    void addPurchase(PayPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public PayPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

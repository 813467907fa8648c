/*
 * Parses a purchasable product from JSON into its id, coin amount, extra coins, price, discount,
 * banner and offer flag. Any field whose key is absent keeps its default.
 */
package org.telegram.membergir.model;

import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;

public class ProductInfo {

    public String productId;
    public int extra;
    public boolean offer;
    public String banner = "";
    public int discount = 0;
    public int coins;
    public int price;

    public static ProductInfo parse(JSONObject json){
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        ProductInfo p = new ProductInfo();
        try{
            if(json.has("product_id")) p.productId = json.getString("product_id");
            // purchase_id is read after product_id and overwrites it. For example, JSON with
            // product_id "a" and purchase_id "b" yields productId "b". With neither key, productId
            // stays null.
            if(json.has("purchase_id")) p.productId = json.getString("purchase_id");
            if(json.has("extra")) p.extra = json.getInt("extra");
            if(json.has("coins")) p.coins = json.getInt("coins");
            if(json.has("banner")) p.banner = json.getString("banner");
            if(json.has("offer")) p.offer = json.getBoolean("offer");
            if(json.has("discount")) p.discount = json.getInt("discount");
            if(json.has("price")) p.price = json.getInt("price");
        }catch (Exception ignored){}
        return p;
    }

}

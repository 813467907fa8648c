/*
 * Parses a coin package from JSON into coins, count and extra, and leaves each one at 0 when its
 * key is absent.
 */
package org.telegram.membergir.model;

import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;

public class CoinInfo {

    public int coins;
    public int count = 0;
    public int extra;

    public static CoinInfo parse(JSONObject json){
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        CoinInfo c = new CoinInfo();
        try {
            if(json.has("coins")) c.coins = json.getInt("coins");
            if(json.has("count")) c.count = json.getInt("count");
            if(json.has("extra")) c.extra = json.getInt("extra");
        }catch (Exception ignored){}
        return c;
    }
}

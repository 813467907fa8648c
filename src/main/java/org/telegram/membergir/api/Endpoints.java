/*
 * Holds the service endpoint URLs and two fixed price lists for the client. Each URL is built
 * once, when the class is initialized, by appending a path to a base read from the membergir.api
 * system property, with a built-in address as fallback. The two list methods build new lists on
 * each call, so callers may change what they get.
 */
package org.telegram.membergir.api;

import org.telegram.membergir.model.CoinInfo;
import org.telegram.membergir.model.ProductInfo;

import java.util.ArrayList;

public class Endpoints {

    /**
     * Read only at class initialization; setting the property later does not change the URLs
     * below, since they are concatenated eagerly and never recomputed.
     */
    private static String baseUrl = System.getProperty("membergir.api", "http://service.example/v4/");

    /**
     * These fields are public and not final, so any code can reassign one, and all later readers
     * see the change.
     */
    public static String registerUrl = baseUrl + "users/register";
    public static String verifyPurchaseUrl = baseUrl + "purchases/verify";
    /**
     * channelsUrl, channelDetailsUrl, channelMembersUrl and channelAdminsUrl all hold the same
     * string ending in channels/ and differ only by name.
     */
    public static String channelsUrl = baseUrl + "channels/";
    public static String newChannelUrl = baseUrl + "channels/new";
    public static String checkChannelUrl = baseUrl + "channels/check";
    public static String leftChannelUrl = baseUrl + "channels/left";
    public static String joinedChannelsUrl = baseUrl + "channels/joined";
    public static String channelDetailsUrl = baseUrl + "channels/";
    public static String channelMembersUrl = baseUrl + "channels/";
    public static String loginUrl = baseUrl + "users/login";
    public static String channelAdminsUrl = baseUrl + "channels/";
    public static String referralUrl = baseUrl + "users/ref";
    public static String leaveChannelUrl = baseUrl + "channels/leave";
    public static String currentChannelUrl = baseUrl + "channels/current";
    public static String secretPendingsUrl = baseUrl + "secret/pendings/";
    public static String ratingsJoinUrl = baseUrl + "ratings/join";
    public static String changeNameUrl = baseUrl + "users/change_name";
    public static String buyPlanUrl = baseUrl + "plans/buy";
    public static String planOrderUrl = baseUrl + "plans/order";


    /**
     * Returns seven CoinInfo entries ordered by count, from 15 to 1000; coins per unit of count
     * falls as count grows, from 30/15 = 2.0 down to 1800/1000 = 1.8.
     */
    public static ArrayList<CoinInfo> getPlans() {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ArrayList<CoinInfo> coinInfos = new ArrayList<>();

        CoinInfo coinInfo = new CoinInfo();
        coinInfo.coins = 30;
        coinInfo.count = 15;
        coinInfos.add(coinInfo);

        CoinInfo coinInfo2 = new CoinInfo();
        coinInfo2.coins = 38;
        coinInfo2.count = 20;
        coinInfos.add(coinInfo2);

        CoinInfo coinInfo3 = new CoinInfo();
        coinInfo3.coins = 94;
        coinInfo3.count = 50;
        coinInfos.add(coinInfo3);

        CoinInfo coinInfo4 = new CoinInfo();
        coinInfo4.coins = 185;
        coinInfo4.count = 100;
        coinInfos.add(coinInfo4);

        CoinInfo coinInfo5 = new CoinInfo();
        coinInfo5.coins = 550;
        coinInfo5.count = 300;
        coinInfos.add(coinInfo5);

        CoinInfo coinInfo6 = new CoinInfo();
        coinInfo6.coins = 900;
        coinInfo6.count = 500;
        coinInfos.add(coinInfo6);

        CoinInfo coinInfo7 = new CoinInfo();
        coinInfo7.coins = 1800;
        coinInfo7.count = 1000;
        coinInfos.add(coinInfo7);

        return coinInfos;
    }

    /**
     * Returns seven ProductInfo packs whose price is twenty times coins in each case, such as 50
     * coins at 1000 and 2000 coins at 40000; the four largest packs also set a discount below
     * their price, and the other three leave discount at its default.
     */
    public static ArrayList<ProductInfo> getCoinPacks() {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ArrayList<ProductInfo> coinPacks = new ArrayList<>();

        ProductInfo coinPack = new ProductInfo();
        coinPack.coins = 50;
        coinPack.price = 1000;
        coinPack.productId = "coins_50";
        coinPacks.add(coinPack);

        ProductInfo coinPack2 = new ProductInfo();
        coinPack2.coins = 100;
        coinPack2.price = 2000;
        coinPack2.productId = "coins_100";
        coinPacks.add(coinPack2);

        ProductInfo coinPack3 = new ProductInfo();
        coinPack3.coins = 200;
        coinPack3.price = 4000;
        coinPack3.productId = "coins_200";
        coinPacks.add(coinPack3);

        ProductInfo coinPack4 = new ProductInfo();
        coinPack4.coins = 250;
        coinPack4.price = 5000;
        // For example, coins_250 lists 5000 with discount 4800, a difference of 200, while
        // coins_2000 lists 40000 with 35000, a difference of 5000.
        coinPack4.discount = 4800;
        coinPack4.productId = "coins_250";
        coinPacks.add(coinPack4);

        ProductInfo coinPack5 = new ProductInfo();
        coinPack5.coins = 500;
        coinPack5.price = 10000;
        coinPack5.discount = 9200;
        coinPack5.productId = "coins_500";
        coinPacks.add(coinPack5);

        ProductInfo coinPack6 = new ProductInfo();
        coinPack6.coins = 1000;
        coinPack6.price = 20000;
        coinPack6.discount = 18000;
        coinPack6.productId = "coins_1000";
        coinPacks.add(coinPack6);

        ProductInfo coinPack7 = new ProductInfo();
        coinPack7.coins = 2000;
        coinPack7.price = 40000;
        coinPack7.discount = 35000;
        coinPack7.productId = "coins_2000";
        coinPacks.add(coinPack7);

        return coinPacks;
    }

}

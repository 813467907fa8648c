package org.telegram.membergir.api;

import org.telegram.membergir.model.CoinInfo;
import org.telegram.membergir.model.ProductInfo;

import java.util.ArrayList;

public class Endpoints {

    private static String baseUrl = System.getProperty("membergir.api", "http://service.example/v4/");

    public static String registerUrl = baseUrl + "users/register";
    public static String verifyPurchaseUrl = baseUrl + "purchases/verify";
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

        CoinInfo coinInfo62 = new CoinInfo();
        coinInfo62.coins = 1800;
        coinInfo62.count = 1000;
        coinInfos.add(coinInfo62);

        return coinInfos;
    }

    public static ArrayList<ProductInfo> getCoinPacks() {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ArrayList<ProductInfo> coinInfos = new ArrayList<>();

        ProductInfo coinInfo = new ProductInfo();
        coinInfo.coins = 50;
        coinInfo.price = 1000;
        coinInfo.productId = "coins_50";
        coinInfos.add(coinInfo);

        ProductInfo coinInfo2 = new ProductInfo();
        coinInfo2.coins = 100;
        coinInfo2.price = 2000;
        coinInfo2.productId = "coins_100";
        coinInfos.add(coinInfo2);

        ProductInfo coinInfo3 = new ProductInfo();
        coinInfo3.coins = 200;
        coinInfo3.price = 4000;
        coinInfo3.productId = "coins_200";
        coinInfos.add(coinInfo3);

        ProductInfo coinInfo4 = new ProductInfo();
        coinInfo4.coins = 250;
        coinInfo4.price = 5000;
        coinInfo4.discount = 4800;
        coinInfo4.productId = "coins_250";
        coinInfos.add(coinInfo4);

        ProductInfo coinInfo5 = new ProductInfo();
        coinInfo5.coins = 500;
        coinInfo5.price = 10000;
        coinInfo5.discount = 9200;
        coinInfo5.productId = "coins_500";
        coinInfos.add(coinInfo5);

        ProductInfo coinInfo6 = new ProductInfo();
        coinInfo6.coins = 1000;
        coinInfo6.price = 20000;
        coinInfo6.discount = 18000;
        coinInfo6.productId = "coins_1000";
        coinInfos.add(coinInfo6);

        ProductInfo coinInfo7 = new ProductInfo();
        coinInfo7.coins = 2000;
        coinInfo7.price = 40000;
        coinInfo7.discount = 35000;
        coinInfo7.productId = "coins_2000";
        coinInfos.add(coinInfo7);

        return coinInfos;
    }

}

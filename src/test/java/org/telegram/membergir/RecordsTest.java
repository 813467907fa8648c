/*
 * Exercises the PurchaseDao held as ApplicationLoader.dbHelper: purchases are saved in insertion
 * order with a consumed flag, and join records are stamped with a time and id. The join tests show
 * that getJoinsSince and deleteJoinsBefore use strict bounds, and that getLastJoin on an empty
 * table returns a zeroed record. The last two tests check that only the stored value written by
 * setPurchaseConsumed(true) reads as consumed, and how PayPurchase turns a SKU into a coin count.
 */
package org.telegram.membergir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import ir.brirofen.iap.PayPurchase;

import java.util.ArrayList;

import org.junit.Test;
import org.telegram.membergir.database.PurchaseDao;
import org.telegram.membergir.database.PurchaseDao.JoinRecord;
import org.telegram.messenger.ApplicationLoader;

public class RecordsTest extends AppTestCase {

    private final PurchaseDao dao = ApplicationLoader.dbHelper;

    private static PayPurchase purchase(String sku, String token) {
        // Builds a minimal purchase JSON with just a product id and a token.
        return PayPurchase.parseJson("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}");
    }

    @Test
    public void purchasesAndJoinsAreKept() {
        PayPurchase first = purchase("coins_50", "a");
        dao.savePurchase(first);
        dao.savePurchase(purchase("coins_100", "b"));
        // Only token `a` is flagged, so getUnconsumedPurchases() must return `b` alone.
        dao.setPurchaseConsumed("a", true);
        ArrayList<PayPurchase> all = dao.getPurchases();
        assertEquals(2, all.size());
        // Rows come back in save order with their id and raw data kept.
        assertEquals(first.id, all.get(0).id);
        assertEquals(first.getData(), all.get(0).getData());
        assertEquals(1, dao.getUnconsumedPurchases().size());
        assertEquals("b", dao.getUnconsumedPurchases().get(0).getToken());

        dao.recordJoin();
        dao.recordJoin();
        ArrayList<JoinRecord> joins = dao.getJoins();
        assertEquals(2, joins.size());
        // The last join is the second one recorded.
        assertEquals(joins.get(1).joinId, dao.getLastJoin().joinId);
    }

    @Test
    public void joinTimesAreStrictBoundsAndNoJoinGivesAnEmptyRecord() {
        JoinRecord none = dao.getLastJoin();
        // With no joins the record is returned with id 0 and time 0, not null.
        assertEquals(0, none.joinId);
        assertEquals(0, none.joinTime);

        dao.recordJoin();
        long time = dao.getLastJoin().joinTime;
        // Strict lower bound: a join at exactly `time` is excluded, and one at `time - 1` is
        // included.
        assertEquals(0, dao.getJoinsSince(time).size());
        assertEquals(1, dao.getJoinsSince(time - 1).size());
        // Strict upper bound: deleting before `time` keeps the join stamped at `time`; deleting
        // before `time + 1` removes it.
        dao.deleteJoinsBefore(time);
        assertEquals(1, dao.getJoins().size());
        dao.deleteJoinsBefore(time + 1);
        assertEquals(0, dao.getJoins().size());
    }

    @Test
    public void onlyAStoredOneCountsAsConsumed() {
        dao.savePurchase(purchase("coins_50", "a"));
        assertFalse(dao.getPurchases().get(0).consumed);
        dao.setPurchaseConsumed("a", true);
        assertTrue(dao.getPurchases().get(0).consumed);
        dao.setPurchaseConsumed("a", false);
        assertFalse(dao.getPurchases().get(0).consumed);
        SQLiteDatabase db = dao.getWritableDatabase();
        // Writes 2 straight into the column, a value setPurchaseConsumed never stores.
        db.execSQL("update purchases set consumed = ?", new Object[]{2});
        db.close();
        // Any stored value other than the one written for true reads as not consumed.
        assertFalse(dao.getPurchases().get(0).consumed);
    }

    @Test
    public void aPurchaseCountsTheCoinsOfItsSku() {
        // The coin count comes from the number after `coins_`; another prefix, a non-numeric
        // suffix or no product id all give 0.
        assertEquals(500, purchase("coins_500", "a").getCoins());
        assertEquals(0, purchase("gold_500", "a").getCoins());
        assertEquals(0, purchase("coins_x", "a").getCoins());
        assertEquals(0, PayPurchase.parseJson("{}").getCoins());
    }
}

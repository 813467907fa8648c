/*
 * Wraps the helper's database with read and write methods for stored purchases and join
 * timestamps. Each method opens the writable database through one synchronized accessor, runs one
 * query, insert or update, and closes the database before returning, so no connection outlives a
 * call. Purchases are rebuilt from their stored JSON data, with the row id and consumed flag laid
 * on top, and getUnconsumedPurchases filters that list in memory. Join rows are read either all at
 * once or after a given time, and getLastJoin takes the final row of the full list.
 */
package org.telegram.membergir.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.brirofen.iap.PayPurchase;

import java.util.ArrayList;

import org.telegram.membergir.api.AppUtils;

public class PurchaseDao extends DatabaseHelper {
    public PurchaseDao(Context context) {
        super(context);
    }

    /**
     * Only the opening is synchronized; the work each caller then does with the database, and the
     * close that follows, run without this lock.
     */
    private synchronized SQLiteDatabase openDatabase() {
        return this.getWritableDatabase();
    }

    public ArrayList<PayPurchase> getPurchases() {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        SQLiteDatabase db = this.openDatabase();
        ArrayList<PayPurchase> purchases = new ArrayList<>();

        // With no ORDER BY, rows come back in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("select * from purchases", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {

                    // Apart from id and consumed, every purchase field comes from the data column;
                    // the token and p_id columns are written but never read back here.
                    PayPurchase purchase = PayPurchase.parseJson(cursor.getString(cursor.getColumnIndex("data")));

                    purchase.id = cursor.getInt(cursor.getColumnIndex("id"));

                    // Only a stored 1 counts as consumed. savePurchase never sets this column,
                    // so a new row holds null, which getInt reads as 0 and treats as unconsumed.
                    purchase.consumed = (cursor.getInt(cursor.getColumnIndex("consumed")) == 1);
                    purchases.add(purchase);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        db.close();

        return purchases;
    }

    public void deleteJoinsBefore(long time) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        SQLiteDatabase db = this.openDatabase();
        // The comparison is strict, so a row whose datetime equals time is kept. recordJoin stores
        // wall-clock milliseconds, so time must be in those units for the cutoff to mean anything.
        db.execSQL("Delete from joins where datetime < " + time);
        db.close();
    }

    public void savePurchase(PayPurchase purchase) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        SQLiteDatabase db = this.openDatabase();
        ContentValues values = new ContentValues();
        values.put("data", purchase.getData());
        values.put("token", purchase.getToken());
        values.put("p_id", purchase.getSku());
        // insert returns the new row id, or -1 on failure, and that value is cast to int and
        // stored on the purchase, so a failed insert leaves id at -1.
        purchase.id = (int) db.insert("purchases", null, values);
        db.close();

    }

    public void setPurchaseConsumed(String token, boolean consumed) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        SQLiteDatabase db = openDatabase();
        ContentValues values = new ContentValues();
        values.put("consumed", consumed ? 1 : 0);
        // Rows are matched by token, so every row with that token gets the flag, and a token with
        // no rows changes nothing.
        db.update("purchases", values, "token = ?", new String[]{token});
        db.close();
    }

    public ArrayList<PayPurchase> getUnconsumedPurchases() {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        // Every row is loaded and parsed before filtering, so the cost grows with the whole table
        // rather than with the unconsumed rows alone.
        ArrayList<PayPurchase> purchases = getPurchases();
        ArrayList<PayPurchase> unconsumed = new ArrayList<>();

        for (PayPurchase purchase : purchases) {
            if (!purchase.consumed)
                unconsumed.add(purchase);
        }
        return unconsumed;
    }

    public ArrayList<JoinRecord> getJoinsSince(long time) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        SQLiteDatabase db = this.openDatabase();
        ArrayList<JoinRecord> joins = new ArrayList<>();

        // The strict greater-than leaves out a join recorded at exactly time, which is the same
        // row deleteJoinsBefore keeps for that value.
        Cursor cursor = db.rawQuery("select * from joins WHERE datetime > " + time, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    JoinRecord join = new JoinRecord();
                    join.joinId = cursor.getInt(cursor.getColumnIndex("id"));
                    join.joinTime = cursor.getLong(cursor.getColumnIndex("datetime"));
                    joins.add(join);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.close();
        return joins;
    }

    public void recordJoin() {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        SQLiteDatabase db = this.openDatabase();
        ContentValues values = new ContentValues();
        // The timestamp is System.currentTimeMillis, in milliseconds since the epoch, which is the
        // unit the time filters above compare against.
        values.put("datetime", System.currentTimeMillis());
        db.insert("joins", null, values);
        db.close();
    }

    public ArrayList<JoinRecord> getJoins() {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        SQLiteDatabase db = this.openDatabase();
        ArrayList<JoinRecord> joins = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from joins", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    JoinRecord join = new JoinRecord();
                    join.joinId = cursor.getInt(cursor.getColumnIndex("id"));
                    join.joinTime = cursor.getLong(cursor.getColumnIndex("datetime"));
                    joins.add(join);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        db.close();
        return joins;
    }

    public JoinRecord getLastJoin() {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        // "Last" means the last row the unordered select returns. On an empty table the method
        // returns a new JoinRecord with joinId 0 and joinTime 0 instead of null.
        ArrayList<JoinRecord> joins = getJoins();
        if (joins != null && joins.size() > 0)
            return joins.get(joins.size() - 1);
        else return new JoinRecord();
    }

    /**
     * As a non-static inner class, each instance is tied to a PurchaseDao; here they are created
     * only by the join query methods.
     */
    public class JoinRecord {

        public int joinId;
        public long joinTime;
    }
}

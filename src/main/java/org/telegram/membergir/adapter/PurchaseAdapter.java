/*
 * Lists PayPurchase records as rows built from the row_purchase layout, each showing the
 * purchase's coin count and its token. The constructor keeps the list by reference in the public
 * purchases field, so getCount and getView read whatever it holds when they are called. getItem
 * and getItemId both return the position rather than the record.
 */
package org.telegram.membergir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.membergir.R;
import ir.brirofen.iap.PayPurchase;

import java.util.ArrayList;

import org.telegram.membergir.api.AppUtils;

public class PurchaseAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<PayPurchase> purchases;

    public PurchaseAdapter(Context context, ArrayList<PayPurchase> purchases) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        this.purchases = purchases;
        this.context = context;
    }

    @Override
    public int getCount() {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        return purchases.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and leaves convertView unused.
        View rowView = mInflater.inflate(R.layout.row_purchase, null);

        TextView txt_coin = rowView.findViewById(R.id.txt_coin);
        // Appending "" makes the value a String whatever type getCoins returns, so setText always
        // receives text.
        txt_coin.setText(purchases.get(position).getCoins() + "");

        TextView txt_token = rowView.findViewById(R.id.txt_token);
        txt_token.setText(purchases.get(position).getToken());

        return rowView;
    }
}

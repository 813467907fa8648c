/*
 * Builds the product rows of a ListView for buying coins from a list of ProductInfo. Each getView
 * inflates a fresh row and fills it with the coin count, the price in toman and the discount. A
 * discount above zero shows the price in red with a strike-through. Offers and products with a
 * banner image hide the detail block. The buy button forwards its click to the parent ListView as
 * an item click, so the list's item-click listener decides what a purchase does.
 */
package org.telegram.membergir.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.membergir.R;

import java.util.ArrayList;

import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.model.ProductInfo;

public class BuyCoinAdapter extends BaseAdapter {

    /**
     * Public and read by position on every getView call; a change to it needs notifyDataSetChanged
     * before the list shows it.
     */
    public ArrayList<ProductInfo> items;
    private Context context;

    public BuyCoinAdapter(Context context, ArrayList<ProductInfo> items) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        return items.size();
    }

    /**
     * Returns the position rather than the ProductInfo; callers read items.get(position)
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        return position;
    }

    @Override
    public long getItemId(int position) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        return position;
    }

    /**
     * Ignores convertView and inflates a new row on every call, so no state set on an earlier row
     * carries over into this one.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.row_buy_coin, null);

        final ProductInfo info = items.get(position);

        RelativeLayout layoutDetail = item.findViewById(R.id.layout_detail);
        // Offer rows hide the detail layout even when they have no banner.
        if (info.offer) {
            layoutDetail.setVisibility(View.GONE);
        }
        // A non-empty banner URL hides the detail layout and loads the image, showing the waiting
        // drawable until it arrives; loading errors are swallowed and the row keeps the
        // placeholder.
        if (info.banner.length() != 0) {
            layoutDetail.setVisibility(View.GONE);
            ImageView imgBanner = item.findViewById(R.id.img_banner);
            try {
                Picasso.with(context).load(info.banner).placeholder(R.drawable.waiting).into(imgBanner);
            } catch (Exception ex) {

            }
        }

        TextView txtCoin = item.findViewById(R.id.txt_coins);
        txtCoin.setText(items.get(position).coins + "");

        TextView txtPrice = item.findViewById(R.id.txt_price);
        // Price text is the number followed by " تومان", the toman currency name.
        txtPrice.setText(items.get(position).price + " تومان");

        TextView txtDiscount = item.findViewById(R.id.txt_discount);
        txtDiscount.setText(items.get(position).discount + " تومان");

        // With a discount, the original price is struck through in red beside the discount.
        if (items.get(position).discount > 0) {
            txtDiscount.setVisibility(View.VISIBLE);
            txtPrice.setTextColor(Color.RED);
            txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            txtDiscount.setVisibility(View.GONE);
            txtPrice.setTextColor(Color.BLACK);
            // Leaves the paint flags as they are; because the row was just inflated, no
            // strike-through set by this method is left to clear.
            txtPrice.setPaintFlags(txtPrice.getPaintFlags());
        }

        LinearLayout btnBuy = item.findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    AppUtils.identity(String.valueOf(1));
                    } catch (Exception ex) {

                        AppUtils.identity(String.valueOf(1)); } finally {
                    

                        AppUtils.identity(String.valueOf(1));
                    }

                // The cast assumes this adapter always sits in a ListView; any other parent throws
                // ClassCastException.
                ListView lv = (ListView) parent;
                // Builds a new row view for the click, since getView is called with null parents,
                // and passes position as the id because getItemId returns it.
                lv.performItemClick(lv.getAdapter().getView(position, null, null), position, lv.getAdapter().getItemId(position));
            }
        });

        return item;
    }
}

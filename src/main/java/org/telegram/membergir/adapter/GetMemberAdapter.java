/*
 * Shows one ListView row per CoinInfo, giving its member count and its coin amount as plain
 * numbers. Each getView inflates a new row_get_member view and reads the entry at that position
 * from the public members list. getItem and getItemId return the position itself, so code that
 * reacts to a selected row must look the entry up in members.
 */
package org.telegram.membergir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.membergir.R;

import java.util.ArrayList;

import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.model.CoinInfo;

public class GetMemberAdapter extends BaseAdapter {

    /**
     * Public and indexed directly by getView; a change to it is shown only after
     * notifyDataSetChanged.
     */
    public ArrayList<CoinInfo> members;
    private Context context;

    public GetMemberAdapter(Context context, ArrayList<CoinInfo> members) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        this.members = members;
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

        return members.size();
    }

    /**
     * Returns the position rather than the CoinInfo at that position.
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
     * Inflates without a parent and ignores convertView, so every row is built new and takes its
     * size from the layout alone.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.row_get_member, null);

        TextView txtMember = item.findViewById(R.id.txt_member);
        // count and coins are turned into text by string concatenation, so a value of 0 shows as
        // "0".
        txtMember.setText(members.get(position).count + "");

        TextView txtCoin = item.findViewById(R.id.txt_coin);
        txtCoin.setText(members.get(position).coins + "");

        return item;
    }
}

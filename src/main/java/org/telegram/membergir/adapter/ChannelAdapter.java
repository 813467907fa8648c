/*
 * Shows one list row per ChannelInfo, with the channel username behind a Persian "Channel:" label.
 * Each getView inflates a fresh row_left layout and attaches a click listener to its join button.
 * getItem and getItemId both return the position, so callers read the channel from the public
 * channels list.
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
import org.telegram.membergir.model.ChannelInfo;

public class ChannelAdapter extends BaseAdapter {

    /**
     * Public and read by position on each getView; after changing it, call notifyDataSetChanged so
     * the list matches it.
     */
    public ArrayList<ChannelInfo> channels;
    private Context context;

    public ChannelAdapter(Context context, ArrayList<ChannelInfo> channels) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        this.channels = channels;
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

        return channels.size();
    }

    /**
     * Returns the position, not the ChannelInfo.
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
     * convertView is never reused, so every call inflates and wires a new row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.row_left, null);
        final TextView btnJoin = item.findViewById(R.id.btn_join);
        // The listener is attached to a new view on every call, so it never outlives the row it
        // belongs to.
        btnJoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    AppUtils.identity(String.valueOf(1));
                    } catch (Exception ex) {

                        AppUtils.identity(String.valueOf(1)); } finally {
                    

                        AppUtils.identity(String.valueOf(1));
                    }

            }
        });
        TextView txtUsername = item.findViewById(R.id.txt_username);
        // Label text is "کانال: ", Persian for "Channel:", followed by the raw username.
        txtUsername.setText("کانال: " + channels.get(position).username);
        return item;
    }
}

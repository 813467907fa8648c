/*
 * Builds ListView rows for a ranked list of Participant entries, each showing a phone number, a
 * join count and a rank. A verified entry is shown as "شما" ("you") instead of by rank. The
 * constructor keeps the list by reference in the public awards field, so getCount and getView read
 * whatever that list holds when they are called. getView colors each row by its position, giving
 * the first five rows distinct shades, and gives a verified row its own color whatever its
 * position.
 */
package org.telegram.membergir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.membergir.R;

import java.util.ArrayList;

import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.model.Participant;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class AwardAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<Participant> awards;
    /**
     * Set once in the constructor, and stays null if that lookup throws, since the exception is
     * ignored.
     */
    TLRPC.User user;

    public AwardAdapter(Context context, ArrayList<Participant> awards) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        this.awards = awards;
        this.context = context;
        try {
            user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
        } catch (Exception ignored) {
        }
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
        return awards.size();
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
        // Returns the position itself, not the Participant, so callers that need the entry read
        // awards directly.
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
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        View rowView = mInflater.inflate(R.layout.row_award, null);

        Participant item = awards.get(position);

        TextView txt_rate_num = rowView.findViewById(R.id.txt_rate_num);
        // A verified entry gets a blank rank number and "شما" in place of an ordinal, so its rank
        // value never appears on screen.
        if(item.verified)
            txt_rate_num.setText("");
        else
            txt_rate_num.setText(AppUtils.toPersianDigits(item.rank + ""));

        TextView txt_rate = rowView.findViewById(R.id.txt_rate);
        if(item.verified)
            txt_rate.setText("شما");
        else
            txt_rate.setText("نفر " + AppUtils.getPersianOrdinal(item.rank));

        TextView txt_phone = rowView.findViewById(R.id.txt_phone);
        txt_phone.setText(item.phone);

        TextView txt_name = rowView.findViewById(R.id.txt_name);
        txt_name.setText("تعداد جوین: " + AppUtils.toPersianDigits(item.joins + ""));

        RelativeLayout background = rowView.findViewById(R.id.background);
        // verified is tested first and overrides position. Otherwise positions 0 through 4 map to
        // the five listed colors, and position 5 onward gets 0xffffffff. For example, a
        // non-verified entry at position 2 gets 0xffbe5da3, while a verified entry at position 2
        // gets 0xffc31462.
        int color_award = item.verified ? 0xffc31462 :
                position == 0 ? 0xffad378c :
                        position == 1 ? 0xffb54897 :
                                position == 2 ? 0xffbe5da3 :
                                        position == 3 ? 0xffca77b3 :
                                                position == 4 ? 0xffd690c2 : 0xffffffff;
        background.setBackgroundColor(color_award);

        return rowView;
    }
}

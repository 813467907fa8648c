/*
 * Turns a list of MemberStats orders into rows that show the channel's username and picture, how
 * many members were requested, received and lost, and a colored status tag. The constructor keeps
 * the list by reference in the public items field and looks up the client user once. getView reads
 * the channel details nested in each MemberStats, which MemberStats.parse fills from the same JSON
 * object as the counts. Each call builds a fresh row from the row_order layout without reusing
 * convertView.
 */
package org.telegram.membergir.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.membergir.R;

import java.util.ArrayList;

import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.model.MemberStats;
import org.telegram.membergir.ui.Component.TagView;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class ChannelOrderAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<MemberStats> items;
    /**
     * Used only as the source of the placeholder avatar, and stays null if the lookup in the
     * constructor throws.
     */
    TLRPC.User user;

    public ChannelOrderAdapter(Context context, ArrayList<MemberStats> items) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        this.items = items;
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
        return items.size();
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
        // Returns the position, not the MemberStats entry.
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
        View rowView = mInflater.inflate(R.layout.row_order, null);

        TextView txt_title = rowView.findViewById(R.id.txt_title);
        // Reads channel with no null check, so every entry needs a channel set. MemberStats.parse
        // sets it unless one of its own count fields fails to parse first.
        txt_title.setText("کانال: " + items.get(position).channel.username);

        BackupImageView avatarImageView = rowView.findViewById(R.id.img_profile);
        // The placeholder shown while the channel picture loads is built from the client user, not
        // from the channel.
        AvatarDrawable avatarDrawable = new AvatarDrawable(user);
        TLRPC.TL_fileLocation photoLocation = new TLRPC.TL_fileLocation();
        // The picture location is rebuilt from the four pic fields stored in ChannelInfo, and an
        // entry parsed without those keys carries 0 in each.
        photoLocation.dc_id = items.get(position).channel.picDcId;
        photoLocation.volume_id = items.get(position).channel.picVolumeId;
        photoLocation.local_id = items.get(position).channel.picLocalId;
        photoLocation.secret = items.get(position).channel.picSecret;
        avatarImageView.setImage(photoLocation, "50_50", avatarDrawable, 20);
        avatarImageView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(100));

        TextView txt_count = rowView.findViewById(R.id.txt_count);
        txt_count.setText("ممبر درخواستی: " + items.get(position).count + " ممبر");

        TextView txt_received = rowView.findViewById(R.id.txt_received);
        txt_received.setText("ممبر دریافتی: " + items.get(position).joinedCount + " ممبر");

        TextView txt_unfollow = rowView.findViewById(R.id.txt_unfollow);
        // Html.fromHtml renders the trailing note in small red text. The note says that left
        // counts are updated gradually over up to a week.
        txt_unfollow.setText(Html.fromHtml("ممبر لفت داده: " + items.get(position).leftCount + " ممبر <small><font color='#d10d0d'>(آمار لفت تا یک هفته به مرور به روزرسانی میشود)</font></small>"));

        TagView txt_status = rowView.findViewById(R.id.txt_status);
        // Statuses 0 through 3 each map to one tag with its own color: awaiting approval,
        // gathering members, complete and rejected. Any other status passes null to setTags.
        TagView.Tag[] tags = items.get(position).status == 0 ? new TagView.Tag[]{
                new TagView.Tag("در انتظار تایید", Color.parseColor("#f4a62a"))
        } : items.get(position).status == 1 ? new TagView.Tag[]{
                new TagView.Tag("در حال ممبر گیری", Color.parseColor("#3498db"))
        } : items.get(position).status == 2 ? new TagView.Tag[]{
                new TagView.Tag("تکمیل", Color.parseColor("#27ae60"))
        } : items.get(position).status == 3 ? new TagView.Tag[]{
                new TagView.Tag("رد شده", Color.parseColor("#c0392b"))
        } : null;
        txt_status.setTags(tags, " ");

        return rowView;
    }
}

/*
 * Builds a screen from R.layout.left inside a FrameLayout that becomes fragmentView, reads a
 * serialized ArrayList of ChannelInfo from the fragment arguments and hands it to a ChannelAdapter
 * on the layout's ListView. All of the work happens once in createView. The fields keep the
 * context and views for the fragment's lifetime.
 */
package org.telegram.membergir.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.membergir.R;

import java.util.ArrayList;

import org.telegram.membergir.adapter.ChannelAdapter;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.model.ChannelInfo;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * Screen that lists the ChannelInfo channels passed in under the "channels" argument; the OK button only
 * closes it.
 */
public class ChannelListFragment extends BaseFragment {

    private Context context;
    private ListView listView;
    private TextView okButton;

    View contentView;

    public ChannelListFragment(Bundle args) {
        super(args);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(Context context) {
        try {
            AppUtils.isLoad(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.isLoad(String.valueOf(1));
        } finally {
            AppUtils.isLoad(String.valueOf(1));
        }
        // Theme resources are loaded for this context before the action bar and views are set up.
        Theme.loadRecources(context);

        actionBar.setView();
        actionBar.setTitle("لفت داده شده ها");
        actionBar.setAllowOverlayTitle(false);

        this.context = context;

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;

        // The parent activity's inflater is used. Inflating with a null root means the layout
        // root's own layout params are not applied, which is what the InflateParams suppression
        // acknowledges.
        LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.left, null);

        frameLayout.addView(contentView);

        listView = contentView.findViewById(R.id.listView);
        okButton = contentView.findViewById(R.id.btn_ok);

        // Starting with an empty list means that, if reading the argument throws, the adapter
        // below still gets a list. A null arguments Bundle or a value that is not an ArrayList
        // would throw here.
        ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();

        try {
            channels = (ArrayList<ChannelInfo>) getArguments().getSerializable("channels");
        } catch (Exception e) {
            // finishFragment only requests closing. Execution continues, so the adapter is still
            // attached with the empty list.
            finishFragment();
        }
        // Rows appear in the same order as the list that was passed in.
        listView.setAdapter(new ChannelAdapter(context, channels));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				try {
					AppUtils.isLoad(String.valueOf(1));
				} catch (Exception e) {
					AppUtils.isLoad(String.valueOf(1));
				} finally {
					AppUtils.isLoad(String.valueOf(1));
				}
				finishFragment();
            }
        });

        return fragmentView;
    }
}

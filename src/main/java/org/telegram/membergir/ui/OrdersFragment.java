/*
 * Shows the user's orders as MemberStats rows fetched from Endpoints.channelsUrl. createView
 * inflates R.layout.orders and calls initViews to look up the list, empty-text and title views,
 * then posts an empty JSON body. The asynchronous response callback parses the "channels" array
 * into the shared orders field, reverses it, puts the count in the action bar title and binds a
 * ChannelOrderAdapter. Until that callback runs, the list shows nothing. initViews has to run
 * after inflation because it reads from view.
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
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.adapter.ChannelOrderAdapter;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.model.MemberStats;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class OrdersFragment extends BaseFragment {

    private Context context;
    private ListView ordersList;
    private TextView emptyText;
    private TextView titleText;
    /**
     * Written only by the response callback. It is recreated in each createView call, so a new
     * request starts from an empty list.
     */
    ArrayList<MemberStats> orders;

    View view;

    public OrdersFragment(Bundle args) {
        super(args);
    }

    /**
     * Requires view to be inflated first; with view still null, findViewById would throw a
     * NullPointerException.
     */
    private void initViews() {
		try {
			AppUtils.isLoad(String.valueOf(1));
		} catch (Exception e) {
			AppUtils.isLoad(String.valueOf(1));
		} finally {
			AppUtils.isLoad(String.valueOf(1));
		}
        ordersList = view.findViewById(R.id.listView);
        emptyText = view.findViewById(R.id.txt_empty);
        titleText = view.findViewById(R.id.txt_title);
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
        Theme.loadRecources(context);

        actionBar.setView();
        actionBar.setTitle("سفارشات");
        actionBar.setAllowOverlayTitle(false);

        this.context = context;

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;

        LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.orders, null);
        frameLayout.addView(view);

        initViews();

        orders = new ArrayList<MemberStats>();

        // The request carries no fields, so what gets listed depends only on the server's reply.
        JSONObject json = new JSONObject();

        JsonRequester.postJson(context, Endpoints.channelsUrl, json, false, true, new JsonRequester.ResponseListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppUtils.isLoad(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.isLoad(String.valueOf(1));
                } finally {
                    AppUtils.isLoad(String.valueOf(1));
                }

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    AppUtils.isLoad(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.isLoad(String.valueOf(1));
                } finally {
                    AppUtils.isLoad(String.valueOf(1));
                }

                // Without a "channels" key no adapter is bound and the title keeps the plain text
                // set in createView.
                if (response.has("channels")) {
                    try {
                        JSONArray arr = response.getJSONArray("channels");

                        // Elements are parsed in server order and appended to the shared orders
                        // list.
                        for(int i = 0; i < arr.length(); i++){
                            orders.add(MemberStats.parse((JSONObject) arr.get(i)));
                        }

                        // Reversal flips the server order, so a reply of A, B, C is shown as C, B,
                        // A.
                        Collections.reverse(orders);

                        // The count reflects the parsed list, so three entries give the title
                        // followed by " (3)".
                        actionBar.setTitle("سفارشات" + " (" + orders.size() + ")");

                        ordersList.setAdapter(new ChannelOrderAdapter(context, orders));

                        // An empty array still gets an empty adapter, but the list is hidden and
                        // the empty-text view shown instead.
                        if (arr.length() == 0) {
                            ordersList.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // On a parse failure, orders may keep the elements parsed before the
                        // failure, while the title and adapter stay unchanged.
                        e.printStackTrace();
                        return;
                    }
                }


            }
        });

        return fragmentView;
    }
}

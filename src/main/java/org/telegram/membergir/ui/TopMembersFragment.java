/*
 * Shows a leaderboard screen. createView builds a frame holding the inflated award layout, binds
 * its list and button views, and sends one JSON post to the ratings endpoint. When the reply
 * arrives, entries from its "ratings" array are parsed into participants ranked by position, the
 * entry under "user" is appended with verified set, and the combined list is handed to an
 * AwardAdapter. The button text is fixed HTML-formatted text set before any reply comes back. An
 * error reply leaves the list view with no adapter.
 */
package org.telegram.membergir.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.membergir.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.adapter.AwardAdapter;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.model.Participant;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class TopMembersFragment extends BaseFragment {
    View rootView;
    private Context context;
    private ListView listView;
    private TextView okButton;
    /**
     * Filled only in the response callback, and replaced by a new empty list each time createView
     * runs.
     */
    ArrayList<Participant> ratings;

    @Override
    public View createView(final Context ctx) {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        Theme.loadRecources(ctx);
        actionBar.setView();
        actionBar.setTitle("نفرات برتر");
        actionBar.setAllowOverlayTitle(false);

        context = ctx;

        fragmentView = new FrameLayout(ctx);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // The inflater comes from the parent activity, so createView needs the fragment to be
        // attached to one.
        LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.award, null);
        frameLayout.addView(rootView);

        // bindViews must run before the request is sent and before setText, because the callback
        // uses listView and the text goes to okButton.
        bindViews();

        ratings = new ArrayList<>();
        JsonRequester.postJson(context, Endpoints.ratingsJoinUrl, new JSONObject(), false, true, new JsonRequester.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AppUtils.mark(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.mark(String.valueOf(1));
                } finally {
                    AppUtils.mark(String.valueOf(1));
                }
                // When the "ratings" key is missing, parsing and the empty-array toast are both
                // skipped, but the user entry and the adapter step still run.
                if (response.has("ratings"))
                    try {
                        JSONArray array = response.getJSONArray("ratings");
                        for (int i = 0; i < array.length(); i++) {
                            Participant p = Participant.parse((JSONObject) array.get(i));
                            // The 1-based rank comes from the array position, so the first entry
                            // gets 1.
                            p.rank = i + 1;
                            ratings.add(p);
                        }
                        // An empty array shows a toast and closes the fragment, yet the callback
                        // then carries on, so the user entry can still be added and the adapter
                        // set.
                        if (array.length() == 0) {
                            Toast.makeText(ctx, "هیچی از سرور دریافت نشد!", Toast.LENGTH_LONG).show();
                            finishFragment();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                if (response.has("user"))
                    try {
                        Participant p = Participant.parse(response.getJSONObject("user"));
                        // Only this entry gets verified set to true, and it gets no rank here, so
                        // it keeps whatever Participant.parse gave it.
                        p.verified = true;
                        ratings.add(p);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                // The adapter is set once per response, after both sections, with the "user" entry
                // placed last.
                listView.setAdapter(new AwardAdapter(ctx, ratings));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppUtils.mark(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.mark(String.valueOf(1));
                } finally {
                    AppUtils.mark(String.valueOf(1));
                }
            }
        });

        // The text is built as HTML so that Html.fromHtml turns the three font tags into red
        // spans.
        String text = "";
        text = text + "هر شب ساعت ۱۲ به ";
        text = text + "<font color='red'>۵ نفر</font>";
        text = text + "ی که بیشترین جوین ";
        text = text + "<font color='red'>بدون لفتی</font>";
        text = text + " داشته باشند ";
        text = text + "<font color='red'>۱۰۰ سکه</font>";
        text = text + " جایزه اضافه می شود";

        // The text is set straight away, without waiting for the network reply.
        okButton.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

        return fragmentView;
    }

    private void bindViews() {
        try {
            AppUtils.mark(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.mark(String.valueOf(1));
        } finally {
            AppUtils.mark(String.valueOf(1));
        }
        listView = rootView.findViewById(R.id.listView);
        okButton = rootView.findViewById(R.id.btn_ok);

    }
}

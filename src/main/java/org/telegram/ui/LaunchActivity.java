/*
 * Shows a stack of fragments in an ActionBarLayout, starting with MainFragment; back presses and
 * activity results go to that stack first. MainFragment builds one list whose header rows open the
 * app's sections and whose remaining rows are member plans from Endpoints.getPlans. Tapping a plan
 * opens GetMemberFragment with the plan's member count and coins.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ir.membergir.R;

import java.util.ArrayList;

import org.telegram.membergir.adapter.GetMemberAdapter;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.model.CoinInfo;
import org.telegram.membergir.ui.BuyCoinFragment;
import org.telegram.membergir.ui.GetMemberFragment;
import org.telegram.membergir.ui.HelpFragment;
import org.telegram.membergir.ui.OrdersFragment;
import org.telegram.membergir.ui.PurchasesFragment;
import org.telegram.membergir.ui.TopMembersFragment;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * Hosts the fragment stack; its first screen lists the member plans and the app's other parts.
 */
public class LaunchActivity extends Activity {

    public ActionBarLayout actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
        actionBarLayout.presentFragment(new MainFragment());
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the stack does not take the back press.
        if (!actionBarLayout.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top fragment hears the result.
        BaseFragment fragment = actionBarLayout.getLastFragment();
        if (fragment != null)
            fragment.onActivityResultFragment(requestCode, resultCode, data);
    }

    public static class MainFragment extends BaseFragment {

        // The entries above the plans; createEntry opens the part of the same index.
        private static final String[] entries = {"خرید سکه", "خریدهای ناموفق", "سفارشات", "نفرات برتر",
                "اعلام معرف", "سوالات متداول", "راهنما", "قوانین"};

        /**
         * Kept so the click handler can map a row back to its plan.
         */
        private ArrayList<CoinInfo> plans;

        @Override
        public View createView(Context context) {
            Theme.loadRecources(context);
            actionBar.setView();
            actionBar.setTitle(context.getString(R.string.AppName));
            actionBar.setAllowOverlayTitle(false);

            final ListView listView = new ListView(context);
            // These eight headers take positions 0 to 7, matching createEntry's indices.
            for (String entry : entries)
                listView.addHeaderView(createRow(context, entry));
            // A ninth, non-selectable header titles the plans, so plan rows start at position 9.
            listView.addHeaderView(createRow(context, "دریافت ممبر"), null, false);
            plans = Endpoints.getPlans();
            listView.setAdapter(new GetMemberAdapter(context, plans));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions below the entry count open a section; the title header cannot be
                    // clicked, so every other position is a plan.
                    if (position < entries.length) {
                        presentFragment(createEntry(position));
                        return;
                    }
                    // The header count is 9, so position 9 maps to plans.get(0).
                    CoinInfo plan = plans.get(position - listView.getHeaderViewsCount());
                    Bundle args = new Bundle();
                    args.putInt("member", plan.count);
                    args.putInt("coins", plan.coins);
                    presentFragment(new GetMemberFragment(args));
                }
            });
            fragmentView = listView;
            return fragmentView;
        }

        private TextView createRow(Context context, String text) {
            TextView row = new TextView(context);
            row.setText(text);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // 12dp on every side, converted to pixels for this screen's density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            return row;
        }

        private BaseFragment createEntry(int index) {
            switch (index) {
                case 0:
                    return new BuyCoinFragment();
                case 1:
                    return new PurchasesFragment();
                case 2:
                    return new OrdersFragment(new Bundle());
                case 3:
                    return new TopMembersFragment();
                case 4:
                    // ReferActivity is returned here as a BaseFragment and presented on the same
                    // stack.
                    return new ReferActivity(new Bundle());
                default:
                    // FAQ, help and rules are HelpFragment types 1, 2 and 3.
                    Bundle args = new Bundle();
                    // For example, index 6 gives type 2.
                    args.putInt("type", index - 4);
                    return new HelpFragment(args);
            }
        }
    }
}

// Stand-in for the Telegram client framework's ActionBar (the host program); not the real thing.
// A bar with the screen title and a coin view (hidden until setCoinView(true)) showing the stored "coins".
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.membergir.api.Prefs;
import org.telegram.messenger.AndroidUtilities;

public class ActionBar extends LinearLayout {

    private final TextView titleView;
    private final TextView coinView;

    public ActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        coinView = new TextView(context);
        coinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        coinView.setVisibility(View.GONE);
        addView(coinView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Gives the bar its look: solid colour, white text, height and padding. */
    public void setView() {
        setBackgroundColor(Theme.ACTION_BAR_COLOR);
        setMinimumHeight(AndroidUtilities.dp(56));
        int pad = AndroidUtilities.dp(16);
        setPadding(pad, 0, pad, 0);
        titleView.setTextColor(Theme.ACTION_BAR_TEXT_COLOR);
        coinView.setTextColor(Theme.ACTION_BAR_TEXT_COLOR);
    }

    public void setTitle(CharSequence title) {
        if (Theme.titleTypeface != null) {
            titleView.setTypeface(Theme.titleTypeface);
        }
        titleView.setText(title);
    }

    public void setAllowOverlayTitle(boolean allow) {
    }

    public void setCoinView(boolean show) {
        coinView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void refreshCoins() {
        coinView.setText(String.valueOf(Prefs.getInt("coins", 0)));
    }
}

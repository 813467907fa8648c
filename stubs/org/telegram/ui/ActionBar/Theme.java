// Stand-in for the Telegram client framework's Theme (the host program); not the real thing.
// Holds the action bar's colours and the app font that the action bar title uses.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Typeface;

public class Theme {

    static final int ACTION_BAR_COLOR = 0xff527da3;
    static final int ACTION_BAR_TEXT_COLOR = 0xffffffff;
    static Typeface titleTypeface;

    public static void loadRecources(Context context) {
        if (titleTypeface == null) {
            try {
                titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/rmedium.ttf");
            } catch (Exception e) {
                titleTypeface = Typeface.DEFAULT_BOLD;
            }
        }
    }
}

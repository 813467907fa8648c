/*
 * Runs the app's start screen under Robolectric and checks its menu list, the member-plan screen
 * it opens, the three help pages, the rules screen that guards a first order, and the list of left
 * channels. Each test calls launch() first and then steers by clicking list rows, pressing back
 * and advancing the main looper. The screen in front is checked through top() after each step. The
 * rules test also reads the "rules1" preference, which only the accept button sets.
 */
package org.telegram.membergir.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ir.membergir.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.telegram.membergir.AppTestCase;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.model.ChannelInfo;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.ReferActivity;

public class StartAndPagesTest extends AppTestCase {

    @Test
    public void firstScreenListsPlansAndEntriesAndOpensAPlan() {
        launch();
        ListView list = findFirst(screen(), ListView.class);
        assertEquals(8 + 1 + 7, list.getAdapter().getCount());
        String shown = "";
        // Gathers the text of every row so that each expected entry can be found, whatever its row
        // position.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown += texts(list.getAdapter().getView(i, null, list));
        // The last string is a member count and its coin price on two lines, matching the {1000,
        // 1800} row of the test backend's price table.
        for (String entry : new String[]{"خرید سکه", "سفارشات", "نفرات برتر", "اعلام معرف", "سوالات متداول", "راهنما", "قوانین", "1000\n1800"})
            assertTrue(entry, shown.contains(entry));

        // Positions count the list's header views, so header count + 1 is the second plan row,
        // which shows 20 members for 38 coins.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        idle();
        assertTrue(top() instanceof GetMemberFragment);
        assertEquals("دریافت 20 ممبر", ((TextView) find(R.id.txt_member)).getText().toString());
        assertEquals("کسر 38 سکه", ((TextView) find(R.id.txt_coins)).getText().toString());

        activity.onBackPressed();
        assertTrue(top() instanceof LaunchActivity.MainFragment);
        // This is an absolute adapter position, not offset by the headers, and it opens the
        // referrer entry.
        list.performItemClick(null, 4, 0);
        idle();
        assertTrue(top() instanceof ReferActivity);
    }

    @Test
    public void helpPagesLoadTheirAssets() throws Exception {
        launch();
        String[] pages = {"faq.html", "help.html", "rules.html"};
        // The type argument picks the page, so type 2 must load help.html from pages[1].
        for (int type = 1; type <= 3; type++) {
            Bundle args = new Bundle();
            args.putInt("type", type);
            present(new HelpFragment(args));
            WebView webView = find(R.id.webView);
            assertEquals("file:///android_asset/" + pages[type - 1], shadowOf(webView).getLastLoadedUrl());
            // read() returns the first byte, so the check fails on an empty asset or one that
            // starts with a zero byte.
            assertTrue(activity.getAssets().open(pages[type - 1]).read() > 0);
            // Opened from the menu, the help page shows no accept button.
            assertEquals(View.GONE, find(R.id.btn_done).getVisibility());
            activity.onBackPressed();
            assertTrue(top() instanceof LaunchActivity.MainFragment);
        }
    }

    @Test
    public void anOrderForcesTheRulesUntilAcceptedAfterTheCountdown() {
        launch();
        ListView list = findFirst(screen(), ListView.class);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Clicking the first plan before "rules1" is set brings up the rules page instead, and the
        // button shows at once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(top() instanceof HelpFragment);
        TextView done = find(R.id.btn_done);
        assertEquals(View.VISIBLE, done.getVisibility());

        // Neither back nor an early click leaves the page, and the preference stays false.
        activity.onBackPressed();
        assertTrue(top() instanceof HelpFragment);
        done.performClick();
        assertTrue(top() instanceof HelpFragment);
        assertFalse(Prefs.getBoolean("rules1", false));

        // Six seconds after opening, the button text turns into the acceptance sentence, and only
        // then does a click count.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("قوانین را خوانده و قبول دارم", done.getText().toString());
        done.performClick();
        assertTrue(Prefs.getBoolean("rules1", false));
        assertTrue(top() instanceof GetMemberFragment);

        activity.onBackPressed();
        // With "rules1" now stored, the same row goes straight to the order screen.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(top() instanceof GetMemberFragment);
    }

    @Test
    public void leftChannelsAreListedAndOkCloses() {
        launch();
        // Only the username is set, which is all the row text needs.
        ArrayList<ChannelInfo> channels = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            ChannelInfo channel = new ChannelInfo();
            channel.username = name;
            channels.add(channel);
        }
        Bundle args = new Bundle();
        args.putSerializable("channels", channels);
        present(new ChannelListFragment(args));
        ListView list = find(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("کانال: second"));

        find(R.id.btn_ok).performClick();
        assertTrue(top() instanceof LaunchActivity.MainFragment);
    }
}

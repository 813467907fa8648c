package org.telegram.membergir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import ir.membergir.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.membergir.Service.NetworkService;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.ChannelJoiner;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.model.ChannelInfo;
import org.telegram.membergir.ui.GetMemberFragment;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;

/** The order's channel lookup, ChannelJoiner and NetworkService's channel check against the Telegram stand-in. */
public class TelegramJobsTest extends AppTestCase {

    private final List<String> events = new ArrayList<>();

    // Ordering members: a channel's username fills title, description and avatar and shows the channel step.
    @Test
    public void orderLookupFillsTheChannelStep() {
        TLRPC.ChatFull full = new TLRPC.ChatFull();
        full.about = "news every day";
        full.participants_count = 40;
        putChannel(101, "daily_news", false, full);
        openOrderScreen();

        next("daily_news");
        waitUntil(visible(R.id.layout_channel));
        assertEquals(View.GONE, find(R.id.layout_username).getVisibility());
        assertEquals("title daily_news", text(R.id.txt_channel_title));
        assertEquals("news every day", text(R.id.txt_channel_desc));
        assertTrue(((ImageView) find(R.id.img_channel)).getDrawable() instanceof AvatarDrawable);
    }

    // Ordering members' rules: "@ name " is trimmed and saved (also when the lookup fails), a failure shows the error
    // dialog and stays on the username step, empty input does nothing, the saved name is prefilled.
    @Test
    public void orderLookupTrimsAndSavesTheNameAndStaysOnFailure() {
        openOrderScreen();
        next("@ unknown_name ");
        waitForDialog("خطا در دریافت اطلاعات");
        assertEquals("unknown_name", Prefs.getString("username", ""));
        assertEquals(View.VISIBLE, find(R.id.layout_username).getVisibility());
        assertEquals(View.GONE, find(R.id.layout_channel).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        next(" @ ");
        idle();
        assertNull(dialogMessage());
        assertEquals("unknown_name", Prefs.getString("username", ""));

        activity.onBackPressed();
        openOrderScreen();
        assertEquals("unknown_name", text(R.id.txt_username));
    }

    // Joining: join() joins a channel the user is not in; once in, a second join answers ALREADY_JOIN.
    @Test
    public void joinerJoinsAChannelTheUserIsNotIn() {
        putChannel(201, "join_me", true, null);
        ChannelJoiner joiner = joiner();
        joiner.join(channelInfo("join_me"));
        waitForEvents(1);
        assertEquals("joined join_me", events.get(0));

        joiner.join(channelInfo("join_me"));
        waitForEvents(2);
        assertEquals("ALREADY_JOIN", events.get(1));
    }

    // Joining's rules: an unknown name and a refused join give Telegram's error text; a join or lookup
    // unanswered within 12 s gives TIME_OUT and is not carried out.
    @Test
    public void joinerReportsTelegramErrorsAndTimeOut() {
        TLRPC.TL_channel banned = putChannel(202, "banned_here", true, null);
        banned.kicked = true;
        ConnectionsManager.getInstance().putChat(banned, null);
        putChannel(203, "slow_join", true, null);
        ChannelJoiner joiner = joiner();
        joiner.join(channelInfo("no_such_channel"));
        waitForEvents(1);
        joiner.join(channelInfo("banned_here"));
        waitForEvents(2);
        assertEquals(Arrays.asList("USERNAME_NOT_OCCUPIED", "USER_BANNED_IN_CHANNEL"), events);

        events.clear();
        joiner.join(channelInfo("slow_join"));
        // Runs after the lookup's answer (same time, posted later), before the join is sent.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectionsManager.getInstance().setResponseDelay(20000);
            }
        }, 100);
        idleFor(12000);
        assertEquals(Collections.<String>emptyList(), events);
        idleFor(200);
        assertEquals(Collections.singletonList("TIME_OUT"), events);
        idleFor(30000);
        assertEquals(Collections.singletonList("TIME_OUT"), events);

        ConnectionsManager.getInstance().setResponseDelay(100);
        joiner.join(channelInfo("slow_join"));
        waitForEvents(2);
        assertEquals("joined slow_join", events.get(1));

        // A lookup answered after the time-out joins nothing either.
        putChannel(204, "slow_lookup", true, null);
        ConnectionsManager.getInstance().setResponseDelay(20000);
        joiner.join(channelInfo("slow_lookup"));
        ConnectionsManager.getInstance().setResponseDelay(100);
        idleFor(30000);
        assertEquals("TIME_OUT", events.get(2));
        joiner.join(channelInfo("slow_lookup"));
        waitForEvents(4);
        assertEquals("joined slow_lookup", events.get(3));
    }

    // Background check: each connectivity broadcast checks the next stored channel; one the user left is reported to
    // channels/leave, one the user is in is not; after the last one the list is reloaded.
    @Test
    public void connectivityChecksStoredChannelsInTurn() {
        putChannel(301, "gone_channel", true, null);
        putChannel(302, "kept_channel", false, null);
        backend.addJoin(USER_ID, 301, "gone_channel");
        backend.addJoin(USER_ID, 302, "kept_channel");
        storeEntries("gone_channel", 301, "kept_channel", 302);
        Prefs.putString("token", "t1");
        launch();

        runNetworkService();
        assertEquals(1, Prefs.getInt("cnd", -1));
        assertEquals(Collections.singletonList(301), backend.getLeftChannels(USER_ID));

        runNetworkService();
        assertEquals(2, Prefs.getInt("cnd", -1));
        assertEquals(Collections.singletonList(301), backend.getLeftChannels(USER_ID));

        runNetworkService();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Prefs.getInt("cnd", -1) == 0;
            }
        });
    }

    // Background check's rules: the cursor picks the stored position and moves on even when the search finds nothing;
    // without a token, stored entries or a signed-in user a run checks nothing.
    @Test
    public void networkServiceCursorAndPreconditions() {
        putChannel(401, "left_first", true, null);
        backend.addJoin(USER_ID, 401, "left_first");
        storeEntries("left_first", 401, "not_on_telegram", 402);
        Prefs.putInt("cnd", 1);
        Prefs.putString("token", "t1");
        launch();
        runNetworkService();
        assertEquals(2, Prefs.getInt("cnd", -1));
        assertEquals(Collections.<Integer>emptyList(), backend.getLeftChannels(USER_ID));

        Prefs.putInt("cnd", 0);
        Prefs.putString("token", "");
        runNetworkService();
        Prefs.putString("token", "t1");
        storeEntries();
        runNetworkService();
        storeEntries("left_first", 401);
        System.clearProperty("membergir.user.id");
        runNetworkService();
        assertEquals(0, Prefs.getInt("cnd", -1));
    }

    private void openOrderScreen() {
        Prefs.putBoolean("rules1", true);
        if (activity == null)
            launch();
        Bundle args = new Bundle();
        args.putInt("member", 20);
        args.putInt("coins", 38);
        present(new GetMemberFragment(args));
    }

    private void next(String username) {
        ((EditText) find(R.id.txt_username)).setText(username);
        find(R.id.btn_next).performClick();
    }

    private String text(int id) {
        return ((EditText) find(id)).getText().toString();
    }

    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static TLRPC.TL_channel putChannel(int id, String username, boolean left, TLRPC.ChatFull full) {
        TLRPC.TL_channel chat = new TLRPC.TL_channel();
        chat.id = id;
        chat.access_hash = id * 7L;
        chat.username = username;
        chat.title = "title " + username;
        chat.left = left;
        ConnectionsManager.getInstance().putChat(chat, full);
        return chat;
    }

    private static ChannelInfo channelInfo(String username) {
        ChannelInfo channel = new ChannelInfo();
        channel.username = username;
        return channel;
    }

    private ChannelJoiner joiner() {
        ChannelJoiner joiner = new ChannelJoiner(launch());
        joiner.setListener(new ChannelJoiner.JoinListener() {
            @Override
            public void onError(String error) {
                events.add(error);
            }

            @Override
            public void onAfterJoined(ChannelInfo channel) {
                events.add("joined " + channel.username);
            }
        });
        return joiner;
    }

    private void waitForEvents(final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= count;
            }
        });
        assertEquals(count, events.size());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void storeEntries(Object... pairs) {
        LinkedHashMap<String, Integer> entries = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            entries.put((String) pairs[i], (Integer) pairs[i + 1]);
        AppUtils.saveEntries(RuntimeEnvironment.getApplication(), entries);
    }

    /** As the app does: the broadcast starts the service; returns when the run and its requests are done. */
    private void runNetworkService() {
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent intent = shadowOf(application).getNextStartedService();
        assertNotNull(intent);
        final NetworkService service = Robolectric.buildService(NetworkService.class, intent).create().startCommand(0, 1).get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        settle();
    }
}

/*
 * Drives the app inside Robolectric against the `backend` object inherited from AppTestCase: it
 * clicks through screens, then checks both the backend's records (coins, orders, joins, referrer,
 * left channels) and local state (Prefs, the purchase database, dialogs, toasts). Each test seeds
 * the backend and Prefs first, opens the app with launch() or openChannelStep(), and lets queued
 * requests and their callbacks finish with settle() or waitUntil() before asserting. post() sends
 * a raw request through JsonRequester and keeps the reply in `answer`, so the last tests can check
 * the request pack and the error dialogs without a screen. runBackgroundCheck() sends the
 * connectivity broadcast that starts NetworkService and then runs that service.
 */
package org.telegram.membergir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import billing.MarketBilling;
import ir.brirofen.iap.PayPurchase;
import ir.membergir.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.membergir.Service.NetworkService;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.ui.CoinPurchaseFailFragment;
import org.telegram.membergir.ui.GetMemberFragment;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.volley.RequestQueue;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.ForwardAlert;
import org.telegram.ui.LaunchActivity;

/**
 * What talks to the backend: sending an order, purchases, orders, top members, the referrer, the
 * background reload and leave report, and the request pack.
 */
public class BackendJobsTest extends AppTestCase {

    /**
     * Dialog text expected after a successful order send; the other two constants are the texts
     * after a token is credited and after an already-credited token is sent again.
     */
    private static final String ORDERED = "سفارش شما ثبت شد و در انتظار تایید قرار گرفت\nپس از تایید ممبرگیری می شود\n\n"
            + "میتوانید از طریق منوی سفارشات از وضعیت سفارش خود مطلع شوید";
    private static final String CREDITED = "سکه ها با موفقیت به حساب شما اضافه شد";
    private static final String USED = "این توکن قبلا استفاده شده است";

    /**
     * Reply kept by post(); it is reset to null before each request, so a null after settle()
     * means the listener was never called.
     */
    private JSONObject answer;

    @Test
    public void orderIsSentChargedAndClosesAfterTheCommentDialog() {
        // 100 coins cover the plan: the charge checked below is 100 − 62 = 38 coins for 20
        // members.
        backend.setCoins(USER_ID, 100);
        openChannelStep();
        find(R.id.btn_send).performClick();
        settle();
        assertEquals(ORDERED, dialogMessage());
        // The backend holds exactly one order, for the 20 members of the chosen plan.
        assertEquals(Collections.singletonList(20), backend.getOrders(USER_ID));
        // The local balance follows the server's charge rather than staying at 100.
        assertEquals(62, Prefs.getInt("coins", 0));

        // Closing the order dialog opens a second dialog; accepting that one starts the market
        // page intent and pops back to the main fragment.
        clickOk();
        assertEquals("با یه نظر دلگرم کننده از ما حمایت کنید", dialogMessage());
        clickOk();
        assertEquals("market://details?id=ir.membergir", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(top() instanceof LaunchActivity.MainFragment);
    }

    @Test
    public void orderShowsShortBalanceAndBlockedChannel() {
        // 37 is one coin below the 38 the 20-member plan costs, so the send must be refused with
        // the short-balance dialog.
        backend.setCoins(USER_ID, 37);
        openChannelStep();
        find(R.id.btn_send).performClick();
        settle();
        assertEquals("سکه کافی ندارید\n میتوانید از قسمت خرید سکه, سکه خود را افزایش دهید", dialogMessage());

        // With enough coins the only reason left for refusal is the blocked channel, so this
        // dialog proves the block check alone.
        backend.setCoins(USER_ID, 100);
        backend.blockChannel("mychannel");
        find(R.id.btn_send).performClick();
        settle();
        assertEquals("آی دی این کانال بلاک است\nلطفا کانال دیگری ثبت کنید", dialogMessage());
        // Neither refusal creates an order or charges coins, and the screen stays on the order
        // fragment.
        assertTrue(backend.getOrders(USER_ID).isEmpty());
        assertEquals(100, backend.getCoins(USER_ID));
        assertTrue(top() instanceof GetMemberFragment);
    }

    @Test
    public void failedPurchaseIsRecheckedByTypedToken() {
        // The token is taken from a real paid purchase so that the backend can verify it.
        String token = PayPurchase.parseJson(paidPurchase()).getToken();
        launch();
        openEntry(1);
        // The manual check leads to the failed-purchase screen, where a token can be typed in.
        find(R.id.btn_manual).performClick();
        settle();
        assertTrue(top() instanceof CoinPurchaseFailFragment);
        find(R.id.btn_token).performClick();
        assertTrue(dialogMessage().startsWith("اگر توکن ندارید"));

        ((TextView) find(R.id.txt_coins)).setText("50");
        // Coins without a token send nothing: the pending request count stays at the base class's
        // leftOver.
        find(R.id.btn_send).performClick();
        assertEquals(leftOver, RequestQueue.pendingRequests());
        ((TextView) find(R.id.txt_token)).setText(token);
        find(R.id.btn_send).performClick();
        settle();
        assertEquals(CREDITED, dialogMessage());
        assertEquals(50, backend.getCoins(USER_ID));
        assertEquals(50, Prefs.getInt("coins", 0));

        // Sending the same token again reaches the backend, which answers with the already-used
        // text and leaves the balance at 50.
        find(R.id.btn_send).performClick();
        settle();
        assertEquals(USED, dialogMessage());
        assertEquals(50, backend.getCoins(USER_ID));

        // With billing marked unavailable, the same send shows the payment-site-down dialog
        // instead.
        MarketBilling.setAvailable(false);
        find(R.id.btn_send).performClick();
        settle();
        assertEquals("سایت درون پرداخت در حال حاضر قطع می باشد لطفا لحظاتی دیگر تلاش کنید", dialogMessage());
    }

    @Test
    public void storedPurchaseIsVerifiedAndMarkedConsumed() {
        // The purchase is saved locally only; the backend has not credited it yet.
        PayPurchase purchase = PayPurchase.parseJson(paidPurchase());
        ApplicationLoader.dbHelper.savePurchase(purchase);
        launch();
        openEntry(1);
        ListView list = find(R.id.listView);
        // Each row shows the coin count and the token, one per line, as collected by texts().
        assertEquals("50\n" + purchase.getToken() + "\n", texts(list.getAdapter().getView(0, null, list)));

        // Tapping the row sends the stored token for verification.
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals(CREDITED, dialogMessage());
        assertEquals(50, backend.getCoins(USER_ID));
        assertEquals("50", coinView().getText().toString());
        // After a credit the stored row is flagged consumed, so it counts as handled.
        assertTrue(ApplicationLoader.dbHelper.getPurchases().get(0).consumed);
    }

    @Test
    public void storedPurchaseAlreadyCreditedIsMarkedConsumed() throws Exception {
        PayPurchase purchase = PayPurchase.parseJson(paidPurchase());
        ApplicationLoader.dbHelper.savePurchase(purchase);
        launch();
        // Credits the token directly first, so the later tap meets a token the backend already
        // used.
        post(Endpoints.verifyPurchaseUrl, new JSONObject().put("package_id", "coins_50").put("purchase_token", purchase.getToken()));
        assertEquals(50, backend.getCoins(USER_ID));
        openEntry(1);
        ListView list = find(R.id.listView);
        list.performItemClick(null, 0, 0);
        settle();
        // Even when the backend answers already-used, the local purchase is marked consumed and
        // the balance stays 50.
        assertEquals(USED, dialogMessage());
        assertTrue(ApplicationLoader.dbHelper.getPurchases().get(0).consumed);
        assertEquals(50, backend.getCoins(USER_ID));
    }

    @Test
    public void ordersAreListedWithCountsAndStatus() {
        // The trailing numbers set the order's received and left counts and its status; status 1
        // is shown below as the in-progress text.
        backend.addOrder(USER_ID, "mychannel", 100, 40, 3, 1);
        launch();
        openEntry(2);
        settle();
        // The title carries the order count in parentheses.
        assertEquals("سفارشات (1)", titleView().getText().toString());
        ListView list = find(R.id.listView);
        // Row text joins the channel, requested, received and left counts, then the status line.
        assertEquals("کانال: mychannel\nممبر درخواستی: 100 ممبر\nممبر دریافتی: 40 ممبر\n"
                        + "ممبر لفت داده: 3 ممبر (آمار لفت تا یک هفته به مرور به روزرسانی میشود)\n در حال ممبر گیری \n",
                texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void ordersShowTheEmptyTextOrNewestFirst() {
        launch();
        openEntry(2);
        settle();
        assertEquals(View.VISIBLE, find(R.id.txt_empty).getVisibility());
        assertEquals(View.GONE, find(R.id.listView).getVisibility());

        // Two orders with statuses 2 and 3; the second added must be listed first.
        backend.addOrder(USER_ID, "firstchan", 15, 0, 0, 2);
        backend.addOrder(USER_ID, "secondchan", 20, 0, 0, 3);
        activity.onBackPressed();
        openEntry(2);
        settle();
        ListView list = find(R.id.listView);
        String first = texts(list.getAdapter().getView(0, null, list));
        // Newest first: the secondchan order (status 3) heads the list with the rejected text, and
        // the older one (status 2) shows the completed text.
        assertTrue(first, first.startsWith("کانال: secondchan") && first.endsWith(" رد شده \n"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).endsWith(" تکمیل \n"));
    }

    @Test
    public void rankingListsTopJoinersThenTheUser() {
        // Account 6001 gets two joins and the user gets one, so 6001 ranks first.
        backend.addAccount(6001, "989120000002");
        backend.addJoin(6001, 1, "chanone");
        backend.addJoin(6001, 2, "chantwo");
        backend.addJoin(USER_ID, 1, "chanone");
        launch();
        openEntry(3);
        settle();
        ListView list = find(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Rank and join count use Persian digits; the phone keeps its first four and last four
        // digits, 989120000002 giving 9891***0002.
        assertEquals("۱\nنفر اول\n9891***0002\nتعداد جوین: ۲\n", texts(list.getAdapter().getView(0, null, list)));
        View own = list.getAdapter().getView(2, null, list);
        // The user's own row, appended after the top list, has no rank and is labelled as the
        // user.
        assertEquals("\nشما\n9891***0001\nتعداد جوین: ۱\n", texts(own));
        // The own row is set apart by this background colour.
        assertEquals(0xffc31462, ((ColorDrawable) own.findViewById(R.id.background).getBackground()).getColor());
    }

    @Test
    public void emptyRankingShowsTheToastAndCloses() {
        launch();
        openEntry(3);
        settle();
        // An empty ranking answer shows a toast and closes the screen back to the main fragment.
        assertEquals("هیچی از سرور دریافت نشد!", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof LaunchActivity.MainFragment);
    }

    @Test
    public void referrerIsSentOnceAndCloses() {
        backend.addAccount(6001, "989120000002");
        launch();
        openEntry(4);
        find(R.id.btn_forward).performClick();
        // The forward button opens a ForwardAlert dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForwardAlert);

        ((TextView) find(R.id.txt_refer)).setText("6001");
        find(R.id.btn_send).performClick();
        settle();
        assertEquals("معرف شما ثبت شد", dialogMessage());
        assertEquals(6001, backend.getReferrer(USER_ID));
        // Registering a referrer credits 20 coins locally and sets the `ref` flag that blocks a
        // second try.
        assertEquals(20, Prefs.getInt("coins", 0));
        assertTrue(Prefs.getBoolean("ref", false));
        clickOk();
        assertTrue(top() instanceof LaunchActivity.MainFragment);
    }

    @Test
    public void referrerEmptyInputAndSecondTrySendNothing() {
        launch();
        openEntry(4);
        // An empty referrer field sends nothing and shows no dialog.
        find(R.id.btn_send).performClick();
        assertEquals(leftOver, RequestQueue.pendingRequests());
        assertNull(dialogMessage());

        // With `ref` already set, even a filled-in id is refused locally, before any request is
        // queued.
        Prefs.putBoolean("ref", true);
        ((TextView) find(R.id.txt_refer)).setText("6001");
        find(R.id.btn_send).performClick();
        assertEquals(leftOver, RequestQueue.pendingRequests());
        assertTrue(dialogMessage().startsWith("هر کس فقط میتواند یک بار از این قسمت استفاده کند"));
    }

    @Test
    public void backgroundRunReloadsTheJoinedChannelsAfterTheLast() {
        Prefs.putString("token", "tok");
        LinkedHashMap<String, Integer> stored = new LinkedHashMap<>();
        stored.put("oldchannel", 7);
        AppUtils.saveEntries(RuntimeEnvironment.getApplication(), stored);
        // Cursor 1 is past the only stored entry (index 0), so this run treats the list as
        // finished and reloads it.
        Prefs.putInt("cnd", 1);
        backend.addJoin(USER_ID, 11, "alphachan");
        backend.addJoin(USER_ID, 12, "betachan");
        // The run ends asynchronously; the wait polls until the cursor is reset to 0.
        runBackgroundCheck();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Prefs.getInt("cnd", -1) == 0;
            }
        });
        // The reloaded map replaces the old entry with the backend's joins, keeping their order.
        assertEquals("{alphachan=11, betachan=12}", AppUtils.loadEntries(RuntimeEnvironment.getApplication()).toString());
    }

    @Test
    public void backgroundRunReportsAChannelTheUserLeft() {
        Prefs.putString("token", "tok");
        LinkedHashMap<String, Integer> stored = new LinkedHashMap<>();
        stored.put("gonechannel", 21);
        AppUtils.saveEntries(RuntimeEnvironment.getApplication(), stored);
        backend.addJoin(USER_ID, 21, "gonechannel");
        TLRPC.TL_channel chat = channel(21, "gonechannel");
        // Marking the cached chat as left makes the check report it to the backend.
        chat.left = true;
        ConnectionsManager.getInstance().putChat(chat, null);
        // The cursor starts at 0, so the first stored entry, gonechannel, is checked.
        runBackgroundCheck();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.getLeftChannels(USER_ID).isEmpty();
            }
        });
        settle();
        assertEquals(Collections.singletonList(21), backend.getLeftChannels(USER_ID));
        // After reporting entry 0 the cursor moves on to 1.
        assertEquals(1, Prefs.getInt("cnd", 0));
    }

    @Test
    public void packCarriesUserVersionAndToken() throws Exception {
        Prefs.putString("token", "tok1");
        // Equal version numbers give no update dialog, so the plans come back silently.
        backend.setVersions(1, 1);
        launch();
        post(Endpoints.buyPlanUrl, new JSONObject());
        assertEquals(6, answer.getJSONArray("plans").length());
        // The backend records the token from Prefs that came with the request.
        assertEquals("tok1", backend.getLastToken());
        assertNull(dialogMessage());

        // Another account signed in: its id and phone make the pack.
        backend.addAccount(6001, "989120000002");
        // Blocking the first user shows whether the pack now uses the ids from the system
        // properties: no block dialog appears.
        backend.blockUser(USER_ID);
        System.setProperty("membergir.user.id", "6001");
        System.setProperty("membergir.user.phone", "989120000002");
        post(Endpoints.buyPlanUrl, new JSONObject());
        assertNull(dialogMessage());
        assertEquals(6, answer.getJSONArray("plans").length());
    }

    @Test
    public void blockedUserGetsTheDialogAndNoAnswer() throws Exception {
        backend.blockUser(USER_ID);
        launch();
        post(Endpoints.buyPlanUrl, new JSONObject());
        // For a blocked account only the dialog appears, and the listener gets no answer.
        assertEquals("حساب کاربری شما مسدود شده است", dialogMessage());
        assertNull(answer);
    }

    @Test
    public void errorMessageShowsItsDialogAndPassesOnOnlyWithPassTrue() throws Exception {
        launch();
        // An unknown referrer id yields the server's error dialog and no answer.
        post(Endpoints.referralUrl, new JSONObject().put("ref_tg_id", "777"));
        assertEquals("کاربری با این شناسه پیدا نشد", dialogMessage());
        assertNull(answer);

        // Versions (2, 2) mark this app as no longer supported: the dialog is shown and the answer
        // is withheld.
        backend.setVersions(2, 2);
        post(Endpoints.buyPlanUrl, new JSONObject());
        assertEquals("این نسخه دیگر پشتیبانی نمی شود\nلطفا برنامه را به روز کنید", dialogMessage());
        assertNull(answer);

        // Versions (1, 2) only announce a newer release: the dialog is shown and the plans still
        // reach the listener.
        backend.setVersions(1, 2);
        post(Endpoints.buyPlanUrl, new JSONObject());
        assertEquals("نسخه جدید برنامه منتشر شده است\nلطفا برنامه را به روز کنید", dialogMessage());
        assertEquals(6, answer.getJSONArray("plans").length());
    }

    // ---- helpers ----

    private void post(String url, JSONObject body) {
        answer = null;
        // The two false flags are passed unchanged to JsonRequester; an error response fails the
        // test through AssertionError.
        JsonRequester.postJson(activity, url, body, false, false, new JsonRequester.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        settle();
    }

    private void openEntry(int index) {
        // Taps the item at `index` in the first ListView on the screen, then idles so that the new
        // fragment is shown.
        findFirst(screen(), ListView.class).performItemClick(null, index, 0);
        idle();
    }

    /** The 20-member plan's order screen at its channel step for @mychannel. */
    private void openChannelStep() {
        // Sets `rules1` so that the order screen opens without its rules step.
        Prefs.putBoolean("rules1", true);
        ConnectionsManager.getInstance().putChat(channel(31, "mychannel"), null);
        launch();
        // Index 10 of the main list is the 20-member plan used by the order tests.
        openEntry(9 + 1);
        ((TextView) find(R.id.txt_username)).setText(" @mychannel ");
        find(R.id.btn_next).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(R.id.layout_channel).getVisibility() == View.VISIBLE;
            }
        });
        // The lookup has resolved the padded " @mychannel " to the cached chat, whose title is
        // shown.
        assertEquals("My channel", ((TextView) find(R.id.txt_channel_title)).getText().toString());
    }

    private static TLRPC.TL_channel channel(int id, String username) {
        TLRPC.TL_channel chat = new TLRPC.TL_channel();
        chat.id = id;
        // Derives access_hash from the id, for example 31 → 31000.
        chat.access_hash = id * 1000L;
        chat.username = username;
        chat.title = "My channel";
        return chat;
    }

    /** A coins_50 purchase paid at the market; its purchase JSON. */
    private static String paidPurchase() {
        // Marks the next market answer as paid, then answers a buy intent for coins_50 and
        // extracts the purchase JSON from the result.
        MarketBilling.payNext("coins_50");
        return MarketBilling.answer(MarketBilling.getBuyIntent("com.farsitel.bazaar", "ir.membergir", "coins_50", ""))
                .getStringExtra(MarketBilling.INAPP_PURCHASE_DATA);
    }

    /** A connectivity broadcast, as the system sends it; runs the service NetworkReceiver starts. */
    private void runBackgroundCheck() {
        // Robolectric records started services instead of running them, so the recorded
        // NetworkService intent is checked and the service is built and started by hand.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetworkService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NetworkService.class, service).create().startCommand(0, 1);
    }

    private void clickOk() {
        // Presses the positive button of the newest alert dialog and idles so that its click
        // handler finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private TextView titleView() {
        // The title is child 0 of the screen's first child; coinView() reads the coin count from
        // child 1 of the same group.
        return (TextView) ((ViewGroup) ((ViewGroup) screen()).getChildAt(0)).getChildAt(0);
    }

    private TextView coinView() {
        return (TextView) ((ViewGroup) ((ViewGroup) screen()).getChildAt(0)).getChildAt(1);
    }
}

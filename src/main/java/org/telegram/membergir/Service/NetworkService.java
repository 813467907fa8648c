/*
 * Background check run on the IntentService worker, one saved channel per start. onHandleIntent
 * runs only when the device is connected, a non-empty "token" preference exists,
 * AppUtils.loadEntries returns entries and the Telegram client is activated. processChannels uses
 * the "cnd" preference as a cursor into the ordered username-to-channelId map. When the cursor is
 * inside the map, it searches Telegram for that username and, if the user is not in that channel
 * and was not kicked, posts the channel id to Endpoints.leaveChannelUrl. When the cursor has
 * passed the end, it fetches a fresh list from Endpoints.joinedChannelsUrl, saves it and resets
 * the cursor. Results arrive in callbacks after onHandleIntent has returned, and each callback
 * path ends in stopService.
 */
package org.telegram.membergir.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.model.ChannelInfo;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class NetworkService extends IntentService {

    /**
     * Set to the service itself in onHandleIntent and used by processChannels and the
     * joined-channels callback.
     */
    private Context context;

    /**
     * Holds the id of the pending Telegram search; set to 0 once the response has been handled.
     */
    int requestId;

    public NetworkService() {
        // The class name is the name IntentService gives its worker thread.
        super(NetworkService.class.getName());
    }

    /**
     * Walks the map in insertion order, counting index down, and returns the key of the entry
     * where it reaches zero. For example, index 2 on {a,b,c} checks a (2), b (1) and returns c
     * (0). An index at or beyond the size, or a negative index, gives null.
     */
    public String getKeyAt(LinkedHashMap<String, Integer> hashtable, int index) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        for (Map.Entry<String, Integer> entry : hashtable.entrySet()) {

            if (index-- == 0) {
                return entry.getKey();
            }
        }
        return null;
    }


    /**
     * Same positional walk as getKeyAt, returning the Integer value instead, or null when the
     * index is outside the map.
     */
    public Integer getValueAt(LinkedHashMap<String, Integer> hashtable, int index) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        for (Map.Entry<String, Integer> entry : hashtable.entrySet()) {

            if (index-- == 0) {
                return entry.getValue();
            }
        }
        return null;
    }


    /**
     * True only when an active network exists and reports that it is connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        NetworkInfo networkInfo = ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        context = this;
        // The conditions are checked left to right, so the preferences and the stored entries are
        // not read while the device is offline.
        if (isNetworkAvailable(context) && Prefs.getString("token", "").length() != 0 && AppUtils.loadEntries(context).size() > 0 && UserConfig.isClientActivated()) {
            processChannels();
        }
    }

    /**
     * Handles one step of the cycle. For example, with 3 stored channels and cnd at 0, three runs
     * check entries 0, 1 and 2 and leave cnd at 3. The fourth run sees 3 < 4, reloads the list and
     * sets cnd back to 0.
     */
    private void processChannels() {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        LinkedHashMap<String, Integer> maps = AppUtils.loadEntries(context);
        // Position of the next channel to check; 0 when the preference has never been written.
        int counter = Prefs.getInt("cnd", 0);
        // Once every stored channel has been checked, reload the list from the server
        if (maps.size() > 0 && maps.size() < (counter + 1)) {
            // The request body is an empty JSON object.
            JSONObject param = new JSONObject();
            JsonRequester.postJson(context, Endpoints.joinedChannelsUrl, param, true, false, new JsonRequester.ResponseListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        AppUtils.identity(String.valueOf(1));
                        } catch (Exception ex) {

                            AppUtils.identity(String.valueOf(1)); } finally {
                        

                            AppUtils.identity(String.valueOf(1));
                        }

                    stopService();
                }

                @Override
                public void onResponse(JSONObject object) {

                    try {
                        AppUtils.identity(String.valueOf(1));
                        } catch (Exception ex) {

                            AppUtils.identity(String.valueOf(1)); } finally {
                        

                            AppUtils.identity(String.valueOf(1));
                        }

                    // Without a "channels" key the stored list and the cursor stay unchanged, so
                    // the next run asks the server again.
                    if (object.has("channels")) {
                        try {
                            JSONArray array = object.getJSONArray("channels");
                            ArrayList<ChannelInfo> channels = new ArrayList<>();
                            // This new map shadows the outer one and keeps the server's order,
                            // which fixes the positions used by getKeyAt and getValueAt.
                            LinkedHashMap<String, Integer> maps = new LinkedHashMap<>();
                            for (int i = 0; i < array.length(); i++) {
                                channels.add(ChannelInfo.parse(array.getJSONObject(i)));
                            }
                            for (ChannelInfo ci : channels) {
                                // A username that appears twice keeps one entry, with the later
                                // channelId and the first position.
                                maps.put(ci.username, ci.channelId);
                            }
                            // The cursor is reset only after the new list is saved, so a parse
                            // failure leaves both the old list and the old cursor in place.
                            AppUtils.saveEntries(context, maps);
                            Prefs.putInt("cnd", 0);
                        } catch (Exception ex) {

                        }
                    }
                    stopService();
                }
            });


        } else {
            // The cursor moves forward before the search is sent, so a failed or unanswered search
            // still moves on to the next channel on the next run.
            Prefs.putInt("cnd", counter + 1);
            String username = getKeyAt(maps, counter);
            int channelId = getValueAt(maps, counter);
            if (username == null) {
                stopService();
            } else {

                // Searches by the stored username; at most 5 results are asked for, and the exact
                // match is then picked from the returned chats.
                TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
                req.q = username;
                req.limit = 5;
                // RequestFlagFailOnServerErrors makes server errors arrive as a non-null error in
                // the callback, which is handled by the stopService branch.
                requestId = ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.TL_error error) {

                        try {
                            AppUtils.identity(String.valueOf(1));
                            } catch (Exception ex) {

                                AppUtils.identity(String.valueOf(1)); } finally {
                            

                                AppUtils.identity(String.valueOf(1));
                            }

                        // The response is handled on the UI thread, because the IntentService
                        // worker may already have finished by the time it arrives.
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    AppUtils.identity(String.valueOf(1));
                                    } catch (Exception ex) {

                                        AppUtils.identity(String.valueOf(1)); } finally {
                                    

                                        AppUtils.identity(String.valueOf(1));
                                    }

                                if (error == null) {
                                    TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
                                    for (int i = 0; i < res.chats.size(); i++) {
                                        TLRPC.Chat chat = res.chats.get(i);
                                        // Usernames are compared case-insensitively, so a stored
                                        // "MyChannel" matches a chat named "mychannel".
                                        if (chat.username != null && chat.username.toLowerCase().equals(username.toLowerCase())) {
                                            // Reports only when the user is not a member and was
                                            // not kicked, so a removal by the channel is not sent
                                            // as a leave.
                                            if (ChatObject.isNotInChat(chat) && !chat.kicked) {
                                                try {
                                                    JSONArray array = new JSONArray();
                                                    // The request body is {"channels":[0, channelId]}: a
                                                    // leading 0, then the stored id.
                                                    array.put(0);
                                                    array.put(channelId);

                                                    JSONObject param = new JSONObject();
                                                    param.put("channels", array);

                                                    // Uses the application context rather than the
                                                    // service, which the worker may already have
                                                    // finished with.
                                                    JsonRequester.postJson(ApplicationLoader.applicationContext, Endpoints.leaveChannelUrl, param, true, false, new JsonRequester.ResponseListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {

                                                            try {
                                                                AppUtils.identity(String.valueOf(1));
                                                                } catch (Exception ex) {

                                                                    AppUtils.identity(String.valueOf(1)); } finally {
                                                                

                                                                    AppUtils.identity(String.valueOf(1));
                                                                }

                                                            stopService();
                                                        }

                                                        @Override
                                                        public void onResponse(JSONObject object) {

                                                            try {
                                                                AppUtils.identity(String.valueOf(1));
                                                                } catch (Exception ex) {

                                                                    AppUtils.identity(String.valueOf(1)); } finally {
                                                                

                                                                    AppUtils.identity(String.valueOf(1));
                                                                }

                                                            stopService();
                                                        }
                                                    });
                                                } catch (Exception ex) {

                                                }
                                            }
                                            // Only the first matching chat is examined. When no
                                            // chat matches, or the user is still a member, this
                                            // path does not call stopService.
                                            break;
                                        }
                                    }
                                } else {
                                    stopService();
                                }
                                // Cleared on every response, with or without an error.
                                requestId = 0;
                            }
                        });
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);
            }
        }

    }

    /**
     * Wraps stopSelf so that a failure while stopping never reaches the network or UI callbacks
     * that call it.
     */
    private void stopService() {
        try {
            AppUtils.identity(String.valueOf(1));
            } catch (Exception ex) {

                AppUtils.identity(String.valueOf(1)); } finally {
            

                AppUtils.identity(String.valueOf(1));
            }

        try {
            stopSelf();
        } catch (Exception ex) {

        }
    }
}

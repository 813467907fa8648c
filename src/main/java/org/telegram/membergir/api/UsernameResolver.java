/*
 * Runs a Telegram username lookup and, when asked, a second full-channel request chained from its
 * answer. Every outcome goes through fail or succeed, which post the callback to the UI thread, so
 * network answers never reach the caller's code directly.
 */
package org.telegram.membergir.api;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Resolves a username through Telegram. Only a channel succeeds; with full = true the channel's
 * full info (participants_count, about) is fetched too, else onSuccess gets null for it. Both
 * callbacks run on the main thread.
 */
public class UsernameResolver {

    public interface Callback {
        void onError(String error);

        void onSuccess(TLRPC.ChatFull chatFull, TLRPC.Chat chat);
    }

    public void start(final String username, final boolean full, final Callback callback) {
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = username;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    fail(callback, error.text);
                    return;
                }
                TLRPC.Chat channel = null;
                // Among the returned chats, the one whose username matches, ignoring case, is
                // taken; if none matches, for example when the username is a user's, channel stays
                // null.
                for (TLRPC.Chat chat : ((TLRPC.TL_contacts_resolvedPeer) response).chats) {
                    if (chat.username != null && chat.username.equalsIgnoreCase(username)) {
                        channel = chat;
                        break;
                    }
                }
                // A null or non-channel chat, such as a basic group, fails with NOT_CHANNEL.
                if (!(channel instanceof TLRPC.TL_channel)) {
                    fail(callback, "NOT_CHANNEL");
                } else if (full) {
                    fetchFull(channel, callback);
                } else {
                    succeed(callback, null, channel);
                }
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    private void fetchFull(final TLRPC.Chat channel, final Callback callback) {
        TLRPC.TL_channels_getFullChannel req = new TLRPC.TL_channels_getFullChannel();
        // The full-info request addresses the channel by the id and access hash taken from the
        // resolved chat.
        req.channel = new TLRPC.TL_inputChannel();
        req.channel.channel_id = channel.id;
        req.channel.access_hash = channel.access_hash;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    fail(callback, error.text);
                } else {
                    // The chat passed on is the resolved one, not one taken from this response.
                    succeed(callback, ((TLRPC.TL_messages_chatFull) response).full_chat, channel);
                }
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    private void fail(final Callback callback, final String error) {
        // Network answers arrive off the main thread, so each callback is moved onto it.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    private void succeed(final Callback callback, final TLRPC.ChatFull chatFull, final TLRPC.Chat chat) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(chatFull, chat);
            }
        });
    }
}

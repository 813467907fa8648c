// Stand-in for the Telegram client framework's ConnectionsManager and Telegram's servers (the host program);
// not the real thing. It answers from an in-memory directory of channels that a run or test fills with
// putChat/clear; each chat's left/kicked flags say the signed-in user's membership. Answers are computed
// and posted to the main looper after the response delay, never inside sendRequest.
package org.telegram.tgnet;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;

    private static final ConnectionsManager instance = new ConnectionsManager();

    private final LinkedHashMap<Integer, TLRPC.Chat> chats = new LinkedHashMap<>();
    private final HashMap<Integer, TLRPC.ChatFull> fulls = new HashMap<>();
    private final HashMap<Integer, Runnable> pending = new HashMap<>();
    private int lastToken;
    private long responseDelay = 100;

    public static ConnectionsManager getInstance() {
        return instance;
    }

    /** Adds or replaces a chat (copied); full may be null (no description, 0 participants). */
    public synchronized void putChat(TLRPC.Chat chat, TLRPC.ChatFull full) {
        TLRPC.ChatFull f = new TLRPC.ChatFull();
        if (full != null) {
            f.participants_count = full.participants_count;
            f.about = full.about;
        }
        f.id = chat.id;
        chats.put(chat.id, copy(chat));
        fulls.put(chat.id, f);
    }

    /** Empties the directory and drops every unanswered request; the delay goes back to 100 ms. */
    public synchronized void clear() {
        chats.clear();
        fulls.clear();
        pending.clear();
        responseDelay = 100;
    }

    public synchronized void setResponseDelay(long ms) {
        responseDelay = ms;
    }

    public int sendRequest(TLObject req, RequestDelegate delegate) {
        return sendRequest(req, delegate, 0);
    }

    /**
     * flags is ignored here, so RequestFlagFailOnServerErrors changes nothing; every error reaches
     * the delegate as a TL_error.
     */
    public synchronized int sendRequest(final TLObject req, final RequestDelegate delegate, int flags) {
        final int token = ++lastToken;
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                TLObject response;
                synchronized (ConnectionsManager.this) {
                    if (pending.remove(token) != this) {
                        return;
                    }
                    response = handle(req);
                }
                if (delegate != null) {
                    if (response instanceof TLRPC.TL_error) {
                        delegate.run(null, (TLRPC.TL_error) response);
                    } else {
                        delegate.run(response, null);
                    }
                }
            }
        };
        pending.put(token, answer);
        // The delegate runs on the main looper here, whereas the real client calls it on its own
        // network thread.
        new Handler(Looper.getMainLooper()).postDelayed(answer, responseDelay);
        return token;
    }

    /** The request's answer is dropped (and a join is not carried out). */
    public synchronized void cancelRequest(int token, boolean notifyServer) {
        // notifyServer is ignored; a cancelled answer is simply never computed or delivered.
        pending.remove(token);
    }

    private TLObject handle(TLObject req) {
        // Only chats in the directory resolve here; users are never found by username.
        if (req instanceof TLRPC.TL_contacts_resolveUsername) {
            String name = ((TLRPC.TL_contacts_resolveUsername) req).username;
            if (name == null || !name.matches("[a-zA-Z][a-zA-Z0-9_]{4,31}")) {
                return error("USERNAME_INVALID");
            }
            for (TLRPC.Chat chat : chats.values()) {
                if (name.equalsIgnoreCase(chat.username)) {
                    TLRPC.TL_contacts_resolvedPeer res = new TLRPC.TL_contacts_resolvedPeer();
                    res.chats.add(copy(chat));
                    return res;
                }
            }
            return error("USERNAME_NOT_OCCUPIED");
        } else if (req instanceof TLRPC.TL_channels_getFullChannel) {
            TLRPC.Chat chat = find(((TLRPC.TL_channels_getFullChannel) req).channel);
            if (chat == null) {
                return error("CHANNEL_INVALID");
            }
            TLRPC.ChatFull full = fulls.get(chat.id);
            TLRPC.TL_messages_chatFull res = new TLRPC.TL_messages_chatFull();
            res.full_chat = new TLRPC.ChatFull();
            res.full_chat.id = full.id;
            res.full_chat.participants_count = full.participants_count;
            res.full_chat.about = full.about;
            res.chats.add(copy(chat));
            return res;
        } else if (req instanceof TLRPC.TL_channels_joinChannel) {
            TLRPC.Chat chat = find(((TLRPC.TL_channels_joinChannel) req).channel);
            if (chat == null) {
                return error("CHANNEL_INVALID");
            }
            if (chat.kicked) {
                return error("USER_BANNED_IN_CHANNEL");
            }
            if (chat.left) {
                chat.left = false;
                fulls.get(chat.id).participants_count++;
            }
            TLRPC.TL_updates res = new TLRPC.TL_updates();
            res.chats.add(copy(chat));
            return res;
        } else if (req instanceof TLRPC.TL_contacts_search) {
            TLRPC.TL_contacts_search search = (TLRPC.TL_contacts_search) req;
            String q = search.q == null ? "" : search.q.toLowerCase(Locale.ROOT);
            TLRPC.TL_contacts_found res = new TLRPC.TL_contacts_found();
            for (TLRPC.Chat chat : chats.values()) {
                if (res.chats.size() >= search.limit) {
                    break;
                }
                if (contains(chat.username, q) || contains(chat.title, q)) {
                    res.chats.add(copy(chat));
                }
            }
            return res;
        }
        // Any other request type gets this error here instead of going to a server.
        return error("INPUT_METHOD_INVALID");
    }

    private TLRPC.Chat find(TLRPC.InputChannel input) {
        TLRPC.Chat chat = input == null ? null : chats.get(input.channel_id);
        if (chat == null || chat.access_hash != input.access_hash || !(chat instanceof TLRPC.TL_channel)) {
            return null;
        }
        return chat;
    }

    private static boolean contains(String text, String q) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }

    private static TLRPC.TL_error error(String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = 400;
        error.text = text;
        return error;
    }

    private static TLRPC.Chat copy(TLRPC.Chat chat) {
        TLRPC.Chat c = chat instanceof TLRPC.TL_channel ? new TLRPC.TL_channel()
                : chat instanceof TLRPC.TL_chat ? new TLRPC.TL_chat() : new TLRPC.Chat();
        c.id = chat.id;
        c.access_hash = chat.access_hash;
        c.title = chat.title;
        c.username = chat.username;
        c.left = chat.left;
        c.kicked = chat.kicked;
        if (chat.photo != null) {
            c.photo = new TLRPC.ChatPhoto();
            if (chat.photo.photo_small != null) {
                TLRPC.FileLocation from = chat.photo.photo_small;
                TLRPC.FileLocation to = new TLRPC.TL_fileLocation();
                to.dc_id = from.dc_id;
                to.volume_id = from.volume_id;
                to.local_id = from.local_id;
                to.secret = from.secret;
                c.photo.photo_small = to;
            }
        }
        return c;
    }
}

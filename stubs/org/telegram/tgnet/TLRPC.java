// Stand-in for the Telegram client framework's TLRPC schema classes (the host program); not the real thing.
// Only the types and fields that the app uses.
package org.telegram.tgnet;

import java.util.ArrayList;

public class TLRPC {

    public static class User extends TLObject {
        public int id;
        public String phone;
        public String first_name;
        public String username;
    }

    public static class Chat extends TLObject {
        public int id;
        public long access_hash;
        public String title;
        public String username;
        public ChatPhoto photo;
        public boolean left;
        public boolean kicked;
    }

    public static class TL_channel extends Chat {
    }

    public static class TL_chat extends Chat {
    }

    public static class ChatFull extends TLObject {
        public int id;
        public int participants_count;
        public String about;
    }

    public static class ChatPhoto extends TLObject {
        public FileLocation photo_small;
    }

    public static class FileLocation extends TLObject {
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;
    }

    public static class TL_fileLocation extends FileLocation {
    }

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class InputChannel extends TLObject {
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputChannel extends InputChannel {
    }

    public static class TL_channels_joinChannel extends TLObject {
        public InputChannel channel;
    }

    public static class TL_channels_getFullChannel extends TLObject {
        public InputChannel channel;
    }

    public static class TL_messages_chatFull extends TLObject {
        public ChatFull full_chat;
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_contacts_resolveUsername extends TLObject {
        public String username;
    }

    /**
     * Unlike the real class there is no peer field, so the result is found only through chats or
     * users.
     */
    public static class TL_contacts_resolvedPeer extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_contacts_search extends TLObject {
        public String q;
        public int limit;
    }

    public static class TL_contacts_found extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** The answer to a join. */
    public static class TL_updates extends TLObject {
        /**
         * The real TL_updates also carries updates, users, date and seq; this stub keeps only the
         * chats list, which the join answer fills.
         */
        public ArrayList<Chat> chats = new ArrayList<>();
    }
}

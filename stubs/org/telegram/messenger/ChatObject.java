// Stand-in for the Telegram client framework's ChatObject (the host program); not the real thing.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ChatObject {

    /** True when there is no chat, or the signed-in user left it or was kicked from it. */
    public static boolean isNotInChat(TLRPC.Chat chat) {
        return chat == null || chat.left || chat.kicked;
    }
}

// Stand-in for the Telegram client framework's MessagesController (the host program); not the real thing.
// It knows only the signed-in user (UserConfig).
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class MessagesController {

    private static final MessagesController instance = new MessagesController();

    public static MessagesController getInstance() {
        return instance;
    }

    public TLRPC.User getUser(Integer id) {
        TLRPC.User user = UserConfig.getCurrentUser();
        if (user == null || id == null || user.id != id) {
            return null;
        }
        return user;
    }
}

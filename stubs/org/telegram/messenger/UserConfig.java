// Stand-in for the Telegram client framework's UserConfig (the host's sign-in); not the real thing.
// The signed-in user comes from the system properties membergir.user.id and membergir.user.phone;
// without an id nobody is signed in.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserConfig {

    public static TLRPC.User getCurrentUser() {
        String id = System.getProperty("membergir.user.id");
        if (id == null || id.trim().length() == 0) {
            return null;
        }
        TLRPC.User user = new TLRPC.User();
        user.id = Integer.parseInt(id.trim());
        user.phone = System.getProperty("membergir.user.phone");
        return user;
    }

    public static int getClientUserId() {
        TLRPC.User user = getCurrentUser();
        return user == null ? 0 : user.id;
    }

    public static boolean isClientActivated() {
        return getCurrentUser() != null;
    }
}

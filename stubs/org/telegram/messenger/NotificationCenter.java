// Stand-in for the Telegram client framework's NotificationCenter (the host program); not the real thing.
// Only the delegate interface is used by the app.
package org.telegram.messenger;

public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }
}

// Stand-in for the Telegram client framework's ImageReceiver (the host's image loader); not the real thing.
// Only keeps the corner radius that BackupImageView clips to.
package org.telegram.ui.Components;

public class ImageReceiver {

    int roundRadius;

    public void setRoundRadius(int radius) {
        roundRadius = radius;
    }
}

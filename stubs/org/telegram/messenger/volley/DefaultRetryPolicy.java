// Stand-in for Volley's DefaultRetryPolicy (the HTTP library the Telegram client bundles under this package):
// the timeout (0 = none) and how often a timed-out request is tried again; not the real thing.
package org.telegram.messenger.volley;

public class DefaultRetryPolicy {

    private int currentTimeoutMs;
    private int retryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** After a timeout: false when no retry is left, else lengthens the timeout for the next try. */
    boolean retry() {
        if (retryCount >= maxNumRetries)
            return false;
        retryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        return true;
    }
}

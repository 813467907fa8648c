// Stand-in for Volley's DefaultRetryPolicy (the HTTP library the Telegram client bundles under this package):
// the request's timeout (0 = none); not the real thing.
package org.telegram.messenger.volley;

public class DefaultRetryPolicy {

    final int timeoutMs;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
    }
}

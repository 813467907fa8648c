// Stand-in for Volley's VolleyError (the HTTP library the Telegram client bundles under this package): a
// failed request; networkResponse is null when no HTTP answer came (IO failure, timeout); not the real thing.
package org.telegram.messenger.volley;

public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}

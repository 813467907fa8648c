// Stand-in for Volley's Response (the HTTP library the Telegram client bundles under this package): only
// the listener interfaces; not the real thing.
package org.telegram.messenger.volley;

public final class Response {

    private Response() {
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}

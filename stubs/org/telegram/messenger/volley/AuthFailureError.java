// Stand-in for Volley's AuthFailureError (the HTTP library the Telegram client bundles under this package):
// the error for an HTTP 401 or 403 answer; not the real thing.
package org.telegram.messenger.volley;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
